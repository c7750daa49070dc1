/*
 * Shows one laboratory test report: header fields, a list of result rows and an optional HTML
 * notice. onCreate reads labTestNo, healthEvnId and labTestName from the intent, binds the views,
 * attaches an adapter over an empty list and requests the report (service "101535"). One callback
 * serves both requests and tells them apart by id. The detail response fills the header and
 * appends rows to reportInfoList, then always triggers the notice request (service "10040401",
 * typeFlag "7"). The notice response shows its content only when it is not blank. The two requests
 * therefore run one after the other, never together, and the loading dialog is closed at the start
 * of every response.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.HealthCheckReportInfo;
import com.drarodor.cloud2.adapter.HealthCheckReportAdapter;
import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.ListUtils;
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
 * 检验报告详情
 */
public class HealthCheckReportDetailActivity extends BaseActivity {

	/**
	 * Ids that route responses in responseCallback: 1 is the notice request, 2 the report detail
	 * request.
	 */
	private static final int REQUEST_CHECK_CONTENT = 1;
	private static final int REQUEST_LAB_DETAIL = 2;
	/**
	 * The report number and health event id go into the detail request; labTestName is shown as
	 * the report name.
	 */
	private String labTestNo;
	private String healthEvnId;
	private String labTestName;
	// 设置项目名称
	private TextView projectNameView = null;
	// 报告名
	private TextView fileNameView = null;
	// 报告时间
	private TextView reportTimeView = null;
	//采集时间
	private TextView checkTimeView = null; 
	// 视图
	private ListView reportListView = null;
	// 注意事项
	private LinearLayout hintLayout = null;
	//报告列表数据
	private ArrayList<HealthCheckReportInfo> reportInfoList;
	//设置适配器
	private HealthCheckReportAdapter reportAdapter = null;
	private final LoadingDialog progressHelper = new LoadingDialog();
	private LinearLayout collectTimeLayout;
	private LinearLayout reportTimeLayout;
	private TextView hintContentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_report);
		this.setTitle("检验报告");
		this.labTestNo = getIntent().getStringExtra("labTestNo");
		this.healthEvnId = getIntent().getStringExtra("healthEvnId");
		this.labTestName = getIntent().getStringExtra("labTestName");
		projectNameView = (TextView) findViewById(R.id.tv_check_project);
		fileNameView = (TextView) findViewById(R.id.tv_check_file);
		reportTimeView = (TextView) findViewById(R.id.tv_report_time);
		checkTimeView = (TextView) findViewById(R.id.tv_check_time);
		hintLayout= (LinearLayout) findViewById(R.id.ll_check_hint);
		reportListView = (ListView) findViewById(R.id.ll_list);
		collectTimeLayout= (LinearLayout) findViewById(R.id.ll_cj_time);
		reportTimeLayout= (LinearLayout) findViewById(R.id.ll_report_time);
		reportInfoList = ListUtils.newArrayList();
		// The adapter is given reportInfoList, which the detail response later appends to before
		// calling notifyDataSetChanged.
		reportAdapter =  new HealthCheckReportAdapter(HealthCheckReportDetailActivity.this,reportInfoList);
		reportListView.setAdapter(reportAdapter);
		reportAdapter.notifyDataSetChanged();
		hintContentView = (TextView) findViewById(R.id.tv_hint_content);
		// 初始化
	    requestLabDetail();
	}
	
	@Override
	public void setTitle(String title) {
		// Looks up the title bar views each time it runs, so it must run after setContentView or
		// the lookups find nothing.
		titleView = (TextView) findViewById(R.id.tv_titlebar);
		rightButton = (Button) findViewById(R.id.iv_backtitle);
		titleView.setText(title);
		// The iv_backtitle button just finishes this activity.
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HealthCheckReportDetailActivity.this.finish();
			}
		});
	}
	
	private void requestLabDetail() {
		if (!NetworkUtils.isNetworkAvailable(HealthCheckReportDetailActivity.this)) {
			showToast(getString(R.string.no_network));
		} else {
			try {
				JSONObject jsonObject = new JSONObject();
				// Empty-string defaults keep every key in the request body even when a preference
				// is missing.
				jsonObject.put("psnId", AppPrefs.getString("psnId", ""));
				jsonObject.put("sysCode", AppPrefs.getString("sysCode", ""));
				jsonObject.put("labTestNo", labTestNo);
				jsonObject.put("healthEvnId", healthEvnId);
				// Dialog and request are both inside the try, so a JSONException means neither
				// happens and nothing is reported.
				progressHelper.show(HealthCheckReportDetailActivity.this, "正在查询中...",dismissCallback);
				httpRequester.sendRequest("101535", jsonObject.toString(), AppPrefs.getString("token", ""),responseCallback,REQUEST_LAB_DETAIL);
			} catch (JSONException e) {
			}
		}
	}
	private final ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {
		@Override
		public void onResponse(String response, int id) {
			JSONObject jsonObj = JsonUtils.parseObject(response);
			// The dialog is dismissed before any branch runs, for every id and even when the
			// response does not parse.
			progressHelper.dismiss();
			if (id == REQUEST_CHECK_CONTENT) {
				if (jsonObj != null) {
					if ("0".equals(JsonUtils.getString(jsonObj, "code"))) {//成功
						JSONObject mjsonObject = JsonUtils.getJSONObject(jsonObj, "data"); 
						if(mjsonObject != null){
							String content = JsonUtils.getString(mjsonObject, "content");
							if(StringUtils2.isNotBlank(content)){
								// The notice area is made visible only when content is non-blank;
								// otherwise it keeps its layout state.
								setViewVisiableBySynchronization(hintLayout);
								// The notice text is server-supplied HTML rendered through
								// Html.fromHtml.
								hintContentView.setText(Html.fromHtml(content));
							}
						}
					} else {
						// Code "501" starts the inherited captcha flow; other failures show
						// messageOut only when it is non-empty.
						if ("501".equals(JsonUtils.getString(jsonObj, "code"))) {
							getCaptcha();
						} else {
							// 返回消息
							String errorMessage = JsonUtils.getString(jsonObj,"messageOut");
							if (errorMessage != null&& !errorMessage.equals("")) {
								alertMyDialog(errorMessage);
							}
						}
					}
				}
			}else if(id == REQUEST_LAB_DETAIL){
				if(jsonObj != null){
					if ("0".equals(JsonUtils.getString(jsonObj, "code"))) {//成功
						JSONObject mjsonObject = JsonUtils.getJSONObject(jsonObj, "data"); 
						if(mjsonObject != null){
							JSONObject labTestDetail = JsonUtils.getJSONObject(mjsonObject, "labTestDetail");
							if(labTestDetail != null){
								String makeDate = JsonUtils.getString(labTestDetail, "labTestDate"); 
								String reportDateTime = JsonUtils.getString(labTestDetail, "reportDateTime");
								JsonUtils.getString(labTestDetail, "labTestSubjectName"); // 检验项目名称
								String labTestId = JsonUtils.getString(labTestDetail, "labTestId");  //平台检验项目编码
								String hisLabTestID = JsonUtils.getString(labTestDetail, "hisLabTestID");  //HIS检验项目编码
								// The report name comes from the intent extra, not from the
								// response, with "未知" when the extra is blank.
								if(StringUtils2.isNotBlank(HealthCheckReportDetailActivity.this.labTestName)){
									fileNameView.setText(HealthCheckReportDetailActivity.this.labTestName);
								}else{
									fileNameView.setText("未知");
								}
								// AppConfig decides which code is shown as the project: the HIS
								// item code when useHisItemCode is true, the platform labTestId
								// otherwise; a blank chosen code shows "未知" even if the other one
								// is present.
								if(AppConfig.useHisItemCode()){
									if(StringUtils2.isNotBlank(hisLabTestID)){
										projectNameView.setText(hisLabTestID);
									}else{
										projectNameView.setText("未知");
									}
								}else{
									if(StringUtils2.isNotBlank(labTestId)){
										projectNameView.setText(labTestId);
									}else{
										projectNameView.setText("未知");
									}
								}
								
								
								// Each time row is hidden when its value is blank. For example, a
								// response without reportDateTime hides the report time row but
								// still shows the collection time if labTestDate is set.
								if(StringUtils2.isNotBlank(reportDateTime)){
									reportTimeView.setText(reportDateTime); 
									setViewVisiableBySynchronization(reportTimeLayout);
								}else{
									setViewGoneBySynchronization(reportTimeLayout);
								}
								if(StringUtils2.isNotBlank(makeDate)){
									checkTimeView.setText(makeDate);
									setViewVisiableBySynchronization(collectTimeLayout);
								}else{
									setViewGoneBySynchronization(collectTimeLayout);
								}
								
								JSONArray labTestReportArray = JsonUtils.getJSONArray(labTestDetail, "labTestReportList");
								if(labTestReportArray != null){
									if(labTestReportArray.length() > 0){
										int length = labTestReportArray.length();
										for(int i=0; i<length; i++) {
											// An entry that is not a JSON object throws, which
											// stops the loop; rows added before it stay in the
											// list.
											try {
												JSONObject jsonObject = labTestReportArray.getJSONObject(i);
												HealthCheckReportInfo reportInfo = new HealthCheckReportInfo();
												reportInfo.setAbnormalIndicato(JsonUtils.getString(jsonObject, "abnormalIndicator"));
												reportInfo.setNormalReferenceValues(JsonUtils.getString(jsonObject, "normalReferenceValues"));
												reportInfo.setResult(JsonUtils.getString(jsonObject, "result"));
												reportInfo.setTestItemName(JsonUtils.getString(jsonObject, "testItemName"));
												reportInfo.setUnits(JsonUtils.getString(jsonObject, "units"));
												reportInfoList.add(reportInfo);
											} catch (JSONException e) {
												e.printStackTrace();
												break;
											}
										}
									}
								}
								// Runs whenever labTestDetail was present, including when the
								// report array is missing or empty.
								reportAdapter.notifyDataSetChanged();
							}
						}
					}
				}
				// Sits outside the success checks, so the notice request follows every detail
				// response, including failed or unparseable ones.
				requestHintContent();
			}
		}
	};
	
	/**
	 * Sends the notice request with typeFlag "7" along with the stored hospital and person ids;
	 * its reply arrives with REQUEST_CHECK_CONTENT.
	 */
	private void requestHintContent(){ 
			if (!NetworkUtils.isNetworkAvailable(HealthCheckReportDetailActivity.this)) {
				showToast(getString(R.string.no_network));
			} else {
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("hosId", AppPrefs.getString("hosId", ""));
					jsonObject.put("psnId", AppPrefs.getString("psnId", ""));
					jsonObject.put("typeFlag", "7");
					
					// Shows the loading dialog again, which the detail branch has already
					// dismissed.
					progressHelper.show(HealthCheckReportDetailActivity.this,"正在查询中...", dismissCallback);
					httpRequester.sendRequest("10040401", jsonObject.toString(),AppPrefs.getString("token", ""), responseCallback, REQUEST_CHECK_CONTENT);
				} catch (JSONException e) {
				}
			} 
		}

	/**
	 * Cancelling the loading dialog cancels the inherited httpRequester's request and closes the
	 * dialog.
	 */
	private final LoadingDialog.LoadingCallback dismissCallback = new LoadingDialog.LoadingCallback() {
		@Override
		public void onCancel() {
			httpRequester.cancel();
			progressHelper.dismiss();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Closes this screen only when a child activity started with request code 18 returns
		// result code 7; other results are ignored.
		if (requestCode == 18 && resultCode == 7)
			this.finish();
	}

}
