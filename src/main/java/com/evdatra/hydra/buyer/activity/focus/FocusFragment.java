/*
 * Shows the signed-in user's followed shops as a pull-to-refresh list of rows and lets the user
 * open a shop or unfollow it. loadData fetches the list, and its callbacks call onLoadDataStart,
 * onLoadDataSuccess or onLoadDataFailure to switch between the spinner, the not-found panel and
 * the rows, while showData rebuilds the rows from the returned JSON array. Unfollowing goes from
 * showDelFocusAlter to delFocus, which on success removes just that row without reloading. Every
 * request reads the user id and token through the context stored in onAttach, so loads depend on
 * onAttach having run first.
 */
package com.evdatra.hydra.buyer.activity.focus;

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

import cn.pedant.SweetAlert.SweetAlertDialog;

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
import com.evdatra.hydra.buyer.activity.store.StoreActivity;
import com.evdatra.hydra.buyer.common.LogOut;
import com.evdatra.hydra.buyer.common.SharePrefer;
import com.evdatra.hydra.buyer.pub.BaseFragment;
import com.evdatra.hydra.buyer.pub.NoFoundFragment;
import com.evdatra.hydra.buyer.pub.TitleBarFragment;
import com.todddavies.components.progressbar.ProgressWheel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的关注
 */
public class FocusFragment extends BaseFragment {
    public static final String TAG = "FocusFragment";
    /**
     * Set in onAttach and used for toasts, row inflation, dialogs, preference reads and starting
     * StoreActivity.
     */
    private Context context;

    /**
     * The injected views stay null until ViewUtils.inject runs in onCreateView.
     */
    @ViewInject(R.id.dataListView)
    private LinearLayout dataListView;
    @ViewInject(R.id.dataScrollView)
    private PullToRefreshScrollView dataScrollView;
    @ViewInject(R.id.pwSpinner)
    private ProgressWheel pwSpinner;

    /**
     * Child fragment that serves as the shared panel for both the empty-list hint and the error
     * hint.
     */
    NoFoundFragment noFoundFragment;
    private TitleBarFragment titleBarFragment;


