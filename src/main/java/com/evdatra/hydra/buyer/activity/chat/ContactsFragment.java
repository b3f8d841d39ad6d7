/*
 * Shows the signed-in user's chat contacts as a pull-to-refresh list and opens a conversation when
 * an entry is tapped. onCreateView inflates and wires the layout once, starts the first load, and
 * reuses that view on later calls. initView makes both the pull gesture and a tap on the no-data
 * hint image call loadData. loadData sends a GET whose callbacks move the spinner, hint view and
 * refresh header through onLoadDataStart, onLoadDataSuccess or onLoadDataFailure, and passes the
 * returned list to showData, which rebuilds the rows. The context field is set in onAttach, so
 * every load and row inflation must happen after attach.
 */
package com.evdatra.hydra.buyer.activity.chat;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.evdatra.hydra.buyer.common.LogOut;
import com.evdatra.hydra.buyer.common.SharePrefer;
import com.evdatra.hydra.buyer.pub.BaseFragment;
import com.evdatra.hydra.buyer.pub.NoFoundFragment;
import com.todddavies.components.progressbar.ProgressWheel;

import org.feezu.liuli.timeselector.Utils.TextUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsFragment extends BaseFragment {
    public static final String TAG = "ContactsFragment";
    /**
     * Host activity captured in onAttach; used for preferences, toasts, row inflation and starting
     * the conversation screen.
     */
    private Context context;

    @ViewInject(R.id.pwSpinner)
    private ProgressWheel pwSpinner;

    @ViewInject(R.id.dataListView)
    private LinearLayout dataListView;	                                  // 联系人列表视图

    @ViewInject(R.id.dataScrollView)
    private PullToRefreshScrollView dataScrollView;	              // 联系人列表视图容(下拉刷新容器)

    /**
     * Inflated root kept across onCreateView calls, so the rows and the injected fields survive
     * when the fragment's view is recreated.
     */
    View view;
    NoFoundFragment noFoundFragment;        // 无数数据布局

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inject, set up and load only on the first inflation; later calls return the same view
        // without sending a new request.
        if(view == null) {
            view =inflater.inflate(R.layout.fragment_attention, container, false);
            ViewUtils.inject(this, view);
            initView();
            loadData();
        }
        // A reused view can still be attached to the container it had before, and Android refuses
        // to add a view that already has a parent, so it is detached first.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * 初始化View
     */
    private void initView(){
        /**
         * 无数据布局
         */
        noFoundFragment = (NoFoundFragment)getChildFragmentManager().findFragmentById(R.id.noFoundFragment);
        // Tapping the hint image retries the load, so the empty and network-error pages also work
        // as a retry button.
        noFoundFragment.setHintImageOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });

        /**
         * 联系人列表容器	初始化
         */
        dataScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // The arguments (true, false) select only the start (top) loading layout, which is the
        // only one used in PULL_FROM_START mode.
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
    }


    /**
     * 加载联系人列表
     */
    private void loadData(){
        RequestParams requestParams = new RequestParams();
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
                // The response can arrive after the fragment is detached; getString and
                // getResources need an attached host, so the result is dropped then.
                if (!isAdded()) return;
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
                // Same attach check as onSuccess, for the same reason.
                if (!isAdded()) return;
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
        // An empty list clears the old rows first, so the "no contacts" hint never sits beside
        // stale entries.
        if(dataListJSONArray.length() == 0){
            dataListView.removeAllViews();
            noFoundFragment.useDefaultHintIcon();
            noFoundFragment.setHintText("没有找到您的联系人信息", 0, 0.0f);
            noFoundFragment.showNoFoundView();
            hideRefreshBar();
        }
        else {
           // Rows are rebuilt from scratch on each load, so repeated refreshes do not append
           // duplicates.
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
                    // Each iteration captures its own final values, so each row opens its own chat
                    // room, for example row 2 opens row 2's chatRoomId.
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putString("chat_room_id", chatRoomId);
                            bundle.putString("chat_user_name", chatUserName );
                            bundle.putString("chat_user_head", chatUserHead); // 对话者头像
                            jumpActivity(context, ConversationActivity.class, bundle);
                        }
                    });

                    ImageView userHeadImageView = (ImageView)itemRootView.findViewById(R.id.userHeadImageView);
                    // An empty logo path shows the app icon; otherwise the relative path is
                    // appended to the image host and loaded through the shared bitmapUtils.
                    if (TextUtil.isEmpty(jsonObj.optString("dealerLogo"))) {
                        userHeadImageView.setImageDrawable(getResources().getDrawable(R.mipmap.app_icon));
                    }
                    else {
                        BaseApplication.getInstance().bitmapUtils.display(userHeadImageView, "http://img.shop.example" + jsonObj.optString("dealerLogo"));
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
        // Collapses the pull header after a refresh; the checks skip the call when no header or
        // footer is showing, such as on the first load.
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
        // With no rows, a full-page warning is shown; with rows already listed, for example 5 from
        // an earlier load, they are kept and only a toast appears.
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
        // The spinner appears only for an empty list; when rows are showing, the pull header
        // already indicates progress.
        if(dataListView.getChildCount() == 0){
            pwSpinner.startSpinning();
        }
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


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored here because the network callbacks and row handlers use it later.
        context = activity;
    }
}
