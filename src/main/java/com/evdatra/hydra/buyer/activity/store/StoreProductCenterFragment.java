/*
 * Shows one shop's products as a paged list inside a pull-to-refresh scroll view, fetching each
 * page over HTTP GET by shop id. onCreateView inflates the view once, reads the shop id from the
 * arguments and starts the first load. Pulling down reloads from page 1 and pulling up asks for
 * the next page. The request callbacks drive the spinner, the "not found" child fragment and the
 * refresh indicators. showData replaces the rows for page 1 and appends them for later pages. The
 * shared pageNo field is rolled back when a later page fails.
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

public class StoreProductCenterFragment extends BaseFragment {
    public final static String TAG = "StoreProductCenterFragment";
    View view;
    private Context context;
    @ViewInject(R.id.dataListView)
    private LinearLayout dataListView;
    @ViewInject(R.id.pwSpinner)
    private ProgressWheel pwSpinner;
    NoFoundFragment noFoundFragment;
    @ViewInject(R.id.dataScrollView)
    private PullToRefreshScrollView dataScrollView;
    /**
     * Page to request next; page 1 replaces the rows, higher pages append, and a failed load above
     * 1 steps it back so the same page is retried.
     */
    private int pageNo = 1;
    private int shopId;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached in a field, so inflation, injection and the first load
        // happen only once and the rows already added survive when the fragment's view is
        // recreated.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_store_product_center, container, false);
            ViewUtils.inject(this, view);
            initView();
            Bundle bundle = getArguments();
            // Without an "id" argument no request is made here and shopId stays 0.
            if (bundle.containsKey("id")) {
                shopId = bundle.getInt("id");
                handler();
                loadData();
            }
        }
        // The cached view may still be attached to the container of an earlier call, and Android
        // throws if a view that already has a parent is added again, so it is detached first.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    private void handler() {

    }

    private void initView() {
        // Tapping the hint image retries the load for the current pageNo.
        noFoundFragment = (NoFoundFragment) getChildFragmentManager().findFragmentById(R.id.noFoundFragment);
        noFoundFragment.setHintImageOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        // BOTH enables the header (pull down) and the footer (pull up); the proxies below label
        // the header (true, false) and the footer (false, true) separately.
        dataScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout ilpDown = dataScrollView.getLoadingLayoutProxy(true, false);
        ilpDown.setPullLabel("下拉刷新");   // 刚下拉时，显示的提示
        ilpDown.setRefreshingLabel("正在刷新");   // 刷新时
        ilpDown.setReleaseLabel("放开刷新");   // 松手时
        ILoadingLayout ilpUp = dataScrollView.getLoadingLayoutProxy(false, true);
        ilpUp.setPullLabel("上提加载更多");   // 刚上提时，显示的提示
        ilpUp.setRefreshingLabel("正在加载");   // 刷新时
        ilpUp.setReleaseLabel("放开加载更多");   // 松手时
        dataScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Restarting at page 1 makes showData clear the existing rows before adding the
                // fresh ones.
                pageNo = 1;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The next page is appended; if it fails, onLoadDataFailure undoes this increment.
                pageNo++;
                loadData();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the HTTP callbacks, which use it for toasts, preferences and inflating rows.
        context = activity;
    }

    @Override
    public int getScreenWidth() {
        // Width in pixels of the activity's default display.
        WindowManager manage = getActivity().getWindowManager();
        Display display = manage.getDefaultDisplay();
        return display.getWidth();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

        /*
    加载数据
  */

    private void loadData() {
        RequestParams requestParams = new RequestParams();
        // Query carries a fixed op of "2", the page and the shop; the stored token and user id go
        // in headers rather than the query.
        requestParams.addQueryStringParameter("op", "2");
        requestParams.addQueryStringParameter("pageNo", String.valueOf(pageNo));
        requestParams.addQueryStringParameter("shopId",String.valueOf(shopId));
        requestParams.addHeader("token", SharePrefer.getToken(context));
        requestParams.addHeader("uid", SharePrefer.getUserId(context));
        LogOut.info(TAG, "API接口参数:" + requestParams.getQueryStringParams().toString());
        BaseApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.GET,
                "http://api.shop.example:8080/shop/goods_page_list", requestParams, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Runs on any HTTP success, before the body is checked; a non-"success"
                        // state or bad JSON then also calls onLoadDataFailure.
                        onLoadDataSuccess();
                        LogOut.info(TAG, "API接口返回数据:" + responseInfo.result);
                        JSONObject response;
                        try {
                            response = new JSONObject(responseInfo.result);
                            LogOut.info(TAG, "API接口处理状态:" + response.getString("state"));
                            // Only a state of "success" shows the list; any other state toasts the
                            // server's msg. A parse error or a missing key lands in the catch
                            // below.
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
                        // The base class's apiOnFailure receives the exception code and message
                        // after the UI has been reset.
                        apiOnFailure(TAG, context, error.getExceptionCode(), msg);
                    }

                    @Override
                    public void onStart() {
                        // Called before the request is sent, so the hint is hidden while loading.
                        onLoadDataStart();
                    }
                }
        );
    }

    /*
       获取数据成功后，显示数据
    */
    private void showData(JSONArray dataListJSONArray) {
        // On page 1 an empty result shows the "no products" hint and clears the rows, and a
        // non-empty one clears the old rows first; on later pages rows are only appended, so an
        // empty later page adds nothing.
        if (pageNo == 1) { // 第一页
            if (dataListJSONArray.length() == 0) {
                pwSpinner.stopSpinning();
                noFoundFragment.setHintText("当前店铺还没有发布产品", 0, 0);
                noFoundFragment.showNoFoundView();
                dataListView.removeAllViews();
                return;
            }
            dataListView.removeAllViews();
        }
        try {
            for (int i = 0; i < dataListJSONArray.length(); i++) {
                JSONObject jsonObj = dataListJSONArray.getJSONObject(i);
                // Captured as final for the click listener, which opens the goods detail with this
                // id; optInt yields 0 when the key is missing.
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
                // The image address is a fixed host with the item's titlePicUrl appended.
                BaseApplication.getInstance().bitmapUtils.display(goodsPhotoImageView,
                        "http://img.shop.example" + jsonObj.optString("titlePicUrl"));
                TextView goodsNameTextView = (TextView) itemRootView.findViewById(R.id.goodsNameTextView);
                goodsNameTextView.setText(jsonObj.optString("goodsName"));
                TextView priceTextView = (TextView) itemRootView.findViewById(R.id.goodsPriceTextView);
                // Shows minPrice and maxPrice as a range; optString gives an empty string for a
                // missing key.
                priceTextView.setText("¥: "+jsonObj.optString("minPrice") + "---¥: "+jsonObj.optString("maxPrice"));
                TextView rightIcon = (TextView) itemRootView.findViewById(R.id.rightIcon);
                rightIcon.setTypeface(appFontIconTypeface);
                dataListView.addView(itemRootView);
            }
        } catch (JSONException e) {
            // A malformed element stops the loop, and rows added before it stay in the list.
            e.printStackTrace();
            hideRefreshBar();
        }
        hideRefreshBar();

    }

    private void hideRefreshBar() {
        // onRefreshComplete ends whichever indicator is active, header for pull down or footer for
        // pull up.
        if (dataScrollView.isFooterShown()) {
            dataScrollView.onRefreshComplete();
        }
        if (dataScrollView.isHeaderShown()) {
            dataScrollView.onRefreshComplete();
        }
    }

    /*
   载入数据失败
    */
    private void onLoadDataFailure() {
        if (pwSpinner.isSpinning()) {
            pwSpinner.stopSpinning();
        }
        hideRefreshBar();
        // The full-screen error hint is used only when the first page failed and nothing is shown;
        // otherwise a toast leaves the existing rows visible.
        if (pageNo == 1 && dataListView.getChildCount() == 0) {
            noFoundFragment.setHintText(context.getString(R.string.network_error), 0, 0);
            noFoundFragment.showNoFoundView();
        } else {
            Toast.makeText(context, context.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        }
        // Example: a pull-up from page 2 set pageNo to 3; a failure brings it back to 2, so the
        // next pull-up requests page 3 again. Page 1 is never decremented.
        if (pageNo > 1) {
            pageNo--;
        }
    }

    /*
     开始加载数据
     */
    private void onLoadDataStart() {
        noFoundFragment.hideNoFoundView();
        // The spinner appears only on an empty list; when rows exist, the pull indicator already
        // shows progress.
        if (dataListView.getChildCount() == 0) {
            pwSpinner.startSpinning();
        }
    }

    /*
     载入数据成功
  */
    private void onLoadDataSuccess() {
        hideRefreshBar();
        noFoundFragment.hideNoFoundView();
        if (pwSpinner.isSpinning()) {
            pwSpinner.stopSpinning();
        }
    }
}
