/*
 * Shows one prescription: its header fields and a list of drug lines. onCreate fills the header
 * from intent extras, binds the adapter to an empty prescriptionItems list, and calls
 * queryPrescriptionDetail once. That method sends request "101515" with sysCode, psnId,
 * healthEvnId and prescNo. On a "0" reply, the callback overwrites header fields from
 * data.visitInfo, appends one PrescriptionItemInfo per prescDetails entry, and refreshes the list
 * and its height. The doctor name comes from visitInfo, or from the first drug line's
 * prescDoctorName when AppConfig.isJhSystem() is true.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.adapter.PrescriptionDetailAdapter;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.PrescriptionItemInfo;
import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.ListViewUtils;
import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppPrefs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处方详情
 * 
 */

public class PrescriptionDetailActivity extends BaseActivity {
	/**
	 * Tag matched in the callback; replies with any other tag are ignored.
	 */
	private final static int requestCode = 1;
	
	private ListView listView;
	
	private String prescNo;
	private String healthEvnId;
	private String prescDate;
	private String prescTypeName;
	private String diagnosisName;
	private String prescAmount;
	
	private ArrayList<PrescriptionItemInfo> prescriptionItems;
	private PrescriptionDetailAdapter adapter;

	private TextView doctorNameView;
	private TextView prescriptionIdView;
	private TextView deptNameView;
	private TextView doctorName2View;
	private TextView cardTypeView;
	private TextView refereeView;
	
	private TextView titleView8;
	private TextView dateView;
	private TextView descriptionView;
	private TextView hospitalView;
	
	/**
	 * Set by the callback from one of two sources, depending on AppConfig.isJhSystem(), and copied
	 * to doctorNameView only when non-blank.
	 */
	private String doctorName;

