/*
 * Shows one inspection report whose fields come from a JSON object cached under "pacsInfo" in
 * AppDataStore, read again on every onResume. onCreate binds the views, sends a hint-text request
 * and wires the image button. onResume fills each row, or hides it when its value is empty, and
 * also captures studyPk, dicomId and hospitalId. The image button sends a second request keyed by
 * studyPk. Both requests share one loading dialog and one callback, which tells them apart by
 * REQUEST_REPORT and REQUEST_IMAGE and opens the returned image link in JyzdHosWebActivity.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.common.DateUtils;
import com.drarodor.cloud2.common.DialogUtils;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppDataStore;
import com.drarodor.cloud2.storage.AppPrefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查报告界面
 */
public class InspectReportActivity extends BaseActivity {
	private TextView reportId = null;// 报告号
	private TextView departName = null;// 科别名称
	private TextView checkProject = null;// 检查项目
	private TextView checkFile = null;// 检查部位
	private TextView checkTime = null;// 检查时间
	private LinearLayout djTimeLayout = null;//登记时间布局
	private TextView description = null;// 描述所见
	private TextView diagnose = null;// 描述诊断
	private TextView suggest = null;// 描述建议
	private TextView doctorName;
	private View timeLayout; // 报告时间布局
	private View doctorLayout; // 医生布局
	private View suggestLayout;// 描述建议布局
	private View diagnoseLayout; // 描述诊断布局
	private View descriptionLayout; // 描述所见布局
	private View reportIdLayout; // 报告号布局
	private View departNameLayout; // 科别名称布局
	private View checkProjectLayout; // 检查项目布局
	private View checkFileLayout; // 检查部位布局
	private LinearLayout hintReportLayout;
	private TextView hintContent;
	private String specialHospitalId; // 医院id

	/**
	 * Starts empty so the image button reports no image until onResume finds an imgList entry; it
	 * is overwritten only when imgList has at least one element.
	 */
	private String studyPk = "";
	/**
	 * Request tags handed to httpRequester and passed back as the type argument of reportCallback,
	 * which uses them to pick the response branch.
	 */
	private static final int REQUEST_REPORT = 1;
	private static final int REQUEST_IMAGE = 2;

