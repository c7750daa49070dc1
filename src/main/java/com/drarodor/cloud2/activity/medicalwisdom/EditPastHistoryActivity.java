/*
 * Shows an existing past-history record that arrives through Intent extras, lets the user change
 * the disease name, treatment text and date, and submits the edited record as request 101507.
 * onCreate reads the extras, fills the views and wires the listeners. The date text and the
 * calendar icon both open a DatePickerDialog seeded from one shared Calendar, and DatePickerHelper
 * writes the chosen date back into recordTimeView as yyyy/MM/dd. SaveClickListener builds the JSON
 * from the views at click time, so what is sent is the text on screen rather than the original
 * extras. EditPastHistoryResponseCallback closes the loading dialog and finishes the screen on
 * code "0".
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.common.HttpClient;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler.ResponseCallback;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppPrefs;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改既往史
 *
 */
public class EditPastHistoryActivity extends BaseActivity {

	/**
	 * Passed to sendRequest and handed back as requestCode to onResponse, which does not branch on
	 * it here.
	 */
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

	/**
	 * Shown by SaveClickListener before the request and dismissed by the callback when the
	 * response arrives.
	 */
	final LoadingDialog loadingDialog = new LoadingDialog();
	protected HttpClient httpClient = new HttpClient();
	/**
	 * Built during field initialisation with this activity, so every submit reports to the same
	 * callback instance.
	 */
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
		// Each extra is null when the caller did not put it; diseaseCode and id are never shown
		// and go back to the server unchanged.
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

		// One Calendar shared by the helper and both click listeners; onDateSet mutates it, so the
		// next dialog opens on the last picked day. It starts at today, not at diagnosesDate.
		final Calendar d = Calendar.getInstance();
		final DatePickerHelper datePickerHelper = new DatePickerHelper(this, d);
		// With no incoming date, today's date in yyyy/MM/dd is shown so the request always carries
		// a date.
		if (StringUtils2.isBlank(diagnosesDate)) {
			recordTimeView.setText(new SimpleDateFormat("yyyy/MM/dd")
					.format(Calendar.getInstance().getTime()));
		}
		recordTimeView
				.setOnClickListener(new RecordTimeClickListener(this, datePickerHelper, d));
		recordTimeIcon
				.setOnClickListener(new RecordTimeIconClickListener(this, datePickerHelper, d));
		submitView.setOnClickListener(new SaveClickListener(this));
	}

	/**
	 * 保存：提交修改后的既往史（101507）
	 */
	static class SaveClickListener implements View.OnClickListener {
		private final EditPastHistoryActivity activity;

		SaveClickListener(EditPastHistoryActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Checked before anything else, so no loading dialog appears for a request that cannot
			// be sent.
			if (!NetworkUtils.isNetworkAvailable(activity)) {
				activity.showToast(activity.getString(R.string.no_network));
				return;
			}
			// Read from the edit text at click time; a blank name stops here with an alert and
			// nothing is sent.
			String name = activity.diseaseNameEdit.getText().toString();
			if (StringUtils2.isBlank(name)) {
				activity.alertMyDialog("请输入病症名称");
				return;
			}
			JSONObject obj = new JSONObject();
			try {
				obj.put("sysCode", AppPrefs.getString("sysCode", ""));
				obj.put("psnId", AppPrefs.getString("psnId", ""));
				obj.put("id", activity.id);
				// Sent as displayed: yyyy/MM/dd when set by the picker or the default, otherwise
				// the diagnosesDate string exactly as it came in.
				obj.put("diagnoseDate", activity.recordTimeView.getText().toString());
				obj.put("diseaseCode", activity.diseaseCode);
				obj.put("diseaseName", name);
				obj.put("treatment", activity.descriptionEdit.getText().toString());
				obj.put("recordSource", "2");
			} catch (JSONException e) {
				// If building the JSON fails, the click ends silently without a dialog or request.
				return;
			}
			// Shown before sending; the callback dismisses it on every response code.
			activity.loadingDialog.show(activity, "正在提交...");
			activity.httpClient.sendRequest("101507", obj.toString(), AppPrefs.getString("token", ""),
					activity.responseCallback, REQUEST_CODE);
		}
	}

	/**
	 * 修改既往史的回调
	 */
	static class EditPastHistoryResponseCallback implements ResponseCallback {
		private final EditPastHistoryActivity activity;

		EditPastHistoryResponseCallback(EditPastHistoryActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onResponse(String result, int requestCode) {
			// Dismissed first so the dialog closes whatever the outcome.
			activity.loadingDialog.dismiss();
			JSONObject obj = JsonUtils.parse(result);
			// Code "0" alerts and finishes, "501" goes to getCaptcha, and any other code shows the
			// server's messageOut text.
			if ("0".equals(JsonUtils.getString(obj, "code"))) {
				activity.alertMyDialog("修改成功");
				activity.finish();
			} else if ("501".equals(JsonUtils.getString(obj, "code"))) {
				getCaptcha();
			} else {
				activity.alertMyDialog(JsonUtils.getString(obj, "messageOut"));
			}
		}
	}

	/**
	 * 选定日期后写回记录时间
	 */
	static class DatePickerHelper implements DatePickerDialog.OnDateSetListener {
		private final EditPastHistoryActivity activity;
		private final Calendar calendar;

		DatePickerHelper(EditPastHistoryActivity activity, Calendar calendar) {
			this.activity = activity;
			this.calendar = calendar;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
			// DatePicker months are zero-based like Calendar.MONTH, so they pass straight through;
			// picking March gives month 2, which formats as /03/.
			calendar.set(year, month, dayOfMonth);
			activity.recordTimeView.setText(new SimpleDateFormat("yyyy/MM/dd").format(calendar.getTime()));
		}
	}

	/**
	 * 点击记录时间：弹出日期选择
	 */
	static class RecordTimeClickListener implements View.OnClickListener {
		private final EditPastHistoryActivity activity;
		private final DatePickerHelper helper;
		private final Calendar calendar;

		RecordTimeClickListener(EditPastHistoryActivity activity, DatePickerHelper helper, Calendar calendar) {
			this.activity = activity;
			this.helper = helper;
			this.calendar = calendar;
		}

		@Override
		public void onClick(View v) {
			// Seeds the dialog from the shared calendar, i.e. today or the last date picked.
			new DatePickerDialog(activity, helper, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH)).show();
		}
	}

	/**
	 * 点击日历图标：同点击记录时间
	 */
	static class RecordTimeIconClickListener extends RecordTimeClickListener {
		/**
		 * Adds no behaviour; the icon opens the same dialog as the date text.
		 */
		RecordTimeIconClickListener(EditPastHistoryActivity activity, DatePickerHelper helper, Calendar calendar) {
			super(activity, helper, calendar);
		}
	}
}
