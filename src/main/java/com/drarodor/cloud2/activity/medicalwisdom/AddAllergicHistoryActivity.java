/*
 * Screen for recording one allergy entry. The user keeps today's date or picks another, chooses an
 * allergen from a two-level type and allergen picker, may type a symptom, and taps save. The
 * chosen date is kept as text in recordTimeView, and the chosen allergen in selectedType and
 * selectedResource. submit() reads all of these to build the JSON body for request "101502".
 * responseCallback handles the reply: it finishes the screen with RESULT_OK when the code is "0",
 * calls getCaptcha when it is "501", and otherwise shows messageOut.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.common.AllergyTerms;
import com.drarodor.cloud2.common.DateUtils;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.storage.AppPrefs;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONException;
import org.json.JSONObject;

public class AddAllergicHistoryActivity extends BaseActivity {
    // 提交添加过敏史信息的请求码
    private static final int SUBMIT_REQUEST_CODE = 1;

    // 过敏时间
    private TextView recordTimeView;
    // 过敏原名称
    private TextView anaphylactogenNameView;
    // 过敏症状描述
    private EditText descriptionEdit;

    // 过敏原类型
    private NumberPicker allergyTypePicker;
    // 二级过敏源
    private NumberPicker resourcePicker;

    // 记录来源
    private String recordSource;
    // 选择的过敏原类型
    private String selectedType;
    // 选择的过敏源
    private String selectedResource;

    /**
     * Holds whichever picker dialog was opened last; its button listeners dismiss through this
     * field, so opening another dialog replaces the one they close.
     */
    private Dialog dialog;
    private DatePicker datePicker;
    private LinearLayout allergyDayLayout;
    private LinearLayout resourceLayout;

    /** 进度条对话框工具类 */
    private final LoadingDialog progressHelper = new LoadingDialog();
    // 网络请求
    protected HttpRequester httpClient = new HttpRequester();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_allergic_history);
        // 初始化Title
        setTitle("添加过敏史");
        // 初始化控件和事件
        initViews();
        // 初始化默认数据
        initDefaultData();
    }

    /**
     * 初始化控件和事件
     */
    private void initViews() {
        // 提交Button
        submitView = (TextView) findViewById(R.id.txt_submit);
        // 设置Title上的按钮
        submitView.setText("保存");

        setViewVisiableBySynchronization(submitView);
        allergyDayLayout = (LinearLayout) findViewById(R.id.ll_allergic_day);
        resourceLayout = (LinearLayout) findViewById(R.id.ll_allergic_resource);
        // 过敏症状描述
        descriptionEdit = (EditText) findViewById(R.id.et_add_allergic_history_description);
        // 过敏时间
        recordTimeView = (TextView) findViewById(R.id.tv_add_allergic_history_recordTime);
        // 过敏原名称
        anaphylactogenNameView = (TextView) findViewById(R.id.sp_add_allergic_history_anaphylactogenName_1);
        // The date row opens a date dialog that starts on the date currently shown.
        allergyDayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAllergyDateDialog();
            }
        });

        resourceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAllergenDialog();
            }
        });

        // Only the allergen dialog's confirm button fills anaphylactogenNameView, so the second
        // check ensures selectedType and selectedResource are set before submit() reads them.
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 校验输入
                if (TextUtils.isEmpty(recordTimeView.getText())) {
                    showToastNow("请选择过敏时间!");
                } else if (TextUtils.isEmpty(anaphylactogenNameView.getText())) {
                    showToastNow("请选择过敏源!");
                } else {
                    // 提交信息
                    submit();
                }
            }
        });
    }

    /**
     * 初始化默认数据
     */
    private void initDefaultData() {
        // 记录来源
        recordSource = "2";
        // 默认显示当前时间
        recordTimeView.setText(DateUtils.DATE_FORMAT.format(Calendar.getInstance().getTime()));
    }

    /**
     * 显示过敏时间选择对话框
     */
    private void showAllergyDateDialog(){
        // Splits the shown text back into year, month and day, which only works because
        // initDefaultData and the confirm button both write it in DateUtils.DATE_FORMAT.
        String recordDate = recordTimeView.getText().toString();
        int year = DateUtils.yearOf(recordDate, DateUtils.DATE_FORMAT);
        int month = DateUtils.monthOf(recordDate, DateUtils.DATE_FORMAT);
        int day = DateUtils.dayOfMonth(recordDate, DateUtils.DATE_FORMAT);
        // 日期选择器
        dialog = new Dialog(this, R.style.dialog_rounded);
        LayoutInflater inflater = (LayoutInflater) dialog.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_datepicker, null);
        datePicker = (DatePicker) view.findViewById(R.id.dp_report);
        // The change listener does nothing; the date is read from the picker only when the save
        // button is tapped.
        datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            }
        });
        // 不能选择今天之后的日期
        datePicker.setMaxDate(new Date().getTime());
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText("过敏时间");
        Button btn_submit = (Button) view.findViewById(R.id.btn_submit);
        Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        dialog.setContentView(view);
        dialog.getWindow().setGravity(Gravity.CENTER);

        //保存日期点击事件
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentYear = datePicker.getYear();
                int currentMonth = datePicker.getMonth();
                int currentDay = datePicker.getDayOfMonth();
                // DatePicker.getMonth is zero-based, as GregorianCalendar expects, so a picker
                // month of 0 becomes January and is formatted back in DATE_FORMAT.
                GregorianCalendar gc = new GregorianCalendar(currentYear, currentMonth ,currentDay);
                String currentData = DateUtils.formatDate(gc.getTime(), DateUtils.DATE_FORMAT);
                recordTimeView.setText(currentData);
                dialog.dismiss();
            }
        });

        //取消点击事件
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 显示过敏源选择对话框
     */
    private void showAllergenDialog() {
        // A new dialog is built on every open, so both wheels always start at index 0 instead of
        // the previous choice.
        dialog = new Dialog(this, R.style.dialog_translate);
        LayoutInflater inflater = (LayoutInflater) dialog.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_allergic_resource, null);
        Button confirmBtn = (Button) view.findViewById(R.id.btn_confirm);
        Button cancelBtn = (Button) view.findViewById(R.id.btn_cancel);
        allergyTypePicker = (NumberPicker) view.findViewById(R.id.np_allergic_type);
        resourcePicker = (NumberPicker) view.findViewById(R.id.np_allergic_resource);

        //初始化选择器
        String[] types = AllergyTerms.getAllergyKeys();
        // The displayed labels are set while the range is still 0..0 and the max is raised only
        // afterwards; an empty type list would make setMaxValue(-1) throw.
        allergyTypePicker.setDisplayedValues(types);
        allergyTypePicker.setMinValue(0);
        allergyTypePicker.setMaxValue(types.length - 1);
        allergyTypePicker.setValue(0);
        allergyTypePicker.setWrapSelectorWheel(false);
        // Blocking descendant focus stops the wheel's inner text field from taking focus, so
        // values can only be scrolled, not typed.
        allergyTypePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // 初始化过敏源列表
        String selectValue = types[allergyTypePicker.getValue()];
        // The allergen wheel starts with the sub-keys of the first type, matching the type wheel's
        // starting value of 0.
        String[] names = AllergyTerms.getAllergySubKeys(selectValue);
        resourcePicker.setDisplayedValues(names);
        resourcePicker.setMinValue(0);
        resourcePicker.setMaxValue(names.length - 1);
        resourcePicker.setValue(0);
        resourcePicker.setWrapSelectorWheel(false);
        resourcePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // 滚动事件
        allergyTypePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // 和原值不相等
                if (oldVal != newVal) {
                    // newVal indexes the label array directly because the type wheel's range
                    // starts at 0.
                    String selectValue = picker.getDisplayedValues()[newVal];
                    // 过敏类型原名称
                    String[] newNames = AllergyTerms.getAllergySubKeys(selectValue);
                    // NumberPicker needs the label array to cover the range max-min+1 after each
                    // call. When the new list is shorter, the max is lowered first while the
                    // longer array is still installed. When the new list is as long or longer, the
                    // array is swapped first, so raising the max never outruns it. For example,
                    // moving from 8 allergens to 3 sets the max to 2 before the three names are
                    // installed, and the value returns to the first allergen.
                    if (resourcePicker.getMaxValue() > (newNames.length - 1)) {
                        resourcePicker.setMaxValue(newNames.length - 1);
                        resourcePicker.setDisplayedValues(newNames);
                        resourcePicker.setMinValue(0);
                        resourcePicker.setValue(0);
                    } else {
                        resourcePicker.setDisplayedValues(newNames);
                        resourcePicker.setMaxValue(newNames.length - 1);
                        resourcePicker.setMinValue(0);
                        resourcePicker.setValue(0);
                    }
                    resourcePicker.setWrapSelectorWheel(false);
                }
            }
        });
        // 确认选择
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 过敏原类型
                selectedType = allergyTypePicker.getDisplayedValues()[allergyTypePicker.getValue()];
                // 过敏源
                selectedResource = resourcePicker.getDisplayedValues()[resourcePicker.getValue()];
                // 设置过敏源
                anaphylactogenNameView.setText(selectedResource);
                dialog.dismiss();
            }
        });
        // 点击取消关闭对话框
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The content fills the width and sits at the bottom with the slide animation; being
        // cancelable lets the back key close it without changing the selection.
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        // 显示对话框
        dialog.show();
    }

    /**
     * Handles each reply to the request made in submit(). The progress dialog is dismissed after
     * every branch, including a reply whose request code does not match.
     */
    private final ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String responseBody, int responseCode) {
            // 获取返回信息
            JSONObject json = JsonUtils.parseObject(responseBody);
            // 提交过敏记录情况
            if (responseCode == SUBMIT_REQUEST_CODE) {
                // 当记录成功的时候
                if ("0".equals(JsonUtils.getString(json, "code"))) {
                    showToastNow("添加成功");
                    // Tells the screen that started this one for a result that a record was added.
                    setResult(Activity.RESULT_OK);
                    AddAllergicHistoryActivity.this.finish();
                } else if ("501".equals(JsonUtils.getString(json, "code"))) {
                    BaseActivity.getCaptcha();
                } else {
                    alertMyDialog(JsonUtils.getString(json, "messageOut"));
                }
            }
            // 关闭进度条
            progressHelper.dismiss();
        }
    };

    /**
     * 进度条dialog对话框
     */
    private final LoadingDialog.LoadingCallback dismissCallback = new LoadingDialog.LoadingCallback() {
        // Cancelling the progress dialog also cancels the pending request through httpClient, then
        // closes the dialog.
        @Override
        public void onCancel() {
            httpClient.cancelRequest();
            progressHelper.dismiss();
        }
    };

    /**
     * 提交请求
     */
    private void submit() {
        // 无网络连接的提示
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
        } else {
            JSONObject json = new JSONObject();
            try {
                // sysCode, psnId and token default to empty strings, so a missing preference is
                // sent empty rather than stopping the request.
                json.put("sysCode", AppPrefs.getString("sysCode", ""));
                json.put("psnId", AppPrefs.getString("psnId", ""));
                // The date is shown in DATE_FORMAT but sent to the server in isoDateFormat.
                json.put("allergyDate", DateUtils.reformatDate(recordTimeView.getText().toString(), DateUtils.DATE_FORMAT, DateUtils.isoDateFormat));
                json.put("anaphylactogenCode", AllergyTerms.getAllergyCodeOf(selectedType, selectedResource));
                json.put("anaphylactogenName", selectedResource);
                json.put("symptom", TextUtils.isEmpty(descriptionEdit.getText().toString()) ? "" : descriptionEdit.getText().toString());
                json.put("recordSource", recordSource);
                // The progress dialog opens only after the whole body is built, so a JSONException
                // is logged and leaves no dialog showing.
                progressHelper.show(this, "正在提交中...", dismissCallback);
                // The request is tagged with SUBMIT_REQUEST_CODE, which responseCallback checks as
                // responseCode before acting on the reply.
                httpClient.request("101502", json.toString(), AppPrefs.getString("token", ""), responseCallback,
                        SUBMIT_REQUEST_CODE);
            } catch (JSONException e) {
                LogUtils.log("获取数据失败" + e.getMessage());
            }
        }
    }
}
