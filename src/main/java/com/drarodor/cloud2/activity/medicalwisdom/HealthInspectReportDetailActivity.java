/*
 * Shows one examination report: item code, department, item name, body part, description,
 * diagnosis summary, advice, report time and an optional HTML notice. onCreate reads healthEvnId,
 * examNo and formHealth from the intent, binds the views, picks the purpose or body-part label and
 * requests the detail (service "101534"). One callback serves both requests and tells them apart
 * by id. The detail response fills the text views from examDetail and the department from
 * visitInfo, then always sends the notice request (service "10040401", typeFlag "6"). The notice
 * response shows its content only when it is not blank. The loading dialog is dismissed at the end
 * of each response.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppPrefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查报告详情
 */
public class HealthInspectReportDetailActivity extends BaseActivity {

	/**
	 * Ids that route responses in responseCallback: 1 is the notice request, 2 the exam detail
	 * request.
	 */
	private static final int REQUEST_CONTENT = 1;
	private static final int REQUEST_EXAM_DETAIL = 2;
	private String examNo;
	private String healthEvnId;
	private String sourceType;
	private TextView reportIdView = null;
	private TextView departNameView = null;
	// 设置项目名称
	private TextView projectNameView = null;
	// 报告名
	private TextView fileNameView = null;
	// 检查目的、检查部位
	private TextView checkPurposeView = null;
	// 检查时间
	private TextView checkTimeView = null;
	// 报告时间
	private TextView reportTimeView = null;
	// 存放检查描述
	private TextView descriptionView = null;
	// 存放诊断摘要
	private TextView diagnoseView = null;
	// 存放专家建议
	private TextView suggestView = null;
	// 注意事项
	private LinearLayout hintLayout = null;
	private final LoadingDialog progressHelper = new LoadingDialog();
	private TextView hintContentView;

	/**
	 * 设置标题栏信息
	 * 
	 * @param title
	 */
	@Override
	public void setTitle(String title) {
		// Looks up the title bar views on every call, so it only works after setContentView has
		// run.
		titleView = (TextView) findViewById(R.id.tv_titlebar);
		rightButton = (Button) findViewById(R.id.iv_backtitle);
		leftButton = (Button) findViewById(R.id.btn_more);
		titleView.setText(title);
		// The btn_more button is hidden and iv_backtitle finishes this activity.
		leftButton.setVisibility(View.GONE);
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HealthInspectReportDetailActivity.this.finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inspect_report);
		// Called after setContentView so that setTitle's view lookups succeed.
		this.setTitle("检查报告");
		this.healthEvnId = getIntent().getStringExtra("healthEvnId");
		this.examNo = getIntent().getStringExtra("examNo");
		// Only the exact value "myHealth" selects the "检查目的：" label below; any other or missing
		// value selects "检查部位：".
		this.sourceType = getIntent().getStringExtra("formHealth");
		reportIdView = (TextView) findViewById(R.id.tv_report_id);
		departNameView = (TextView) findViewById(R.id.tv_depart_name);
		projectNameView = (TextView) findViewById(R.id.tv_check_project);
		fileNameView = (TextView) findViewById(R.id.tv_check_file);
		checkPurposeView = (TextView) findViewById(R.id.tv_check_str);
		checkTimeView = (TextView) findViewById(R.id.tv_check_time);
		reportTimeView = (TextView) findViewById(R.id.tv_report_time);
		descriptionView = (TextView) findViewById(R.id.tv_report_description);
		diagnoseView = (TextView) findViewById(R.id.tv_report_diagnose);
		suggestView = (TextView) findViewById(R.id.tv_report_suggest);
		hintContentView = (TextView) findViewById(R.id.tv_hint_content); 
		hintLayout = (LinearLayout) findViewById(R.id.ll_hint_report);
		// 设置检查目的和检查部位
		if(StringUtils2.isNotBlank(this.sourceType)&& this.sourceType.equals("myHealth")){
			//检查目的
			checkPurposeView.setText("检查目的：");
		}else{
			//检查部位
			checkPurposeView.setText("检查部位：");
		}
		
