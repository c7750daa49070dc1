/*
 * Shows the signed-in user's registration records from previous years in a list and lets the user
 * open an evaluation screen for one record. A resume, a retry or a 201 result from the evaluation
 * screen each call queryPreviousYearsRegistrations. That method builds a JSON body from stored
 * preferences, shows a cancellable loading dialog and sends the body through HttpRequester tagged
 * with PREVIOUS_YEARS_REQUEST. responseCallback handles replies with that tag: it refills the
 * orderRecords list shared with the adapter, switches between the list and the no-data view, and
 * refreshes the adapter. The adapter reports satisfaction clicks back through onSatisfactionClick.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.adapter.RegistrationAdapter;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.OrderRecordInfo;
import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.common.AppCommon;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.NavigationListener;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringHelper;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisteredInPreviousYearsActivity extends BaseActivity implements
		RegistrationAdapter.SatisfactionListener, AppCommon.RetryListener {

	/**
	 * Registered in onCreate and unregistered in onDestroy, then set to null so a second onDestroy
	 * does nothing.
	 */
	private NavigationListener lifecycleHelper;

	private final LoadingDialog loadingDialog = new LoadingDialog();
	protected HttpRequester requester = new HttpRequester();

	/**
	 * Tag sent with each query and compared in responseCallback, so only replies to this query are
	 * handled.
	 */
	private static int PREVIOUS_YEARS_REQUEST = 2;

	private MyListView listView = null;
	private RegistrationAdapter adapter = null;
	/**
	 * The same list instance is handed to the adapter and is cleared and refilled in place, never
	 * replaced, so notifyDataSetChanged shows the new content.
	 */
	private final ArrayList<OrderRecordInfo> orderRecords = new ArrayList();
	private TextView noDataView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myregister_single_layout);
		setTitle("往年挂号");
		lifecycleHelper = new NavigationListener();
		lifecycleHelper.register(this);

		listView = (MyListView) findViewById(R.id.lv_all_list);
		noDataView = (TextView) findViewById(R.id.nodata);
		noDataView.setText("未查询到您的往年挂号记录！");
		rightButton = (Button) findViewById(R.id.iv_backtitle);
		
		adapter = new RegistrationAdapter(this, this, orderRecords,this);

		listView.setAdapter(adapter);

		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		// When offline the request is skipped and only a toast appears, so the list keeps whatever
		// it showed before.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(getString(R.string.no_network));
		} else {
			queryPreviousYearsRegistrations();
		}
	}
	
	/**
	 * 往年挂号查询
	 */
	
	private JSONObject queryPreviousYearsRegistrations() {
		// Missing preferences come back as the null default, and org.json's put with a null value
		// removes the key, so such fields are left out of the body.
		final JSONObject json = new JSONObject();
		try {
			json.put("sysCode", AppPrefs.getString("sysCode", null));
			json.put("psnId", AppPrefs.getString("psnId", null));
			json.put("appImei", AppPrefs.getString("deviceId", null));
			json.put("isRegisteredInPreviousYears", "0");

			// Shown before sending so the user can cancel; loadingCallback handles cancel, and
			// responseCallback dismisses the dialog when the reply arrives.
			loadingDialog.show(this, "正在查询中...", loadingCallback);

			// The app configuration picks one of two request codes; only the second also adds the
			// stored hospital id, which is put into the same body before it is serialized.
			if (AppConfig.isTypeThree()) {
				requester.request("100901", json.toString(),
						AppPrefs.getString("token", null), responseCallback,
						PREVIOUS_YEARS_REQUEST);
			} else {
				json.put("hosId", AppPrefs.getString("hosId", null));
				requester.request("100902", json.toString(),
						AppPrefs.getString("token", null), responseCallback,
						PREVIOUS_YEARS_REQUEST);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Cancelling the dialog stops the pending request through the same requester and closes the
	 * dialog.
	 */
	private final LoadingDialog.LoadingCallback loadingCallback = new LoadingDialog.LoadingCallback() {
		@Override
		public void onCancel() {
			requester.cancel();
			loadingDialog.dismiss();
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back ends the activity directly instead of passing through the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {
		@Override
		public void onResponse(final String response, int request) {
			final JSONObject root = JsonUtils.parseObject(response);
			if (request == PREVIOUS_YEARS_REQUEST) {
				loadingDialog.dismiss();
				// Code 0 means the query succeeded; 501 leads to getCaptcha; any other code only
				// shows the no-data view.
				if ("0".equals(JsonUtils.getString(root, "code"))) {
					// Old entries are dropped first so that repeated queries, one per resume, do
					// not stack duplicates.
					if (orderRecords != null && orderRecords.size() > 0) {
						orderRecords.clear();
					}
					JSONObject data = JsonUtils.getJsonObject(root, "data");
					JSONArray list = JsonUtils.getJsonArray(data, "list");

					if (list != null && list.length() > 0) {

						setViewVisiableBySynchronization(listView);
						setViewGoneBySynchronization(noDataView);

						for (int i = 0; i < list.length(); i++) {
							JSONObject doctorRegInfo = JsonUtils
									.getJsonObject(list, i);

							OrderRecordInfo orderRecordInfo = new OrderRecordInfo();

							String doName = JsonUtils.getString(doctorRegInfo,
									"docName");
							String depName = JsonUtils.getString(doctorRegInfo,
									"deptName");
							String hospName = JsonUtils.getString(
									doctorRegInfo, "hosName");
							String orderType = JsonUtils.getString(
									doctorRegInfo, "registerType");
							String hxZhiNeng = JsonUtils.getString(
									doctorRegInfo, "appointmentDate");
							String orderGenerateTime = JsonUtils.getString(
									doctorRegInfo, "appointmentTime");
							String appointmentNumber = JsonUtils.getString(
									doctorRegInfo, "appointmentNumber");
							String period = JsonUtils.getString(doctorRegInfo,
									"ampm");
							String orderState = JsonUtils.getString(
									doctorRegInfo, "orderStatus");
							String orderId = JsonUtils.getString(doctorRegInfo,
									"orderId");
							String hosOrderId = JsonUtils.getString(
									doctorRegInfo, "hosOrderId");
							String hosId = JsonUtils.getString(doctorRegInfo,
									"hosId");
							String ifEvaluate = JsonUtils.getString(
									doctorRegInfo, "ifEvaluate");
							String ifAlreadyEvaluate = JsonUtils.getString(
									doctorRegInfo, "ifAlreadyEvaluate");
							String autoRefund = JsonUtils.getString(
									doctorRegInfo, "autoRefund");
							String visitingArea = JsonUtils.getString(
									doctorRegInfo, "visitingArea");

							// appointmentDate needs at least eight characters or substring throws;
							// characters 0-3, 4-5 and 6-7 are joined with slashes, so a value
							// shaped yyyyMMdd becomes yyyy/MM/dd.
							String orderDate = hxZhiNeng.subSequence(0, 4)
									+ "/" + hxZhiNeng.substring(4, 6) + "/"
									+ hxZhiNeng.subSequence(6, 8);

							String periodName = StringHelper
									.periodName(period);

							// The display text is the date, two spaces, the period label from
							// StringHelper and two trailing spaces; it is stored as the record's
							// order date.
							String datePeriod = orderDate + "  " + periodName
									+ "  ";

							orderRecordInfo.setOrderId(orderId);
							orderRecordInfo.setDepName(depName);
							orderRecordInfo.setDoName(doName);
							orderRecordInfo.setHospName(hospName);
							orderRecordInfo.setRegisterType(orderType);
							orderRecordInfo.setOrderDate(datePeriod);
							orderRecordInfo.setOrderState(orderState);
							orderRecordInfo
									.setAppointmentNumber(appointmentNumber);
							orderRecordInfo
									.setOrderGenerateTime(orderGenerateTime);

							orderRecordInfo.setHospId(hosId);
							orderRecordInfo.setIfEvaluate(ifEvaluate);
							orderRecordInfo
									.setIfAlreadyEvaluate(ifAlreadyEvaluate);
							orderRecordInfo.setHosOrderId(hosOrderId);
							orderRecordInfo.setAutoRefund(autoRefund);
							orderRecordInfo.setVisitingArea(visitingArea);

							orderRecords.add(orderRecordInfo);
						}

					} else {
						/**
						 * 提示暂无数据
						 */
						setViewVisiableBySynchronization(noDataView);
						setViewGoneBySynchronization(listView);
					}
					// Runs in both the filled and the empty case so the adapter matches the
					// cleared or refilled list.
					adapter.notifyDataSetChanged();

				} else if ("501".equals(JsonUtils.getString(root, "code"))) {

					getCaptcha();

				} else {
					setViewVisiableBySynchronization(noDataView);
				}
			}
		}
	};

	@Override
	public void onRetry() {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(getString(R.string.no_network));
		} else {
			queryPreviousYearsRegistrations();
		}
	}

	@Override
	public void onSatisfactionClick(HashMap<String, String> hashMap) {
		// Both branches pass the record's map under docInfoMap and wait for a result with request
		// code 200; the configuration only decides which evaluation screen opens.
		if (AppConfig.useServiceEvaluation()) {
			Intent goIntent = new Intent();
			goIntent.setClass(RegisteredInPreviousYearsActivity.this,
					ServiceEvaluationActivity.class);
			goIntent.putExtra("docInfoMap", hashMap);
			startActivityForResult(goIntent, 200);
		} else {
			Intent goIntent = new Intent();
			goIntent.setClass(RegisteredInPreviousYearsActivity.this,
					SatisfactionActivity.class);
			goIntent.putExtra("docInfoMap", hashMap);
			startActivityForResult(goIntent, 200);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked: 201 reloads the list, and any other result, including a
		// cancelled screen, changes nothing.
		switch (resultCode) {
		case 201:
			if (!NetworkUtils.isNetworkAvailable(this)) {
				showToast(getString(R.string.no_network));
			} else {
				queryPreviousYearsRegistrations();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (lifecycleHelper != null) {
			lifecycleHelper.unregister(this);
			lifecycleHelper = null;
		}
	}

}