    public FocusFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_focus,container,false);
        // Injection has to come before initView, because initView configures dataScrollView.
        ViewUtils.inject(FocusFragment.this,view);
        initView();
        handler();
        // A fetch starts every time the view is created, so a recreated view always reloads from
        // the server.
        loadData();
        return view;
    }
    private void handler() {

    }

    private void initView() {
        // Both child fragments are declared in the inflated layout and looked up through the child
        // fragment manager, so they can only be found after inflation.
        titleBarFragment = (TitleBarFragment) getChildFragmentManager().findFragmentById(R.id.titleBarFragment);
        titleBarFragment.setTitleLabel("我关注的厂商");
        noFoundFragment = (NoFoundFragment) getChildFragmentManager().findFragmentById(R.id.noFoundFragment);
        // Tapping the hint image retries the load, whether the panel is showing the empty hint or
        // the error hint.
        noFoundFragment.setHintImageOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        // Only pulling from the top is enabled, and the proxy obtained with (true, false) sets
        // labels on the top header alone.
        dataScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        ILoadingLayout ilpDown = dataScrollView.getLoadingLayoutProxy(true, false);
        ilpDown.setPullLabel("下拉刷新");
        ilpDown.setRefreshingLabel("正在刷新");
        ilpDown.setReleaseLabel("放开刷新");
        dataScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
               // A refresh reruns the full load, and showData clears the old rows before adding
               // new ones, so rows are not duplicated.
               loadData();
            }
        });
    }

    @Override
    public void onAttach( Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public int getScreenWidth() {
        // Returns the full pixel width of the default display, and showData gives every row
        // exactly this width.
        WindowManager manage = getActivity().getWindowManager();
        Display display = manage.getDefaultDisplay();
        return display.getWidth();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    private void loadData()  {
        RequestParams requestParams=new RequestParams();
        requestParams.addQueryStringParameter("userId",String.valueOf(SharePrefer.getUserId(context)));
        // The current time in milliseconds makes each request's query string different from the
        // one before.
        requestParams.addQueryStringParameter("time", String.valueOf(System.currentTimeMillis()));
        // Authentication travels in the token and uid headers, while the user id is also sent as a
        // query parameter.
        requestParams.addHeader("token",SharePrefer.getToken(context));
        requestParams.addHeader("uid", SharePrefer.getUserId(context));
        LogOut.info(TAG,"API接口参数:"+requestParams.getQueryStringParams().toString());
        BaseApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.hydra-shop.example:8080/shop/admin/user_focus_shop_list", requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The response can arrive after the fragment has been detached, and at that point
                // getString and view updates would fail, so the result is dropped.
                if (!isAdded()) return;
                // Runs before parsing, so the spinner and refresh header stop even when the body
                // reports an error, and onLoadDataFailure then decides whether to show the error
                // panel.
                onLoadDataSuccess();
                LogOut.info(TAG,"API接口返回数据:" + responseInfo.result);
                try {
                    JSONObject response=new JSONObject(responseInfo.result);
                    LogOut.info(TAG,"API接口处理状态:"+response.getString("state"));
                    // Only a state of "success" leads to reading "list". A missing key throws
                    // JSONException and ends in the catch block.
                    if(response.getString("state").equals("success")){
                        showData(response.getJSONArray("list"));
                    }else {
                        Toast.makeText(context,response.getString("msg"),Toast.LENGTH_SHORT).show();
                        onLoadDataFailure();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context,getString(R.string.service_exp),Toast.LENGTH_SHORT).show();
                    onLoadDataFailure();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (!isAdded()) return;
                onLoadDataFailure();
                // The exception code and message are handed to the shared apiOnFailure handler in
                // BaseFragment.
                apiOnFailure(TAG, context, error.getExceptionCode(), msg);
            }

            @Override
            public void onStart() {
                // Called when the request is sent, before any response arrives.
                onLoadDataStart();
            }
        });
    }

    private void showData(JSONArray dataListJSONArray) {
        // An empty array still clears the rows, because an earlier load may have left rows on
        // screen.
        if(dataListJSONArray.length()==0){
            dataListView.removeAllViews();
            noFoundFragment.useDefaultHintIcon();
            noFoundFragment.setHintText("您还没有关注过厂商",0,0.0F);
            noFoundFragment.showNoFoundView();
        }else {
            dataListView.removeAllViews();
            try {
                for (int i = 0; i < dataListJSONArray.length(); i++) {
                    JSONObject jsonObj = dataListJSONArray.getJSONObject(i);
                   // optInt yields 0 when a key is missing. shopId opens the store and id
                   // identifies the follow record to delete, so each row carries two separate ids.
                   final int shopId=jsonObj.optInt("shopId");
                    final int id=jsonObj.optInt("id");

                    final View itemRootView = LayoutInflater.from(context).inflate(R.layout.ic_focus_shop_item, null);
                    // itemView is a child inside the row layout, so its layout params come from
                    // the XML, and only their width is replaced.
                    LinearLayout itemView=(LinearLayout)itemRootView.findViewById(R.id.itemView);
                    ViewGroup.LayoutParams itemViewLp =itemView.getLayoutParams();
                    itemViewLp.width=getScreenWidth();
                    itemView.setLayoutParams(itemViewLp);
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            // StoreActivity receives the shop id under the key "id".
                            bundle.putInt("id", shopId);
                            jumpActivity(context, StoreActivity.class, bundle);
                        }
                    });

                    final ImageView shopLogoImageView=(ImageView)itemRootView.findViewById(R.id.shopLogoImageView);
                    // The logo path from the JSON is appended to the fixed image host, and
                    // bitmapUtils loads it into the view.
                    BaseApplication.getInstance().bitmapUtils.display(shopLogoImageView,  "http://img.hydra-shop.example"+jsonObj.optString("shopLogo"));
                    final TextView shopNameTextView=(TextView)itemRootView.findViewById(R.id.shopNameTextView);
                    shopNameTextView.setText(jsonObj.optString("shopName"));

                    final TextView rightIcon=(TextView)itemRootView.findViewById(R.id.rightIcon);
                    // The arrow and delete glyphs are drawn with the icon-font typeface supplied
                    // by BaseFragment.
                    rightIcon.setTypeface(baseFontIconTypeface);

                    final TextView delIcon=(TextView)itemRootView.findViewById(R.id.delIcon);
                    delIcon.setTypeface(baseFontIconTypeface);

                    final LinearLayout delItemButton=(LinearLayout)itemRootView.findViewById(R.id.delItemButton);
                    delItemButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The closure captures this row's follow id and root view, so
                            // confirming removes exactly this row.
                            showDelFocusAlter(id, itemRootView);
                        }
                    });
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
     * Ends the refresh animation when either the header or the footer is showing. With
     * pull-from-start mode, only the header can appear.
     */
    private void hideRefreshBar() {
        if(dataScrollView.isFooterShown()){
            dataScrollView.onRefreshComplete();
        }
        if(dataScrollView.isHeaderShown()){
            dataScrollView.onRefreshComplete();
        }
    }

    private void onLoadDataFailure() {
        hideRefreshBar();
        if(pwSpinner.isSpinning()){
            pwSpinner.stopSpinning();
        }
        // With no rows, the warning panel replaces the empty list. With rows present, they stay
        // and only a toast appears, for example when a refresh fails after a successful load.
        if(dataListView.getChildCount()==0) {
            noFoundFragment.useWranHintIcon();
            noFoundFragment.setHintText(getString(R.string.service_exp), 0, 0.0F);
            noFoundFragment.showNoFoundView();
        }else {
            Toast.makeText(context,getString(R.string.service_exp),Toast.LENGTH_SHORT).show();
        }
    }
    private void onLoadDataStart() {
        noFoundFragment.hideNoFoundView();
        // The spinner appears only when the list is empty. When rows already exist, the pull
        // header shows progress instead.
        if(dataListView.getChildCount()==0) {
            pwSpinner.startSpinning();
        }
    }

    private void onLoadDataSuccess() {
        hideRefreshBar();
        noFoundFragment.hideNoFoundView();
        if(pwSpinner.isSpinning()){
            pwSpinner.stopSpinning();
        }

    }

    private void showDelFocusAlter(final int id,final View view) {
        // No request is sent until the user taps confirm. The confirm handler deletes and then
        // dismisses, while cancel only dismisses.
        final SweetAlertDialog sweetAlertDialog=new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
        sweetAlertDialog.setTitleText("系统消息");
        sweetAlertDialog.setContentText("您确定不在关注这个厂商了吗?");
        sweetAlertDialog.setConfirmText("确定");
        sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                delFocus(id,view);
                sweetAlertDialog.dismiss();
            }
        });
        sweetAlertDialog.setCancelText("取消");
        sweetAlertDialog.showCancelButton(true);
        sweetAlertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
            }
        });
        sweetAlertDialog.show();
    }
    private void delFocus(int id, final View view) {
        RequestParams requestParams=new RequestParams();
        requestParams.addHeader("token", SharePrefer.getToken(context));
        requestParams.addHeader("uid", SharePrefer.getUserId(context));
        // The follow id and user id go in the DELETE query string, and requestParams carries only
        // the auth headers.
        BaseApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.DELETE, "http://api.hydra-shop.example:8080/shop/admin/user_attention_shop"+"?id="+id+"&userId="+ SharePrefer.getUserId(context), requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (!isAdded()) return;
                LogOut.info(TAG,"API接口返回数据:" + responseInfo.result);
                try {
                    JSONObject response=new JSONObject(responseInfo.result);
                    LogOut.info(TAG,"API接口处理状态:"+response.getString("state"));
                    if(response.getString("state").equals("success")){
                        // Only the matching row is removed. If it was the last one, the not-found
                        // panel appears only after a later load returns an empty list.
                        dataListView.removeView(view);
                    }else {
                        Toast.makeText(context,response.getString("msg"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context,getString(R.string.service_exp),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A failed delete leaves the list untouched and only reports through apiOnFailure.
                if (!isAdded()) return;
                apiOnFailure(TAG, context, error.getExceptionCode(), msg);
            }

            @Override
            public void onStart() {

            }
        });

    }

}
