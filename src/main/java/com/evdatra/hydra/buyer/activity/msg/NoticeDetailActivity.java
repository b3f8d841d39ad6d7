/*
 * Shows a single notice fetched by its id, which must arrive in the launching Intent's extras
 * under "id"; without it the screen finishes and sends no request. The response's "obj" fills the
 * title and date views. Its "content" HTML is loaded into a WebView, followed by a script that
 * sets every image's width to 100%. Failures only produce a toast, either through apiOnFailure or
 * the service_exp string, and nothing is retried.
 */
package com.evdatra.hydra.buyer.activity.msg;

import android.content.Context;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.evdatra.hydra.buyer.pub.TitleBarFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeDetailActivity extends BaseActivity {
    public static final String TAG = "NoticeDetailActivity";
    private Context context;

    /**
     * Set from the extras before loadData runs, then appended to the request as the "id" query
     * parameter.
     */
    int msgId;
    //标题栏框架
    private TitleBarFragment titleBarFragment;
    @ViewInject(R.id.webView)
    private WebView webView;
    @ViewInject(R.id.noticeTitleTextView)
    private TextView noticeTitleTextView;
    @ViewInject(R.id.noticeDateTextView)
    private TextView noitceDateTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notice_detail);
        ViewUtils.inject(this);
        context = this;

        initView();
        handler();
    }

    private void handler() {

    }

    private void initView() {
        titleBarFragment = (TitleBarFragment) getSupportFragmentManager().findFragmentById(R.id.titleBarFragment);
        titleBarFragment.setTitleLabel("公告详情");
        titleBarFragment.showLeftButton();

        Bundle bundle = getIntent().getExtras();

        // Without an "id" extra the activity finishes instead of loading. The WebSettings below
        // are still applied in this call.
        if (bundle.containsKey("id")){
            msgId = bundle.getInt("id");
            loadData();
        }else {
            finish();
        }

        WebSettings webSettings = webView.getSettings();
        // JavaScript must be enabled for the injected ResizeImages script to run.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setBlockNetworkImage(false);
        // LOAD_CACHE_ELSE_NETWORK uses cached resources, even expired ones, before going to the
        // network.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    }

    private void loadData() {
        RequestParams requestParams = new RequestParams();

        // Only the token header is sent here; unlike the list screen, no uid header is added.
        if (!SharePrefer.getToken(context).isEmpty()) {
            requestParams.addHeader("token", SharePrefer.getToken(context));
        }

        BaseApplication.getInstance().httpUtils.send(
                HttpRequest.HttpMethod.GET,
                "http://api.shop.example:8080/notice_info?id=" + msgId,
                requestParams,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogOut.info(TAG,"API接口返回数据:"+responseInfo.result);

                        try {
                            JSONObject response = new JSONObject(responseInfo.result);
                            LogOut.info(TAG,"API接口处理状态:"+response.getString("state"));

                            // Any state other than "success" shows the server's "msg" and leaves
                            // the views empty.
                            if (response.getString("state").equals("success")) {
                                showData(response.getJSONObject("obj"));
                            } else {
                                Toast.makeText(context, response.getString("msg"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, getString(R.string.service_exp), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        apiOnFailure(TAG,context,error.getExceptionCode(),msg);
                    }

                    @Override
                    public void onStart() {

                    }

                }
        );

    }

    /**
     * A missing "content" key makes getString throw, and the exception propagates to the catch in
     * onSuccess. Missing title or date just give empty text via optString.
     */
    private void showData(JSONObject jsonObject) throws JSONException {

        noticeTitleTextView.setText(jsonObject.optString("title"));
        noitceDateTextView.setText(jsonObject.optString("createDateFormat"));

        // The page is built as the server's HTML followed by two script blocks: one defines
        // ResizeImages and the next calls it.
        StringBuffer sb = new StringBuffer();
        //注入脚本，使图片宽度适应屏幕
        String injectCode = "<script type=\"text/javascript\">\t function ResizeImages() {\t\tvar myimg;        for(i=0;i <document.images.length;i++){            myimg = document.images[i];\t\t            myimg.setAttribute(\"style\",\"width:100%\");         }      }</script>";

        LogOut.debug(TAG,jsonObject.getString("content"));

        sb.append(jsonObject.getString("content"));
        sb.append(injectCode);
        // The call comes after the content, so every image element is already in document.images
        // when it runs.
        sb.append("<script type=\"text/javascript\">ResizeImages();</script>");
        // The MIME type carries the UTF-8 charset, matching the default encoding set in initView.
        webView.loadData(sb.toString(), "text/html;charset=UTF-8", null);
    }

}
