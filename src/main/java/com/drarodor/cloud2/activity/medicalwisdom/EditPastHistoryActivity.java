package com.drarodor.cloud2.activity.medicalwisdom;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.common.HttpClient;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.ResponseHandler.ResponseCallback;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 修改既往史
 *
 */
public class EditPastHistoryActivity extends BaseActivity {

	private static final int REQUEST_CODE = 1;
	// 目前与人的关系
	String id;
	String relation;
	// 记录发生时间
	private String diagnosesDate;
	// 疾病编码
	private String diseaseCode;
	// 疾病名称
	private String diseaseName;

	private String treatment;

	TextView recordTimeView;
	EditText diseaseNameEdit;
	EditText descriptionEdit;

	final LoadingDialog loadingDialog = new LoadingDialog();
	protected HttpClient httpClient = new HttpClient();
	final ResponseCallback responseCallback = new EditPastHistoryResponseCallback(
			this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_past_history);
		this.setTitle("修改既往史");
		submitView = (TextView) findViewById(R.id.txt_submit);
		submitView.setText("保存");
		this.setViewVisiableBySynchronization(submitView);
		id = getIntent().getStringExtra("id");
		diagnosesDate = getIntent().getStringExtra("diagnosesDate");
		diseaseCode = getIntent().getStringExtra("diseaseCode");
		diseaseName = getIntent().getStringExtra("diseaseName");
		treatment = getIntent().getStringExtra("treatment");
		relation = "个人";

		diseaseNameEdit = (EditText) findViewById(R.id.et_add_past_history_diseaseName);
		descriptionEdit = (EditText) findViewById(R.id.et_add_past_history_description);
		recordTimeView = (TextView) findViewById(R.id.tv_add_past_history_recordTime);
		ImageView recordTimeIcon = (ImageView) findViewById(R.id.iv_add_past_history_set_RecordTime);
		recordTimeView.setText(diagnosesDate);
		diseaseNameEdit.setText(diseaseName);
		descriptionEdit.setText(treatment);

		final Calendar d = Calendar.getInstance();
		final DatePickerHelper datePickerHelper = new DatePickerHelper(this, d);
		recordTimeView.setText(new SimpleDateFormat("yyyy/MM/dd")
				.format(Calendar.getInstance().getTime()));
		recordTimeView
				.setOnClickListener(new RecordTimeClickListener(this, datePickerHelper, d));
		recordTimeIcon
				.setOnClickListener(new RecordTimeIconClickListener(this, datePickerHelper, d));
		submitView.setOnClickListener(new SaveClickListener(this));
	}
}
