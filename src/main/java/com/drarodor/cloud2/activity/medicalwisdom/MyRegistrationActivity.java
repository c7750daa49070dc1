/*
 * Lists registration records in two tabs, "my" (method 100801, code 1) and "all" (method 100901,
 * code 2), each backed by its own list and adapter. Both queries post through one HttpClient to
 * one RegistrationResponseCallback, which picks the target list by requestCode, rebuilds it from
 * data.list, toggles the no-data view and notifies the adapters. onResume loads the all list each
 * time the screen comes to the front, and the tab listeners recolour the tabs, swap which list is
 * visible and query again. Cancelling the loading dialog cancels the HTTP request, and the back
 * key replaces this screen with the area home page.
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
import com.drarodor.cloud2.activity.multiregion.AreaHomepageActivity;
import com.drarodor.cloud2.activity.multiregion.JyzdAreaHomeActivity;
import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.common.HttpClient;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler.ResponseCallback;
import com.drarodor.cloud2.common.StringHelper;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的挂号
 * 
 */
public class MyRegistrationActivity extends BaseActivity implements RegistrationAdapter.SatisfactionListener {
	// 标识:方法100801,请求码为1，查询我的挂号；方法100901,请求码为2，查询所有挂号记录
	static int myRequestCode = 1;
	/**
	 * Must differ from myRequestCode: the callback fills myRegistrations only for a code equal to
	 * myRequestCode and sends every other code to allRegistrations.
	 */
	static int allRequestCode = 2;
	final LoadingDialog loadingDialog = new LoadingDialog();
	protected HttpClient httpClient = new HttpClient();
	private Button backButton;
	MyListView allListView = null;
	MyListView myListView = null;
	TextView noDataView;
	TextView allNumberView;
	TextView myNumberView;
	/**
	 * 全部记录
	 */
	final ArrayList<OrderRecordInfo> allRegistrations = new ArrayList<OrderRecordInfo>();
	/**
	 * 我的记录
	 */
	final ArrayList<OrderRecordInfo> myRegistrations = new ArrayList<OrderRecordInfo>();
	/**
	 * 白色
	 */
	int whiteColor = 0;
	/**
	 * 标题栏颜色
	 */
	int titleBarColor = 0;
	// 适配器
	RegistrationAdapter myAdapter = null;
	RegistrationAdapter allAdapter = null;
	// 回调
	ResponseCallback responseCallback = new RegistrationResponseCallback(this);