	/**
	 * One dialog instance serves both requests; reportCallback dismisses it after any reply, and
	 * loadingCallback dismisses it after a user cancel.
	 */
	private final LoadingDialog loadingDialog = new LoadingDialog();
	private String dicomId;
	private String hospitalId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inspect_report);
		setTitle("检查报告");
		submitView = (TextView) findViewById(R.id.txt_submit);
		submitView.setText("查看影像");
		// The image button is shown only in the isZljySystem configuration; otherwise it is gone
		// and the listener set below cannot be reached by a tap.
		if (AppConfig.isZljySystem()) {
			setViewVisiableBySynchronization(submitView);
		} else {
			setViewGoneBySynchronization(submitView);
		}
		specialHospitalId = getIntent().getStringExtra("specialHosId");
		reportId = (TextView) findViewById(R.id.tv_report_id);
		departName = (TextView) findViewById(R.id.tv_depart_name);
		checkProject = (TextView) findViewById(R.id.tv_check_project);
		checkFile = (TextView) findViewById(R.id.tv_check_file);
		checkTime = (TextView) findViewById(R.id.tv_check_time);
		djTimeLayout=(LinearLayout) findViewById(R.id.ll_dj_time);
		doctorLayout = findViewById(R.id.doctor_layout);
		suggestLayout = findViewById(R.id.tv_report_suggest_layout);
		diagnoseLayout = findViewById(R.id.tv_report_diagnose_layout);
		descriptionLayout = findViewById(R.id.tv_report_description_layout);
		timeLayout = findViewById(R.id.tv_report_time_layout);
		checkFileLayout = findViewById(R.id.tv_check_file_layout);
		checkProjectLayout = findViewById(R.id.tv_check_project_layout);
		departNameLayout = findViewById(R.id.tv_depart_name_layout);
		reportIdLayout = findViewById(R.id.tv_report_id_layout);
		doctorName = (TextView) findViewById(R.id.tv_report_doctor);
		reportTime = (TextView) findViewById(R.id.tv_report_time);
		description = (TextView) findViewById(R.id.tv_report_description);
		diagnose = (TextView) findViewById(R.id.tv_report_diagnose);
		suggest = (TextView) findViewById(R.id.tv_report_suggest);
		hintContent = (TextView) findViewById(R.id.tv_hint_content);
		hintReportLayout = (LinearLayout) findViewById(R.id.ll_hint_report);
		// Runs on every creation, right after the views are bound; with no network it only shows a
		// toast, and the hint layout keeps its layout-file visibility.
		requestHintContent();
		submitView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Order of checks: a blank studyPk shows the no-image dialog first, then SDK_INT
				// above 19 (API 20 or later) sends the request, and anything lower gets the
				// version-too-old dialog without a network call.
				if (StringUtils2.isBlank(studyPk)) {
					DialogUtils.showInfoDialog(InspectReportActivity.this,
							"提示", "未查询到影像！", "关闭");
				} else if (Build.VERSION.SDK_INT > 19) {
					requestReportImage();
				} else {
					DialogUtils.showInfoDialog(InspectReportActivity.this,
							"提示", "手机版本过低不支持查看影像！", "关闭");
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A null result skips everything below, so every view keeps its previous text and
		// visibility.
		JSONObject jsonObject = AppDataStore.loadTmpJson17("pacsInfo");
		if (jsonObject != null) {
			String deptName = JsonUtils.getString(jsonObject, "deptName");
			String repName = JsonUtils.getString(jsonObject, "repName");
			String repId = JsonUtils.getString(jsonObject, "repId");
			String hisExamId=JsonUtils.getString(jsonObject, "hisExamID");
			String regTime=JsonUtils.getString(jsonObject, "regTime");
			String descriptionText = JsonUtils.getString(jsonObject,
					"description");
			String diagnosisText = JsonUtils.getString(jsonObject, "diagnosis");
			String suggestText = JsonUtils.getString(jsonObject, "suggest");
			String repTime = JsonUtils.getString(jsonObject, "repTime");
			String partName = JsonUtils.getString(jsonObject, "part");
			String approveDocName = JsonUtils.getString(jsonObject,
					"approveDoc");
			hospitalId = JsonUtils.getString(jsonObject, "hospitalId");
			dicomId = JsonUtils.getString(jsonObject, "dicomId");
			JSONArray jsonArray = JsonUtils.getJsonArray(jsonObject, "imgList");
			// Only the first imgList entry is read; for example, two entries with studyPk values A
			// and B leave studyPk as A. A parsing failure is logged and studyPk keeps its earlier
			// value.
			if (jsonArray != null && jsonArray.length() > 0) {
				try {
					JSONObject temp = jsonArray.getJSONObject(0);
					studyPk = JsonUtils.getString(temp, "studyPk");
				} catch (Exception e) {
					logError(e.toString());
				}
			}
			// 报告号
			if(AppConfig.isJkgySystem()){
				if(StringUtils2.isNotBlank(hisExamId)){
					reportId.setText(hisExamId);
				}else{
					reportIdLayout.setVisibility(View.GONE);
				}
			}else{
				if(StringUtils2.isNotBlank(repId)){
					reportId.setText(repId);
				}else{
					reportIdLayout.setVisibility(View.GONE);
				}
			}
			// 科别名称
			if (!TextUtils.isEmpty(deptName)) {
				departName.setText(deptName);
			} else {
				departNameLayout.setVisibility(View.GONE);
			}
			// 检查项目
			if (!TextUtils.isEmpty(repName)) {
				checkProject.setText(repName);
			} else {
				checkProjectLayout.setVisibility(View.GONE);
			}

			// 检查部位
			if (!TextUtils.isEmpty(partName)) {
				checkFile.setText(partName);
			} else {
				checkFileLayout.setVisibility(View.GONE);
			}
			
			// 描述所见
			if (!TextUtils.isEmpty(descriptionText)) {
				description.setText(descriptionText);
			} else {
				descriptionLayout.setVisibility(View.GONE);
			}
			// 描述诊断
			if (!TextUtils.isEmpty(diagnosisText)) {
				diagnose.setText(diagnosisText);
			} else {
				diagnoseLayout.setVisibility(View.GONE);
			}
			// 描述建议
			if (!TextUtils.isEmpty(suggestText)) {
				suggest.setText(suggestText);
			} else {
				suggestLayout.setVisibility(View.GONE);
			}
			// 登记时间
			if(StringUtils2.isNotBlank(regTime)){
				setViewVisiableBySynchronization(djTimeLayout);
				checkTime.setText(DateUtils.toIsoDateTime(regTime));
			}else{
				setViewGoneBySynchronization(djTimeLayout);
			}
			// 报告时间
			if (!TextUtils.isEmpty(repTime)) {
				reportTime.setText(DateUtils.toIsoDateTime(repTime));
			} else {
				timeLayout.setVisibility(View.GONE);
			}
			// 审核医生
			if (!TextUtils.isEmpty(approveDocName)) {
				doctorLayout.setVisibility(View.VISIBLE);
				doctorName.setText(approveDocName);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	/**
	 * Sends hosId, psnId and the captured studyPk under service code 101005 with the stored token;
	 * missing preferences are sent as empty strings, and the reply arrives in reportCallback as
	 * REQUEST_IMAGE.
	 */
	private void requestReportImage() {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(getString(R.string.no_network));
		} else {
			try {
				JSONObject params = new JSONObject();
				params.put("hosId", AppPrefs.getString("hosId", ""));
				params.put("psnId", AppPrefs.getString("psnId", ""));
				params.put("studyPk", studyPk);
				loadingDialog.show(InspectReportActivity.this, "正在查询中...",
						loadingCallback);
				httpRequester.request("101005", params.toString(),
						AppPrefs.getString("token", ""), reportCallback,
						REQUEST_IMAGE);
			} catch (JSONException e) {
			}
		}
	}

	/**
	 * Asks for hint text with typeFlag 6 under service code 10040401; the reply arrives as
	 * REQUEST_REPORT and fills hintContent only when its content is non-blank.
	 */
	private void requestHintContent() {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(getString(R.string.no_network));
		} else {
			try {
				JSONObject params = new JSONObject();
				params.put("hosId", AppPrefs.getString("hosId", ""));
				params.put("psnId", AppPrefs.getString("psnId", ""));
				params.put("typeFlag", "6");
				loadingDialog.show(InspectReportActivity.this, "正在查询中...",
						loadingCallback);
				httpRequester.request("10040401", params.toString(),
						AppPrefs.getString("token", ""), reportCallback,
						REQUEST_REPORT);
			} catch (JSONException e) {
			}
		}
	}

	/**
	 * 请求服务后返回时回调
	 */
	private final ResponseHandler.ResponseCallback reportCallback = new ResponseHandler.ResponseCallback() {
		@Override
		public void onResponse(String response, int type) {
			// Null for an unparseable reply; both branches then do nothing, and only the dismiss
			// at the end runs.
			JSONObject jsonObject = JsonUtils.parseObject(response);
			if (type == REQUEST_REPORT) {
				if (jsonObject != null) {
					String code = JsonUtils.getString(jsonObject, "code");
					// Code 0 is success; code 501 calls getCaptcha(); any other code shows
					// messageOut when it is non-empty and otherwise does nothing.
					if ("0".equals(code)) {
						JSONObject json = JsonUtils.getJsonObject(jsonObject,
								"data");
						if (json != null) {
							String content = JsonUtils.getString(json,
									"content");
							if (StringUtils2.isNotBlank(content)) {
								setViewVisiableBySynchronization(hintReportLayout);
								// The content is rendered as HTML, so markup in the reply becomes
								// styled text rather than literal tags.
								hintContent.setText(Html.fromHtml(content));
							}
						}
					} else {
						if (JsonUtils.getString(jsonObject, "code").equals(
								"501")) {
							getCaptcha();
						} else {
							String tipMessage = JsonUtils.getString(
									jsonObject, "messageOut");
							if (tipMessage != null && !tipMessage.equals("")) {
								alertMyDialog(tipMessage);// 弹出提示消息dialog
							}
						}
					}
				}
			}
			if (type == REQUEST_IMAGE) {
				if (jsonObject != null) {
					String code = JsonUtils.getString(jsonObject, "code");
					// Every outcome other than success with a link, or code 501, ends in the same
					// no-image dialog: a missing data object, a blank mdUrl, or any other code.
					if ("0".equals(code)) {
						JSONObject json = JsonUtils.getJsonObject(jsonObject,
								"data");
						if (json != null) {
							String mdUrl = JsonUtils.getString(json, "mdUrl");
							if (StringUtils2.isNotBlank(mdUrl)) {
								// The image link is passed to JyzdHosWebActivity as link_url, with
								// a fixed title under link_title.
								Intent intent = new Intent(
										InspectReportActivity.this,
										JyzdHosWebActivity.class);
								intent.putExtra("link_url", mdUrl);
								intent.putExtra("link_title", "查看影像");
								startActivity(intent);
							} else {
								DialogUtils.showInfoDialog(
										InspectReportActivity.this, "提示",
										"未查询到影像！", "关闭");
							}
						} else {
							DialogUtils.showInfoDialog(
									InspectReportActivity.this, "提示",
									"未查询到影像！", "关闭");
						}
					} else {
						if (JsonUtils.getString(jsonObject, "code").equals(
								"501")) {
							getCaptcha();
						} else {
							DialogUtils.showInfoDialog(
									InspectReportActivity.this, "提示",
									"未查询到影像！", "关闭");
						}
					}
				}
			}
			// Reached for both request types and for null responses, so the dialog is closed after
			// every reply.
			loadingDialog.dismiss();
		}

	};
	private TextView reportTime;

	/**
	 * 等待对话框的回调
	 */
	private final LoadingDialog.LoadingCallback loadingCallback = new LoadingDialog.LoadingCallback() {
		// Cancelling the dialog aborts the pending request through the inherited httpRequester and
		// then closes the dialog.
		@Override
		public void onCancel() {
			httpRequester.cancel();
			loadingDialog.dismiss();
		}
	};
}
