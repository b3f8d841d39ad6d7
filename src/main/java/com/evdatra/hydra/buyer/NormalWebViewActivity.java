/*
 * Shows either a remote page or an inline HTML string in a WebView under the shared title bar,
 * choosing the source from the launching intent's extras. onCreate sets up the view, its clients
 * and the JavaScript bridge before it reads the extras, and then renderWebView loads whichever
 * source is present. The two client classes start and stop the progress wheel as pages start,
 * finish or fail, and after every finished page they inject a script that widens large images.
 * Page scripts can call the bridge, registered as "jsinterface", to open a link outside the app.
 */
package com.evdatra.hydra.buyer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.evdatra.hydra.buyer.common.LogOut;
import com.evdatra.hydra.buyer.pub.TitleBarFragment;
import com.todddavies.components.progressbar.ProgressWheel;

public class NormalWebViewActivity extends BaseActivity {
	private static final String TAG = "NormalWebViewActivity";

	/**
	 * Holds this activity so it can be handed to the JavaScript bridge, which needs a Context to
	 * start activities.
	 */
	private NormalWebViewActivity context;
	
	WebSettings webSettings;
	
	/**
	 * An empty string marks an unused source, because renderWebView tests these with isEmpty.
	 */
	private String url = "";
	private String title = "";
	private String htmlContent = "";

	@ViewInject(R.id.pwSpinner)
	private ProgressWheel pwSpinner;
	
	@ViewInject(R.id.webView)
	private WebView webView;
	
	private TitleBarFragment titleBarFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_normal_webview);
		ViewUtils.inject(this);
		
		context = this;
		
		// The fragment must exist in activity_normal_webview; the generic title "详情" stays unless
		// the extras supply "title".
		titleBarFragment = (TitleBarFragment) getSupportFragmentManager().findFragmentById(R.id.titleBarFragment);
		// 设置通用标题
		titleBarFragment.setTitleLabel("详情");
		titleBarFragment.showLeftButton();
		
		// 注入JavaScriptInterface,使HTML页面JS函数内能调用本地java类的方法
		webView.addJavascriptInterface(new JavascriptInterface(context), "jsinterface");
		
		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new MyWebChromeClient());
		webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);          // 解释执行JS脚本
		webSettings.setDefaultTextEncodingName("UTF-8"); // 设置字符编码
		// A cached copy is used even if it is stale, and the network is only used when nothing is
		// cached.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		// Precondition: the intent carries extras. "url" is checked before "html_content", so when
		// both are given the URL is loaded and the HTML is ignored.
		Bundle bundle = getIntent().getExtras();
		if(bundle.containsKey("title")) {
			title = bundle.getString("title");
			// 设置标题
			titleBarFragment.setTitleLabel(title);
		}

		if(bundle.containsKey("url")) {
			url = bundle.getString("url");
			// 渲染WebView
			this.renderWebView();
		}else if(bundle.containsKey("html_content")) {
			// 直接取出内容
			htmlContent = bundle.getString("html_content");
			// 渲染WebView
			this.renderWebView();
		}else {
			// With neither key present nothing can be rendered, so the screen closes right after
			// the toast.
			Toast.makeText(this, "参数错误!", Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	/**
	 * 渲染WebView内容
	 */
	public void renderWebView() {
		// The URL takes priority; if both fields are empty nothing is loaded and the view stays
		// blank.
		if(!url.isEmpty()) webView.loadUrl(url);
		else if(!htmlContent.isEmpty()) webView.loadData(htmlContent, "text/html", "utf-8");
	}
	
	@Override
	protected void onDestroy() {
		// Passing true also removes cached files on disk, so the next open of this screen falls
		// back to the network under LOAD_CACHE_ELSE_NETWORK.
		webView.clearCache(true);
		webView.clearFormData();
		webView.clearHistory();
		super.onDestroy();
	}
	
	/**
	 * 显示对话框回调
	 */
	class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onReceivedTitle(WebView view, final String title) {
			// The title can arrive before onPageFinished, so the spinner stops as soon as the page
			// has a title.
			pwSpinner.stopSpinning();
		}
	}
	
	/**
	 * 消息响应回调类
	 */
	private class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			LogOut.info(TAG, "加载完毕");
			// 隐藏进度条
			pwSpinner.stopSpinning();
			// 解释执行JS脚本
			webView.getSettings().setJavaScriptEnabled(true);
			super.onPageFinished(view, url);
			
			/**
			 * 自动改变加载网页图片尺寸
			 */
			String js="function ResizeImages() {"
					+"		var myimg;         "
						+"var maxWidth="+getScreenWidth()+";        "
						+"for(i=0;i <document.images.length;i++){"
						+"            myimg = document.images[i];"
							+"		             console.log('img width:'+myimg.width); "
							+"             if(myimg.width > 700){ "
								+"              myimg.setAttribute('style','width:100%');"
									+"              }"
									+"         }"
									+"      } "
									+"ResizeImages(); "
									+"console.log('abc');//test code"; 
			
			// A javascript: URL runs the script inside the current page. Any image wider than 700
			// px gets width:100%, so an 1080 px image shrinks to the page width while a 600 px
			// image is left alone.
			webView.loadUrl("javascript:"+js);
		}

		/**
		 * This fires for every navigation, redirects included, so the spinner restarts on each new
		 * page.
		 */
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// 显示进度条
			pwSpinner.startSpinning();
		}

		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// 隐藏进度条
			pwSpinner.stopSpinning();
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}
	
	// 本地JS接口函数类
	// JS调用Java函数
	class JavascriptInterface {
		private Context context;
		public JavascriptInterface(Context context) {
			this.context = context;
		}
		
		public void share(String img) {
		}
		
		/** 调用系统浏览器打开链接 */
		public void openLink(String url) {
			// ACTION_VIEW with the parsed URI lets the system choose a handler, for example a
			// browser for an http link.
			Intent intent = new Intent();   
			intent.setAction(Intent.ACTION_VIEW);   
			Uri content_url = Uri.parse(url);   
			intent.setData(content_url);     
			context.startActivity(intent);
		}
	}
}
