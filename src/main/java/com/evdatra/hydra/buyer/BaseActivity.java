/*
 * Base class for the app's screens. On creation it copies the two icon typefaces from the
 * BaseApplication singleton so subclasses can draw font icons. It also offers shared helpers for
 * launching screens, reacting to HTTP failure codes, reading the screen width, showing a
 * one-button dialog and opening the dialer. Subclasses must call super.onCreate first, or the
 * typeface fields stay null.
 */
package com.evdatra.hydra.buyer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.evdatra.hydra.buyer.common.LogOut;

/**
 * 应用Activity基类
 */
public class BaseActivity extends FragmentActivity {

    /**
     * 日志标签,子类可声明自己的TAG
     */
    protected String TAG = getClass().getSimpleName();

    public Typeface baseFontIconTypeface;
    public Typeface appFontIconTypeface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BaseApplication.onCreate runs before any activity is created, so both typefaces are
        // already loaded when this line runs.
        baseFontIconTypeface = BaseApplication.getInstance().baseIconFace;
        appFontIconTypeface = BaseApplication.getInstance().appIconFace;
    }

    /**
     * 基础的跳转Activity
     *
     * @param context        当前上下文
     * @param jumpActivity   跳转到Activity类
     * @param jumpParameters 跳转参数,可为null
     */
    public void jumpActivity(Context context, Class jumpActivity, Bundle jumpParameters) {
        Intent intent = new Intent(context, jumpActivity);

        if (jumpParameters != null) {
            intent.putExtras(jumpParameters);
        }

        startActivity(intent);
    }

    /**
     * 按HTTP状态码处理API调用失败:401打开登录,404/500提示,其它忽略
     */
    public void apiOnFailure(String classTAG, Context context, int httpStateCODE, String errorMessage) {
        // A code of zero or below never reaches the switch, so it produces no toast and no
        // navigation.
        if (httpStateCODE > 0) {
            switch (httpStateCODE) {
                case 401:
                    LogOut.info(classTAG, "API接口报401,登录信息失效!错误消息:" + errorMessage);
                    Toast.makeText(context, "您的登录信息已失效,为了您的信息安全,请重新登录!",
                            Toast.LENGTH_SHORT).show();
                    // The login screen is started on top of the current one, and no screen is
                    // finished here.
                    jumpActivity(context, LoginActivity.class, null);
                    break;

                case 404:
                    LogOut.info(classTAG, "API接口报404!错误消息:" + errorMessage);
                    Toast.makeText(context, getString(R.string.service_not_found),
                            Toast.LENGTH_SHORT).show();
                    break;

                case 500:
                    LogOut.info(classTAG, "API接口报500!错误消息:" + errorMessage);
                    Toast.makeText(context, getString(R.string.service_exp),
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * 获取当前屏幕的宽度(像素)
     */
    public int getScreenWidth() {
        Display display = getWindowManager().getDefaultDisplay();

        // Width in pixels of the default display, as reported by Display.getWidth.
        return display.getWidth();
    }

    /**
     * 系统消息对话框,只有确定按钮
     */
    public void showMsgDialog(String msg, Context context) {
        // No confirm listener is set, so tapping the button adds no app-side action.
        SweetAlertDialog alertDialog = new SweetAlertDialog(context);
        alertDialog.setTitleText("系统消息");
        alertDialog.setContentText(msg);
        alertDialog.setConfirmText("确定");
        alertDialog.show();
    }

    /**
     * 打开拨号界面并填入号码,空号码换成000-00000000
     */
    public void callPhone(String contactPhone, Context context) {
        // The check uses equals, so a number made only of spaces passes through unchanged.
        if (contactPhone.equals(""))
            contactPhone = "000-00000000";
        try {
            // ACTION_DIAL only fills in the dialer and leaves the user to place the call. If a
            // SecurityException is thrown, the catch shows a permission toast instead of crashing.
            Intent myIntentDial = new Intent(Intent.ACTION_DIAL,
                    Uri.parse("tel:" + contactPhone));
            startActivity(myIntentDial);
        } catch (SecurityException e) {
            Toast.makeText(context,
                    "您需要授权并允许APP使用电话功能!", Toast.LENGTH_SHORT).show();
        }
    }
}
