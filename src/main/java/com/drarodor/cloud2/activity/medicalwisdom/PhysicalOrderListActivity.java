/*
 * Shows the current user's physical-exam orders, fetched from the server each time the screen
 * resumes. onResume checks the network, then queryOrderList builds a body from stored preferences
 * and sends it as request "102407" with the stored token, behind a loading dialog whose cancel
 * also cancels the request. responseCallback refills orderList, the same list the adapter was
 * built on in onCreate, and switches between the list and the "no data" text. The back key and the
 * title button share one rule: finish when a fromWhere extra was given, otherwise goBack.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.adapter.PhysicalOrderAdapter;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.PhysicalOrderBean;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringHelper;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.view.MyListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 体检订单列表
 */
public class PhysicalOrderListActivity extends BaseActivity {

	private TextView noDataView;
	/**
	 * Tag sent with the request and compared in the callback, so only the reply to this screen's
	 * order query is handled.
	 */
	private static int orderListRequestCode = 1;

	private final LoadingDialog loadingDialog = new LoadingDialog();
	protected HttpRequester apiClient = new HttpRequester();

	private MyListView listView = null;
	private PhysicalOrderAdapter adapter = null;
	private String fromWhere;
	/**
	 * The adapter holds this exact instance, so replies change it in place and then call
	 * notifyDataSetChanged instead of building a new list.
	 */
	private final ArrayList<PhysicalOrderBean> orderList = new ArrayList<>();

	ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {
		@Override
		public void onResponse(String response, int responseCode) {
			JSONObject resultJson = JsonUtils.toJsonObject(response);
			// A reply carrying any other tag is ignored entirely, and the loading dialog is not
			// dismissed for it.
			if (responseCode == orderListRequestCode) {
				loadingDialog.dismiss();
				if ("0".equals(JsonUtils.getString(resultJson, "code"))) {
					// The query runs on every resume, so old rows are cleared first; without this,
					// returning to the screen would append a second copy of each order.
					if (orderList != null && orderList.size() > 0) {
						orderList.clear();
					}

					JSONObject dataJson = JsonUtils.getJsonObject(resultJson,"data");
					JSONArray orderJsonArray = JsonUtils.getJsonArray(dataJson, "orderList");
					if (orderJsonArray != null && orderJsonArray.length() > 0) {
						setViewVisiableBySynchronization(listView);
						setViewGoneBySynchronization(noDataView);
						for (int i = 0; i < orderJsonArray.length(); i++) {
							JSONObject orderObj = JsonUtils.getJsonObjectAt(orderJsonArray, i);
							PhysicalOrderBean poBean = new PhysicalOrderBean();
							String platCheckupId = JsonUtils.getString(orderObj, "platCheckupId");
							String packageCode = JsonUtils.getString(orderObj, "packageCode");
							String packageName = JsonUtils.getString(orderObj, "packageName");
							String allprice = JsonUtils.getString(orderObj, "allprice");
							String orderTime = JsonUtils.getString(orderObj, "orderTime");
							String ampm = JsonUtils.getString(orderObj, "ampm");
							String resDate = JsonUtils.getString(orderObj, "resDate");
							String orderStatus = JsonUtils.getString(orderObj, "orderStatus");
							
							// The bean stores the label from StringHelper.periodName rather than
							// the raw ampm value.
							String ampmStr=StringHelper.periodName(ampm);
							
							poBean.setPlatCheckupId(platCheckupId);
							poBean.setPackageName(packageName);
							poBean.setPackageCode(packageCode);
							poBean.setAllprice(allprice);
							poBean.setOrderTime(orderTime);
							poBean.setAmpm(ampmStr);
							poBean.setResDate(resDate);
							poBean.setOrderState(orderStatus);
							orderList.add(poBean);	
						}
					} else {
						setViewVisiableBySynchronization(noDataView);
						setViewGoneBySynchronization(listView);
					}
					// This runs for both branches, so an empty orderList reply also clears rows
					// that were shown before.
					adapter.notifyDataSetChanged();
				}else if("501".equals(JsonUtils.getString(resultJson, "code"))){
					getCaptcha();
				}
				else {
					// Any other code shows the empty text but neither hides the list nor clears
					// old rows.
					setViewVisiableBySynchronization(noDataView);
				}
			}
		}
	};

	/**
	 * 加载界面退操作监听类
	 */
	private final LoadingDialog.LoadingCallback loadingCancelListener = new LoadingDialog.LoadingCallback() {
		@Override
		public void onCancel() {
			// The pending request is cancelled before the dialog closes.
			apiClient.cancel();
			loadingDialog.dismiss();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.physical_order_list_layout);
		setTitle("体检订单");
		// fromWhere controls back navigation: any non-blank value makes back simply finish this
		// activity.
		fromWhere = getIntent().getStringExtra("fromWhere");
		listView = (MyListView) findViewById(R.id.lv_physical_order_list);
		noDataView = (TextView) findViewById(R.id.nodata);
		noDataView.setText("当前无订单");
		rightButton = (Button) findViewById(R.id.iv_backtitle);
		adapter = new PhysicalOrderAdapter(this, orderList);
		listView.setAdapter(adapter);

		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(StringUtils2.isNotBlank(fromWhere)){
					finish();
				}else {
					goBack();
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Offline, only a toast is shown and whatever list is already on screen stays as it was.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(this.getString(R.string.no_network));
		} else {
			queryOrderList();
		}
	}

	/**
	 * 查询订单列表
	 */
	private JSONObject queryOrderList() {
		// Returns null on every path; the order data arrives only through responseCallback.
		JSONObject object = new JSONObject();
		try {
			// Missing preferences are passed as null, and org.json's put with a null value leaves
			// that key out of the body.
			object.put("sysCode", AppPrefs.getString("sysCode", null));
			object.put("hosId",AppPrefs.getString("hosId", null));
			object.put("cardId", AppPrefs.getString("idcard", null));
			// The dialog is shown before sending so that the callback's dismiss always has a
			// dialog to close.
			loadingDialog.show(this, "正在查询中...", loadingCancelListener);
			apiClient.request("102407",object.toString(), AppPrefs.getString("token", null), responseCallback, orderListRequestCode);
		} catch (JSONException e) {
		
			// If building the body fails, neither the dialog nor the request happens.
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the default back handling does not also run
		// after finish or goBack.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(StringUtils2.isNotBlank(fromWhere)){
				finish();
			}else {
				goBack();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
