/*
 * Shows a two-pane department picker: the left list holds categories from a cached department
 * payload, and the right list holds the "deptlist" of the selected category. onResume reads that
 * payload from AppDataStore under a per-hospital cache key and asks the server for it (request
 * code departListCode) only when no "dataList" is cached; the reply is saved under the same key
 * and fed into both adapters. Tapping a department stores its name and id in AppPrefs and opens
 * SelectSpecialDoctorActivity. A doctor-name search, started from the button or the Enter key,
 * posts a separate request (searchCode); both requests share one loading dialog and one response
 * callback that branches on request code.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.adapter.JsonDeptAdapter;
import com.drarodor.cloud2.adapter.JsonDeptListAdapter;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.RequestManager;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppDataStore;
import com.drarodor.cloud2.storage.AppPrefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoctorIntroduceActivity extends BaseActivity {
	private ListView categoryList;
	private ListView deptList;
	/**
	 * Built in onResume from hosId, e.g. hosId "H1" gives "departsH1.dat". The category click
	 * listener and the response callback also read it, so they depend on onResume having run
	 * first.
	 */
	private String cacheKey;
	private JsonDeptListAdapter categoryAdapter;
	private JsonDeptAdapter deptAdapter;
	/**
	 * Departments of the selected category. deptClickListener indexes it by the clicked row, so it
	 * must be replaced every time the right adapter gets a new array.
	 */
	private JSONArray deptArray;
	private LoadingDialog loadingDialog = new LoadingDialog();
	protected RequestManager cacheHelper = new RequestManager();
	protected HttpRequester httpClient = new HttpRequester();

	/**
	 * Passed to post and handed back to responseCallback to tell the two replies apart, so the two
	 * codes must differ.
	 */
	private int departListCode = 1;
	private int searchCode = 2;

	private EditText searchEdit = null;
	private Button searchButton = null;
	// 控制是否需要刷新界面数据，true-获取数据后刷新界面数据；false-获取数据后不更新界面数据
	private boolean needRefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_introduce);
		setTitle("选择专家所在科室");
		categoryList = (ListView) findViewById(R.id.list1);
		deptList = (ListView) findViewById(R.id.list2);
		searchEdit = (EditText) findViewById(R.id.et_special_name);
		searchButton = (Button) findViewById(R.id.btn_search);
		categoryAdapter = new JsonDeptListAdapter(this);
		categoryList.setAdapter(categoryAdapter);
		deptAdapter = new JsonDeptAdapter(this);
		deptList.setAdapter(deptAdapter);
		categoryList.setOnItemClickListener(categoryClickListener);
		deptList.setOnItemClickListener(deptClickListener);

		searchButton.setOnClickListener(searchClickListener);
		// Set here so the first load, from cache in onResume or from the network reply, selects
		// category 0 and fills the right list. Later loads only redraw the categories and keep the
		// user's selection.
		needRefresh = true;
		searchEdit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// 回车键执行查询
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
					((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
							DoctorIntroduceActivity.this.getCurrentFocus().getWindowToken(),
							InputMethodManager.SHOW_FORCED);

					String key = searchEdit.getText().toString();
					if (!TextUtils.isEmpty(key)) {
						searchDoctor(key);
					} else {
						showToast("请输入医生名字!");
					}
				}
				// Returning false leaves the key event unconsumed, so the EditText still handles
				// it as usual.
				return false;
			}
		});
	}

	/**
	 * Checks the network first, so no dialog appears when offline. Otherwise it asks for the first
	 * page of 20 results, using the typed text and the stored sysCode, divisionCode and type. It
	 * shows the cancellable dialog and tags the post with searchCode. If put throws JSONException,
	 * the trace is printed and nothing is sent.
	 */
	private void searchDoctor(String key) {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(getString(R.string.no_network));
			return;
		}
		JSONObject jsonReq = new JSONObject();
		try {
			jsonReq.put("sysCode", AppPrefs.getString("sysCode", ""));
			jsonReq.put("searchStr", key);
			jsonReq.put("divisionCode", AppPrefs.getString("divisionCode", ""));
			jsonReq.put("page", "1");
			jsonReq.put("pageSize", "20");
			jsonReq.put("type", AppPrefs.getString("type", ""));
			loadingDialog.show(this, "正在查询中...", loadingCallback);
			httpClient.post("100508", jsonReq.toString(), AppPrefs.getString("token", ""), responseCallback,
					searchCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Recomputed on every resume, so a changed hosId picks up that hospital's cache.
		cacheKey = "departs" + AppPrefs.getString("hosId", null) + ".dat";
		categoryAdapter.setTag(cacheKey);
		JSONObject jsonCache = AppDataStore.loadCacheJson(cacheKey);
		JSONArray dataList = JsonUtils.getJSONArray(jsonCache, "dataList");

		// A cached dataList means no network call at all on this resume.
		if (dataList != null) {
			if (needRefresh) {
				categoryAdapter.setTag(cacheKey);
				categoryAdapter.setSelectedPosition(Integer.valueOf(0));
				categoryAdapter.notifyDataSetChanged();
				JSONObject jsonItem = JsonUtils.getJSONObject(dataList, 0);
				deptArray = JsonUtils.getJSONArray(jsonItem, "deptlist");
				deptAdapter.setDeptArray(deptArray);
				deptAdapter.notifyDataSetChanged();
				needRefresh = false;
			} else {
				categoryAdapter.notifyDataSetChanged();
			}
		} else if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(getString(R.string.no_network));
		} else {
			JSONObject jsonReq = new JSONObject();
			try {
				jsonReq.put("hosId", AppPrefs.getString("hosId", null));
				jsonReq.put("sysCode", AppPrefs.getString("sysCode", null));
				jsonReq.put("appImei", AppPrefs.getString("deviceId", null));
				// resType is sent only when AppConfig.isH301System() is true.
				if (AppConfig.isH301System()) {
					jsonReq.put("resType", "10");
				}
				loadingDialog.show(this, "正在查询中...", loadingCallback);
				httpClient.post("100505", jsonReq.toString(), AppPrefs.getString("token", ""),
						responseCallback, departListCode);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 左侧科室分类列表单项点击监听
	 */
	private AdapterView.OnItemClickListener categoryClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Reloads the cached payload on each click instead of keeping it in a field. The
			// left-list position indexes dataList, and the right list is replaced by that
			// category's deptlist.
			JSONObject json = AppDataStore.loadCacheJson(cacheKey);
			JSONArray dataList = JsonUtils.getJSONArray(json, "dataList");
			if (dataList != null && dataList.length() > 0) {
				categoryAdapter.setTag(cacheKey);
				categoryAdapter.setSelectedPosition(Integer.valueOf(position));
				categoryAdapter.notifyDataSetChanged();
				JSONObject jsonItem = JsonUtils.getJSONObject(dataList, position);
				deptArray = JsonUtils.getJSONArray(jsonItem, "deptlist");
				deptAdapter.setDeptArray(deptArray);
				deptAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * 右侧基础科室列表单项点击监听
	 */
	private AdapterView.OnItemClickListener deptClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 进入科室对应的专家选择页面
			if (deptArray != null) {
				JSONObject json = JsonUtils.getJSONObject(deptArray, position);
				Intent dpIntent;
				if (json != null) {

					dpIntent = new Intent(DoctorIntroduceActivity.this, SelectSpecialDoctorActivity.class);
					String deptName = JsonUtils.getString(json, "deptName");

					String deptId = JsonUtils.getString(json, "deptId");

					// The Intent carries no extras; the chosen department travels through AppPrefs
					// under "departName" and "deptid".
					AppPrefs.putString("departName", deptName);
					AppPrefs.putString("deptid", deptId);

					startActivityForResult(dpIntent, 54);
				}
			}
		}
	};

	private View.OnClickListener searchClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Same empty-text check as the Enter-key path.
			String key = searchEdit.getText().toString();
			if (!TextUtils.isEmpty(key)) {
				searchDoctor(key);
			} else {
				showToast("请输入医生名字!");
			}
		}
	};

	private ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {
		@Override
		public void onResponse(String result, int requestCode) {
			JSONObject json = JsonUtils.toJsonObject(result);
			// Department-list reply; a null or unparsable result skips every branch and only
			// closes the dialog.
			if (requestCode == departListCode) {
				if (json != null) {
					if ("0".equals(JsonUtils.getString(json, "code"))) {
						JSONObject jsonData = JsonUtils.getJSONObject(json, "data");
						if (jsonData != null) {
							// Saved before use, so later resumes and category clicks read it from
							// cache instead of posting again.
							AppDataStore.saveTmpJson(jsonData, cacheKey);
							if (needRefresh) {
								JSONArray dataList = JsonUtils.getJSONArray(jsonData, "dataList");
								categoryAdapter.setTag(cacheKey);
								categoryAdapter.setSelectedPosition(Integer.valueOf(0));
								categoryAdapter.notifyDataSetChanged();
								JSONObject jsonItem = JsonUtils.getJSONObject(dataList, 0);
								deptArray = JsonUtils.getJSONArray(jsonItem, "deptlist");
								deptAdapter.setDeptArray(deptArray);
								deptAdapter.notifyDataSetChanged();
								needRefresh = false;
							} else {
								categoryAdapter.notifyDataSetChanged();
							}
						} else {
							// Code "0" with no "data" shows messageOut only when it is non-empty.
							String messageOut = JsonUtils.getString(json, "messageOut");
							if (!TextUtils.isEmpty(messageOut)) {
								alertMyDialog(messageOut);
							}
						}
					} else {
						// A "501" code calls getCaptcha() instead of showing any message.
						if ("501".equals(JsonUtils.getString(json, "code"))) {
							getCaptcha();
						} else {
							String messageOut = JsonUtils.getString(json, "messageOut");
							if (StringUtils2.isNotEmpty(messageOut)) {
								alertMyDialog(messageOut);
							} else {
								alertMyDialog("网络不稳定，请稍后重试！");
							}
						}

					}
				}
			} else if (requestCode == searchCode) {
				// Read up front so both failure branches of the search reply can reuse it.
				String message = JsonUtils.getString(json, "messageOut");
				if (json != null) {
					if ("0".equals(JsonUtils.getString(json, "code"))) {
						JSONObject jsonData = JsonUtils.getJSONObject(json, "data");
						if (jsonData != null) {
							JSONArray doctors = JsonUtils.getJSONArray(jsonData, "list");
							// Only a reply with a "list" array is stored and opens the results
							// screen, which receives the current search text as "key".
							if (doctors != null) {
								AppDataStore.saveSearchDocJson(jsonData);
								Intent intent = new Intent(DoctorIntroduceActivity.this, SearchSepcialDocActivity.class);
								intent.putExtra("key", searchEdit.getText().toString());
								startActivity(intent);
							}
						} else {
							if (StringUtils2.isNotEmpty(message)) {
								alertMyDialog(message);
							}
						}
					} else {
						if ("501".equals(JsonUtils.getString(json, "code"))) {
							getCaptcha();
						} else if (StringUtils2.isNotEmpty(message)) {
							alertMyDialog(message);
						} else {
							alertMyDialog("网络不稳定，请稍后重试！");
						}
					}
				}
			}
			// Runs after every reply, whatever its code, so the dialog closes even when nothing
			// matched.
			loadingDialog.dismiss();
		}
	};

	private LoadingDialog.LoadingCallback loadingCallback = new LoadingDialog.LoadingCallback() {
		@Override
		public void onCancel() {
			// Cancelling the dialog aborts pending work on both request helpers, not just the HTTP
			// one.
			cacheHelper.cancelAll();
			httpClient.cancelAll();
			loadingDialog.dismiss();
		}
	};

	@Override
	protected void onDestroy() {
		// Dismissed before super so the dialog is not left attached to a destroyed window.
		loadingDialog.dismiss();
		super.onDestroy();
	}

	/**
	 * 对话框点击监听器，关闭当前页面
	 */
	private DialogInterface.OnClickListener exitClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			finish();
		}
	};

}
