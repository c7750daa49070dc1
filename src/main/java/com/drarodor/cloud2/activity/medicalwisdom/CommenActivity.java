/*
 * Shows the web page named by the launching intent's "url" extra in a WebView with scripts, DOM
 * storage, database storage and geolocation enabled. A progress bar tracks loading and hides when
 * progress reaches 100. A bridge client receives messages from the page, and its "goBack" handler
 * closes the screen. The hardware back key first steps back through the WebView history and
 * finishes the activity only when there is no history left.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.view.BridgeWebViewClient;

public class CommenActivity extends BaseActivity {
	
	private WebView webView;
	private ProgressBar progressBar;
	private BridgeWebViewClient bridge;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_layout);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		webView = (WebView) findViewById(R.id.comment_webView);
		String urlString = getIntent().getStringExtra("url");
		WebSettings settings = webView.getSettings();
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		// The app cache is capped at 5 MB, that is 5 * 1024 * 1024 bytes.
		settings.setAppCacheMaxSize(5 * 1024 * 1024);
		settings.setAppCacheEnabled(true);
		settings.setJavaScriptEnabled(true);
		// 设置可以访问文件
		settings.setAllowFileAccess(true);
		// 启用数据库存储
		settings.setDatabaseEnabled(true);
		// 允许加载网络图片
		settings.setBlockNetworkImage(false);
		// Mode 0 is Context.MODE_PRIVATE, so the WebView database lives in the app's private
		// "database" directory.
		String databasePath = getApplicationContext().getDir("database", 0).getPath();
		settings.setDatabasePath(databasePath);
		// 启用DOM存储
		settings.setDomStorageEnabled(true);
		// 启用地理定位
		settings.setGeolocationEnabled(true);

		// setMixedContentMode exists only from API 21. NEVER_ALLOW blocks insecure resources on
		// secure pages.
		if (Build.VERSION.SDK_INT >= 21) {
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
		
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				}
			}
		});
		
		webView.loadUrl(urlString);
		bridge = new BridgeClient(webView);
		bridge.enableLogging();
		webView.setWebViewClient(bridge);
	}
	
	@Override
	// 设置回退
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}
		if ((keyCode == KeyEvent.KEYCODE_BACK) && !webView.canGoBack()) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * A message with no registered handler gets a fixed text reply. "goBack" messages close the
	 * activity without sending any reply.
	 */
	class BridgeClient extends BridgeWebViewClient {

		public BridgeClient(WebView webView) {
			super(webView, new BridgeHandler() {

				@Override
				public void request(Object data, BridgeResponse response) {
					response.callback("Response for message from ObjC!");
				}
			});
			enableLogging();
			registerHandler("goBack", new BridgeHandler() {

				@Override
				public void request(Object data, BridgeResponse response) {
					finish();
				}
			});
		}
	}
}