	/**
	 * 对话框关闭时取消进度条
	 */
	private final LoadingDialog.LoadingCallback cancelCallback = new DialogCancelListener(
			this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myregistration);
		// Read once here; selectTab swaps these two colours between the tabs.
		whiteColor = getResources().getColor(R.color.white);
		titleBarColor =  getResources().getColor(R.color.titlebar_bg);
		// Each adapter wraps a list object that the callback later clears and refills in place, so
		// notifyDataSetChanged is enough to refresh it.
		myAdapter = new RegistrationAdapter(this, this, myRegistrations, this);
		allAdapter = new RegistrationAdapter(this, this, allRegistrations, this);
		this.setTitle("我的挂号");
		initViews();
		// 布局列表绑定适配器
		allListView.setAdapter(allAdapter);
		myListView.setAdapter(myAdapter);
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		// 全部挂号记录
		allListView = (MyListView) findViewById(R.id.lv_all_list);
		// 我的挂号记录
		myListView = (MyListView) findViewById(R.id.lv_my_list);
		noDataView = (TextView) findViewById(R.id.nodata);
		allNumberView = (TextView) findViewById(R.id.allNumber);
		myNumberView = (TextView) findViewById(R.id.myNumber);
		myNumberView.setOnClickListener(new MyNumberClickListener(this));
		allNumberView.setOnClickListener(new AllNumberClickListener(this));
		backButton = (Button) this.findViewById(R.id.iv_backtitle);
		backButton.setOnClickListener(new BackTitleClickListener(this));
	}

	/**
	 * 刷新我的挂号记录
	 */
	final void refreshList() {
		// Reloads only the my-registrations list through 100801.
		queryList();
	}

	/**
	 * 查询所有挂号
	 */
	final JSONObject queryRecords() {
		// Sends 100901 without a network check; the records arrive through responseCallback, and
		// the returned value is null on every path.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("sysCode",
					AppPrefs.getString("sysCode", null));
			jsonObject.put("psnId", AppPrefs.getString("psnId", null));
			jsonObject.put("appImei",AppPrefs.getString("deviceId", null));
		} catch (JSONException e) {
			e.printStackTrace();
			// On a JSON failure neither the dialog nor the request is started.
			return null;
		}
		loadingDialog.show(MyRegistrationActivity.this,
				"正在查询中...", cancelCallback);
		// Uses allRequestCode so the callback writes into allRegistrations.
		httpClient.post("100901", jsonObject.toString(),
				AppPrefs.getString("token",null), responseCallback, allRequestCode);
		return null;
	}

	/**
	 * 挂号预约查询
	 */
	private void queryList() {
		// Offline shows an alert and sends nothing, so the lists keep their previous contents.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			alertMyDialog(getString(R.string.no_network));
		} else {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("sysCode",
						AppPrefs.getString("sysCode", null));
				jsonObject.put("psnId", AppPrefs.getString("psnId", null));
				loadingDialog.show(MyRegistrationActivity.this,
						"正在查询中...", cancelCallback);
				// Uses myRequestCode so the callback writes into myRegistrations.
				httpClient.post("100801", jsonObject.toString(),
						AppPrefs.getString("token", ""), responseCallback, myRequestCode);
			} catch (JSONException e) {
			}

		}

	}

	@Override
	public void onSatisfactionClick(HashMap<String, String> detailRegisInfo) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This requestCode comes from startActivityForResult, not from the HTTP codes; only
		// requestCode 1 with resultCode 8 reloads the my list.
		switch (requestCode) {
			case 1:
				if (resultCode == 8) {
					refreshList();
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on the first show after onCreate and on every return to the foreground, so the all
		// list is reloaded each time.
		queryRecords();
	}
	 @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// 重写此方法，处理返回按键事件，直接返回到首页
			boolean returnValue = false;
			
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
			// Back opens JyzdAreaHomeActivity when AppConfig.isJyzdSystem() is true, else
			// AreaHomepageActivity, then finishes this screen; returning true keeps the default
			// back handling from running.
			Intent intent = new Intent();
			if(AppConfig.isJyzdSystem()){
				intent.setClass(MyRegistrationActivity.this, JyzdAreaHomeActivity.class);
			}else{
				intent.setClass(MyRegistrationActivity.this,
						AreaHomepageActivity.class);
			}
			
			startActivity(intent);
			this.finish();
			return true;

			default:
				// Every other key gets the default handling.
				returnValue = super.onKeyDown(keyCode, event);
				break;
			}
			return returnValue;
		}

	/**
	 * 挂号记录查询的回调：100801 填我的挂号，100901 填全部挂号
	 */
	static class RegistrationResponseCallback implements ResponseCallback {
		private final MyRegistrationActivity activity;

		RegistrationResponseCallback(MyRegistrationActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onResponse(String result, int requestCode) {
			// Dismissed before parsing so the dialog closes on every outcome.
			activity.loadingDialog.dismiss();
			JSONObject json = JsonUtils.parse(result);
			// On any non-zero code, "501" goes to getCaptcha and others show the no-data view;
			// neither list is touched, so old rows stay.
			if (!"0".equals(JsonUtils.getString(json, "code"))) {
				if ("501".equals(JsonUtils.getString(json, "code"))) {
					getCaptcha();
				} else {
					activity.setViewVisiableBySynchronization(activity.noDataView);
				}
				return;
			}
			// Chooses the list to rebuild from the request code passed to post.
			ArrayList<OrderRecordInfo> records = requestCode == myRequestCode ? activity.myRegistrations : activity.allRegistrations;
			// Cleared before refilling so repeated queries do not duplicate rows.
			records.clear();
			JSONArray array = JsonUtils.getJSONArray(JsonUtils.getJSONObject(json, "data"), "list");
			// A missing data.list gives a null array, the loop does not run, and the list ends
			// empty.
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject obj = JsonUtils.getJsonObjectAt(array, i);
				OrderRecordInfo record = new OrderRecordInfo();
				String orderDate = JsonUtils.getString(obj, "appointmentDate");
				// yyyyMMdd 转为 yyyy/MM/dd 并拼接出诊时间
				if (orderDate != null && orderDate.length() == 8) {
					orderDate = orderDate.substring(0, 4) + "/" + orderDate.substring(4, 6) + "/" + orderDate.substring(6, 8)
							+ "  " + StringHelper.periodName(JsonUtils.getString(obj, "ampm")) + "  ";
				}
				record.setOrderDate(orderDate);
				record.setOrderId(JsonUtils.getString(obj, "orderId"));
				record.setHosOrderId(JsonUtils.getString(obj, "hosOrderId"));
				record.setHospId(JsonUtils.getString(obj, "hosId"));
				record.setHospName(JsonUtils.getString(obj, "hosName"));
				record.setDepName(JsonUtils.getString(obj, "deptName"));
				record.setDoName(JsonUtils.getString(obj, "docName"));
				record.setRegisterType(JsonUtils.getString(obj, "registerType"));
				record.setOrderState(JsonUtils.getString(obj, "orderStatus"));
				record.setAppointmentNumber(JsonUtils.getString(obj, "appointmentNumber"));
				record.setOrderGenerateTime(JsonUtils.getString(obj, "appointmentTime"));
				record.setIfEvaluate(JsonUtils.getString(obj, "ifEvaluate"));
				record.setIfAlreadyEvaluate(JsonUtils.getString(obj, "ifAlreadyEvaluate"));
				record.setAutoRefund(JsonUtils.getString(obj, "autoRefund"));
				record.setVisitingArea(JsonUtils.getString(obj, "visitingArea"));
				records.add(record);
			}
			// Reflects the list just rebuilt, whichever tab is currently visible.
			if (records.isEmpty()) {
				activity.setViewVisiableBySynchronization(activity.noDataView);
			} else {
				activity.setViewGoneBySynchronization(activity.noDataView);
			}
			// Both adapters are notified; only the list picked above has changed.
			activity.myAdapter.notifyDataSetChanged();
			activity.allAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 取消进度条时取消请求
	 */
	static class DialogCancelListener implements LoadingDialog.LoadingCallback {
		private final MyRegistrationActivity activity;

		DialogCancelListener(MyRegistrationActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCancel() {
			// Cancels the pending request, then closes the dialog.
			activity.httpClient.cancel();
			activity.loadingDialog.dismiss();
		}
	}

	/**
	 * 切换到“我的挂号”
	 */
	static class MyNumberClickListener implements View.OnClickListener {
		private final MyRegistrationActivity activity;

		MyNumberClickListener(MyRegistrationActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Recolours the tabs, shows only the my list, and queries 100801 again on every click.
			activity.selectTab(activity.myNumberView, activity.allNumberView);
			activity.setViewVisiableBySynchronization(activity.myListView);
			activity.setViewGoneBySynchronization(activity.allListView);
			activity.refreshList();
		}
	}

	/**
	 * 切换到“全部挂号”
	 */
	static class AllNumberClickListener implements View.OnClickListener {
		private final MyRegistrationActivity activity;

		AllNumberClickListener(MyRegistrationActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Recolours the tabs, shows only the all list, and queries 100901 again on every
			// click.
			activity.selectTab(activity.allNumberView, activity.myNumberView);
			activity.setViewVisiableBySynchronization(activity.allListView);
			activity.setViewGoneBySynchronization(activity.myListView);
			activity.queryRecords();
		}
	}

	/**
	 * 选中的标签用标题栏色底白字，另一个相反
	 */
	void selectTab(TextView selected, TextView other) {
		// The selected tab gets the title bar colour with white text; the other gets the reverse.
		selected.setBackgroundColor(titleBarColor);
		selected.setTextColor(whiteColor);
		other.setBackgroundColor(whiteColor);
		other.setTextColor(titleBarColor);
	}

	/**
	 * 标题栏返回：回到首页
	 */
	static class BackTitleClickListener implements View.OnClickListener {
		private final MyRegistrationActivity activity;

		BackTitleClickListener(MyRegistrationActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Uses the inherited goBack, unlike the back key, which goes to the area home page.
			activity.goBack();
		}
	}
}
