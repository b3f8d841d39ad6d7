/*
 * Shows a paged, pull-to-refresh list of the buyer's orders, fetched from an order API with fixed
 * payment and receipt status filters. The layout is inflated and wired once in onCreateView. After
 * that, loadData sends a GET for the current pageNo, and its callback routes to onLoadDataStart,
 * onLoadDataSuccess or onLoadDataFailure, and on a success state to showData, which builds one row
 * per order. pageNo is the shared cursor: pulling down resets it to 1 and replaces the rows,
 * pulling up advances it and appends, and an empty or failed later page steps it back.
 * NoFoundFragment serves as the empty and error view and as a retry trigger.
 */
package com.evdatra.hydra.buyer.activity.orders;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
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
import com.evdatra.hydra.buyer.activity.chat.ConversationActivity;
import com.evdatra.hydra.buyer.common.LogOut;
import com.evdatra.hydra.buyer.common.SharePrefer;
import com.evdatra.hydra.buyer.pub.BaseFragment;
import com.evdatra.hydra.buyer.pub.NoFoundFragment;
import com.todddavies.components.progressbar.ProgressWheel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps page state across requests, and its async callbacks use the context captured in onAttach.
 */
public class PayedOrderListFragment extends BaseFragment {
    public static final String TAG = "WaitPayOrderListFragment";

    @ViewInject(R.id.pwSpinner)
    private ProgressWheel pwSpinner;
    @ViewInject(R.id.dataScrollView)
    private PullToRefreshScrollView dataScrollView;
    @ViewInject(R.id.dataListView)
    private LinearLayout dataListView;

    @ViewInject(R.id.orderTotalTextView)
    private TextView orderTotalTextView;
    @ViewInject(R.id.orderMoneyTotalTextView)
    private TextView orderMoneyTotalTextView;

    /**
     * 1-based page number sent with each request. It is changed by the refresh listener, showData
     * and onLoadDataFailure, and reset by reLoadData.
     */
    private int pageNo = 1;

    private Context context;

    /**
     * Cached root view, kept across onCreateView calls so the injected fields and the rows already
     * built survive view recreation.
     */
    View view;

    NoFoundFragment noFoundFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation, injection, listener setup and the first load run only on the first call;
        // later calls return the same view with its rows.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_order_list, container, false);
            // 加载xutils
            ViewUtils.inject(this, view);

            initView();
            handler();

