/*
 * Shows one shop's goods as a paged list of inflated rows inside a pull-to-refresh scroll view,
 * loaded from a remote JSON endpoint. onCreateView builds the view once, reads the shop id from
 * the arguments and starts the first load. Pulling down resets pageNo to 1 and pulling up advances
 * it, and both then call loadData. The request callbacks go through onLoadDataStart,
 * onLoadDataSuccess plus showData, or onLoadDataFailure. These share pageNo, the row container,
 * the spinner and the not-found child fragment.
 */
package com.evdatra.hydra.buyer.activity.store;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.evdatra.hydra.buyer.BaseApplication;
import com.evdatra.hydra.buyer.R;
import com.evdatra.hydra.buyer.activity.goods.GoodsDetailActivity;
import com.evdatra.hydra.buyer.common.LogOut;
import com.evdatra.hydra.buyer.common.SharePrefer;
import com.evdatra.hydra.buyer.pub.BaseFragment;
import com.evdatra.hydra.buyer.pub.NoFoundFragment;
import com.todddavies.components.progressbar.ProgressWheel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreCanvassGoodsListFragment extends BaseFragment {
    /**
     * Cached root view, so inflation, injection and the first load happen only on the first
     * onCreateView call.
     */
    View view;

    @ViewInject(R.id.pwSpinner)
    private ProgressWheel pwSpinner;

    @ViewInject(R.id.dataScrollView)
    private PullToRefreshScrollView dataScrollView;

    @ViewInject(R.id.dataListView)
    private LinearLayout dataListView;

    NoFoundFragment noFoundFragment;
    private Context context;
    /**
     * One-based page index sent with every request, changed by pulls and rolled back when a later
     * page fails.
     */
    private int pageNo = 1;
    public static final String TAG = "StoreCanvassGoodsListFragment";
    /**
     * Filled from the "id" argument; if that key is absent it stays 0 and no load is started.
     */
    private int shopId;


    @SuppressWarnings("ResourceType")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {

            view = inflater.inflate(R.layout.fragment_store_product_center, container, false);
            ViewUtils.inject(this, view); //注解
            initView(); //初始化视图

            Bundle bundle = getArguments();
            // Without an "id" argument the inflated view is returned empty and nothing is
            // requested.
            if (bundle.containsKey("id")) {
                shopId = bundle.getInt("id");
                handler();
                loadData();
            }
        }

        // A view can have only one parent, so the cached view is detached from its old container
        // before being handed back.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    private void handler() {

    }


    private void initView() {

        // The child fragment serves as both the empty hint and the error hint, and tapping its
        // image reloads the current pageNo.
        noFoundFragment = (NoFoundFragment) getChildFragmentManager().findFragmentById(R.id.noFoundFragment);
        noFoundFragment.setHintImageOnClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadData();
            }
        });

        // BOTH enables the header for refresh and the footer for loading more. Passing (true,
        // false) to the proxy labels only the header, and (false, true) labels only the footer.
        dataScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout ilpDown = dataScrollView.getLoadingLayoutProxy(true, false);
        ilpDown.setPullLabel("下拉刷新");
        ilpDown.setRefreshingLabel("正在刷新");
        ilpDown.setReleaseLabel("放开刷新");

        ILoadingLayout ilpUp = dataScrollView.getLoadingLayoutProxy(false, true);
        ilpUp.setPullLabel("上提加载更多");
        ilpUp.setRefreshingLabel("正在加载");
        ilpUp.setReleaseLabel("放开加载更多");

        dataScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                pageNo = 1;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The page is advanced before the request. For example, on page 3 a pull up asks
                // for page 4, and if that fails onLoadDataFailure returns pageNo to 3.
                pageNo++;
                loadData();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Context is kept here for toasts, inflation and preference reads, and loadData needs it
        // set before it runs.
        context = activity;
    }

    /**
     * 获取屏幕的宽度
     */
    @Override
    public int getScreenWidth() {
        // Pixel width of the host activity's default display, so the fragment must be attached
        // when this is called.
        WindowManager manage = getActivity().getWindowManager();
        Display display = manage.getDefaultDisplay();
        int width = display.getWidth();

        return width;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 加载数据
     */
    private void loadData() {
        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("op", "2");
        // pageNo and shopId go as query strings, and the token and uid headers come from stored
        // preferences.
        requestParams.addQueryStringParameter("pageNo", String.valueOf(pageNo));
        requestParams.addQueryStringParameter("agentStatus", "1");
        requestParams.addQueryStringParameter("shopId", String.valueOf(shopId));
        requestParams.addHeader("token", SharePrefer.getToken(context));
        requestParams.addHeader("uid", SharePrefer.getUserId(context));
        BaseApplication.getInstance().outRequestParam(TAG, requestParams.getQueryStringParams());
        BaseApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.shop.example:8080/shop/goods_page_list", requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // This runs before the body is parsed, so the indicators stop even when the state
                // is not "success" or the JSON is malformed. Those cases then go on to
                // onLoadDataFailure.
                onLoadDataSuccess();
                LogOut.info(TAG, "API接口返回数据:" + responseInfo.result);

                try {
                    JSONObject response = new JSONObject(responseInfo.result);
                    LogOut.info(TAG, "API接口处理状态:" + response.getString("state"));
                    if (response.getString("state").equals("success")) {
                        showData(response.getJSONArray("list"));
                    } else {
                        Toast.makeText(context, response.getString("msg"), Toast.LENGTH_SHORT).show();
                        onLoadDataFailure();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, context.getString(R.string.service_exp), Toast.LENGTH_SHORT).show();
                    onLoadDataFailure();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                onLoadDataFailure();
                // Local UI is reset first, then the error code and message are passed to the
                // shared base handler.
                apiOnFailure(TAG, context, error.getExceptionCode(), msg);
            }

            @Override
            public void onStart() {
                onLoadDataStart();
            }
        });
    }

    /**
     * 显示数据列表
     *
     * @param dataListJSONArray
     */
    private void showData(JSONArray dataListJSONArray) {
        // Only the first page clears the rows, and later pages append. An empty first page shows
        // the hint, while an empty later page just adds nothing.
        if (pageNo == 1) {
            if (dataListJSONArray.length() == 0) {
                noFoundFragment.setHintText("当前店铺还没有发布招商的产品", 0, 0);
                noFoundFragment.showNoFoundView();
                dataListView.removeAllViews();
                return;
            } else {
                dataListView.removeAllViews();
            }
        }

        try {
            for (int i = 0; i < dataListJSONArray.length(); i++) {
                final JSONObject jsonObj = dataListJSONArray.getJSONObject(i);
                // optInt yields 0 when "id" is missing; the value is captured for this row's click
                // handler.
                final int id = jsonObj.optInt("id");

                View itemRootView = LayoutInflater.from(context).inflate(R.layout.ic_store_goods_item, null);
                LinearLayout itemView = (LinearLayout) itemRootView.findViewById(R.id.itemView);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", id);
                        jumpActivity(context, GoodsDetailActivity.class, bundle);
                    }
                });

                ImageView goodsPhotoImageView = (ImageView) itemRootView.findViewById(R.id.goodsPhotoImageView);
                // The image URL is the fixed host plus the relative titlePicUrl, which optString
                // turns into an empty string when missing.
                BaseApplication.getInstance().bitmapUtils.display(goodsPhotoImageView, "http://img.shop.example" + jsonObj.optString("titlePicUrl"));

                TextView goodsNameTextView = (TextView) itemRootView.findViewById(R.id.goodsNameTextView);
                goodsNameTextView.setText(jsonObj.optString("goodsName"));

                TextView priceTextView = (TextView) itemRootView.findViewById(R.id.goodsPriceTextView);
                // Formats a range, e.g. minPrice "10" and maxPrice "20" give "¥: 10---¥: 20".
                priceTextView.setText("¥: " + jsonObj.optString("minPrice") + "---¥: " + jsonObj.optString("maxPrice"));

                TextView rightIcon = (TextView) itemRootView.findViewById(R.id.rightIcon);
                rightIcon.setTypeface(appFontIconTypeface);

                dataListView.addView(itemRootView);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            hideRefreshBar();
        }
        hideRefreshBar();
    }

    private void hideRefreshBar() {
        // onRefreshComplete is called only while the header or the footer is showing.
        if (dataScrollView.isFooterShown()) {
            dataScrollView.onRefreshComplete();
        }
        if (dataScrollView.isHeaderShown()) {
            dataScrollView.onRefreshComplete();
        }
    }

    private void onLoadDataFailure() {
        // 停止下拉刷新/上提加载的控件刷新状态
        hideRefreshBar();
        if (pwSpinner.isSpinning()) {
            pwSpinner.stopSpinning();
        }
        // With no rows on the first page the error goes into the hint view. Otherwise a toast is
        // shown, so the existing rows stay visible.
        if (pageNo == 1 && dataListView.getChildCount() == 0) {
            noFoundFragment.setHintText(context.getString(R.string.network_error), 0, 0);
            noFoundFragment.showNoFoundView();
        } else {
            Toast.makeText(context, context.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        }
        // Undoes the increment from a pull up, so the next pull retries the same page.
        if (pageNo > 1) {
            pageNo--;
        }
    }

    private void onLoadDataStart() {
        noFoundFragment.hideNoFoundView();
        // The spinner shows only for an empty list, because the pull indicators already show
        // progress when rows exist.
        if (dataListView.getChildCount() == 0) {
            pwSpinner.startSpinning();
        }
    }

    private void onLoadDataSuccess() {
        // 停止下拉刷新/上提加载的控件刷新状态
        hideRefreshBar();
        noFoundFragment.hideNoFoundView();
        if (pwSpinner.isSpinning()) {
            pwSpinner.stopSpinning();
        }
    }

}
