/*
 * Edits one allergy record that arrives through Intent extras and saves it with function "101503".
 * onCreate fills the date, allergen name and symptom views from the extras. The record id and
 * allergen code are kept in fields because they are sent back but never shown. The allergen picker
 * is a pair of NumberPickers fed by AllergyTerms, and its confirm step updates both the shown name
 * and anaphylactogenCode. Saving first checks that a date and an allergen are present. submit then
 * reformats the date from DateUtils.DATE_FORMAT to DateUtils.isoDateFormat and posts all values,
 * and a reply with code "0" closes the screen.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.common.AllergyTerms;
import com.drarodor.cloud2.common.DateUtils;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.storage.AppPrefs;

import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑过敏史：修改过敏时间、过敏源和症状后提交（101503）
 */
public class EditAllergicHistoryActivity extends BaseActivity {
    /**
     * Tags the save request; onResponse ignores replies that carry any other code.
     */
    private static final int SUBMIT_REQUEST_CODE = 1;

    private TextView recordTimeView;
    private TextView anaphylactogenNameView;
    private EditText descriptionEdit;

    /**
     * Kept outside the views because both are sent with the save but never displayed.
     * anaphylactogenCode is replaced each time the picker confirms a new allergen.
     */
    private String anaphylactogenId;
    private String anaphylactogenCode;

    private final LoadingDialog progressHelper = new LoadingDialog();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the add-allergy layout; here the submit view is relabelled and made visible.
        setContentView(R.layout.activity_add_allergic_history);
        setTitle("编辑过敏史");
        submitView = (TextView) findViewById(R.id.txt_submit);
        submitView.setText("保存");
        setViewVisiableBySynchronization(submitView);
        recordTimeView = (TextView) findViewById(R.id.tv_add_allergic_history_recordTime);
        anaphylactogenNameView = (TextView) findViewById(R.id.sp_add_allergic_history_anaphylactogenName_1);
        descriptionEdit = (EditText) findViewById(R.id.et_add_allergic_history_description);

        // Extra keys must match the sender exactly, including the capitalised "anaphylactogenID".
        // A missing extra gives null.
        anaphylactogenId = getIntent().getStringExtra("anaphylactogenID");
        anaphylactogenCode = getIntent().getStringExtra("anaphylactogenCode");
        anaphylactogenNameView.setText(getIntent().getStringExtra("anaphylactogenName"));
        // recordTime must be in DateUtils.DATE_FORMAT, because showDatePicker parses it and submit
        // reformats it from that format.
        recordTimeView.setText(getIntent().getStringExtra("recordTime"));
        descriptionEdit.setText(getIntent().getStringExtra("symptom"));

