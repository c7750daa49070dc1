/*
 * Shows one service agency's details. onCreate reads the hosId extra and sends one detail request,
 * and detailCallback hands the returned data object to bindAgency, which fills the name, phone,
 * address, intro and photo views. When the agency has non-zero coordinates, bindAgency also loads
 * a local HTML map page into the WebView. Once that page reports full progress, showAgencyLocation
 * calls the page's showCustomLocation script with the coordinates, region, zoom and escaped name
 * and address. The parsed coordinates and text fields are kept in fields so the map script and the
 * find-on-map click handler can read them after binding.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.common.ImageLoader;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppDataStore;
import com.drarodor.cloud2.storage.AppPrefs;

import org.json.JSONObject;

public class ServiceAgenciesDetailsActivity extends BaseActivity {

	private static final int REQUEST_TYPE_DETAIL = 1;

	/**
	 * Handles the detail response. The loading dialog is closed on every response, but the views
	 * are filled only when code is "0" and a data object is present; any other outcome leaves the
	 * screen as laid out, with no message.
	 */
	private final ResponseHandler.ResponseCallback detailCallback = new ResponseHandler.ResponseCallback() {

		@Override
		public void onResponse(String responseText, int requestType) {
			JSONObject responseObject = JsonUtils.parseObject(responseText);
			loadingDialog.dismiss();
			if (requestType == REQUEST_TYPE_DETAIL) {
				if ("0".equals(JsonUtils.getString(responseObject, "code"))) {
					JSONObject objData = JsonUtils.getObject(responseObject, "data");
					if (objData != null) {
						bindAgency(objData);
					}
				}
			}
		}
	};

	/**
	 * Cancelling the loading dialog also asks httpRequester to cancel the pending detail request
	 * before the dialog closes.
	 */
	private final LoadingDialog.LoadingCallback loadingCancelListener = new LoadingDialog.LoadingCallback() {

		@Override
		public void onCancel() {
			httpRequester.cancelRequest();
			loadingDialog.dismiss();
		}
	};
	// loading
	private final LoadingDialog loadingDialog = new LoadingDialog();

	private String photoUrl;

	private String hosId;
	/**
	 * Region text, passed unchanged as the third argument of the map script.
	 */
	private String defaultRegion = "顺义";
	private String hosName;
	private String hosTel;
	private String hosAddress;
	private String hosIntro;
	private String longitudeText;
	private String latitudeText;
	private TextView tvName;
	private TextView tvAddress;
	private TextView tvTel;
	private TextView tvIntro;
	private WebView wvMap;
	private ImageView ivImage;
	private TextView tvFindMap;
	/**
	 * Zoom level passed to the map script; onCreate sets it by system type to 19, 18 or the
	 * default 15.
	 */
	private int mapZoom = 15;

	/**
	 * Parsed coordinates. They stay 0 when the response leaves longitude or latitude blank, and
	 * bindAgency treats 0 in either one as no location.
	 */
	private Float longitudeValue = 0.0f;
	private Float latitudeValue = 0.0f;

	private boolean mapReady;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置主界面（填充菜单正文）
		setContentView(R.layout.activity_services_agencies_details);
		mapReady = true;
		if (AppConfig.isStcyySystem()) {
			mapZoom = 19;
		} else if (AppConfig.isHmylSystem()) {
			mapZoom = 18;
		} else {
			mapZoom = 15;
		}
		initViews();

		Intent intent = getIntent();
		// The hosId extra is set by the list screen's item click and is sent as the query key.
		hosId = intent.getStringExtra("hosId");
		queryAgencyDetail();
	}

	private void initViews() {
		setTitle("机构详情");
		tvName = (TextView) findViewById(R.id.tv_agencies_name);
		tvAddress = (TextView) findViewById(R.id.tv_agencies_address);
		tvTel = (TextView) findViewById(R.id.tv_agencies_tel);
		tvIntro = (TextView) findViewById(R.id.tv_agencies_introduction);
		wvMap = (WebView) findViewById(R.id.wv_agencies_map);
		ivImage = (ImageView) findViewById(R.id.iv_agencies_img);
		tvFindMap = (TextView) findViewById(R.id.tv_findmap);
		// Opens the full map screen with the raw coordinate strings and the name; bindAgency makes
		// this view visible only when it found non-zero coordinates.
		tvFindMap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ServiceAgenciesDetailsActivity.this, WebBaiduMapActivity.class);
				intent.putExtra("agenciesLng", longitudeText);
				intent.putExtra("agenciesLat", latitudeText);
				intent.putExtra("agenciesName", hosName);
				startActivity(intent);
			}
		});
		rightButton = (Button) findViewById(R.id.iv_backtitle);
		// 监听返回按钮
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 结束本activity
				finish();
			}
		});
	}

	private void bindAgency(JSONObject obj) {
		photoUrl = JsonUtils.getString(obj, "hosPhoto");
		hosName = JsonUtils.getString(obj, "hosName");
		hosTel = JsonUtils.getString(obj, "hosTel");
		hosAddress = JsonUtils.getString(obj, "hosAddr");
		hosIntro = JsonUtils.getString(obj, "hosIntro");
		longitudeText = JsonUtils.getString(obj, "longitude");
		latitudeText = JsonUtils.getString(obj, "latitude");
		if (StringUtils2.isNotBlank(longitudeText)) {
			longitudeValue = Float.parseFloat(longitudeText);
		}

		if (StringUtils2.isNotBlank(latitudeText)) {
			latitudeValue = Float.parseFloat(latitudeText);
		}
		ImageLoader.loadImage(ivImage, photoUrl, AppDataStore.getDownloadDir(), 0);
		if (StringUtils2.isNotBlank(hosName)) {
			tvName.setText(hosName);
		}
		if (StringUtils2.isNotBlank(hosTel)) {
			// The phone number is shown in blue and made tappable only when present. Tapping opens
			// the dialer with the number filled in rather than placing a call.
			tvTel.setText(Html.fromHtml("联系方式：" + "<font color='#127FBE'>" + hosTel + "</font>"));
			tvTel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + hosTel));
					startActivity(intent);
				}
			});
		}
		tvAddress.setText("地址：" + hosAddress);
		tvIntro.setText(Html.fromHtml("简介：" + "<font color='#127FBE'>" + hosIntro + "</font>"));
		// Both coordinates must be non-zero. For example, longitude "116.65" with a blank latitude
		// leaves latitudeValue at 0, so a toast is shown and the map is not loaded.
		if (longitudeValue != 0 && latitudeValue != 0) {
			setViewVisiableBySynchronization(tvFindMap);
			loadMap();
		} else {
			showToast("没有该服务机构的经纬度信息，无法显示");
		}
	}

	private void queryAgencyDetail() {
		if (!NetworkUtils.isNetworkAvailable(ServiceAgenciesDetailsActivity.this)) {
			showToast(getString(R.string.no_network));
			return;
		}
		AppPrefs.putLong("modifyTime", System.currentTimeMillis());
		JSONObject obj = new JSONObject();
		try {
			obj.put("sysCode", AppPrefs.getString("sysCode", ""));
			obj.put("mapType", "1");
			obj.put("hosId", hosId);
			// The dialog is shown just before sending so that detailCallback's dismiss has a
			// dialog to close. If building the body throws, neither the dialog nor the request
			// happens and only the message is logged.
			loadingDialog.show(this, "正在查询中...", loadingCancelListener);
			httpRequester.sendRequest("100501", obj.toString(), AppPrefs.getString("token", null),
					detailCallback, REQUEST_TYPE_DETAIL);
		} catch (Exception e) {
			LogUtils.log(e.getMessage());
		}
	}

	private void loadMap() {
		WebSettings webSettings = wvMap.getSettings();
		webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setSupportZoom(false);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setAppCacheEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		if (wvMap != null) {
			wvMap.setWebChromeClient(new WebChromeClient() {

				@Override
				public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
					return true;
				}

				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					if (newProgress == 100 && mapReady) {
						showAgencyLocation();// 加载完毕
					}
				}

				@Override
				public void onShowCustomView(View view, CustomViewCallback callback) {
				}

				@Override
				public void onHideCustomView() {
				}
			});
			// The map script exists only after this page finishes loading. That is why
			// showAgencyLocation is triggered from onProgressChanged at 100 rather than right
			// after loadUrl.
			wvMap.loadUrl("file:///android_asset/nearbymap.html");
		}
	}

	public void showAgencyLocation() {
		mapReady = true;
		// Every argument is wrapped in single quotes inside the javascript: URL, so name and
		// address go through escapeJs to keep a quote or line break from ending the string literal
		// early. The numbers are Float.toString values such as "116.65".
		wvMap.loadUrl("javascript:showCustomLocation('" + longitudeValue + "','" + latitudeValue + "','" + defaultRegion + "','" + mapZoom + "','" + escapeJs(hosName) + "','" + escapeJs(hosAddress)
				+ "')");
	}

	// 转义单引号字符串中的特殊字符
	private static String escapeJs(String value) {
		if (value == null) {
			return null;
		}
		// Backslashes are doubled first so the backslashes added for quotes and line breaks are
		// not doubled again; for example, O'Brien becomes O\'Brien. A null input returns null,
		// which the caller's concatenation writes as the text null.
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}
}
