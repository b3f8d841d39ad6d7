/*
 * Shows the about page of one store: the logo, phone, address and an HTML introduction rendered in
 * a WebView, plus buttons that open a chat with the store's owner and follow the store. The
 * StoreInfo arrives as a parcelable argument, is read once in initView and is then shared by both
 * click handlers. The root view is inflated and injected only on the first onCreateView and reused
 * afterwards. The context used by toasts and navigation is the activity captured in onAttach.
 */
package com.evdatra.hydra.buyer.activity.store;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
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
import com.evdatra.hydra.buyer.BaseApplication;
import com.evdatra.hydra.buyer.R;
import com.evdatra.hydra.buyer.activity.chat.ConversationActivity;
import com.evdatra.hydra.buyer.common.LogOut;
import com.evdatra.hydra.buyer.common.SharePrefer;
import com.evdatra.hydra.buyer.model.StoreInfo;
import com.evdatra.hydra.buyer.pub.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店铺-关于厂商
 */
public class StoreAboutFragment extends BaseFragment {
    public static final String TAG = "StoreAboutFragment";

    /**
     * Root view kept across onCreateView calls so the injected widgets and the loaded page
     * survive; it is null until the first inflation.
     */
    View view ;
    private Context context ;

    @ViewInject(R.id.contactTypeIcon)
    private TextView contactTypeIcon;

    @ViewInject(R.id.chatButton)
    private TextView chatButton;

    @ViewInject(R.id.focusButton)
    private TextView focusButton;

    @ViewInject(R.id.storeLogoImageView)
    private ImageView storeLogoImageView ;

    @ViewInject(R.id.contactPhoneTextView)
    private TextView contactPhoneTextView ;

    @ViewInject(R.id.addressIcon)
    private TextView addressIcon ;

    @ViewInject(R.id.addressTextView)
    private TextView addressTextView ;

    @ViewInject(R.id.webView)
    private WebView webView ;

    /**
     * Filled only when the arguments contain "storeInfo"; both button handlers read it.
     */
    StoreInfo storeInfo ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflation, injection and initView run once per fragment instance; later calls reuse the
        // same view and do not reload the WebView.
        if(view == null){
            view =  inflater.inflate(R.layout.fragment_store_about, container, false);
            // Binds the @ViewInject fields and the @OnClick method focusButtonOnClick to the
            // inflated view; initView needs these fields already set.
            ViewUtils.inject(this,view);
            initView();
        }

        //缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    private void initView(){
        contactTypeIcon.setTypeface(appFontIconTypeface);


        // 联系厂商
        chatButton.setTypeface(appFontIconTypeface);
        // 关注店铺
        focusButton.setTypeface(appFontIconTypeface);
        chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle() ;
                // The chat screen receives the owner's numeric user id as a string, so 42 becomes
                // "42".
                bundle.putString("user_id", String.valueOf(storeInfo.getUserId()));

                jumpActivity(context , ConversationActivity.class ,bundle );
            }
        });

        addressIcon.setTypeface(appFontIconTypeface);

        // JavaScript must stay enabled because showStoreIntro relies on an inline script to resize
        // images.
        WebSettings webSettings = webView.getSettings();
        // 启用javascript
        webSettings.setJavaScriptEnabled(true);
        // 设置默认编码为UTF-8
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setBlockNetworkImage(false);
        //下次进入时图片不重新加载
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        Bundle bundle = getArguments();

        // Without this key the logo, phone, address and intro stay as the layout defines them.
        if(bundle.containsKey("storeInfo")){
            storeInfo = bundle.getParcelable("storeInfo");
            // brandLogo holds a path that is appended directly to the image host.
            BaseApplication.getInstance().bitmapUtils.display(storeLogoImageView, "http://img.storefront.example"+storeInfo.getBrandLogo());
            contactPhoneTextView.setText(storeInfo.getShopPhone());
            addressTextView.setText(storeInfo.getShopAddress());

            showStoreIntro(storeInfo.getIntro());

        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored for toasts, navigation and getString in the HTTP callbacks, which may run after
        // the view is built.
        context = activity ;
    }

    /**
     * 显示关于店铺
     */
    private void showStoreIntro(String storeIntro){
        // The order is content, then the function definition, then the call, so the function
        // exists and document.images already holds every image of the introduction when the call
        // runs.
        StringBuffer sb = new StringBuffer();
        // 图片宽度铺满页面
        String injectCode="<script type=\"text/javascript\">\t " +
                "function ResizeImages() {\t\t" +
                "var myimg;        " +
                "for(i=0;i <document.images.length;i++){            " +
                "myimg = document.images[i];\t\t            " +
                "myimg.setAttribute(\"style\",\"width:100%\");         }      }" +
                "</script>";
        sb.append(storeIntro);
        sb.append(injectCode);
        sb.append("<script type=\"text/javascript\">ResizeImages();</script>");
        LogOut.debug(TAG, "显示内容:" + sb.toString());
        // The charset is carried in the MIME type, so the encoding argument is left null.
        webView.loadData(sb.toString(), "text/html;charset=UTF-8", null);
    }

    /**
     * Bound through xUtils injection in onCreateView, not through a listener set in initView.
     */
    @OnClick(R.id.focusButton)
    private void focusButtonOnClick(View v){
        RequestParams requestParams = new RequestParams();
        // userId and shopId go in the query on every request, while the token and uid headers are
        // added only when a saved token is non-empty.
        requestParams.addQueryStringParameter("userId",SharePrefer.getUserId(context));
        requestParams.addQueryStringParameter("shopId",String.valueOf(storeInfo.getStoreId()));
        if (!SharePrefer.getToken(context).isEmpty()) {
            requestParams.addHeader("token", SharePrefer.getToken(context));
            requestParams.addHeader("uid",SharePrefer.getUserId(context));
        }

        BaseApplication.getInstance().outRequestParam(TAG, requestParams.getQueryStringParams());
        BaseApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.storefront.example:8080/shop/admin/user_attention_shop", requestParams, new RequestCallBack<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogOut.info(TAG, "API接口返回数据:" + responseInfo.result);
                try {
                    JSONObject jSon = new JSONObject(responseInfo.result);
                    LogOut.info(TAG, "API接口处理状态:" + jSon.getString("state"));
                    // getString throws when "state" is absent, which lands in the catch below and
                    // shows the generic service error; any state other than "success" shows the
                    // server's "msg".
                    if (jSon.getString("state").equals("success")) {
                        Toast.makeText(context, "收藏店铺成功!", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, jSon.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, context.getString(R.string.service_exp), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Network and HTTP errors go to the shared base-class handler along with the
                // exception code and message.
                apiOnFailure(TAG,context,error.getExceptionCode(),msg);
            }
        });
    }
}
