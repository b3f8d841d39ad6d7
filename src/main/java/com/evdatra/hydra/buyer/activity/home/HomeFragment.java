/*
 * Home tab that hosts a remote H5 page in a WebView and lets that page open native screens.
 * initView wires the title bar's message and chat buttons, the not-found retry image, the reload
 * button and pull-down refresh, each of which leads to loadUrl or an activity jump. It then
 * configures the WebView, installs MyWebViewClient and exposes a JavascriptInterface as "APP".
 * MyWebViewClient keeps the spinner, refresh state and not-found view in step with page start,
 * finish and error. The context field set in onAttach is shared by the button handlers and the
 * JavaScript bridge.
 */
package com.evdatra.hydra.buyer.activity.home;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evdatra.hydra.buyer.R;
import com.evdatra.hydra.buyer.activity.chat.ChatActivity;
import com.evdatra.hydra.buyer.activity.goods.GoodsDetailActivity;
import com.evdatra.hydra.buyer.activity.msg.MessageActivity;
import com.evdatra.hydra.buyer.activity.store.StoreActivity;
import com.evdatra.hydra.buyer.common.LogOut;
import com.evdatra.hydra.buyer.pub.BaseFragment;
import com.evdatra.hydra.buyer.pub.NoFoundFragment;
import com.evdatra.hydra.buyer.pub.TitleBarFragment;
import com.todddavies.components.progressbar.ProgressWheel;

import java.util.Random;

/**
 * 首页
 */

public class HomeFragment extends BaseFragment {

    public static final String TAG = "HomeFragment";

    /**
     * Found in initView through the child fragment manager and used at once, so the layout must
     * contain the title bar and not-found fragments under these ids.
     */
    private TitleBarFragment titleBarFragment;
    NoFoundFragment noFoundFragment;

    //数据区域
    @ViewInject(R.id.dataScrollView)
    private PullToRefreshScrollView dataScrollView;
    @ViewInject(R.id.dataListView)
    private LinearLayout dataListView;
    @ViewInject(R.id.pwSpinner)
    private ProgressWheel pwSpinner;

    @ViewInject(R.id.webView)
    private WebView webView;

    /**
     * Hosting activity, shared by the title-bar listeners and the JavaScript bridge.
     */
    private Context context;
    // WEBSettings
    WebSettings webSettings;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Views must be injected before initView touches dataScrollView, webView and pwSpinner.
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