            LogOut.debug(TAG, "加载已支付订单列表");
            //加载数据
            loadData();
        }

        // A reused view may still sit in its previous container, and a view can have only one
        // parent, so it is detached before being returned to be added again.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    private void handler() {

    }

    private void initView() {
        // The hint fragment is embedded in the layout; clicking its image retries with the current
        // pageNo rather than resetting it.
        noFoundFragment = (NoFoundFragment) getChildFragmentManager().findFragmentById(R.id.noFoundFragment);
        noFoundFragment.setHintImageOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData();
            }
        });

        //上下拉动刷新
        dataScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        // Separate proxies give the header (pull down) and the footer (pull up) their own labels.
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
                // Pull down restarts from page 1; showData then clears the existing rows before
                // adding new ones.
                pageNo = 1;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pull up advances before the response arrives; if that page comes back empty or
                // fails, pageNo is stepped back, e.g. 2 -> 3 -> 2, so the next pull-up asks for
                // page 3 again.
                pageNo++;
                loadData();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored for the toasts, preference reads and inflation done inside the async callbacks.
        context = activity;
    }

    @Override
    public int getScreenWidth() {
        // Width in pixels of the host activity's default display; getActivity() must be non-null,
        // so this works only while attached.
        WindowManager manage = getActivity().getWindowManager();
        Display display = manage.getDefaultDisplay();
        return display.getWidth();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    //加载数据
    private void loadData() {
        // The stored user id is sent both as the buyerId query value and as the uid header next to
        // the token; payStatus and recipientsStatus are fixed filter values.
        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("buyerId", SharePrefer.getUserId(context));
        requestParams.addQueryStringParameter("pageNo", String.valueOf(pageNo));
        requestParams.addQueryStringParameter("payStatus", "1");
        requestParams.addQueryStringParameter("recipientsStatus", "0");
        requestParams.addHeader("token", SharePrefer.getToken(context));
        requestParams.addHeader("uid", SharePrefer.getUserId(context));

        LogOut.info(TAG, "API接口参数:" + requestParams.getQueryStringParams().toString());

        BaseApplication.getInstance().outRequestParam(TAG, requestParams.getQueryStringParams());
        BaseApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.GET,
                "http://api.store.example:8080/shop/admin/order_page_list/1", requestParams, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Spinner, refresh bar and hint view are reset before parsing, so the
                        // error paths below call onLoadDataFailure to bring an error state back.
                        onLoadDataSuccess();

                        LogOut.info(TAG, "API接口返回数据:" + responseInfo.result);

                        try {
                            JSONObject response = new JSONObject(responseInfo.result);
                            LogOut.info(TAG, "API接口处理状态:" + response.getString("state"));

                            // Only a state of "success" is rendered. Any other state toasts the
                            // server's msg and is handled like a network failure, which also steps
                            // pageNo back. A missing state, msg or list throws JSONException and
                            // lands in the catch.
                            if (response.getString("state").equals("success")) {
                                // count and totalMoney use optString, so missing fields show as
                                // empty text instead of failing.
                                orderTotalTextView.setText("订单总数: " + response.optString("count"));
                                orderMoneyTotalTextView.setText("¥ " + response.optString("totalMoney"));
                                //获得数据列表
                                JSONArray dataListJSONArray = response.getJSONArray("list");
                                showData(dataListJSONArray);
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
                        apiOnFailure(TAG, context, error.getExceptionCode(), msg);
                    }

                    @Override
                    public void onStart() {
                        onLoadDataStart();
                    }
                }
        );
    }

    private void showData(JSONArray dataListJSONArray) {
        // On page 1 the rows are replaced, and an empty page 1 clears the list and shows the hint
        // instead. On a later page an empty array means no more data, so the pull-up increment is
        // undone and nothing is appended.
        if (pageNo == 1) {
            if (dataListJSONArray.length() == 0) {
                dataListView.removeAllViews();
                noFoundFragment.useDefaultHintIcon();
                noFoundFragment.setHintText("没有找到待收货的订单", 0, 0.0f);
                noFoundFragment.showNoFoundView();
                return;
            }
            dataListView.removeAllViews();
        } else if (dataListJSONArray.length() == 0) {
            pageNo--;
        }
        try {
            for (int i = 0; i < dataListJSONArray.length(); i++) {
                JSONObject jsonObj = dataListJSONArray.getJSONObject(i);

                // optInt yields 0 for a missing id or sellerId; a seller id of 0 sends chat to the
                // platform room below.
                final int id = jsonObj.optInt("id");
                int goodsNum = jsonObj.optInt("goodsNum");
                final int sellerUserId = jsonObj.optInt("sellerId");

                //加载子布局
                View itemRootView = LayoutInflater.from(context).inflate(R.layout.ic_orders_item, null);
                LinearLayout itemView = (LinearLayout) itemRootView.findViewById(R.id.itemView);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", id);
                        jumpActivity(context, OrderDetailActivity.class, bundle);

                    }
                });

                ImageView goodsPhotoImageView = (ImageView) itemRootView.findViewById(R.id.goodsPhotoImageView);
                // titlePicUrl is appended directly to a fixed host prefix, with no separator
                // added.
                BaseApplication.getInstance().bitmapUtils.display(goodsPhotoImageView, "http://img.store.example" + jsonObj.optString("titlePicUrl"));

                TextView orderNoTextView = (TextView) itemRootView.findViewById(R.id.orderNoTextView);
                orderNoTextView.setText("订单号: " + jsonObj.optString("orderNo"));

                TextView orderStatusTextView = (TextView) itemRootView.findViewById(R.id.orderStatusTextView);
                // The status label is parsed as HTML, so any markup in it is rendered as styled
                // text.
                orderStatusTextView.setText(Html.fromHtml(jsonObj.optString("orderStatusLabel")));

                TextView goodsNameTextView = (TextView) itemRootView.findViewById(R.id.goodsNameTextView);
                goodsNameTextView.setText(jsonObj.optString("goodsSummary"));
                // With more than one item a count suffix is added, e.g. goodsNum 3 appends the
                // suffix with 3; 0 or 1 leaves the summary as is.
                if (goodsNum > 1)
                    goodsNameTextView.append(" 等 " + goodsNum + " 件");

                TextView orderMoneyTextView = (TextView) itemRootView.findViewById(R.id.orderMoneyTextView);
                orderMoneyTextView.setText("订单金额: ¥" + jsonObj.optString("money"));

                TextView orderDateTextView = (TextView) itemRootView.findViewById(R.id.orderDateTextView);
                orderDateTextView.setText("下单时间: " + jsonObj.optString("createDateFormat"));

                TextView callButton = (TextView) itemRootView.findViewById(R.id.callButton);
                callButton.setTypeface(appFontIconTypeface);
                // Captured per row, so each row's call button dials that order's own seller.
                final String sellerPhone = jsonObj.optString("sellerPhone");
                callButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        callPhone(sellerPhone, context);
                    }
                });

                TextView chatButton = (TextView) itemRootView.findViewById(R.id.chatButton);
                chatButton.setTypeface(appFontIconTypeface);
                chatButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        // A positive seller id opens a direct conversation; otherwise the platform
                        // chat room from preferences is used, with a fixed display name and an
                        // empty avatar.
                        if (sellerUserId > 0) {
                            bundle.putString("user_id", String.valueOf(sellerUserId));
                        } else {
                            bundle.putString("chat_room_id", SharePrefer.getPlatformChatRoomId(context));
                            bundle.putString("chat_user_head", "");
                            bundle.putString("chat_user_name", "示例商城平台");
                        }
                        jumpActivity(context, ConversationActivity.class, bundle);
                    }
                });

                dataListView.addView(itemRootView);
            }
        } catch (JSONException e) {
            // A malformed entry stops the loop, leaving the rows added before it in place.
            e.printStackTrace();
            hideRefreshBar();
        }
        hideRefreshBar();
    }

    private void hideRefreshBar() {
        // Both checks call onRefreshComplete, so whichever end is showing its refreshing state,
        // header or footer, gets closed.
        if (dataScrollView.isFooterShown())
            dataScrollView.onRefreshComplete();
        if (dataScrollView.isHeaderShown())
            dataScrollView.onRefreshComplete();
    }

    private void onLoadDataFailure() {
        if (pwSpinner.isSpinning())
            pwSpinner.stopSpinning();
        hideRefreshBar();

        // A first-page failure with nothing on screen replaces the list with the warning hint; if
        // rows are already shown they stay and a toast is used instead.
        if (pageNo == 1 && dataListView.getChildCount() == 0) {
            noFoundFragment.useWranHintIcon();
            noFoundFragment.setHintText(context.getString(R.string.network_error), 0, 0.0f);
            noFoundFragment.showNoFoundView();
        } else {
            Toast.makeText(context, context.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        }
        // Undoes the pull-up increment for the failed page; page 1 stays as it is.
        if (pageNo > 1) {
            pageNo--;
        }
    }

    private void onLoadDataStart() {
        noFoundFragment.hideNoFoundView();

        // The full-screen spinner shows only for an empty list; once rows are present, the pull
        // bar is the only progress indicator.
        if (dataListView.getChildCount() == 0) {
            pwSpinner.startSpinning();
        }
    }

    private void onLoadDataSuccess() {
        hideRefreshBar();

        noFoundFragment.hideNoFoundView();

        if (pwSpinner.isSpinning())
            pwSpinner.stopSpinning();
    }

    /**
     * Resets to page 1 and reloads, so a successful response replaces all rows.
     */
    public void reLoadData() {
        pageNo = 1;
        loadData();
    }
}
