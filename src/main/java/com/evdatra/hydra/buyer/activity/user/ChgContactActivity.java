/*
 * Lets the user edit their contact name and phone, prefilled from stored preferences. Save checks
 * that both fields are non-empty, then POSTs the name, phone and user id with token and uid
 * headers. Only when the server replies with state "success" are the new values written to
 * preferences and the screen closed. Any other reply or a network error shows a message and keeps
 * the screen open.
 */
package com.evdatra.hydra.buyer.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
import com.evdatra.hydra.buyer.pub.TitleBarFragment;

import org.feezu.liuli.timeselector.Utils.TextUtil;
import org.json.JSONException;
import org.json.JSONObject;

public class ChgContactActivity extends BaseActivity {
    private final static String TAG = "ChgContactActivity";
    /**
     * Holds this activity for the anonymous callbacks, which use it for toasts and preferences.
     */
    private ChgContactActivity context;
    private TitleBarFragment titleBarFragment;
    @ViewInject(R.id.nameIcon)
    private TextView nameIcon;
    @ViewInject(R.id.phoneIcon)
    private TextView phoneIcon;
    @ViewInject(R.id.nameEditText)
    private EditText nameEditText;
    @ViewInject(R.id.phoneEditText)
    private EditText phoneEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chg_name);
        // Injection must follow setContentView so the annotated fields can be found in the
        // inflated layout.
        ViewUtils.inject(this);
        context = this;
        initView();
    }

    private void initView() {
        titleBarFragment = (TitleBarFragment) getSupportFragmentManager().findFragmentById(R.id.titleBarFragment);
        titleBarFragment.setTitleLabel("设置联系方式");
        titleBarFragment.showLeftButton();
        // Prefilled with the stored contact name and the last-used phone.
        nameEditText.setText(SharePrefer.getUserContactName(context));
        phoneEditText.setText(SharePrefer.getLastUsePhone(context));
        nameIcon.setTypeface(appFontIconTypeface);
        phoneIcon.setTypeface(appFontIconTypeface);
    }

    @OnClick(R.id.saveButton)
    private void saveButtonOnClick(View view) {
        RequestParams requestParams = new RequestParams();
        // The name is checked first; if it is empty only the name toast shows and the phone is not
        // checked, so a request goes out only when both are non-empty.
        if (TextUtil.isEmpty(nameEditText.getText().toString())) {
            Toast.makeText(context, "联系人姓名不能为空", Toast.LENGTH_SHORT).show();
        } else {
            // Final so the success callback can store exactly the values that were submitted.
            final String contactName = nameEditText.getText().toString();
            requestParams.addQueryStringParameter("contact", contactName);
            if (TextUtil.isEmpty(phoneEditText.getText().toString())) {
                Toast.makeText(context, "联系人电话不能为空", Toast.LENGTH_SHORT).show();
            } else {
                final String phone = phoneEditText.getText().toString();
                requestParams.addQueryStringParameter("phone", phone);
                // The user id from preferences is sent as the record id.
                requestParams.addQueryStringParameter("id", String.valueOf(SharePrefer.getUserId(context)));
                BaseApplication.getInstance().outRequestParam(TAG, requestParams.getQueryStringParams());
                requestParams.addHeader("token", SharePrefer.getToken(context));
                requestParams.addHeader("uid", SharePrefer.getUserId(context));
                BaseApplication.getInstance().outRequestParam(TAG, requestParams.getQueryStringParams());
                // POST is used, but the parameters were added as query string parameters rather
                // than a form body.
                BaseApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST,
                        "http://api.shop.example:8080/shop/admin/chg_user_base_info", requestParams,
                        new RequestCallBack<String>() {
                            @Override
                            public void onStart() {
                                Toast.makeText(context, "正在提交修改,请稍等...", Toast.LENGTH_SHORT).show();
                                LogOut.info(TAG, "正在初始化修改");
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                String rst = responseInfo.result;
                                LogOut.info(TAG, "接口返回:" + rst);
                                try {
                                    JSONObject jsb = new JSONObject(rst);
                                    if (jsb.getString("state").equals("success")) {
                                        Toast.makeText(context, "修改成功!", Toast.LENGTH_SHORT).show();
                                        // Local preferences change only after the server confirms,
                                        // then finish closes the screen; a non-success state
                                        // leaves everything as it was so the user can retry.
                                        SharePrefer.setUserContactName(context, contactName);
                                        SharePrefer.setUserPhone(context, phone);
                                        finish();
                                    } else {
                                        Toast.makeText(context, jsb.getString("msg"), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // An unparsable reply or a missing state or msg shows the
                                    // generic service error and saves nothing.
                                    Toast.makeText(context, getString(R.string.service_exp), Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                // Transport failures are handed to the base class's apiOnFailure
                                // with the exception code and message.
                                apiOnFailure(TAG, context, error.getExceptionCode(), msg);
                            }
                        });

            }
        }
    }

}