	private final LoadingDialog loadingDialog = new LoadingDialog();
	protected HttpRequester apiClient = new HttpRequester();
	
	
	private final ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {
		@Override
		public void onResponse(String response, int responseCode) {
			JSONObject resultJson = JsonUtils.toJsonObject(response);
			// Replies with any code other than "0" are dropped silently, leaving only the header
			// filled from the intent.
			if (responseCode == requestCode) {
				
				if ("0".equals(JsonUtils.getString(resultJson, "code"))) {
					JSONObject dataObj = JsonUtils.getJsonObject(resultJson,"data");
					if (dataObj != null) {
						JSONObject vensObj = JsonUtils.getJsonObject(dataObj,"visitInfo");
						if (vensObj != null) {
							// In JH-system mode, visitInfo's doctorName is skipped here and taken
							// from the first detail row further down instead.
							if (!AppConfig.isJhSystem()) {
								doctorName = JsonUtils.getString(vensObj,"doctorName");
							}
							
							String drugDoc = JsonUtils.getString(vensObj,"drugDoc");
							String feeType = JsonUtils.getString(vensObj, "feeType");
							String hisDeptName = JsonUtils.getString(vensObj, "hisDeptName");
							// This local shadows the field; a non-blank server amount replaces the
							// intent amount already shown in refereeView.
							String prescAmount=JsonUtils.getString(vensObj,"prescAmount");
							String hcoCode=JsonUtils.getString(vensObj,"visitHcoCode");
							String hcoName=JsonUtils.getString(vensObj,"visitHcoName");
							// Each header view is changed only for a non-blank value, so text set
							// from the intent or the layout survives missing fields.
							if(StringUtils2.isNotBlank(hcoName)){
								hospitalView.setText(hcoName);
							}
							
							if (StringUtils2.isNotBlank(hisDeptName)) {
								deptNameView.setText(hisDeptName);
							}
							if (StringUtils2.isNotBlank(drugDoc)) {
								doctorName2View.setText(drugDoc);
							}
							if (StringUtils2.isNotBlank(feeType)) {
								cardTypeView.setText(feeType);
							}
							if (StringUtils2.isNotBlank(prescAmount)) {
								refereeView.setText(prescAmount);
							}

						}
						JSONArray listArray = JsonUtils.getJsonArray(dataObj,
								"prescDetails");
						// A missing or empty prescDetails array adds no rows, but the adapter is
						// still refreshed below.
						if (listArray != null && listArray.length() > 0) {
							int len = listArray.length();
							for (int i = 0; i < len; i++) {
								
								// Any exception on a row stops the loop, and rows added before it
								// stay. For example, with 5 rows where the third fails, 2 rows are
								// shown.
								try {
									JSONObject object=listArray.getJSONObject(i);
									PrescriptionItemInfo info=new PrescriptionItemInfo();
									//取医嘱信息中的处方医生
									if (i==0&&AppConfig.isJhSystem()) {
										doctorName = JsonUtils.getString(object,"prescDoctorName");
									}
									info.setAmount(JsonUtils.getString(object, "amount"));
									info.setAdministration(JsonUtils.getString(object, "administrationName"));
									info.setDosage(JsonUtils.getString(object, "dosage"));
									info.setDrugSpec(JsonUtils.getString(object, "drugSpec"));
									info.setDrugCode(JsonUtils.getString(object, "drugCode"));
									info.setDrugName(JsonUtils.getString(object, "drugName"));
									info.setFrequency(JsonUtils.getString(object, "frequency"));
									info.setUnits(JsonUtils.getString(object, "units"));
									String dosageUnits = JsonUtils.getString(object, "dosageUnits");
									if (StringUtils2.isBlank(dosageUnits)) {
										dosageUnits=" ";//空值以空格占位
									}
									info.setDosageUnits(dosageUnits);
									info.setItemNo(JsonUtils.getString(object, "serialNo"));
									// Rows are appended, not replaced. This is safe because the
									// list starts empty in onCreate and this query runs only once
									// per onCreate.
									prescriptionItems.add(info);
								} catch (Exception e) {
									e.printStackTrace();
									break;
								}
							}
						}
						// When neither source supplied a name, the view keeps its layout text.
						if (StringUtils2.isNotBlank(doctorName)) {
							doctorNameView.setText(doctorName);
						}
					}
					// Both calls run even when data is missing. The height update comes after the
					// notify so it works on the updated rows.
					adapter.notifyDataSetChanged();
					ListViewUtils.setListViewHeight(listView);
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prescription_detail);
		setTitle("处方");
		
		prescriptionIdView = (TextView) findViewById(R.id.tv_prescription_id);
		titleView8 = (TextView) findViewById(R.id.tv_prescription_title);
		dateView = (TextView)findViewById(R.id.tv_date);
		descriptionView = (TextView)findViewById(R.id.tv_prescription_description);
		hospitalView = (TextView) findViewById(R.id.tv_hospital);
		doctorNameView = (TextView) findViewById(R.id.tv_doctorname);
		deptNameView = (TextView) findViewById(R.id.tv_dept_name);
		doctorName2View = (TextView) findViewById(R.id.tv_doctor_name2);
		cardTypeView = (TextView) findViewById(R.id.tv_cardtype);
		refereeView = (TextView) findViewById(R.id.tv_refree);
		
		healthEvnId = getIntent().getStringExtra("healthEvnId");
		prescNo=getIntent().getStringExtra("prescNo");
		prescDate = getIntent().getStringExtra("prescDate");
		prescTypeName = getIntent().getStringExtra("prescTypeName");
		diagnosisName = getIntent().getStringExtra("diagnosisName");
		prescAmount= getIntent().getStringExtra("prescAmount");
		
		if (StringUtils2.isNotBlank(prescDate)) {
			dateView.setText(prescDate);
		}
		if (StringUtils2.isNotBlank(prescTypeName)) {
			titleView8.setText(prescTypeName);
		}
		if (StringUtils2.isNotBlank(prescNo)) {
			// The prescription number is shown with a "NO." prefix, e.g. "123" becomes "NO.123".
			prescriptionIdView.setText("NO."+prescNo);
		}
		
		if (StringUtils2.isNotBlank(diagnosisName)) {
			descriptionView.setText(diagnosisName);
		}
		
		// This is the intent value; a non-blank prescAmount in visitInfo overwrites it later.
		if (StringUtils2.isNotBlank(prescAmount)) {
			refereeView.setText(prescAmount);
		}

		listView = (ListView) findViewById(R.id.prescription_listview);
		// Created before the adapter and the query, because the callback appends into this same
		// instance.
		prescriptionItems = new ArrayList<>();
		adapter = new PrescriptionDetailAdapter(this, prescriptionItems);
		listView.setAdapter(adapter);

		// The query is issued only here, not on resume, so returning to this screen does not
		// reload it.
		queryPrescriptionDetail();
		
	}
	
	private void queryPrescriptionDetail() {
		// 判断网络是否可用
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(this.getString(R.string.no_network));
		} else {
			JSONObject object = new JSONObject();
			try {
				// Missing preferences are sent as empty strings, unlike the order list screen,
				// which sends nulls.
				object.put("sysCode", AppPrefs.getString("sysCode","") );
				object.put("psnId", AppPrefs.getString("psnId",""));
				object.put("healthEvnId", healthEvnId);
				object.put("prescNo",prescNo);
				
				apiClient.request("101515",object.toString(),AppPrefs.getString("token",""), responseCallback, requestCode);
			} catch (JSONException e) {
				// A body-building failure is only logged, and no request is sent.
				LogUtils.error("获取数据失败"+e.getMessage());
			}
		}
	}
	
	
}
