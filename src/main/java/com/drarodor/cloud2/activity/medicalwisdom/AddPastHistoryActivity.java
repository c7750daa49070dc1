/*
 * Lets the user record one past-illness entry made of a disease name, a diagnosis date and
 * treatment text. onCreate builds the views. The date field opens a picker dialog that writes the
 * chosen day back into that field. The save button checks the network and the name, then
 * submitPastHistory posts a JSON body. The single response callback closes the screen on success,
 * asks for a captcha on code 501, or shows the server's message.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.EditText;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.common.DateUtils;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppPrefs;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模块名：添加既往史
 */
public class AddPastHistoryActivity extends BaseActivity {

	//================================= properties =================================

	private static final int REQUEST_SUBMIT = 1;

	private EditText treatmentView;//治疗详情
	private EditText diseaseNameView;//疾病名称

	private TextView recordTimeView;//确诊时间
	/**
	 * Rebuilt on each showDatePickerDialog call; the confirm button reads datePicker when clicked,
	 * so it reads the picker of the dialog opened last.
	 */
	private Dialog datePickerDialog;//日期选择器
	private DatePicker datePicker;// 创建DatePicker组件

	/**
	 * Dismissed at the end of every response, whatever its tag or code.
	 */
	private final LoadingDialog loadingDialog = new LoadingDialog();
	protected HttpRequester apiClient = new HttpRequester();
	/**
	 * callback of HttpRequester
	 */
	private final ResponseHandler.ResponseCallback responseListener = new ResponseHandler.ResponseCallback() {
		@Override
		public void onResponse(String content, int tag) {
			// The code field is compared as a string: "0" means saved, "501" calls getCaptcha, and
			// any other value shows the response's message field.
			JSONObject jsonObject = JsonUtils.parseJson(content);
			// Only the submit tag is handled; a response with any other tag just falls through to
			// the dismiss below.
			if (tag == REQUEST_SUBMIT) {
				if ("0".equals(JsonUtils.getStringField(jsonObject, "code"))) {
					alertMyDialog("添加成功");
					finish();
				} else if ("501".equals(JsonUtils.getStringField(jsonObject, "code"))){
					getCaptcha();
				} else {
					alertMyDialog(JsonUtils.getStringField(jsonObject, "message"));
				}
			}
			loadingDialog.dismiss();
		}
	};

	//============================== life cycle ====================================

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			initViews();
			recordTimeView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDatePickerDialog();
				}
			});
			submitView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Checks stop at the first failure: network, then a blank disease name. The
					// date and treatment are not checked, and a blank treatment is sent as is.
					if(!NetworkUtils.isNetworkAvailable(AddPastHistoryActivity.this)) {
						showToast(getString(R.string.no_network));
					} else {
						String name = diseaseNameView.getText().toString();
						if(StringUtils2.isBlank(name)) {
							alertMyDialog("请输入病症名称");
						} else {
							String recordTime = recordTimeView.getText().toString();
							String treatment = treatmentView.getText().toString();
							submitPastHistory(recordTime,name,treatment);
						}
					}
				}
			});
	}

	//========================================= methods ================================

	private void initViews() {
		// 上层容器
		setContentView(R.layout.activity_add_past_history);
		setTitle("添加既往史");
		submitView = (TextView)findViewById(R.id.txt_submit);
		submitView.setText("保存");
		setViewVisiableBySynchronization(submitView);
		diseaseNameView = (EditText)findViewById(R.id.et_add_past_history_diseaseName);
		treatmentView = (EditText) findViewById(R.id.et_add_past_history_description);
		recordTimeView = (TextView)findViewById(R.id.tv_add_past_history_recordTime);
		// Pre-fills the diagnosis date with today as yyyy-MM-dd, so a record can be saved without
		// opening the picker.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		recordTimeView.setText(sdf.format(Calendar.getInstance().getTime()));
	}

	// 打开日期选择器方法
	private void showDatePickerDialog() {
		// The picker starts at today: the current time is formatted with chineseDateFormat and
		// then split back into year, month and day using that same pattern.
		String dateStr = DateUtils.formatWith(Calendar.getInstance().getTime(), DateUtils.chineseDateFormat);
		int year = DateUtils.yearOf(dateStr, DateUtils.chineseDateFormat);
		int monthOfYear = DateUtils.monthOf(dateStr, DateUtils.chineseDateFormat);
		int dayOfMonth = DateUtils.dayOfMonth(dateStr, DateUtils.chineseDateFormat);
		datePickerDialog = new Dialog(this, R.style.dialog_rounded);
		LayoutInflater inflater = (LayoutInflater) datePickerDialog.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View t= inflater.inflate(R.layout.dialog_datepicker, null);

		datePicker = (DatePicker) t.findViewById(R.id.dp_report);

		// Does nothing; the chosen date is only read when the confirm button is pressed.
		OnDateChangedListener dateChangedLis = new OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker datePicker, int newYear,
									  int newMonthOfYear, int newDayOfMonth) {
			}
		};
		datePicker.init(year, monthOfYear, dayOfMonth, dateChangedLis);

		TextView tv_title = (TextView) t.findViewById(R.id.tv_title);
		tv_title.setText("确诊时间");
		Button btn_submit = (Button) t.findViewById(R.id.btn_submit);
		Button btn_cancel = (Button) t.findViewById(R.id.btn_cancel);
		datePickerDialog.setContentView(t);

		datePickerDialog.getWindow().setGravity(Gravity.CENTER);

		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// DatePicker months are zero-based, as GregorianCalendar expects, so the three
				// values pass straight through.
				int year = datePicker.getYear();
				int month = datePicker.getMonth();
				int day = datePicker.getDayOfMonth();
				Date date = new GregorianCalendar(year, month, day).getTime();
				String dateStr = DateUtils.formatWith(date, DateUtils.isoDateFormat);
				recordTimeView.setText(dateStr);
				datePickerDialog.dismiss();
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				datePickerDialog.dismiss();
			}
		});
		datePickerDialog.show();
	}

	/**
	 * Builds the body from the stored sysCode, psnId and token plus the form values, with
	 * diseaseCode left empty and recordSource fixed at "2". Each stored value falls back to an
	 * empty string when absent. It posts the body with tag REQUEST_SUBMIT so that responseListener
	 * handles the reply. If building the JSON throws, the error is logged and no request is sent.
	 */
	private void submitPastHistory(String recordTime,String diseaseName,String treatmentDesc) {
		JSONObject map = new JSONObject();
		try {
			map.put("sysCode", AppPrefs.getString("sysCode", ""));
			map.put("psnId", AppPrefs.getString("psnId", ""));
			map.put("diagnoseDate",recordTime);
			map.put("diseaseCode","");
			map.put("diseaseName",diseaseName);
			map.put("treatment", treatmentDesc);
			map.put("recordSource", "2");
			apiClient.post("101506", map.toString(), AppPrefs.getString("token", ""), responseListener, REQUEST_SUBMIT);
		} catch (JSONException e) {
			LogUtils.error("获取数据失败" + e.getMessage());
		}
	}


}
