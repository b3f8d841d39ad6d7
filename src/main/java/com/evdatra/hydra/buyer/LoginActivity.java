/*
 * Handles the login screen: it prefills the phone number and saved password from SharePrefer and
 * stores the device installation id as the device token. Confirm validates the input, then doLogin
 * posts the phone number, an upper-cased MD5 of phone plus password, and the device token when one
 * is stored. A success state with user type 2 saves the session and user fields into SharePrefer,
 * opens MainActivity with the incoming extras and finishes; any other outcome shows a toast. The
 * Back key exits the app only on a second press within 2000 ms.
 */
package com.evdatra.hydra.buyer;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVInstallation;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evdatra.hydra.buyer.common.LogOut;
import com.evdatra.hydra.buyer.common.SharePrefer;
import com.evdatra.hydra.buyer.utils.VerificationUtility;
import com.evdatra.hydra.buyer.wxapi.MD5Util;

import org.feezu.liuli.timeselector.Utils.TextUtil;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    private final static String TAG = "LoginActivity";

    /**
     * Extras from the launching intent, forwarded unchanged to MainActivity after a successful
     * login.
     */
    private Bundle bundle;
    /**
     * Time in ms of the last Back press that showed the hint; starting at 0 means the first press
     * always shows it.
     */
    private long exitTime = 0;

    @ViewInject(R.id.phoneInputIcon)
    private TextView phoneInputIcon;
    @ViewInject(R.id.pwdInputIcon)
    private TextView pwdInputIcon;
    @ViewInject(R.id.phoneNumberEditText)
    private EditText phoneNumberEditText;
    @ViewInject(R.id.pwdEditText)
    private EditText pwdEditText;
    @ViewInject(R.id.confirmButton)
    private Button confirmButton;
    /**
     * Holds this activity for the anonymous request callbacks.
     */
    public LoginActivity context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        context = this;
        ViewUtils.inject(this);
        bundle = getIntent().getExtras();
        // 设置缓存中存储的上次登录手机用户的手机号码
        phoneNumberEditText.setText(SharePrefer.getLastUsePhone(this));
        phoneInputIcon.setTypeface(appFontIconTypeface);
        pwdInputIcon.setTypeface(appFontIconTypeface);
        // The password is saved by doLogin after each successful login and restored here;
        // otherwise the field stays empty.
        if (!SharePrefer.getPassword(context).isEmpty()) {
            pwdEditText.setText(SharePrefer.getPassword(context));
        }
        // Installation 的唯一标识，用来定位这一台设备，以便推送通知给这台终端。
        SharePrefer.setDeviceToken(getApplicationContext(),AVInstallation.getCurrentInstallation().getInstallationId());
    }

    /**
     * 确认登录button的onClick事件
     */
    @OnClick(R.id.confirmButton)
    public void confirmButtonOnClick(View v) {
        // Checks run in order: empty phone, phone format via VerificationUtility, then empty
        // password; doLogin is called only when all pass, and each failure shows its own toast.
        String phoneNumberStr = phoneNumberEditText.getText().toString();
        if (!phoneNumberStr.equals("")) {
            if (!VerificationUtility.isMobilePhone(phoneNumberStr)) {
                Toast.makeText(this, "手机号格式不对哟", Toast.LENGTH_SHORT).show();
            } else {
                String pwdStr = pwdEditText.getText().toString();
                if (!pwdStr.equals("") && pwdStr.length() != 0) {
                    doLogin(phoneNumberStr, pwdStr);
                } else {
                    Toast.makeText(this, "密码不能为空哟", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(this, "手机号不能为空哟", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 执行登录
     */
    private void doLogin(String phoneNumber, String pwd) {
        // Kept in a final local so the success callback can save the typed password.
        final String loginPwd = pwd;
        final RequestParams requestParams = new RequestParams();
        // deviceToken and deviceType are added together and only when a token is stored, so the
        // request carries both or neither.
        if(!TextUtil.isEmpty(SharePrefer.getDeviceToken(context))){
            requestParams.addQueryStringParameter("deviceToken", SharePrefer.getDeviceToken(context));
            requestParams.addQueryStringParameter("deviceType", "android");
        }
        requestParams.addQueryStringParameter("loginName", phoneNumber);
        // The typed password is never sent; the phone number is prefixed and the pair hashed, e.g.
        // phone 13800000000 with password abc hashes the UTF-8 string 13800000000abc, and the
        // result is upper-cased.
        requestParams.addQueryStringParameter("loginPassword", MD5Util.MD5Encode(phoneNumber+pwd, "UTF-8").toUpperCase());
        BaseApplication.getInstance().outRequestParam("LoginActivity", requestParams.getQueryStringParams());
        BaseApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.homeshop.example:8080/user/login", requestParams, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                Toast.makeText(LoginActivity.this,"正在登录...",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject responseJsb = new JSONObject(responseInfo.result);
                    LogOut.info(TAG, "API接口处理状态:" + responseJsb.getString("state"));
                    // The token is saved before the user type is checked, so an account of another
                    // type still leaves its token stored while staying on this screen.
                    if (responseJsb.getString("state").equals("success")) {
                        // 更改登录状态
                        SharePrefer.setToken(context, responseJsb.optString("token"));
                        JSONObject userJsb = responseJsb.getJSONObject("user");
                        // Only type 2 accounts proceed; any other type gets a toast and stays
                        // here.
                        if (userJsb.getInt("type") == 2) {
                            Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                            SharePrefer.setUserId(context, userJsb.getString("id"));
                            // optInt yields 0 when shopId is missing.
                            SharePrefer.setStoreId(context,userJsb.optInt("shopId"));
                            SharePrefer.setUserName(context,userJsb.optString("name"));
                            SharePrefer.setUserPhone(context,userJsb.optString("phone"));
                            SharePrefer.setUserContactName(context,userJsb.optString("contact"));
                            SharePrefer.setPlatformChatRoomId(context, responseJsb.optString("platformRoomID"));
                            // A parentUserId above 0 marks a sub-account whose root is the parent,
                            // e.g. 57 stores root "57"; a missing value reads as 0, so the account
                            // becomes its own root.
                            if(userJsb.optInt("parentUserId") > 0){
                                SharePrefer.setRootUserId(context,userJsb.optString("parentUserId"));
                            }else{
                                SharePrefer.setRootUserId(context,userJsb.optString("id"));
                            }
                            SharePrefer.setPassword(context, loginPwd);
                            // isNull is true for both an absent key and a JSON null, so the head
                            // image is updated only when a shop object is present.
                            if (!responseJsb.isNull("shop")) {
                                JSONObject shopJsb = responseJsb.getJSONObject("shop");
                                SharePrefer.setUserHeadImg(context, shopJsb.optString("brandLogo"));
                            }
                            // 发送到主页面
                            jumpActivity(context, MainActivity.class, bundle);
                            finish();
                        }else{
                            Toast.makeText(LoginActivity.this, "您的帐号是厂商类型,请下载[凝客厂商]APP", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(LoginActivity.this, responseJsb.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(LoginActivity.this, getString(R.string.service_exp), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                apiOnFailure("LoginActivity", context, error.getExceptionCode(), msg);
            }
        });
    }

    /**
     * 返回Button的onClick事件
     */
    @OnClick(R.id.backButton)
    private void backButtonOnClick(View view) {
        // Only closes this screen; unlike a second Back key press, it does not call the
        // application's exit.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first down event of a Back press counts; held-key repeats and all other keys
        // return false and are left to default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            // For example, a first press at 10000 ms shows the hint and stores 10000; a second
            // press at 11500 (1500 ≤ 2000) exits, while one at 12500 shows the hint again and
            // resets the time.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序",
                        Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                BaseApplication.getInstance().exit();
            }
            // Returning true consumes the key, so the first press does not close the activity by
            // default.
            return true;
        } else {
            return false;
        }
    }

}
