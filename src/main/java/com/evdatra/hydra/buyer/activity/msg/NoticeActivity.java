/*
 * Shows a paged list of platform notices in a pull-to-refresh scroll view. Each page is fetched by
 * GET with the current page number, plus token and uid headers when a token is stored. Pulling
 * down resets pageNo to 1 and reloads. Pulling up increments pageNo and appends the next page's
 * rows. The request callback runs onLoadDataStart, then onLoadDataSuccess and showData or
 * onLoadDataFailure, and these share pageNo, the row container, the spinner and the empty-state
 * fragment. Tapping a row opens NoticeDetailActivity with the notice id in a Bundle under "id".
 */
package com.evdatra.hydra.buyer.activity.msg;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.evdatra.hydra.buyer.BaseActivity;
import com.evdatra.hydra.buyer.BaseApplication;
import com.evdatra.hydra.buyer.R;
import com.evdatra.hydra.buyer.common.LogOut;
import com.evdatra.hydra.buyer.common.SharePrefer;
import com.evdatra.hydra.buyer.pub.NoFoundFragment;
import com.evdatra.hydra.buyer.pub.TitleBarFragment;
import com.todddavies.components.progressbar.ProgressWheel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeActivity extends BaseActivity {
    /**
     * Used as the log tag and passed to outRequestParam and apiOnFailure to label this screen's
     * requests.
     */
    public static final String TAG = "NoticeActivity";
    private Context context;

    @ViewInject(R.id.dataListView)
    private LinearLayout dataListView;

    /**
     * 1-based page index sent as the "pageNo" query parameter. It is bumped before a pull-up
     * request and stepped back when that page fails or comes back empty, so the next pull-up asks
     * for the same page again.
     */
    private int pageNo = 1;
    @ViewInject(R.id.dataScrollView)
    private PullToRefreshScrollView dataScrollView;

    @ViewInject(R.id.pwSpinner)
    private ProgressWheel pwSpinner;
    //无发现页面的框架
    NoFoundFragment noFoundFragment;
    //标题栏框架
    private TitleBarFragment titleBarFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_msg);
        // Must run before initView, because it fills the @ViewInject fields that initView and the
        // callbacks use.
        ViewUtils.inject(this);
        context = this;

        initView();
        // Called after initView because the request callbacks use noFoundFragment and
        // dataScrollView, which are set up there.
        loadData();
        handler();
    }

    private void handler() {

    }

    private void initView() {
        titleBarFragment = (TitleBarFragment) getSupportFragmentManager().findFragmentById(R.id.titleBarFragment);
        titleBarFragment.setTitleLabel("平台公告");
        titleBarFragment.showLeftButton();

        noFoundFragment = (NoFoundFragment) getSupportFragmentManager().findFragmentById(R.id.noFoundFragment);
        // Tapping the empty-state image retries the request with the current pageNo.
        noFoundFragment.setHintImageOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });

        // BOTH enables the pull-down (refresh) and pull-up (load more) gestures.
        dataScrollView.setMode(PullToRefreshBase.Mode.BOTH);

        //设置下拉、上提的提示文字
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
                // Resetting to 1 makes showData clear the old rows before adding the fresh first
                // page.
                pageNo = 1;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Incremented before the request; onLoadDataFailure or an empty result in showData
                // steps it back.
                pageNo++;
                loadData();
            }
        });

    }

    private void loadData() {
        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("pageNo", String.valueOf(pageNo));
        // Auth headers are added only when a token is stored, so anonymous users still get the
        // list.
        if (!SharePrefer.getToken(context).isEmpty()) {
            requestParams.addHeader("token", SharePrefer.getToken(context));
            requestParams.addHeader("uid",SharePrefer.getUserId(context));
        }

        BaseApplication.getInstance().outRequestParam(TAG, requestParams.getQueryStringParams());

        BaseApplication.getInstance().httpUtils.send(
                HttpRequest.HttpMethod.GET,
                "http://api.shop.example:8080/notice_info_page_list",
                requestParams,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Runs before parsing, so the refresh bar and spinner stop even when the
                        // body turns out not to be valid JSON.
                        onLoadDataSuccess();

                        LogOut.info(TAG,"API接口返回数据:"+responseInfo.result);

                        try {
                            JSONObject response = new JSONObject(responseInfo.result);
                            LogOut.info(TAG,"API接口处理状态:"+response.getString("state"));

                            // Only the exact state "success" shows rows. Any other state shows the
                            // server's "msg" and takes the failure path, which may show the
                            // network-error empty view.
                            if (response.getString("state").equals("success")) {
                                showData(response.getJSONArray("list"));
                            } else {
                                Toast.makeText(context, response.getString("msg"), Toast.LENGTH_SHORT).show();
                                onLoadDataFailure();
                            }

                        } catch (JSONException e) {
                            // Reached when the body is not JSON or lacks "state", "list" or "msg"
                            // (getString/getJSONArray throw on missing keys).
                            e.printStackTrace();
                            Toast.makeText(context, getString(R.string.service_exp), Toast.LENGTH_SHORT).show();
                            onLoadDataFailure();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Runs before apiOnFailure so the spinner and refresh bar are cleared and
                        // pageNo is rolled back first.
                        onLoadDataFailure();
                        apiOnFailure(TAG,context,error.getExceptionCode(),msg);
                    }

                    @Override
                    public void onStart() {
                        // Fires before the request is sent; shows the spinner only on a first
                        // load.
                        onLoadDataStart();
                    }

                }
        );

    }

    /**
     * Renders one page of notices into dataListView. Page 1 replaces existing rows, and later
     * pages append.
     */
    private void showData(JSONArray dataListJSONArray) {
        //第一页需要清空加载区域，显示无发现页面
        if (pageNo == 1){
            // An empty first page clears the list and shows the "no messages" empty view,
            // returning before the refresh bar is hidden here (onLoadDataSuccess already hid it).
            if (dataListJSONArray.length() == 0){
                dataListView.removeAllViews();
                noFoundFragment.useDefaultHintIcon();
                noFoundFragment.setHintText("您当前还没有消息",0,0);
                noFoundFragment.showNoFoundView();
                return;
            }else{
                dataListView.removeAllViews();
            }
        }else if (dataListJSONArray.length() == 0){
            // An empty later page rolls pageNo back. For example, if page 3 is empty, pageNo
            // returns to 2, and the next pull-up requests page 3 again.
            pageNo--;
        }

        try {
            for (int i = 0; i < dataListJSONArray.length(); i++){
                JSONObject jsonObj = dataListJSONArray.getJSONObject(i);

                // optInt yields 0 and optString yields "" for missing keys, so incomplete items
                // still render. msgId is final so the click listener can capture it.
                final int msgId = jsonObj.optInt("id");
                String msgTitle = jsonObj.optString("title");
                String msgDate = jsonObj.optString("createDateFormat");

                //获取并修改模板视图
                View itemRootView = LayoutInflater.from(this).inflate(R.layout.ic_notice_item, null);

                // The item's width is forced to the screen width, since the template is inflated
                // without a parent.
                LinearLayout itemView = (LinearLayout) itemRootView.findViewById(R.id.itemView);
                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                layoutParams.width = getScreenWidth();

                itemView.setLayoutParams(layoutParams);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("id",msgId);
                        jumpActivity(context,NoticeDetailActivity.class,bundle);
                    }
                });

                TextView msgContentTextView = (TextView) itemRootView.findViewById(R.id.msgContentTextView);
                // Four leading spaces indent the title text.
                msgContentTextView.setText("    "+msgTitle);


                TextView msgDateTextView = (TextView) itemRootView.findViewById(R.id.msgDateTextView);
                msgDateTextView.setText(msgDate);

                // Rows are appended in response order below any rows from earlier pages.
                dataListView.addView(itemRootView);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // On a parse error the rows added so far stay, and the refresh bar is still released.
            hideRefreshBar();
        }

        hideRefreshBar();
    }

    /**
     * Completes whichever refresh (header or footer) is showing; does nothing if neither is shown.
     */
    private void hideRefreshBar() {
        if (dataScrollView.isFooterShown()){
            dataScrollView.onRefreshComplete();
        }

        if (dataScrollView.isHeaderShown()){
            dataScrollView.onRefreshComplete();
        }
    }

    /**
     * Common failure path for HTTP errors, non-success states and unparsable bodies.
     */
    private void onLoadDataFailure() {
        if (pwSpinner.isSpinning()){
            pwSpinner.stopSpinning();
        }

        hideRefreshBar();

        // With no rows at all on page 1, the warning empty view replaces the list. Otherwise a
        // toast is shown, leaving the existing rows visible.
        if (pageNo == 1 && dataListView.getChildCount() == 0){
            noFoundFragment.useWranHintIcon();
            noFoundFragment.setHintText(getString(R.string.network_error),0,0);
            noFoundFragment.showNoFoundView();
        }else{
            Toast.makeText(context,getString(R.string.network_error),Toast.LENGTH_SHORT).show();
        }
        // Undoes the pull-up increment. For example, if loading page 2 fails, pageNo returns to 1.
        // Page 1 is never decremented.
        if (pageNo > 1){
            pageNo--;
        }

    }

    private void onLoadDataStart() {
        noFoundFragment.hideNoFoundView();

        // The spinner only appears when no rows exist; pull gestures use the scroll view's own
        // header or footer indicator instead.
        if (dataListView.getChildCount() == 0){
            //首次加载显示进度条
            pwSpinner.startSpinning();
        }
    }

    /**
     * Clears every loading indicator and the empty view before showData decides what to display.
     */
    private void onLoadDataSuccess() {
        hideRefreshBar();
        noFoundFragment.hideNoFoundView();

        if (pwSpinner.isSpinning()){
            pwSpinner.stopSpinning();
        }
    }

}
