/*
 * Builds the buyer's personal-center screen: a header with the saved avatar and user name, a
 * collapsible group of three order-status entries, and menu rows that open notice, chat, message,
 * contact, about and login screens. onAttach stores the host context first, then onCreateView
 * inflates the layout, injects the annotated views and calls initView, which looks up each child
 * list-item fragment and sets its label, icon and target activity. onResume reloads the avatar and
 * name from SharePrefer each time the screen comes back. The logout row asks for confirmation
 * before clearing the saved login and opening LoginActivity; loadShopInfo can fetch the shop
 * record and show its brand logo.
 */
package com.evdatra.hydra.buyer.activity.user;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evdatra.hydra.buyer.AboutActivity;
import com.evdatra.hydra.buyer.BaseApplication;
import com.evdatra.hydra.buyer.LoginActivity;
import com.evdatra.hydra.buyer.R;
import com.evdatra.hydra.buyer.activity.chat.ChatActivity;
import com.evdatra.hydra.buyer.activity.msg.MessageActivity;
import com.evdatra.hydra.buyer.activity.msg.NoticeActivity;
import com.evdatra.hydra.buyer.activity.orders.MyOrdersActivity;
import com.evdatra.hydra.buyer.common.LogOut;
import com.evdatra.hydra.buyer.common.SharePrefer;
import com.evdatra.hydra.buyer.pub.BaseFragment;
import com.evdatra.hydra.buyer.pub.ListItemFragment;
import com.evdatra.hydra.buyer.pub.TitleBarFragment;

import org.feezu.liuli.timeselector.Utils.TextUtil;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragments need this public no-argument constructor so Android can re-create them after a
 * configuration change or process restart.
 */
public class UserCenterFragment extends BaseFragment {

    public static final String TAG = "UserCenterFragment";

    @ViewInject(R.id.brandLogoImageView) private ImageView brandLogoImageView;
    @ViewInject(R.id.userNameTextView) private TextView userNameTextView;
    @ViewInject(R.id.orderTitleIconTextView) private TextView orderTitleIconTextView;

    @ViewInject(R.id.orderTitleFlagIconTextView) private TextView orderTitleFlagIconTextView;

    private TitleBarFragment titleBarFragment;
    /**
     * Host activity saved in onAttach; SharePrefer reads and the dialogs use it, and Android calls
     * onAttach before onCreateView, so it is set by the time initView runs.
     */
    private Context mContext;

    @ViewInject(R.id.myOrdersItem) private LinearLayout myOrdersItem;
    @ViewInject(R.id.orderTypeListView) private LinearLayout orderTypeListView;

    /**
     * Child list-item fragments declared in the layout; initView assigns and configures each of
     * them, so they stay null until the view has been created.
     */
    ListItemFragment waitPayOrdersFragment;
    ListItemFragment payedOrdersFragment;
    ListItemFragment finishOrdersFragment;

    ListItemFragment myMsgFragment;
    ListItemFragment chatFragment;
    ListItemFragment noticeFragment;

    ListItemFragment setContactFragment;

    ListItemFragment aboutFragment;
    ListItemFragment switchAccountFragment;


    public UserCenterFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The fragment_user_center layout must contain every view and child fragment id that the
        // annotations and initView look up.
        View view = inflater.inflate(R.layout.fragment_user_center, container, false);

        // 提供注解支持
        ViewUtils.inject(this, view);

        // initView must come after ViewUtils.inject, because it uses the injected fields and they
        // are null until injection has run.
        initView();

