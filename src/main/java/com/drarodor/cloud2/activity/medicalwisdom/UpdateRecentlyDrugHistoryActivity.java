/*
 * Lets the user edit one existing recent-medication record. The intent extras fill the form, the
 * date fields open a picker dialog, and the timing, route and frequency fields open a list dialog
 * built from fixed term lists. Each coded field is paired with a second TextView that holds the
 * chosen code, so the submit handler reads both meaning and code from the screen rather than from
 * a model object. Submitting checks the network, the name and the dates, then saveRecord sends one
 * JSON request tagged REQUEST_UPDATE behind a cancellable loading dialog. requestCallback closes
 * the screen when the response code is "0". The term lists are filled in onCreate after the
 * listeners are attached, which works because the lists are read only when a field is tapped.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.TermBean;
import com.drarodor.cloud2.common.DateUtils;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.ListUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppPrefs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateRecentlyDrugHistoryActivity extends BaseActivity {

    /**
     * Shared state: saveRecord shows this dialog, and both progressCallback and requestCallback
     * dismiss it.
     */
    private final LoadingDialog progressHelper = new LoadingDialog();
    /**
     * Sends the update request; progressCallback calls cancel on this same instance when the user
     * cancels loading.
     */
    protected HttpRequester requestSender = new HttpRequester();
    /**
     * Call id passed with the request and matched in requestCallback to route the response.
     */
    private static final int REQUEST_UPDATE = 1;

    private EditText drugNameEdit;
    private EditText amountEdit;
    private EditText drugDescEdit;
    private TextView startTimeView;
    private TextView endTimeView;
    private TextView drugTimeView;
    private TextView takeWayView;
    private TextView frequencyView;

    /**
     * Each holds the code of the term selected in the matching meaning view. The submit handler
     * sends their text as the code fields, so code and meaning must always be written together.
     */
    private TextView drugTimeCodeView;
    private TextView takeWayCodeView;
    private TextView frequencyCodeView;
    /**
     * Id of the record being edited, taken from the "id" extra and sent back unchanged in the
     * request body.
     */
    private String recordId;

    /**
     * The option dialog most recently built. TermAdapter rows and the footer cancel whatever this
     * field points to when clicked, so showOptionDialog replaces it on every call.
     */
    private Dialog optionDialog;
    private Dialog dateDialog;
    private DatePicker datePicker;
    private TermAdapter optionAdapter;
    private ArrayList<TermBean> takeWayTerms = ListUtils.newArrayList();//用药方式
    private ArrayList<TermBean> takeTimeTerms = ListUtils.newArrayList();//用药时间
    /**
     * Filled once by initTermOptions; each list is handed as is to showOptionDialog for its field.
     */
    private ArrayList frequencyTerms = ListUtils.newArrayList();//用药频率


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_recentlydrug_history);
        initViews();
        initTermOptions();
    }

    // 初始化控件，填充传入的用药记录并设置点击事件
    private void initViews() {
        setTitle("编辑近期药物");

        submitView = (TextView) findViewById(R.id.txt_submit);
        submitView.setText("保存");
        setViewVisiableBySynchronization(submitView);
        drugNameEdit = (EditText) findViewById(R.id.et_drugname);
        startTimeView = (TextView) findViewById(R.id.tv_start_time);
        endTimeView = (TextView) findViewById(R.id.tv_end_time);
        drugTimeView = (TextView) findViewById(R.id.tv_drug_time);
        takeWayView = (TextView) findViewById(R.id.tv_drug_way);
        takeWayCodeView = (TextView) findViewById(R.id.tv_drug_way_code);
        drugTimeCodeView = (TextView) findViewById(R.id.tv_drug_time_code);
        frequencyView = (TextView) findViewById(R.id.tv_drug_hz);
        frequencyCodeView = (TextView) findViewById(R.id.tv_drug_hz_code);
        amountEdit = (EditText) findViewById(R.id.et_drug_amount);
        drugDescEdit = (EditText) findViewById(R.id.et_drug_desc);

        Intent intent = getIntent();
         recordId = intent.getStringExtra("id");
        String drugName = intent.getStringExtra("drugName");
       String startTime=intent.getStringExtra("startTime");
      final  String endTime=intent.getStringExtra("endTime");
      final  String takeTimeCode=intent.getStringExtra("takeTimeCode");
        String takeTimeName=intent.getStringExtra("takeTimeName");
        String takeWayCode=intent.getStringExtra("takeWayCode");
        String takeWayName=intent.getStringExtra("takeWayName");
        String frequencyCode=intent.getStringExtra("frequencyCode");
        String frequencyName=intent.getStringExtra("frequencyName");
        String amount=intent.getStringExtra("amount");
        String drugDesc=intent.getStringExtra("drugDesc");
        drugNameEdit.setText(drugName);
        // Puts the cursor after the prefilled name, which relies on the "drugName" extra being
        // present.
        drugNameEdit.setSelection(drugName.length());
        startTimeView.setText(startTime);
        endTimeView.setText(endTime);
        // A code is copied only when its name is non-blank. A record without a timing name leaves
        // both views as the layout sets them, and that text is what gets sent back.
        if (StringUtils2.isNotBlank(takeTimeName)){
            drugTimeCodeView.setText(takeTimeCode);
            drugTimeView.setText(takeTimeName);
        }
        if (StringUtils2.isNotBlank(takeWayName)){
            takeWayView.setText(takeWayName);
            takeWayCodeView.setText(takeWayCode);
        }
        if (StringUtils2.isNotBlank(frequencyName)){
            frequencyView.setText(frequencyName);
            frequencyCodeView.setText(frequencyCode);
        }
        if (StringUtils2.isNotBlank(amount))
        amountEdit.setText(amount);
        if (StringUtils2.isNotBlank(drugDesc))
            drugDescEdit.setText(drugDesc);
        startTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(startTimeView);
            }
        });
        endTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(endTimeView);
            }
        });
        drugTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each coded field passes its own term list and its own meaning/code pair, so a
                // pick in the dialog writes only to that field.
                showOptionDialog(takeTimeTerms,drugTimeView,drugTimeCodeView);

            }
        });
        takeWayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOptionDialog(takeWayTerms,takeWayView,takeWayCodeView);
            }
        });
        frequencyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOptionDialog(frequencyTerms,frequencyView,frequencyCodeView);
            }
        });
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order and each failure returns early, so no request is sent and
                // the loading dialog is never shown.
                if (!NetworkUtils.isNetworkAvailable(UpdateRecentlyDrugHistoryActivity.this)) {
                    showToast(getString(R.string.no_network));
                    return;
                }
                String drugName = drugNameEdit.getText().toString();
                if (StringUtils2.isBlank(drugName)) {
                    alertMyDialog("请输入药物名称");
                    return;
                }
                String startTime = startTimeView.getText().toString();
                String endTime = endTimeView.getText().toString();
                // Optional values are read as plain text, so blank fields are sent as empty
                // strings.
                String takeTimeName = drugTimeView.getText().toString();
                String takeTimeCode=drugTimeCodeView.getText().toString();
                String takeWayName = takeWayView.getText().toString();
                String takeWayCode = takeWayCodeView.getText().toString();
                String frequencyName = frequencyView.getText().toString();
                String frequencyCode=frequencyCodeView.getText().toString();

                String amount = amountEdit.getText().toString();
                String drugDesc = drugDescEdit.getText().toString();
                if (StringUtils2.isBlank(startTime)) {
                    alertMyDialog("请选择开始日期");
                    return;
                }
                if (StringUtils2.isBlank(endTime)) {
                    alertMyDialog("请选择结束日期");
                    return;
                }

              // Both dates are parsed with the same pattern and compared in milliseconds. Equal
              // values pass, so a course that starts and ends on the same day is accepted, while
              // an end one day before the start is rejected.
              final   long startDate=DateUtils.parseMillis(startTime,"yyyy-MM-dd");
                long endDate=DateUtils.parseMillis(endTime,"yyyy-MM-dd");
                     if (endDate<startDate){
                         alertMyDialog("结束日期应比开始日期晚");
                         return;
                     }

                saveRecord(drugName, startTime, endTime, takeTimeName, takeTimeCode, takeWayName, takeWayCode, frequencyName, frequencyCode, amount, drugDesc);
            }
        });

    }

    // 初始化用药时间、用药方式和用药频率的选项
    private void initTermOptions() {

        // Timing terms use codes "1" to "3", with "3" for other.
        TermBean sCode1 = new TermBean();
        sCode1.setCode("1");
        sCode1.setMeaning("饭前");
        TermBean sCode2 = new TermBean();
        sCode2.setCode("2");
        sCode2.setMeaning("饭后");
        TermBean sCode3 = new TermBean();
        sCode3.setCode("3");
        sCode3.setMeaning("其他");
        takeTimeTerms.add(sCode1);
        takeTimeTerms.add(sCode2);
        takeTimeTerms.add(sCode3);

        // Route codes "1" to "6" come from the loop index, with the meaning chosen by the switch.
        // "9" is appended afterwards, so the list has seven entries and no code 7 or 8.
        for (int i = 1; i < 7; i++) {
            TermBean temp = new TermBean();
            temp.setCode("" + i);
            switch (i) {
                case 1:
                    temp.setMeaning("口服");
                    break;
                case 2:
                    temp.setMeaning("直肠给药");
                    break;
                case 3:
                    temp.setMeaning("舌下给药");
                    break;
                case 4:
                    temp.setMeaning("注射给药");
                    break;
                case 5:
                    temp.setMeaning("吸入给药");
                    break;
                case 6:
                    temp.setMeaning("局部给药");
                    break;
            }

            takeWayTerms.add(temp);
        }
        TermBean other = new TermBean();
        other.setCode("9");
        other.setMeaning("其他给药途径");
        takeWayTerms.add(other);

        // Frequency codes "1" to "5" come from the loop, then "9" for other, giving six entries.
        // Example: picking the second row writes 一日两次 to frequencyView and "2" to
        // frequencyCodeView.
        for (int i = 1; i < 6; i++) {
            TermBean temp = new TermBean();
            temp.setCode("" + i);
            switch (i) {
                case 1:
                    temp.setMeaning("一日一次");
                    break;
                case 2:
                    temp.setMeaning("一日两次");
                    break;
                case 3:
                    temp.setMeaning("一日三次");
                    break;
                case 4:
                    temp.setMeaning("一日四次");
                    break;
                case 5:
                    temp.setMeaning("必要时");
                    break;
            }

            frequencyTerms.add(temp);
        }
        String qita1 = "其他";

        TermBean t1 = new TermBean();
        t1.setCode("9");
        t1.setMeaning(qita1);
        frequencyTerms.add(t1);

    }

    /**
     * Shows a confirm/cancel date dialog preset to today and writes the confirmed date into
     * whichever TextView the caller passes.
     */
    private void showDatePicker(final TextView textView) {
        Calendar calendar = Calendar.getInstance();
        // Today is formatted and then parsed back with the same format to get the year, month and
        // day that seed the picker.
        String nowTime = DateUtils.formatWith(calendar.getTime(), DateUtils.chineseDateFormat);
        int year = DateUtils.yearOf(nowTime, DateUtils.chineseDateFormat);
        int month = DateUtils.monthOf(nowTime, DateUtils.chineseDateFormat);
        int date = DateUtils.dayOfMonth(nowTime, DateUtils.chineseDateFormat);

        dateDialog = new Dialog(this, R.style.dialog_rounded);
        LayoutInflater inflater = (LayoutInflater) dateDialog.getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_datepicker, null);

        // This listener does nothing; the picker value is read only when confirm is pressed.
        DatePicker.OnDateChangedListener onDateChangedListener = new DatePicker.OnDateChangedListener() {

            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
            }
        };
        // datePicker and dateDialog are fields reassigned on each call, and the button listeners
        // read those fields, so they act on the most recently opened dialog.
        datePicker = (DatePicker) view.findViewById(R.id.dp_report);
        datePicker.init(year, month, date, onDateChangedListener);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvTitle.setText("请选择");
        Button btnSubmit = (Button) view.findViewById(R.id.btn_submit);
        Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        dateDialog.setContentView(view);
        Window dialogWindow = dateDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        btnSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int year = datePicker.getYear();
                int month = datePicker.getMonth();
                int day = datePicker.getDayOfMonth();
                // DatePicker and GregorianCalendar both count months from zero, so the picker
                // values pass straight through.
                Calendar calendar = new GregorianCalendar(year, month, day);
                String text = DateUtils.formatWith(calendar.getTime(), DateUtils.isoDateFormat);
                textView.setText(text);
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

    /**
     * Builds the update body from the form values plus the stored sysCode and psnId, and sends it
     * with the stored token. The outcome arrives in requestCallback under callId REQUEST_UPDATE.
     */
    private void saveRecord(String drugName, String startTime, String endTime, String takeTimeName, String takeTimeCode, String takeWayName, String takeWayCode, String frequencyName, String frequencyCode, String amount, String drugDesc) {
        JSONObject jsonObject = new JSONObject();
        // The loading dialog appears before the body is built; its cancel callback aborts this
        // request.
        progressHelper.show(UpdateRecentlyDrugHistoryActivity.this, "保存中....", progressCallback);
        try {
            jsonObject.put("sysCode", AppPrefs.getString("sysCode", ""));
            jsonObject.put("psnId", AppPrefs.getString("psnId", ""));
            jsonObject.put("id", recordId);
            jsonObject.put("drugName", drugName);
            jsonObject.put("startTime", startTime);
            jsonObject.put("endTime", endTime);
            jsonObject.put("takeTimeName", takeTimeName);
            jsonObject.put("takeTimeCode", takeTimeCode);
            jsonObject.put("takeWayCode", takeWayCode);
            jsonObject.put("takeWayName", takeWayName);
            jsonObject.put("frequencyCode", frequencyCode);
            jsonObject.put("frequencyName", frequencyName);
            jsonObject.put("amount", amount);
            jsonObject.put("drugDesc", drugDesc);
            jsonObject.put("recordSource", "2");

            requestSender.request("101524", jsonObject.toString(), AppPrefs.getString("token", ""),
                    requestCallback, REQUEST_UPDATE);


        } catch (JSONException e) {
            // On a JSONException the error is only logged and no request is sent.
            LogUtils.error("获取数据失败"+e.getMessage());
        }
    }

    /**
     * Shows the given terms as a full-width list dialog with a cancel footer. Picking a row fills
     * meaningView and codeView through TermAdapter.
     */
    private void showOptionDialog(ArrayList<TermBean> options, TextView meaningView, TextView codeView) {
        View outerView = getLayoutInflater().inflate(R.layout.dialog_category_seleted, null);
        final ListView contentList = (ListView) outerView.findViewById(R.id.lv_ship);
        optionAdapter = new TermAdapter(UpdateRecentlyDrugHistoryActivity.this, options,meaningView,codeView);
        contentList.setAdapter(optionAdapter);

        View footer = getLayoutInflater().inflate(R.layout.layout_footer_ship, null);
        // The footer scrolls after the last option and is not counted by the adapter's getCount.
        contentList.addFooterView(footer);
        optionAdapter.notifyDataSetChanged();
        LinearLayout cacnel = (LinearLayout) footer.findViewById(R.id.ll_cancel);
        cacnel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // optionDialog is read when the footer is clicked, which is after the assignment
                // below has run.
                optionDialog.cancel();
            }
        });
        optionDialog = new Dialog(this,R.style.transparentFrameWindowStyle);
        Window dialogWindow = optionDialog.getWindow();
        optionDialog.setContentView(outerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialogWindow.setWindowAnimations(R.style.main_menu_animstyle);
        // Sets full width and a vertical offset equal to the display height, then applies the
        // changed attributes before showing.
        WindowManager.LayoutParams wl = dialogWindow.getAttributes();
        wl.x = 0;
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        optionDialog.onWindowAttributesChanged(wl);
        optionDialog.setCanceledOnTouchOutside(true);
        optionDialog.show();
    }
    /**
     * Runs when the user cancels loading: stops the pending request and hides the dialog.
     */
    private final LoadingDialog.LoadingCallback progressCallback = new LoadingDialog.LoadingCallback() {

        @Override
        public void onCancel() {
            requestSender.cancel();
            progressHelper.dismiss();
        }

    };
    private final ResponseHandler.ResponseCallback requestCallback = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String responseBody, int callId) {

            // The body is parsed once and read for "code", and for "message" in the failure
            // branch.
            JSONObject mBodyJson = JsonUtils.parse(responseBody);
            switch (callId) {
                case REQUEST_UPDATE:
                    // Code "0" shows the success alert and closes the screen, "501" calls
                    // BaseActivity.getCaptcha, and any other code shows the server's message.
                    if ("0".equals(JsonUtils.getString(mBodyJson, "code"))) {
                        alertMyDialog("修改成功");
                       finish();
                    } else if ("501".equals(JsonUtils.getString(mBodyJson, "code"))) {
                        BaseActivity.getCaptcha();
                    } else {
                        alertMyDialog(JsonUtils.getString(mBodyJson, "message"));
                    }
                    break;

                default:
                    break;
            }

            // Runs after every branch, including unknown call ids, so the loading dialog is always
            // closed once a response arrives.
            progressHelper.dismiss();
        }
    };
    /**
     * Each row shows a term's meaning. A click copies the meaning and code into the two views
     * given at construction, then cancels the current optionDialog.
     */
    class TermAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;
        private ArrayList<TermBean> optionsSource;
        private TextView meaningView;
        private TextView codeView;
        @Override
        public Object getItem(int position) {
            return getOption(position);
        }
        public TermAdapter(Context c ,ArrayList<TermBean> options,TextView meaningView, TextView codeView ){
            inflater = LayoutInflater.from(c);
            this.context = c;
            this.optionsSource = options;
            this.meaningView=meaningView;
            this.codeView=codeView;
        }

        @Override
        public int getCount() {
            return optionsSource.size();
        }

        public TermBean getOption(int position) {
            return optionsSource.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, since terms carry no numeric id.
            return position;
        }

        class ViewHolder {
            TextView name;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are inflated only when there is no recycled view; otherwise the ViewHolder
            // stored in the tag is reused.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.card_item_layout, null);
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.card_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final TermBean item = getOption(position);
            holder.name.setText(item.getMeaning());
            // The listener is reset on every bind, so a recycled row writes the term at its
            // current position and not the one it was first created for.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                meaningView.setText(item.getMeaning());
                codeView.setText(item.getCode());
                 optionDialog.cancel();
                }
            });
            return convertView;
        }
    }
}
