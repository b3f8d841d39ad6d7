/*
 * Shows a shop's policy HTML, passed in the "html_content" extra, inside a WebView under a title
 * bar. onCreate finishes the activity when the extra is absent. Content that is empty or shorter
 * than 10 characters hides the WebView and shows the not-found hint. It then configures the
 * WebView and always calls showData, which appends a script that stretches every image to full
 * width.
 */
package com.evdatra.hydra.buyer.activity.store;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.evdatra.hydra.buyer.BaseActivity;
import com.evdatra.hydra.buyer.R;
import com.evdatra.hydra.buyer.common.LogOut;
import com.evdatra.hydra.buyer.pub.NoFoundFragment;
import com.evdatra.hydra.buyer.pub.TitleBarFragment;

import org.feezu.liuli.timeselector.Utils.TextUtil;

public class StoreCanvassPolicyActivity extends BaseActivity {
    private TitleBarFragment titleBarFragment;
    String info = "";
    NoFoundFragment noFoundFragment;

    @ViewInject(R.id.webView)
    private WebView webView;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_canvass);
        ViewUtils.inject(this); //注解


        //设置标题栏
        titleBarFragment = (TitleBarFragment) getSupportFragmentManager().findFragmentById(R.id.titleBarFragment);
        titleBarFragment.setTitleLabel("招商政策");
        titleBarFragment.showLeftButton();

        noFoundFragment = (NoFoundFragment) getSupportFragmentManager().findFragmentById(R.id.noFoundFragment);

        Bundle bundle = getIntent().getExtras();
        if (bundle.containsKey("html_content")) {
            info = bundle.getString("html_content");
            // Anything under 10 characters counts as no policy; for example, "<p></p>" has 7
            // characters and shows the hint.
            if(!TextUtil.isEmpty(info) && info.length() >= 10) {
                LogOut.info(TAG, "店铺招商政策: " + info);
            } else {
                LogOut.info(TAG, "厂商招商政策信息为空");
                webView.setVisibility(View.GONE);
                noFoundFragment.setHintText("该厂商暂无发布招商政策", 0, 0);
                noFoundFragment.showNoFoundView();
            }
        } else {
            // finish() does not return early, so the setup below still runs, with info left as "".
            finish();
        }

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);// 设置支持javascript脚本
        webSettings.setDefaultTextEncodingName("UTF-8"); // 设置字符集
        webSettings.setBlockNetworkImage(false);  // 显示图片
        // Cached content is used when present, even if it is stale, and the network is used
        // otherwise.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        showData(info);   // 显示HTML
    }

    /**
     * 封装数据内容到WebView中展示
     *
     * @param info
     */
    private void showData(String info) {
        StringBuffer sb = new StringBuffer();
        // The function is defined here and called by a second script appended after the content,
        // so the images are already parsed when it sets each width to 100%.
        String injectCode = "<script type=\"text/javascript\">"
                + "\t function ResizeImages() {"
                + "\t\tvar myimg;"
                + "        for(i=0;i <document.images.length;i++){"
                + "            myimg = document.images[i];"
                + "\t\t            myimg.setAttribute(\"style\",\"width:100%\");"
                + "         }"
                + "      }"
                + "</script>";

        sb.append(info);
        sb.append(injectCode);
        sb.append("<script type=\"text/javascript\">ResizeImages();</script>");
        // The HTML, the resize function and its call are loaded as one UTF-8 document.
        webView.loadData(sb.toString(), "text/html;charset=UTF-8", null);
    }
}