        return view;
    }

    private void handler() {

    }

    private void initView() {
        // findFragmentById returns null if the layout has no fragment with this id, and the next
        // call on the result would then throw.
        titleBarFragment = (TitleBarFragment)getChildFragmentManager().findFragmentById(R.id.titleBarFragment);
        titleBarFragment.setTitleLabel("个人中心"); //设置title

        // The avatar is only loaded when a head-image path is saved; the stored value is a
        // relative path appended to the image host, so an empty value would produce a bare host
        // URL.
        if (!TextUtil.isEmpty(SharePrefer.getUserHeadImg(mContext))) {
            BaseApplication.getInstance().bitmapUtils.display(brandLogoImageView, "http://img.store.example" + SharePrefer.getUserHeadImg(mContext));
        }

        userNameTextView.setText(SharePrefer.getUserName(getContext()));
        // appFontIconTypeface, inherited from BaseFragment, is an icon font, so the app_icon_*
        // strings set on these views render as glyphs.
        orderTitleIconTextView.setTypeface(appFontIconTypeface);
        orderTitleFlagIconTextView.setTypeface(appFontIconTypeface);

        noticeFragment = (ListItemFragment)getChildFragmentManager().findFragmentById(R.id.noticeFragment);
        noticeFragment.setItemText("平台公告", R.color.gray);
        noticeFragment.hideDetailIcon(); //隐藏右侧标识
        // The icon is given as a string drawn in the icon font plus a color resource, in the same
        // way as the title icons above.
        noticeFragment.setItemIcon(0, getString(R.string.app_icon_notice), appFontIconTypeface, R.color.menu_icon_message);
        noticeFragment.setItemClick(NoticeActivity.class, null);

        chatFragment = (ListItemFragment)getChildFragmentManager().findFragmentById(R.id.chatFragment);
        chatFragment.setItemText("即时通讯", R.color.gray);
        chatFragment.hideDetailIcon(); //隐藏右侧标识
        chatFragment.setItemIcon(0, getString(R.string.app_icon_chat), appFontIconTypeface, R.color.menu_icon_chat);
        chatFragment.setItemClick(ChatActivity.class, null);

        myMsgFragment = (ListItemFragment)getChildFragmentManager().findFragmentById(R.id.myMsgFragment);
        myMsgFragment.setItemText("我的消息", R.color.gray);
        myMsgFragment.hideDetailIcon(); //隐藏右侧标识
        myMsgFragment.setItemIcon(0, getString(R.string.app_icon_message), appFontIconTypeface, R.color.menu_icon_message);
        myMsgFragment.setItemClick(MessageActivity.class, null);

        //待付款
        waitPayOrdersFragment = (ListItemFragment)getChildFragmentManager().findFragmentById(R.id.waitPayOrdersFragment);
        // The leading spaces pad the label so the three order entries sit indented under the
        // orders header.
        waitPayOrdersFragment.setItemText("       待付款订单", R.color.gray);
        waitPayOrdersFragment.hideDetailIcon(); //隐藏右侧标识
        // Each order entry gets its own Bundle with a "type" extra for MyOrdersActivity: 0 for
        // awaiting payment, 1 for awaiting delivery and 2 for finished.
        Bundle orderBundle = new Bundle();
        orderBundle.putInt("type", 0);
        waitPayOrdersFragment.setItemClick(MyOrdersActivity.class, orderBundle);

        //待收货
        payedOrdersFragment = (ListItemFragment)getChildFragmentManager().findFragmentById(R.id.payedOrdersFragment);
        payedOrdersFragment.setItemText("       待收货订单", R.color.gray);
        payedOrdersFragment.hideDetailIcon(); //隐藏右侧标识
        Bundle orderBundle1 = new Bundle();
        orderBundle1.putInt("type", 1);
        payedOrdersFragment.setItemClick(MyOrdersActivity.class, orderBundle1);

        //已完成
        finishOrdersFragment = (ListItemFragment)getChildFragmentManager().findFragmentById(R.id.finishOrdersFragment);
        finishOrdersFragment.setItemText("       已完成订单", R.color.gray);
        finishOrdersFragment.hideDetailIcon(); //隐藏右侧标识
        Bundle orderBundle2 = new Bundle();
        orderBundle2.putInt("type", 2);
        finishOrdersFragment.setItemClick(MyOrdersActivity.class, orderBundle2);

        setContactFragment = (ListItemFragment)getChildFragmentManager().findFragmentById(R.id.setContactFragment);
        setContactFragment.setItemText("设置联系方式", R.color.gray);
        setContactFragment.setItemIcon(0, getString(R.string.app_icon_contact_type), appFontIconTypeface, R.color.menu_icon_contact);
        setContactFragment.hideDetailIcon(); //隐藏右侧标识
        setContactFragment.setItemClick(ChgContactActivity.class, null);

        aboutFragment = (ListItemFragment)getChildFragmentManager().findFragmentById(R.id.aboutFragment);
        aboutFragment.setItemText("关于", R.color.gray);
        aboutFragment.setItemIcon(0, getString(R.string.app_icon_about), appFontIconTypeface, R.color.menu_icon_about);
        aboutFragment.hideDetailIcon(); //隐藏右侧标识
        aboutFragment.setItemClick(AboutActivity.class, null);

        switchAccountFragment = (ListItemFragment)getChildFragmentManager().findFragmentById(R.id.switchAccountFragment);
        switchAccountFragment.setItemText("退出登录", R.color.gray);
        switchAccountFragment.setItemIcon(0, getString(R.string.app_icon_exit), appFontIconTypeface, R.color.menu_icon_logout);
        switchAccountFragment.hideDetailIcon();

        // The logout row has no setItemClick target; a listener on its button view opens a
        // confirmation dialog, so leaving the screen requires a second tap.
        switchAccountFragment.getItemButtonView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutAlter();
            }
        });

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored here because this runs before onCreate and onCreateView, which depend on it.
        mContext = activity;
    }

    /**
     * 退出登录
     */
    private void logout() {
        // The saved login is cleared before LoginActivity opens, so the login screen starts with
        // no stored session.
        SharePrefer.clearUserLogin(mContext);
        jumpActivity(mContext, LoginActivity.class, null);
    }

    @Override
    public void onResume() {
        // Reloads the header on every resume, so an avatar or name saved while this screen was in
        // the background shows up without rebuilding the view.
        setUserName();
        super.onResume();
    }

    /**
     * Despite its name, this refreshes both the avatar and the user name, with the same checks
     * initView uses when it first builds the view.
     */
    private void setUserName() {
        if (!TextUtil.isEmpty(SharePrefer.getUserHeadImg(mContext))) {
            BaseApplication.getInstance().bitmapUtils.display(brandLogoImageView, "http://img.store.example" + SharePrefer.getUserHeadImg(mContext));
        }
        userNameTextView.setText(SharePrefer.getUserName(getContext()));
    }

    //切换账号提示
    private void showSwitchAccountDialog() {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(mContext, SweetAlertDialog.WARNING_TYPE);
        sweetAlertDialog.setTitleText("系统消息");
        sweetAlertDialog.setContentText("您确定要切换帐号吗?");
        sweetAlertDialog.setConfirmText("确定");
        sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                // Dismisses first and then clears the login and opens LoginActivity, which is the
                // reverse of the order used in showLogoutAlter.
                sweetAlertDialog.dismiss();
                SharePrefer.clearUserLogin(mContext);
                jumpActivity(mContext, LoginActivity.class, null);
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

    /**
     * ViewUtils.inject registers this handler on the myOrdersItem view; it toggles the
     * order-status group.
     */
    @OnClick(R.id.myOrdersItem)
    private void myOrdersItemOnClick(View v) {
        // isShown is true only when the view and all its ancestors are visible. Example: if the
        // group is hidden, a tap makes it VISIBLE and shows the down arrow; a second tap sets it
        // back to GONE with the right arrow.
        if (orderTypeListView.isShown()) {
            orderTitleFlagIconTextView.setText(getString(R.string.app_icon_right));
            orderTypeListView.setVisibility(View.GONE);
        } else {
            orderTitleFlagIconTextView.setText(getString(R.string.app_icon_down));
            orderTypeListView.setVisibility(View.VISIBLE);
        }
    }

    //店铺信息
    private void loadShopInfo() {
        RequestParams requestParams = new RequestParams();
        // The store id saved in SharePrefer is sent as the "id" query parameter.
        requestParams.addQueryStringParameter("id", String.valueOf(SharePrefer.getStoreId(getContext())));

        BaseApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.GET,
                "http://api.store.example:8080/shop/shop_info",
                requestParams,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Runs on the main thread through the xUtils callback, so views can be
                        // updated directly here.
                        LogOut.info(TAG, "API接口返回数据:" + responseInfo.result);
                        try {
                            JSONObject apiJsonObject = new JSONObject(responseInfo.result);
                            // getString throws JSONException when "state" is missing, so such a
                            // response goes to the catch block and shows the service-error toast
                            // instead of being skipped quietly.
                            LogOut.info(TAG, "API接口处理状态:" + apiJsonObject.getString("state"));

                            // Only a "success" state changes the logo; any other state leaves the
                            // current image and shows nothing to the user.
                            if (apiJsonObject.optString("state").equals("success")) {
                                // getJSONObject also throws when "obj" is missing, which leads to
                                // the same toast.
                                JSONObject objJsonObject = apiJsonObject.getJSONObject("obj");
                                BaseApplication.getInstance().bitmapUtils.display(brandLogoImageView, "http://img.store.example"+objJsonObject.optString("brandLogo"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getContext(), getString(R.string.service_exp), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Transport failures are passed to the shared apiOnFailure handler in
                        // BaseFragment along with the exception code and message.
                        apiOnFailure(TAG, getContext(), error.getExceptionCode(), msg);
                    }
                });
    }

    //退出登录提示
    private void showLogoutAlter() {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(mContext, SweetAlertDialog.WARNING_TYPE);
        sweetAlertDialog.setTitleText("系统消息");
        sweetAlertDialog.setContentText("您确定要退出登录吗?");
        sweetAlertDialog.setConfirmText("确定");
        sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                // logout() runs before the dialog is dismissed; either way, both the saved-login
                // clear and the jump to LoginActivity happen inside the confirm callback.
                logout();
                sweetAlertDialog.dismiss();
            }
        });
        sweetAlertDialog.setCancelText("取消");
        sweetAlertDialog.showCancelButton(true);
        sweetAlertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                // Cancel only closes the dialog; the saved login is left unchanged.
                sweetAlertDialog.dismiss();
            }
        });
        sweetAlertDialog.show();
    }
}