		requestExamDetail();
	}

	private void requestExamDetail() {
		if (!NetworkUtils.isNetworkAvailable(HealthInspectReportDetailActivity.this)) {
			showToast(getString(R.string.no_network));
		} else {
			try {
				JSONObject jsonObject = new JSONObject();
				// Empty-string defaults keep every key in the body even when a preference is
				// missing.
				jsonObject.put("psnId", AppPrefs.getString("psnId", ""));
				jsonObject.put("sysCode", AppPrefs.getString("sysCode", ""));
				jsonObject.put("examNo", examNo);
				jsonObject.put("healthEvnId", healthEvnId);
				// Dialog and request sit in the same try, so a JSONException means neither is
				// started and nothing is reported.
				progressHelper.show(HealthInspectReportDetailActivity.this, "正在查询中...",dismissCallback);
				httpRequester.sendRequest("101534", jsonObject.toString(), AppPrefs.getString("token", ""),responseCallback,REQUEST_EXAM_DETAIL);
			} catch (JSONException e) {
			}
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	private final ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {
		@Override
		public void onResponse(String response, int id) {
			JSONObject jsonObj = JsonUtils.parseObject(response);
			// Notice reply: the hint area is made visible only for non-blank content, which is
			// rendered as HTML.
			if (id == REQUEST_CONTENT ) {
				if (jsonObj != null) {
					if ("0".equals(JsonUtils.getString(jsonObj, "code"))) {//成功
						JSONObject mjsonObject = JsonUtils.getJSONObject(jsonObj, "data"); 
						if(mjsonObject != null){
							String content = JsonUtils.getString(mjsonObject, "content");
							if(StringUtils2.isNotBlank(content)){
								setViewVisiableBySynchronization(hintLayout);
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
			}else if(id == REQUEST_EXAM_DETAIL){
				if (jsonObj != null) {
					if ("0".equals(JsonUtils.getString(jsonObj, "code"))) {//成功
						JSONObject mjsonObject = JsonUtils.getJSONObject(jsonObj, "data"); 
						// Locals start as empty strings; they are only written to views when
						// examDetail is present.
						String examName = ""; //检查项目名称
						String examDesc = ""; //检查描述
						String examImpress = ""; //提要诊断信息 
						String isAbnormal = "";
						String makeDate = ""; // 检查日期时间
						String proposal = ""; // 检查建议
						String examId = "";
						String hisExamId = "";
						String examParameter = ""; // 检查部位
						if(mjsonObject != null){
							JSONObject examDetail = JsonUtils.getJSONObject(mjsonObject, "examDetail"); 
							JSONObject visitInfo = JsonUtils.getJSONObject(mjsonObject, "visitInfo"); 
							if(examDetail != null){
								examName = JsonUtils.getString(examDetail, "examItemName"); // 检查项目名称
								examId = JsonUtils.getString(examDetail, "examId"); // 平台检查项目编码
								hisExamId = JsonUtils.getString(examDetail, "hisExamID"); // HIS检查项目编码
								examImpress = JsonUtils.getString(examDetail, "examImpression"); // 提要诊断信息
								examDesc = JsonUtils.getString(examDetail, "examDescription"); // 检查描述
								isAbnormal = JsonUtils.getString(examDetail, "isAbnormal");
								proposal = JsonUtils.getString(examDetail, "recommendation"); // 专家建议
								makeDate = JsonUtils.getString(examDetail, "examDate");  // 检查日期时间
								examParameter = JsonUtils.getString(examDetail, "examParameter");  //检查部位

								// AppConfig picks the HIS exam code or the platform examId for the
								// report id; a blank chosen code leaves the view empty, even if
								// the other code is present.
								if(AppConfig.useHisItemCode()){
									if(StringUtils2.isNotBlank(hisExamId)){
										reportIdView.setText(hisExamId);
									}else{
										reportIdView.setText("");
									}
								}else{
									if(StringUtils2.isNotBlank(examId)){
										reportIdView.setText(examId);
									}else{
										reportIdView.setText("");
									}
								}

								projectNameView.setText(examName);
								// The body part goes into the view that follows the purpose or
								// body-part label set in onCreate.
								fileNameView.setText(examParameter);
								descriptionView.setText(examDesc);
								diagnoseView.setText(examImpress);
								suggestView.setText(proposal);
								// The check time view is always cleared, and examDate is shown as
								// the report time with a trailing space.
								checkTimeView.setText("");
								reportTimeView.setText(makeDate + " "); 
							}
							
							// The department comes from visitInfo, independently of examDetail, so
							// it can appear even when examDetail is missing.
							if(visitInfo != null){
								String hisDeptName = JsonUtils.getString(visitInfo, "hisDeptName");
								departNameView.setText(hisDeptName);
							}

						}

					}
				}
				// Outside the success checks, so every detail response, even a failed or
				// unparseable one, leads to the notice request.
				requestHintContent();
			} 
			// Runs after either branch, and also for unknown ids or unparseable responses.
			progressHelper.dismiss();
		}
	};
	
	private void requestHintContent(){ 
		if (!NetworkUtils.isNetworkAvailable(HealthInspectReportDetailActivity.this)) {
			showToast(getString(R.string.no_network));
		} else {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("hosId", AppPrefs.getString("hosId", ""));
				jsonObject.put("psnId", AppPrefs.getString("psnId", ""));
				// typeFlag "6" selects the notice for this screen; its reply comes back with
				// REQUEST_CONTENT.
				jsonObject.put("typeFlag", "6");
				
				progressHelper.show(HealthInspectReportDetailActivity.this,"正在查询中...", dismissCallback);
				httpRequester.sendRequest("10040401", jsonObject.toString(),AppPrefs.getString("token", ""), responseCallback, REQUEST_CONTENT);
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

	/**
	 * Results from child activities are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

}
