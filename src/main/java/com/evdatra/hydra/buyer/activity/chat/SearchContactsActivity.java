/*
 * Searches chat contacts by dealer name and lists the matches in a pull-to-refresh list; tapping a
 * match opens its conversation and closes the search screen. Nothing loads at start-up:
 * searchButtonOnClick stores the typed keyword in searchKey and calls loadData. A pull or a tap on
 * the hint image also calls loadData, which reuses the last stored keyword. loadData calls the
 * same chat room list endpoint as the contacts list, adding a dealerName filter when a keyword is
 * set, and the callbacks drive the spinner, hint view and refresh header through onLoadDataStart,
 * onLoadDataSuccess or onLoadDataFailure before showData rebuilds the rows.
 */
package com.evdatra.hydra.buyer.activity.chat;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evdatra.hydra.buyer.BaseActivity;
import com.evdatra.hydra.buyer.BaseApplication;
import com.evdatra.hydra.buyer.R;
import com.evdatra.hydra.buyer.common.LogOut;
import com.evdatra.hydra.buyer.common.SharePrefer;
import com.evdatra.hydra.buyer.pub.NoFoundFragment;
import com.evdatra.hydra.buyer.pub.TitleBarFragment;
import com.todddavies.components.progressbar.ProgressWheel;

import org.feezu.liuli.timeselector.Utils.TextUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索聊天用户Activity
 */
public class SearchContactsActivity extends BaseActivity {
    /**
     * Log tag, also passed to outRequestParam and apiOnFailure to label this screen's requests.
     */
    public static final String TAG = "SearchContactsActivity";

    @ViewInject(R.id.pwSpinner)
    private ProgressWheel pwSpinner;

    @ViewInject(R.id.dataListView)
    private LinearLayout dataListView;	                                  // 联系人列表视图

    @ViewInject(R.id.dataScrollView)
    private PullToRefreshScrollView dataScrollView;	              // 联系人列表视图容(下拉刷新容器)

    @ViewInject(R.id.searchButton)
    Button searchButton;                                                           // 搜索按钮

    @ViewInject(R.id.searchKeyEditText)
    EditText searchKeyEditText;                                            // 搜索关键词输入框


    /**
     * Child fragment that shows the empty-result and error hints and makes its image a retry
     * trigger.
     */
    NoFoundFragment noFoundFragment;                                 // 无数数据布局

    private TitleBarFragment titleBarFragment;                               // 抬头工作栏布局

    private Context context;                                                                 // 上下文
    /**
     * Keyword of the last submitted search, kept between loads so a pull or a retry repeats the
     * same filter; an empty value means no filter.
     */
    String searchKey = "";                                                                   // 搜索关键词

