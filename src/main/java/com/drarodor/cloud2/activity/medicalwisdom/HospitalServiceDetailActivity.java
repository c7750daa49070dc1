/*
 * Displays one hospital service category's content as HTML in a zoomable WebView. The category
 * JSON arrives in the tabObjStr extra and is rendered by loadBulletin. Only when that extra is
 * empty or is not valid JSON does onCreate look the category up by typeId in the bulletinList of
 * the cached hosServiceList.dat. loadBulletin joins the non-empty content fields of the bulletin
 * array into a single page.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.common.ActivityCollector;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.storage.AppDataStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HospitalServiceDetailActivity extends BaseActivity {
	private View contentView;
	private WebView webView;

	/**
	 * Passed to loadDataWithBaseURL along with the joined HTML.
	 */
	static final String MIME_TYPE = "text/html";
	static final String ENCODING = "utf-8";
	// 当前信息模块的id
	private String typeId;
	// 当前信息模块的名称
	private String typeName;
	// 切换项目后，上个界面传过来的项目的json对象，保存，方便切换
	private String tabJson;
	// 是否加载了页面
	boolean contentLoaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		contentView = layoutInflater.inflate(
				R.layout.activity_hospital_service_detail, null);

		setContentView(contentView);

		webView = (WebView) contentView.findViewById(R.id.health_content);

		webView.setVerticalScrollBarEnabled(true);
		webView.setHorizontalScrollBarEnabled(true);

		webView.getSettings().setSupportZoom(true); // 支持缩放
		webView.getSettings().setBuiltInZoomControls(true); // 显示放大缩小 controler
		webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);// 设置默认的缩放密度（远，中，近）
		webView.getSettings().setUseWideViewPort(true);// 支持viewport
		webView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 设置网页自适应手机屏幕
		webView.getSettings().setLoadWithOverviewMode(true);// 按概览模式加载页面

		Intent intent = getIntent();
		typeId = intent.getStringExtra("typeId");
		typeName = intent.getStringExtra("typeName");
		tabJson = intent.getStringExtra("tabObjStr");
		// A parsable tabObjStr always marks the content as loaded, even when its bulletin array is
		// empty, so the cache lookup below is skipped. A parse failure leaves contentLoaded false
		// and lets the lookup run.
		if (!TextUtils.isEmpty(tabJson)) {
			try {
				JSONObject object = new JSONObject(tabJson);
				if (object != null) {
					loadBulletin(object);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (!contentLoaded) {
			if (!TextUtils.isEmpty(typeId)) {
				// 加载缓存
				JSONObject jsonObject = AppDataStore
						.loadTmpJson3("hosServiceList.dat");
				// Renders the first bulletinList entry whose typeId matches. Without a cache or a
				// match, the page stays blank.
				if (jsonObject != null) {

					JSONArray musicArrays = JsonUtils.getJsonArray(
							jsonObject, "bulletinList");

					if (musicArrays != null && musicArrays.length() > 0) {
						for (int i = 0; i < musicArrays.length(); i++) {
							JSONObject object = JsonUtils.getJsonObjectAt(
									musicArrays, i);
							String tpid = JsonUtils.getString(object,
									"typeId");
							if (typeId.equals(tpid)) {

								loadBulletin(object);
								break;
							}
						}
					}
				}
			}
		}

	}

	/**
	 * 展示详细内容
	 * 
	 * @param jsonObject
	 *            项目的json对象
	 */
	private void loadBulletin(JSONObject jsonObject) {

		// Builds one HTML page from the bulletin entries and rewrites every "<img" so that images
		// span the view's width: "<img src=a>" becomes "<img width=100%  src=a>". Nothing is
		// loaded when all contents are empty.
		JSONArray musicArrays = JsonUtils.getJsonArray(jsonObject,
				"bulletin");

		if (musicArrays != null && musicArrays.length() > 0) {
			StringBuilder html = new StringBuilder();
			for (int i = 0; i < musicArrays.length(); i++) {
				JSONObject object = JsonUtils.getJsonObjectAt(musicArrays, i);
				String content = JsonUtils.getString(object, "content");

				if (!TextUtils.isEmpty(content)) {

					content = content.replaceAll("<img", "<img width=100% ");

					html.append(content);
				}
			}
			if (html.length() > 0) {
				webView.loadDataWithBaseURL(null, html.toString(), MIME_TYPE,
						ENCODING, null);
			}
		}
		// Set even when nothing was rendered, which is what stops onCreate's cache fallback from
		// running.
		contentLoaded = true;
	}

	@Override
	protected void onDestroy() {
		// ActivityCollector is cleared before the superclass teardown runs.
		ActivityCollector.clear();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
