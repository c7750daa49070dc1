/*
 * Fetches an agreement page address from the server, shows it in a WebView, and then either
 * submits the user's consent or logs the user out. onCreate reads the consent fields from the
 * intent, sets up the WebView and calls loadAgreement right away. A single response callback
 * handles both the load and the submit replies, told apart by the type tag. A successful load
 * replaces the consent fields, which submitAgreement later sends; a successful submit returns
 * RESULT_OK. Declining (the not-agree button, the title bar button or the back key) clears the
 * login state and returns RESULT_CANCELED.
 */
package com.drarodor.cloud2.activity.personalcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.application.RCApplication;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.common.UserSession;
import com.drarodor.cloud2.storage.AppPrefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户使用注册协议书Activity
 */

public class RegisterNoticeUpdateActivity extends BaseActivity {
	/**
	 * Type tags passed to apiRequest.request and handed back as onResponse's type argument, so one
	 * callback can tell load replies from submit replies.
	 */
	private static final int TYPE_LOAD_PROTOCOL = 1;
	private static final int TYPE_SUBMIT_PROTOCOL = 2;
	private WebView webView;
	private ProgressBar progressBar;
	private Button notAgreeButton;
	private Button agreeButton;
	// 进行网络请求的过程条
	private final LoadingDialog loadingDialog = new LoadingDialog();
	protected HttpRequester apiRequest = new HttpRequester();
	/**
	 * Shared by both requests. It dismisses the loading dialog first, then branches on type and on
	 * "code": "0" is handled per request, "501" calls getCaptcha(), and any other code shows
	 * messageOut or a fallback message when messageOut is blank.
	 */
	private final ResponseHandler.ResponseCallback responseListener = new ResponseHandler.ResponseCallback() {

		@Override
		public void onResponse(String resultString, int type) {
			JSONObject responseJO = JsonUtils.parseObject(resultString);
			loadingDialog.dismiss();
			if (type == TYPE_LOAD_PROTOCOL) {
				if ("0".equals(JsonUtils.getString(responseJO, "code"))) {
					JSONObject data = JsonUtils.getJSONObject(responseJO, "data");
					if (data != null) {
						String proId = JsonUtils.getString(data, "proId");
						String isControl = JsonUtils.getString(data, "isControl");
						String protocol = JsonUtils.getString(data, "protocol");
						String title = JsonUtils.getString(data, "title");
						// Overwrites the values taken from the intent in onCreate, so a later
						// submit sends the values the server returned with the protocol.
						appName = JsonUtils.getString(data, "appName");
						consentCode = JsonUtils.getString(data, "consentCode");
						consentVersion = JsonUtils.getString(data, "consentVersion");
						setTitle(title);

						// When protocol is blank, nothing is loaded and neither WebView client is
						// installed.
						if (StringUtils2.isNotBlank(protocol)) {
							webView.loadUrl(protocol);

							// Loading every clicked link in this same WebView keeps navigation
							// inside the screen rather than handing the URL to another app.
							webView.setWebViewClient(new WebViewClient() {
								@Override
								public boolean shouldOverrideUrlLoading(WebView view, String url) {
									view.loadUrl(url);
									return true;
								}
							});

							webView.setWebChromeClient(new WebChromeClient() {
								@Override
								public void onProgressChanged(WebView view, int newProgress) {
									progressBar.setProgress(newProgress);
									// Progress reaching 100 hides the bar for good; later page
									// loads do not show it again.
									if (newProgress == 100) {
										progressBar.setVisibility(View.GONE);
									}
								}
							});
						}
					}
				} else if ("501".equals(JsonUtils.getString(responseJO, "code"))) {
					getCaptcha();
				} else {
					String message = JsonUtils.getString(responseJO, "messageOut");
					if (StringUtils2.isNotBlank(message)) {
						alertMyDialog(message);
					} else {
						alertMyDialog("网络不稳定，请稍后重试！");
					}
				}
			}else if (type == TYPE_SUBMIT_PROTOCOL) {
				if ("0".equals(JsonUtils.getString(responseJO, "code"))) {
					// An empty intent with RESULT_OK tells the caller the agreement was signed.
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
					finish();
				} else if ("501".equals(JsonUtils.getString(responseJO, "code"))) {
					getCaptcha();
				} else {
					String message = JsonUtils.getString(responseJO, "messageOut");
					if (StringUtils2.isNotBlank(message)) {
						alertMyDialog(message);
					} else {
						alertMyDialog("网络不稳定，请稍后重试！");
					}
				}
			}
		}
	};
	/**
	 * Consent fields: set from the intent in onCreate, possibly replaced by the load response, and
	 * sent by submitAgreement.
	 */
	private String appName;
	private String consentCode;
	private String consentVersion;
	/**
	 * When the user cancels the loading dialog, the in-flight request is cancelled as well as the
	 * dialog being dismissed.
	 */
	private final LoadingDialog.LoadingCallback dismissCallback = new LoadingDialog.LoadingCallback() {
		@Override
		public void onCancel() {
			apiRequest.cancel();

			loadingDialog.dismiss();
		}
	};
	/**
	 * Extra key under which declineAgreement returns the stored idcard value to the caller.
	 */
	public static final String ACCOUNT_NUMBER_KEY = "accountNumber";
	/**
	 * Taken only from the intent and passed unchanged into the submit request.
	 */
	private String signLocation;
	private String signDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_notice_update);

		webView = (WebView) findViewById(R.id.web_register_notice);

		progressBar = (ProgressBar) findViewById(R.id.progress);
		notAgreeButton = (Button) findViewById(R.id.btn_not_agree);
		agreeButton = (Button) findViewById(R.id.btn_agree);
		appName = getIntent().getStringExtra("appName");
		consentCode = getIntent().getStringExtra("consentCode");
		consentVersion = getIntent().getStringExtra("consentVersion");
		signLocation = getIntent().getStringExtra("signLocation");
		signDate =getIntent().getStringExtra("signDate");

		notAgreeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				declineAgreement();
			}
		});

		agreeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitAgreement();
			}
		});

		// 去除WebView中的滚动条
		webView.setVerticalScrollBarEnabled(false);

		WebSettings webSettings = webView.getSettings();
		// JavaScript and script-opened windows are allowed for the agreement page.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		// A wide viewport with overview mode scales the page to fit the screen width.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		loadAgreement();
		// rightButton is inherited from BaseActivity; here the title bar button declines, just as
		// the not-agree button does.
		rightButton = (Button) findViewById(R.id.iv_backtitle);
		rightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				declineAgreement();
			}
		});
	}

	/**
	 * With no network, only a dialog is shown. Otherwise it sends psnId from AppPrefs plus the
	 * consent and signing fields under the tag TYPE_SUBMIT_PROTOCOL.
	 */
	private void submitAgreement() {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			alertMyDialog(getString(R.string.no_network));
		} else {
			JSONObject requestJO = new JSONObject();
			try {
				requestJO.put("psnId", AppPrefs.getString("psnId", ""));
				requestJO.put("appName", appName);
				requestJO.put("consentCode", consentCode);
				requestJO.put("consentVersion", consentVersion);
				requestJO.put("signLocation", signLocation);
				requestJO.put("signDate", signDate);

				loadingDialog.show(this, "用户协议书提交中...", dismissCallback);
				apiRequest.request("100229", requestJO.toString(), AppPrefs.getString(
						"token", ""), responseListener, TYPE_SUBMIT_PROTOCOL);
			} catch (JSONException e) {
				LogUtils.error("LoginActivity签署用户协议书接口失败" + e.getMessage());
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event declines; repeated events (repeat count above 0) fall
		// through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			declineAgreement();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * The idcard value is read before clearLoginInfo runs, so the caller receives the value stored
	 * before logout.
	 */
	private void declineAgreement() {
		String accountNumber = AppPrefs.getString("idcard", "");
		// isFirst is set to false before the logout steps.
		AppPrefs.putBoolean("isFirst", false);

		UserSession.getInstance().logoutIm();
		AppPrefs.clearLoginInfo();
		((RCApplication) getApplication()).logout();
		Intent intent = new Intent();
		intent.putExtra(ACCOUNT_NUMBER_KEY, accountNumber);
		setResult(RESULT_CANCELED, intent);
		finish();
	}

	/**
	 * Sends sysCode with the stored token (null when absent) under TYPE_LOAD_PROTOCOL; with no
	 * network, only a dialog is shown.
	 */
	private void loadAgreement() {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			alertMyDialog(getString(R.string.no_network));
		} else {
			JSONObject requestJO = new JSONObject();
			try {
				requestJO.put("sysCode", AppPrefs.getString("sysCode", ""));
				loadingDialog.show(this, "用户协议加载中...", dismissCallback);
				apiRequest.request("10021901", requestJO.toString(), AppPrefs
						.getString("token", null), responseListener,
						TYPE_LOAD_PROTOCOL);

			} catch (JSONException e) {

			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// WebView.onPause is called through reflection; any exception is printed and ignored, so
		// the activity's pause still completes.
		try {
			webView.getClass()
					.getMethod("onPause")
					.invoke(webView, (Object[]) null);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Mirrors onPause: the WebView's onResume is invoked reflectively, and failures are
		// printed and ignored.
		try {

			webView.getClass()
					.getMethod("onResume")
					.invoke(webView, (Object[]) null);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