    @Nullable
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_contacts);
        // Binds the @ViewInject fields and the @OnClick handler; it has to follow setContentView
        // because the views are looked up in the content layout.
        ViewUtils.inject(this);
        // Kept as a field so the anonymous callbacks and click listeners can reach the activity.
        this.context = this;

        initView();
    }

    /**
     * 初始化View
     */
    private void initView(){
        /**
         * 抬头工具条	初始化
         */
        titleBarFragment = (TitleBarFragment) getSupportFragmentManager().findFragmentById(R.id.titleBarFragment);
        titleBarFragment.setTitleLabel("搜索联系人");
        titleBarFragment.showLeftButton();

        /**
         * 加载ICON字体
         */
        searchButton.setTypeface(appFontIconTypeface);

        /**
         * 无数据布局
         */
        noFoundFragment = (NoFoundFragment) getSupportFragmentManager().findFragmentById(R.id.noFoundFragment);
        noFoundFragment.setHintImageOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying from the hint reuses searchKey, so it repeats the last search rather
                // than reading the text box again.
                loadData();
            }
        });

        /**
         * 联系人列表容器	初始化
         */
        dataScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // The arguments (true, false) select only the top loading layout, which is the one
        // PULL_FROM_START mode uses.
        ILoadingLayout ilpDown= dataScrollView.getLoadingLayoutProxy(true, false);
        ilpDown.setPullLabel("下拉刷新");
        ilpDown.setRefreshingLabel("正在刷新");
        ilpDown.setReleaseLabel("放开刷新");
        dataScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadData();
            }
        });

        /**
         * 关闭等待转轮
         */
        pwSpinner.stopSpinning();
    }


    /**
     * 加载联系人列表
     */
    private void loadData(){
        RequestParams requestParams = new RequestParams();
        // The dealerName filter is added only for a non-empty keyword; without it, the request
        // returns the user's whole contact list.
        if(searchKey != null && searchKey.length() > 0) {
            requestParams.addQueryStringParameter("dealerName", searchKey);  // 经销商名称
        }

        // The current user id from preferences is sent both as the duid query parameter and as the
        // uid header, next to the stored token.
        requestParams.addQueryStringParameter("duid", SharePrefer.getUserId(context));

        requestParams.addHeader("token", SharePrefer.getToken(context));
        requestParams.addHeader("uid", SharePrefer.getUserId(context));

        LogOut.info(TAG, "API接口参数:" + requestParams.getQueryStringParams().toString());
        BaseApplication.getInstance().outRequestParam(TAG, requestParams.getQueryStringParams());

        BaseApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.shop.example:8080/shop/admin/chat_room_list_for_dealer", requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Runs before the state is checked: it only clears the spinner and hint, and a
                // non-success state then goes on to onLoadDataFailure.
                onLoadDataSuccess();

                LogOut.info(TAG, "API接口返回数据:" + responseInfo.result);
                try {
                    JSONObject response = new JSONObject(responseInfo.result);
                    LogOut.info(TAG, "API接口处理状态:" + response.getString("state"));
                    // A missing state, list or msg key makes getString or getJSONArray throw,
                    // which ends in the service-error toast in the catch block.
                    if (response.getString("state").equals("success")) {
                        showData(response.getJSONArray("list"));
                    }
                    else {
                        Toast.makeText(context, response.getString("msg"), Toast.LENGTH_SHORT).show();
                        onLoadDataFailure();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, getString(R.string.service_exp), Toast.LENGTH_SHORT).show();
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
        });
    }


    /**
     * 显示联系人列表
     * @param dataListJSONArray 联系人列表JSON数据
     */
    private void showData(JSONArray dataListJSONArray){
        // No matches: the old results are removed and the "no contacts" hint is shown, so a new
        // search never shows rows from an older one.
        if(dataListJSONArray.length() == 0){
            dataListView.removeAllViews();
            noFoundFragment.useDefaultHintIcon();
            noFoundFragment.setHintText("没有找到您的联系人信息", 0, 0.0f);
            noFoundFragment.showNoFoundView();
            hideRefreshBar();
        }
        else {
            // Results are rebuilt from scratch each time, so a second search replaces the earlier
            // matches instead of appending to them.
            dataListView.removeAllViews();
            try {
                for(int i=0; i < dataListJSONArray.length(); i++){
                    JSONObject jsonObj = dataListJSONArray.getJSONObject(i);

                    // optInt and optString return 0 or "" for a missing key instead of throwing;
                    // in this loop only getJSONObject can throw.
                    final int chatUserId = jsonObj.optInt("manufacturerUserId");
                    final String chatRoomId = jsonObj.optString("chatRoomId");
                    final String chatUserName = jsonObj.optString("dealerName");
                    final String chatUserHead = jsonObj.optString("dealerLogo");
                    View itemRootView = LayoutInflater.from(context).inflate(R.layout.ic_chat_user_item, null);

                    LinearLayout itemView = (LinearLayout)itemRootView.findViewById(R.id.itemView);
                    // Each iteration captures its own final values, so every row opens its own
                    // chat room.
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putString("chat_room_id", chatRoomId);
                            bundle.putString("chat_user_name", chatUserName);
                            bundle.putString("chat_user_head", chatUserHead); // 对话者头像
                            jumpActivity(context, ConversationActivity.class, bundle);

                            // Closing the search screen after starting the conversation means Back
                            // from the conversation skips the search results and returns to the
                            // earlier screen.
                            finish();
                        }
                    });

                    ImageView userHeadImageView = (ImageView)itemRootView.findViewById(R.id.userHeadImageView);
                    // An empty logo path shows the app icon; otherwise the relative path is
                    // appended to the image host and loaded through the shared bitmapUtils.
                    if (TextUtil.isEmpty(jsonObj.optString("dealerLogo"))) {
                        userHeadImageView.setImageDrawable(getResources().getDrawable(R.mipmap.app_icon));
                    }
                    else {
                        BaseApplication.getInstance().bitmapUtils.display(userHeadImageView, "http://img.shop.example"+jsonObj.optString("dealerLogo"));
                    }

                    TextView userNameTextView = (TextView)itemRootView.findViewById(R.id.userNameTextView);
                    userNameTextView.setText(jsonObj.optString("dealerName"));

                    dataListView.addView(itemRootView);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                hideRefreshBar();
            }

            hideRefreshBar();
        }
    }


    /**
     * 隐藏刷新工具
     */
    private void hideRefreshBar(){
        // Collapses the pull header after a refresh; when no header or footer is showing, as on a
        // button-started search, nothing is called.
        if(dataScrollView.isFooterShown()){
            dataScrollView.onRefreshComplete();
        }
        if(dataScrollView.isHeaderShown()){
            dataScrollView.onRefreshComplete();
        }
    }


    /**
     * 联系人加载失败
     */
    private void onLoadDataFailure(){
        /**
         * 关闭等待转轮
         */
        if(pwSpinner.isSpinning()){
            pwSpinner.stopSpinning();
        }

        hideRefreshBar();
        // With no rows, a full-page warning is shown; with earlier results still listed they are
        // kept and only a toast appears.
        if(dataListView.getChildCount() == 0){
            noFoundFragment.useWranHintIcon();
            noFoundFragment.setHintText(getString(R.string.network_error), 0, 0.0f);
            noFoundFragment.showNoFoundView();
        }
        else{
            Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 联系人列表开始加载
     */
    private void onLoadDataStart(){
        noFoundFragment.hideNoFoundView();
        // Starts the spinner on every load, including a pull refresh over rows that are already
        // listed.
        pwSpinner.startSpinning();
    }


    /**
     * 联系人列表加载成功
     */
    private void onLoadDataSuccess(){
        /**
         * 隐藏未找到数据布局
         */
        noFoundFragment.hideNoFoundView();
        if(pwSpinner.isSpinning()){
            pwSpinner.stopSpinning();
        }
    }


    /**
     * 搜索点击
     */
    @OnClick(R.id.searchButton)
    private void searchButtonOnClick(View v) {
        // Empty input resets searchKey to "", so searching with a blank box drops the filter and
        // lists all contacts.
        String sk = searchKeyEditText.getText().toString();
        if(sk != null && sk.length() > 0){
            searchKey = sk;
        }
        else{
            searchKey = "";
        }
        // Each button press sends a new request, even when the keyword has not changed.
        loadData();
    }
}
