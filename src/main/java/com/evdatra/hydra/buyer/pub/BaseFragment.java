/*
 * Base Fragment with shared helpers for subclasses. onCreate prepares a LayoutInflater and two
 * icon-font Typefaces from the activity's assets. The other methods start activities, react to
 * failed API calls by HTTP status, read the screen width, show a message dialog and open the phone
 * dialer. apiOnFailure reuses jumpActivity to send the user to LoginActivity on a 401. Subclasses
 * that override onCreate must call super so these fields are set.
 */
package com.evdatra.hydra.buyer.pub;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.evdatra.hydra.buyer.LoginActivity;
import com.evdatra.hydra.buyer.R;
import com.evdatra.hydra.buyer.common.LogOut;

/**
 * 应用Fragment基类
 */
public class BaseFragment extends Fragment {

    public LayoutInflater layoutInflater;
    public Typeface baseFontIconTypeface;
    public Typeface appFontIconTypeface;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is attached by onCreate, so getActivity() is available here; the inflater
        // and fonts are built once per fragment instance, not once per view.
        layoutInflater = LayoutInflater.from(getActivity());
        baseFontIconTypeface = Typeface.createFromAsset(
                getActivity().getAssets(), "iconfont/baseicon.ttf");
        appFontIconTypeface = Typeface.createFromAsset(getActivity().getAssets(), "iconfont/appiconfont.ttf");
    }

    /**
     * 基础的跳转Activity
     *
     * @param context        当前Fragment上下文
     * @param jumpActivity   跳转到Activity类
     * @param jumpParameters 跳转参数
     */
    public void jumpActivity(Context context, Class jumpActivity, Bundle jumpParameters) {
        Intent intent = new Intent(context, jumpActivity);

        // Extras are copied only when a bundle is given; with null the activity starts with no
        // extras.
        if (jumpParameters != null) {
            intent.putExtras(jumpParameters);
        }

        context.startActivity(intent);
    }

    /**
     * 按HTTP状态码处理API调用失败
     */
    public void apiOnFailure(String classTAG, Context context, int httpStateCODE, String errorMessage) {
        // Zero, negative and any status other than 401, 404 and 500 fall through with no log,
        // toast or navigation.
        if (httpStateCODE > 0) {
            switch (httpStateCODE) {
                case 401:
                    LogOut.info(classTAG, "API接口报401,登录信息失效!错误消息:" + errorMessage);
                    Toast.makeText(context, "您的登录信息已失效,为了您的信息安全,请重新登录!",
                            Toast.LENGTH_SHORT).show();
                    // Passes a null bundle and does not finish the current activity, so it stays
                    // on the back stack beneath the login screen.
                    jumpActivity(context, LoginActivity.class, null);
                    break;

                case 404:
                    LogOut.info(classTAG, "API接口报404!错误消息:" + errorMessage);
                    Toast.makeText(
                            context,
                            context.getString(R.string.service_not_found),
                            Toast.LENGTH_SHORT).show();
                    break;

                case 500:
                    LogOut.info(classTAG, "API接口报500!错误消息:" + errorMessage);
                    Toast.makeText(context, context.getString(R.string.service_exp),
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * 获取当前屏幕的宽度
     *
     * @return 返回屏幕宽度
     */
    public int getScreenWidth() {
        WindowManager manage = getActivity().getWindowManager();
        Display display = manage.getDefaultDisplay();

        // Pixel width of the default display as it is currently oriented.
        return display.getWidth();
    }

    /**
     * Builds a plain SweetAlertDialog with a fixed title and confirm label and attaches no confirm
     * listener.
     */
    public void showMsgDialog(String msg, Context context) {
        SweetAlertDialog alertDialog = new SweetAlertDialog(context);
        alertDialog.setTitleText("系统消息");
        alertDialog.setContentText(msg);
        alertDialog.setConfirmText("确定");
        alertDialog.show();
    }

    public void callPhone(String contactPhone, Context context) {
        // An empty number is replaced by a fixed dial string before the tel: URI is built.
        if (contactPhone.equals(""))
            contactPhone = "000-00000000";
        try {
            // ACTION_DIAL opens the dialer with the number filled in rather than placing the call;
            // a SecurityException, if one is thrown, only shows the permission toast.
            Intent myIntentDial = new Intent(Intent.ACTION_DIAL,
                    Uri.parse("tel:" + contactPhone));
            // Starts the activity through the fragment, so the fragment must be attached; the
            // context argument is used only for the toast.
            startActivity(myIntentDial);
        } catch (SecurityException e) {
            Toast.makeText(context,
                    "您需要授权并允许APP使用电话功能!", Toast.LENGTH_SHORT).show();
        }
    }
}
