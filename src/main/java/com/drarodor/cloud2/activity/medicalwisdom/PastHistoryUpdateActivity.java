/*
 * Edits one past-medical-history record. onCreate looks up the views, fills them from the
 * launching Intent, then wires the date label to a picker dialog and the save button to a network
 * check, a blank-name check and submitPastHistory. The record id from the Intent is kept and sent
 * back with whatever the three inputs hold at save time, so an untouched field resends the value
 * it arrived with. The server reply arrives in saveCallback, which closes the screen on success.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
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

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONException;
import org.json.JSONObject;

public class PastHistoryUpdateActivity extends BaseActivity {

    /**
     * Tag sent with the save request and checked in saveCallback; a reply with any other tag only
     * dismisses the loading dialog.
     */
    private static final int SAVE_REQUEST_CODE = 1;
    private Dialog dateDialog;
    private DatePicker datePicker;
    private TextView recordTimeView;
    private EditText diseaseNameEdit;
    private EditText descriptionEdit;
    private final LoadingDialog progressHelper = new LoadingDialog();
    protected HttpRequester requestManager = new HttpRequester();

    /**
     * These hold the values received from the Intent and only seed the inputs; submission reads
     * the views instead, apart from recordId, which is sent back as the record's id.
     */
    private String recordTime;
    private String diseaseName;
    private String description;
    private String recordId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_past_history);
        // initViews must run before initData, which writes into the views it looks up, and both
        // must run before the listeners below, which use submitView and recordTimeView.
        this.initViews();
        this.initData();
        recordTimeView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDatePickerDialog();
            }
        }); submitView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a network nothing is validated or sent; the user only sees a toast.
                if (!NetworkUtils.isNetworkAvailable(PastHistoryUpdateActivity.this)) {
                    showToast(getString(R.string.no_network));
                }else {
                    String diseaseName = diseaseNameEdit.getText().toString();
                    // A blank disease name stops the save with a prompt; the date and description
                    // may be left empty.
                    if (StringUtils2.isBlank(diseaseName)) {
                        alertMyDialog("请输入病症名称");
                    }else {
                        // The label holds either the Intent value or the last date confirmed in
                        // the picker dialog.
                        String recordTime = recordTimeView.getText().toString();
                        String   description= descriptionEdit.getText().toString();
                        submitPastHistory(diseaseName,recordTime,description);
                    }
                }
            }
        });
    }

    /**
     * Builds the JSON body from stored session values plus the three inputs and sends it with the
     * stored token; the reply goes to saveCallback tagged SAVE_REQUEST_CODE.
     */
    private void submitPastHistory(String diseaseName,String recordTime,String description) {

        JSONObject obj = new JSONObject();
        try {
            obj.put("sysCode", AppPrefs.getString("sysCode", ""));
            obj.put("psnId", AppPrefs.getString("psnId", ""));
            // With org.json, putting a null value removes the key, so a missing "id" extra leaves
            // id out of the body.
            obj.put("id", recordId);
            obj.put("diagnoseDate",recordTime);
            obj.put("diseaseCode", "");
            obj.put("diseaseName", diseaseName);
            obj.put("treatment", description);
            obj.put("recordSource", "2");
            requestManager.sendRequest("101507", obj.toString(), AppPrefs.getString("token", ""), saveCallback, SAVE_REQUEST_CODE);
       } catch (JSONException e ) {
            LogUtils.error("获取数据失败" + e.getMessage());
        }
    }

    private final ResponseHandler.ResponseCallback saveCallback = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String result, int tag) {
            JSONObject obj = JsonUtils.parse(result);
            if (tag == SAVE_REQUEST_CODE) {
                // Code "0" shows the confirmation and then finishes the activity; "501" hands off
                // to getCaptcha(), and any other code shows the server's messageOut text.
                if ("0".equals(JsonUtils.getString(obj, "code"))) {
                    alertMyDialog("修改成功");
                    finish();
                } else if ("501".equals(JsonUtils.getString(obj, "code"))) {
                    getCaptcha();
                } else {
                    alertMyDialog(JsonUtils.getString(obj, "messageOut"));
                }
            }
            progressHelper.dismiss();
        }
    };

    private void initViews() {
        setTitle("编辑既往史");
        submitView = (TextView) findViewById(R.id.txt_submit);
        submitView.setText("保存");
        setViewVisiableBySynchronization(submitView);
        descriptionEdit = (EditText)findViewById(R.id.et_update_past_history_description);
        diseaseNameEdit = (EditText)findViewById(R.id.et_update_past_history_diseaseName);
        recordTimeView = (TextView)findViewById(R.id.tv_update_past_history_recordTime);
    }

    private void initData() {
        Intent intent = getIntent();
        recordId = intent.getStringExtra("id");
        recordTime = intent.getStringExtra("recordTime");
        diseaseName=intent.getStringExtra("diseaseName");
        description = intent.getStringExtra("description");
        recordTimeView.setText(recordTime);
        diseaseNameEdit.setText(diseaseName);
        // Puts the cursor after the existing name so typing appends to it.
        diseaseNameEdit.setSelection(diseaseName.length());
        // The description is optional, so a blank one leaves the edit text as laid out.
        if (StringUtils2.isNotBlank(description)){
            descriptionEdit.setText(description);
        }
    }

    private void showDatePickerDialog() {
                // The picker always opens on today's date, not on the date already shown in the
                // label.
                String today = DateUtils.formatWith(Calendar.getInstance().getTime(), DateUtils.chineseDateFormat);
                final int year = DateUtils.yearOf(today, DateUtils.chineseDateFormat);
                final int month = DateUtils.monthOf(today, DateUtils.chineseDateFormat);
                final int day = DateUtils.dayOfMonth(today, DateUtils.chineseDateFormat);
                // A new Dialog and DatePicker are built on every tap and kept in fields so the
                // button listeners can reach them.
                dateDialog = new Dialog(PastHistoryUpdateActivity.this, R.style.dialog_rounded);
                LayoutInflater inflater = (LayoutInflater) dateDialog.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.dialog_datepicker, null);
                datePicker = (DatePicker) view.findViewById(R.id.dp_report);
                // The change listener does nothing; the chosen date is read only when the submit
                // button is pressed.
                datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    }
                });
                TextView title = (TextView) view.findViewById(R.id.tv_title);
                title.setText("确诊时间");
                Button btnSubmit = (Button) view.findViewById(R.id.btn_submit);
                Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
                dateDialog.setContentView(view);

                Window dateWindow = dateDialog.getWindow();
                dateWindow.setGravity(Gravity.CENTER);

                btnSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // DatePicker.getMonth and GregorianCalendar both use zero-based months, so
                        // picking the 5th of March gives month 2 and the calendar is again the 5th
                        // of March.
                        int year = datePicker.getYear();
                        int month = datePicker.getMonth();
                        int day = datePicker.getDayOfMonth();
                        Date date = new GregorianCalendar(year, month, day).getTime();
                        String dat = DateUtils.formatWith(date, DateUtils.isoDateFormat);
                        // Only the label changes here; the record is not saved until the save
                        // button is pressed.
                        recordTimeView.setText(dat);
                        dateDialog.dismiss();
                    }
                });
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dateDialog.dismiss();
                    }
                });
                dateDialog.show();

    }
}
