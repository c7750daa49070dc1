/*
 * Hosts a triage web page, given by the url extra, in a WebView and bridges it back to native
 * screens. The page calls the androidJs object. Its guahao method stores the chosen department in
 * AppPrefs and opens ExpertIntroductionActivity or YuyueNoticeActivity, depending on
 * AppConfig.isTypeThree(). Its goback method closes the activity. Both bridge methods post to the
 * Handler before touching the activity, and the back key walks the WebView history before leaving.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.multiregion.ExpertIntroductionActivity;
import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.storage.AppPrefs;

/**
 * 智能分诊页面
 */
@SuppressLint("JavascriptInterface")
public class IntelligenceTriageActivity extends BaseActivity {

	WebView webView;
	private String pageUrl;


	/**
	 * Created while the activity is constructed, so it posts to the main thread; the JavaScript
	 * bridge methods use it because WebView invokes them on a different thread.
	 */
	Handler handler = new Handler();

	
	@Override
	@SuppressLint("JavascriptInterface")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.inteligencce_layout);
		initWebView();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// 启动页面的时候删除缓存
		webView.clearCache(true);
	}

	@SuppressLint("JavascriptInterface")
	@SuppressWarnings("deprecation")
	private void initWebView() {
		webView = (WebView) findViewById(R.id.inteligencce_webview);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.requestFocus();
		// 设定加载出来的页面宽度为当前屏幕宽度
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setWebChromeClient(new WebChromeClient());
		WebSettings webSettings = webView.getSettings();
		webSettings.setUseWideViewPort(true);

		webSettings.setUseWideViewPort(true);

		webSettings.setLoadWithOverviewMode(true);
		pageUrl = getIntent().getStringExtra("url");
		// Every navigation the page triggers is kept inside this WebView by loading the URL here
		// and returning true; a certificate error cancels the load instead of proceeding.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// 证书校验失败时不继续加载
				handler.cancel();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// After each page finishes, a script passes the whole html markup, wrapped in head
				// tags, to window.local_obj.showSource.
				super.onPageFinished(view, url);
				// 获得页面源码
				view.loadUrl("javascript:window.local_obj.showSource('<head>'+"
						+ "document.getElementsByTagName('html')[0].innerHTML+'</head>');");

			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

		});

		webSettings.setJavaScriptEnabled(true);
		// Applies only to pages that do not declare their own encoding.
		webSettings.setDefaultTextEncodingName("gb2312");
		webView.loadUrl(pageUrl);
		webView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void guahao(final String deptId, final String deptName) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent();
						// isTypeThree selects the expert screen with isFromIntelligentTriage set;
						// otherwise the notice screen gets fromWhere 2. In both cases deptid and
						// departName are written to AppPrefs before the activity starts.
						if (AppConfig.isTypeThree()) {
							intent.setClass(IntelligenceTriageActivity.this,
									ExpertIntroductionActivity.class);
							intent.putExtra("isFromIntelligentTriage", true);
						} else {
							intent.setClass(IntelligenceTriageActivity.this,
									YuyueNoticeActivity.class);
							intent.putExtra("fromWhere", "2");
						}
						AppPrefs.putString("deptid",deptId);
						AppPrefs.putString("departName",deptName);
						startActivity(intent);
					}
				});
			}

			@JavascriptInterface
			public void goback() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				});
			}
		}, "androidJs");

	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 点击返回按钮的时候判断有没有上一页
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			// 后退
			webView.goBack();
			return true;
		}
		// Reached only when there is no history, so the activity finishes and the key event still
		// goes on to the base handler.
		if (keyCode == KeyEvent.KEYCODE_BACK && !webView.canGoBack()) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