        findViewById(R.id.ll_allergic_day).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
        findViewById(R.id.ll_allergic_resource).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showResourcePicker();
            }
        });
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the date and the allergen are required. An empty symptom is allowed and is
                // sent as an empty string.
                if (TextUtils.isEmpty(recordTimeView.getText())) {
                    showToastNow("请选择过敏时间!");
                } else if (TextUtils.isEmpty(anaphylactogenNameView.getText())) {
                    showToastNow("请选择过敏源!");
                } else {
                    submit();
                }
            }
        });
    }

    /**
     * 过敏时间选择，不能选今天之后的日期
     */
    private void showDatePicker() {
        // The date currently shown seeds the picker's year, month and day, so an edited value
        // reopens where it was left.
        String recordDate = recordTimeView.getText().toString();
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // The picker's month is zero-based and GregorianCalendar also takes a zero-based
                // month, so it passes straight through; for example, 0 is the first month.
                recordTimeView.setText(DateUtils.formatDate(new GregorianCalendar(year, month, day).getTime(), DateUtils.DATE_FORMAT));
            }
        }, DateUtils.yearOf(recordDate, DateUtils.DATE_FORMAT), DateUtils.monthOf(recordDate, DateUtils.DATE_FORMAT),
                DateUtils.dayOfMonth(recordDate, DateUtils.DATE_FORMAT));
        // The limit is in milliseconds and is taken when the dialog opens.
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
        datePickerDialog.setTitle("过敏时间");
        datePickerDialog.show();
    }

    /**
     * 过敏原类型和过敏源选择
     */
    private void showResourcePicker() {
        final Dialog dialog = new Dialog(this, R.style.dialog_translate);
        View view = getLayoutInflater().inflate(R.layout.dialog_allergic_resource, null);
        final NumberPicker typePicker = (NumberPicker) view.findViewById(R.id.np_allergic_type);
        final NumberPicker resourcePicker = (NumberPicker) view.findViewById(R.id.np_allergic_resource);
        // typePicker indices 0 to types.length-1 map one-to-one onto these keys through
        // setDisplayedValues.
        String[] types = AllergyTerms.getAllergyKeys();
        typePicker.setDisplayedValues(types);
        typePicker.setMinValue(0);
        typePicker.setMaxValue(types.length - 1);
        // Fills the second picker for the first type so it matches typePicker's starting value of
        // 0.
        setResources(resourcePicker, types[0]);
        typePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Rebuilds the allergen names whenever the type changes, which also resets the
                // allergen to its first entry.
                setResources(resourcePicker, picker.getDisplayedValues()[newVal]);
            }
        });
        view.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both selections are read by index from the displayed values, and the code is
                // looked up from the type and name pair.
                String type = typePicker.getDisplayedValues()[typePicker.getValue()];
                String resource = resourcePicker.getDisplayedValues()[resourcePicker.getValue()];
                anaphylactogenCode = AllergyTerms.getAllergyCodeOf(type, resource);
                // Only the name is shown; the code stays in anaphylactogenCode for submit.
                anaphylactogenNameView.setText(resource);
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
    }

    private void setResources(NumberPicker resourcePicker, String type) {
        String[] names = AllergyTerms.getAllergySubKeys(type);
        // Detaches the old names before changing the range. A new max beyond the old array's
        // length would leave the picker indexing past that array; for example, going from 3 names
        // to 5 sets max to 4 while the old array only has indices 0 to 2.
        resourcePicker.setDisplayedValues(null);
        resourcePicker.setMinValue(0);
        resourcePicker.setMaxValue(names.length - 1);
        resourcePicker.setDisplayedValues(names);
        // Resets to the first allergen so the selection is always valid in the new list.
        resourcePicker.setValue(0);
    }

    private void submit() {
        // When offline, only a toast appears and the edits stay on screen.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("sysCode", AppPrefs.getString("sysCode", ""));
            json.put("psnId", AppPrefs.getString("psnId", ""));
            // id identifies which existing record the save changes.
            json.put("id", anaphylactogenId);
            json.put("allergyDate", DateUtils.reformatDate(recordTimeView.getText().toString(), DateUtils.DATE_FORMAT, DateUtils.isoDateFormat));
            json.put("anaphylactogenCode", anaphylactogenCode);
            json.put("anaphylactogenName", anaphylactogenNameView.getText().toString());
            json.put("symptom", descriptionEdit.getText().toString());
            json.put("recordSource", "2");
            // The dialog's cancel callback cancels this request through httpRequester.
            progressHelper.show(this, "正在提交中...", dismissCallback);
            httpRequester.request("101503", json.toString(), AppPrefs.getString("token", ""), responseCallback, SUBMIT_REQUEST_CODE);
        } catch (JSONException e) {
        }
    }

    private final ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String responseBody, int responseCode) {
            progressHelper.dismiss();
            JSONObject json = JsonUtils.parseObject(responseBody);
            if (responseCode == SUBMIT_REQUEST_CODE) {
                // The screen closes only on code "0", so a failed save keeps the user's edits for
                // another try.
                if ("0".equals(JsonUtils.getString(json, "code"))) {
                    showToastNow("修改成功");
                    finish();
                } else if ("501".equals(JsonUtils.getString(json, "code"))) {
                    getCaptcha();
                } else {
                    alertMyDialog(JsonUtils.getString(json, "messageOut"));
                }
            }
        }
    };

    /**
     * Cancelling the loading dialog also calls httpRequester.cancel for the pending save.
     */
    private final LoadingDialog.LoadingCallback dismissCallback = new LoadingDialog.LoadingCallback() {
        @Override
        public void onCancel() {
            httpRequester.cancel();
            progressHelper.dismiss();
        }
    };
}
