/*
 * Shows a health-record web page in a WebView, taking the base address from the launching intent's
 * "url" extra. When an ID-card number is stored in preferences, that number is added as the sfzh
 * parameter, along with a code parameter holding the MD5 hex digest of a fixed prefix joined to
 * the number. onCreate configures the WebView, attaches a progress listener, starts the load and
 * then installs a bridge client whose "goBack" handler closes the activity. The back key walks the
 * WebView history before leaving the screen.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.view.BridgeWebViewClient;

import java.security.MessageDigest;

public class HtwHealthRecordActivity extends BaseActivity {

	private ProgressBar progressBar;
	private WebView webView;
	/**
	 * Held for the life of the activity; the same object is installed as the WebView's client
	 * below.
	 */
	private BridgeWebViewClient bridge;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.htw_healthrecord_layout);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		webView = (WebView) findViewById(R.id.comment_webView);

		String url = getIntent().getStringExtra("url");
		// buildUrl calls methods on url only when an ID-card number is stored, so a missing "url"
		// extra matters only in that case.
		url = buildUrl(url);

		WebSettings settings = webView.getSettings();
		settings.setPluginState(WebSettings.PluginState.ON);
		// 这里是允许弹出窗口
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setAppCacheMaxSize(1024 * 1024 * 5);
		settings.setAppCacheEnabled(true);
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setDatabaseEnabled(true);
		settings.setBlockNetworkImage(false);
		// Web databases are stored under the app's private "database" directory rather than the
		// WebView default.
		String cacheDirPath = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		settings.setDatabasePath(cacheDirPath);
		settings.setDomStorageEnabled(true);
		// 地理定位
		settings.setGeolocationEnabled(true);
		// setMixedContentMode exists from API 21, hence the version guard; older versions keep
		// their default behaviour.
		if (Build.VERSION.SDK_INT >= 21) {
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				// The bar is hidden at 100 and never made visible again, so later navigations
				// inside this WebView show no progress.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				}
			}
		});
		webView.loadUrl(url);

		bridge = new WebBridgeClient(webView);
		bridge.enableLogging();
		webView.setWebViewClient(bridge);
		setTitle("健康档案");
	}

	/**
	 * Picks the separator from how the address ends, e.g. "h/p?" gets "sfzh=N&code=", "h/p?a=1"
	 * gets "&sfzh=N&code=", and "h/p" gets "?sfzh=N&code="; with no stored number the address is
	 * returned unchanged.
	 */
	private String buildUrl(String url) {
		String idcard = AppPrefs.getString("idcard", "");
		if (!TextUtils.isEmpty(idcard)) {
			if (url.endsWith("?")) {
				url = url + "sfzh=" + idcard + "&code=";
			} else if (url.endsWith("&")) {
				url = url + "sfzh=" + idcard + "&code=";
			} else if (url.contains("?")) {
				url = url + "&sfzh=" + idcard + "&code=";
			} else {
				url = url + "?sfzh=" + idcard + "&code=";
			}
			String ss = "APP_SALT_PLACEHOLDER" + idcard;
			// The digest is 32 lowercase hex characters and is appended directly after "code=".
			String tt = md5(ss);
			url = url + tt;

		}
		return url;
	}

	/**
	 * Messages without a handler name get a fixed text reply; "goBack" ignores its data, sends no
	 * response and finishes the activity.
	 */
	class WebBridgeClient extends BridgeWebViewClient {

		public WebBridgeClient(WebView webView) {
			super(webView, new BridgeHandler() {
				@Override
				public void request(Object data, BridgeResponse response) {
					response.callback("Response for message from ObjC!");
				}
			});
			enableLogging();

			// 返回到之前的页面
			registerHandler("goBack", new BridgeHandler() {
				@Override
				public void request(Object data, BridgeResponse response) {
					finish();
				}
			});

		}
	}

	/**
	 * Returns the middle 16 hex characters, indexes 8 to 23, of the 32-character digest.
	 */
	public static String md5Short(String val) {
		String ret = md5(val);
		return ret.substring(8, 24);
	}

	/**
	 * Encodes each digest byte as two lowercase hex digits, so the result is always 32 characters;
	 * the text is turned into bytes with the platform default charset, and checked exceptions are
	 * rethrown unchecked.
	 */
	public static String md5(String val) {
		MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance("MD5");
			byte[] results = md5.digest(val.getBytes());
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < results.length; i++) {
				int number = results[i] & 0xFF;// 加0xFF是为了防止byte转int时正负得出的结果不一致
				// toHexString gives a single digit for values below 16, e.g. 0x0a gives "a", so
				// the leading "0" keeps every byte at two characters.
				if (number < 16) {
					buffer.append("0");
				}
				buffer.append(Integer.toHexString(number));
			}

			return buffer.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the WebView's own history and consumes the key while there is
		// something to go back to.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		} else if ((keyCode == KeyEvent.KEYCODE_BACK) && !webView.canGoBack()) {
			// With no history left the activity finishes, and the event still goes on to the
			// superclass.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