    /**
     * 初始化界面
     */
    private void initView() {

        //标题栏
        titleBarFragment = (TitleBarFragment) getChildFragmentManager().findFragmentById(R.id.titleBarFragment);
        //设置标题
        titleBarFragment.setTitleLabel("首页");
        //消息按钮
        titleBarFragment.setLeftButtonForFontIcon(getString(R.string.app_icon_message), appFontIconTypeface, 22, null);
        titleBarFragment.showLeftButton();
        titleBarFragment.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进入消息界面
                jumpActivity(context, MessageActivity.class, null);
            }
        });
        //进入聊天按钮
        titleBarFragment.setRightButtonForFontIcon(getString(R.string.app_icon_chat), appFontIconTypeface, 22, null);
        titleBarFragment.showRightButton();
        titleBarFragment.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进入聊天窗口
                jumpActivity(context, ChatActivity.class, null);
            }
        });

        //没有发现数据的片段
        noFoundFragment = (NoFoundFragment) getChildFragmentManager().findFragmentById(R.id.noFoundFragment);
        //没有发现数据的片段的图片添加事件
        noFoundFragment.setHintImageOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //重新加载数据
                loadUrl();
            }
        });

        //默认不开启上拉加载
        dataScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        //下拉刷新的提示文字
        ILoadingLayout ilpDown = dataScrollView.getLoadingLayoutProxy(true, false);
        ilpDown.setPullLabel("下拉刷新");//当下拉时显示的提示信息
        ilpDown.setRefreshingLabel("正在刷新");//刷新过程的提示信息s
        ilpDown.setReleaseLabel("放开刷新");
        //绑定下拉刷新事件
        dataScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() { // 下拉刷新
            // Pull-down, the not-found image and the reload button all call loadUrl, which appends
            // a fresh random.nextFloat() value in [0,1), such as rad=0.372, so each reload asks
            // for a different URL.
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                //刷新数据
                loadUrl();
            }
        });

        //设置WebViewClient
        webView.setWebViewClient(new MyWebViewClient());

        // These settings are applied before the first loadUrl at the end of initView, so the first
        // page already runs with JavaScript, DOM storage and the wide viewport.
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);//可用JS
        webSettings.setDefaultTextEncodingName("UTF-8");
        //不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 提高渲染优先级
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        //支持缩放
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        // 重要的方法就是它：可以调整图片至适合webview的大小
        webSettings.setUseWideViewPort(true);// 缩放至屏幕的大小
        this.webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        // 保存密码
        this.webSettings.setSavePassword(true);
        // 保存表单数据
        this.webSettings.setSaveFormData(true);
        // 启动地理定位
        webSettings.setGeolocationEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // 指定 Focus
        webView.requestFocus();
        // 滚动条风格，为0指滚动条不占用空间，直接覆盖在网页上
        webView.setScrollBarStyle((View.SCROLLBARS_INSIDE_OVERLAY));
        // 定义JAVASCRIPT in JAVA
        webView.addJavascriptInterface(new JavascriptInterface(context), "APP");
        //加载数据
        loadUrl();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreateView, so context is set before initView passes it to
        // JavascriptInterface and the click handlers use it.
        context = activity;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 加载数据
     */
    private void loadUrl() {
        //伪随机
        Random random = new Random();
        //加载H5页
        webView.loadUrl("http://www.shopfront.example/mobile/index.html?w=" + getScreenWidth() + "&rad=" + random.nextFloat());
    }

    /**
     * 重新加载数据按钮事件
     *
     * @param v
     */
    @OnClick(R.id.reloadButton)
    private void hitTextViewOnClick(View v) {
        //重新加载数据
        loadUrl();
    }

    /**
     * Decides which links stay in this WebView and drives the loading indicators.
     */
    private class MyWebViewClient extends WebViewClient {

        /**
         * Returning false lets this WebView load the URL and true cancels it. So only links whose
         * host equals the home site load here; a link to any other host, or a URL whose getHost()
         * is null, returns true and is not opened.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //只在本WebView中打开首页站点的页面,其它站点的页面不加载(页面里有APP接口)
            return !"www.shopfront.example".equals(Uri.parse(url).getHost());
        }

        /**
         * Ends the spinner and the pull-to-refresh state started by onPageStarted or a pull
         * gesture.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            LogOut.info(TAG, "加载完毕");
            //隐藏加载状态
            pwSpinner.stopSpinning();
            //停止刷新数据
            dataScrollView.onRefreshComplete();
            webView.getSettings().setJavaScriptEnabled(true);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Each new load first hides a not-found view left by an earlier error, then starts the
            // spinner.
            super.onPageStarted(view, url, favicon);
            //隐藏没有发现网络图标
            noFoundFragment.hideNoFoundView();
            //显示加载状态
            pwSpinner.startSpinning();
        }

        /**
         * A load error stops the indicators and shows the not-found view with the network_error
         * text; tapping its image calls loadUrl again.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            //隐藏加载状态
            pwSpinner.stopSpinning();
            //停止刷新数据
            dataScrollView.onRefreshComplete();
            noFoundFragment.useWranHintIcon();
            noFoundFragment.setHintText(getString(R.string.network_error), 0, 0);
            //显示没有发现网络图标
            noFoundFragment.showNoFoundView();

            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            pwSpinner.stopSpinning();
        }

    }

    /**
     * Bridge object registered under the name "APP", so page script calls APP.goods(id) or
     * APP.shop(id) to open native screens.
     */
    class JavascriptInterface {
        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;
        }

        /**
         * Only methods with this annotation are callable from page script on API 17 and above.
         */
        @android.webkit.JavascriptInterface
        public void goods(int goodsId) {
            // Passes the id under the key "id", so APP.goods(42) opens GoodsDetailActivity with id
            // 42.
            Bundle bundle = new Bundle();
            bundle.putInt("id", goodsId);
            jumpActivity(context, GoodsDetailActivity.class, bundle);
        }

        @android.webkit.JavascriptInterface
        public void shop(int shopId) {
            // Same pattern for stores: APP.shop(7) opens StoreActivity with id 7.
            Bundle bundle = new Bundle();
            bundle.putInt("id", shopId);
            jumpActivity(context, StoreActivity.class, bundle);
        }
    }

}
