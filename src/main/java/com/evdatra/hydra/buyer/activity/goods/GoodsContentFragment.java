/*
 * Shows a goods item's rich-text detail in a WebView. When the view is created, initView reads the
 * "id" argument, starts loadData and then configures the WebView. loadData sends a GET with that
 * id and, through the xUtils callback, hands the response's "obj" object to showData. showData
 * wraps its "detail" HTML with an image-resizing script and loads it into the WebView. Nothing is
 * shown when the bundle is missing, the request fails or the state is not "success".
 */
package com.evdatra.hydra.buyer.activity.goods;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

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
import com.evdatra.hydra.buyer.pub.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsContentFragment extends BaseFragment {
    public static final String TAG = "GoodsContentFragment";
    View view;
    //加载wev控件
    @ViewInject(R.id.webView)
    private WebView webView;

    private int goodsId;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_goods_content, container, false);
        // Injection must run before initView, since initView reads the injected webView.
        ViewUtils.inject(this, view);
        initView();
        handler();
        return view;
    }

    /**
     * 处理事件
     */
    private void handler() {
    }

    //初始化函数
    private void initView() {
        //获取Activity传来的参数
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getInt returns 0 when the key is absent, so a bundle without "id" still requests
            // goods 0.
            int id = bundle.getInt("id");
            //加载数据
            loadData(id);
        } else {
            LogOut.debug(TAG, "加载商品图文详情时参数错误");
        }
        // These settings are applied after loadData has started the request; the response comes
        // back later through the callback, so showData loads content into an already configured
        // WebView.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);//可用JS
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setBlockNetworkImage(false);
        //优先使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

    }

    /**
     * 加载数据
     *
     * @param goodsId
     */
    public void loadData(int goodsId) {
        //获取参数
        RequestParams params = new RequestParams();
        // For goodsId 42 the query becomes id=42; the key is "id" here, while GoodsParamFragment
        // sends "goodsId".
        params.addQueryStringParameter("id", String.valueOf(goodsId));
        BaseApplication.getInstance().outRequestParam(TAG, params.getQueryStringParams());
        //请求数据
        BaseApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.shopfront.example:8080/goods_detail_guide", params, new RequestCallBack<String>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogOut.info(TAG, "API接口返回数据:" + responseInfo.result);

                try {
                    // Any JSONException here, from bad text or a missing "state" or "obj", is
                    // caught below and only printed, which leaves the WebView empty.
                    JSONObject responseInfoJSONObject = new JSONObject(responseInfo.result);
                    LogOut.info(TAG, "API接口处理状态:" + responseInfoJSONObject.getString("state"));

                    //处理状态
                    if (responseInfoJSONObject.getString("state").equals("success")) {
                        //连接成功，网络数据正确
                        JSONObject objJSONObject = responseInfoJSONObject.getJSONObject("obj");
                        // showData throws if "detail" is absent, and that exception also lands in
                        // the catch below.
                        showData(objJSONObject);


                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });
    }

    /**
     * 显示详情数据的方法
     *
     * @param objJSONObject
     */
    private void showData(JSONObject objJSONObject) throws JSONException {
        StringBuffer stringBuffer = new StringBuffer();
        // Script that sets style width:100% on every image in the document, so wide detail images
        // fit the view width.
        String jsb = "<script type=\"text/javascript\">" +
                "\t function ResizeImages() {" +
                "\t\tvar myimg;" +
                "        for(i=0;i <document.images.length;i++){" +
                "            myimg = document.images[i];" +
                "\t\t            myimg.setAttribute(\"style\",\"width:100%\");" +
                "         }" +
                "      }" +
                "</script>";
        LogOut.debug(TAG, objJSONObject.getString("detail"));
        stringBuffer.append(objJSONObject.getString("detail"));
        // Order matters: the script comes after the detail HTML, so when ResizeImages() runs at
        // the end, the detail's img elements already exist in document.images.
        stringBuffer.append(jsb);
        stringBuffer.append("<script type=\"text/javascript\">ResizeImages();</script>");
        // The whole string is loaded as inline HTML, with the charset given in the MIME type.
        webView.loadData(stringBuffer.toString(), "text/html;charset=UTF-8", null);
    }

}
