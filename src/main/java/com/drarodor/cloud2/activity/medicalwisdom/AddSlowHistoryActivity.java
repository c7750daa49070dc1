/*
 * Records one chronic-disease history entry for the signed-in user and posts it to the server. The
 * user picks a diagnosis date in a centred date-picker dialog, which starts as today's date. The
 * user then picks a disease from a bottom list dialog filled from four built-in terms and types a
 * free-text description. Tapping a list row writes the disease name into the screen and the code
 * into diseaseCode, which submitSlowHistory later reads. The reply comes back through
 * responseListener under REQUEST_CODE: success closes the screen, code "501" asks for a captcha,
 * and any other code shows the server's messageOut.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.app.Dialog;
import android.content.Context;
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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加慢病史
 */
public class AddSlowHistoryActivity extends BaseActivity {

    // region 变量
    private static final int REQUEST_CODE = 1;
    /**
     * Starts as today's date in yyyy-MM-dd and is overwritten by the date dialog's confirm button;
     * its text is sent unchanged as diagnoseDate.
     */
    private TextView recordTimeView;// 确诊时间
    private EditText descriptionEdit;// 详细描述
    private TextView diseaseNameView;//病名
    /**
     * Set only when a row in the disease dialog is tapped, so it is null until then; the submit
     * check looks at the name view's text, not at this field.
     */
    private String diseaseCode;

    /**
     * Each dialog is built anew every time it opens; these fields keep the latest one so that
     * listeners created inside it can dismiss or cancel it.
     */
    private Dialog dateDialog;
    private DatePicker datePicker;
    private Dialog termDialog;

    private final LoadingDialog loadingDialog = new LoadingDialog();
    protected HttpRequester httpHelper = new HttpRequester();

    /**
     * Filled once in onCreate by initDiseaseTerms; TermAdapter reads this list directly instead of
     * keeping a copy.
     */
    private List<TermBean> termList = ListUtils.newList();
    private TermAdapter termAdapter;

    // endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because findViewById returns views only from
        // the content that has already been set.
        setContentView(R.layout.activity_add_slow_history);
        initViews();
        initDiseaseTerms();
    }

    // region private func

    /**
     * 初始化内容
     */
    private void initViews() {
        // 开始初始化内容
        setTitle("添加慢病史");

        // 提交按钮
        submitView = (TextView) findViewById(R.id.txt_submit);
        submitView.setText("保存");
        setViewVisiableBySynchronization(submitView);

        diseaseNameView = (TextView) findViewById(R.id.tv_add_slow_history_diseaseName);
        descriptionEdit = (EditText) findViewById(R.id.et_add_slow_history_description);
        recordTimeView = (TextView) findViewById(R.id.tv_add_slow_history_recordTime);

        // Because the date is pre-filled, saving without opening the date dialog submits today's
        // date.
        recordTimeView.setText(new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime()));
        recordTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDiagnoseDateDialog();
            }
        });

        diseaseNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDiseaseTypeDialog();
            }
        });

        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network is checked before the disease choice, so an offline user sees the
                // network toast even if no disease has been chosen; the description may be left
                // empty.
                if (!NetworkUtils.isNetworkAvailable(AddSlowHistoryActivity.this)) {
                    showToast(getString(R.string.no_network));
                    return;
                }
                // The name view is only written by a tap on a term row, so blank text here means
                // no disease has been chosen.
                if (StringUtils2.isBlank(diseaseNameView.getText().toString())) {
                    alertMyDialog("请选择慢病类型");
                    return;
                }
                submitSlowHistory();
            }
        });
    }


    /**
     * 填充慢病类型列表
     */
    private void initDiseaseTerms() {
        // The loop runs for i from 1 to 4, and each value gets one fixed name and the code
        // String.valueOf(i); for example, i = 2 gives code "2" with the name 高血压.
        for (int i = 1; i < 5; i++) {
            TermBean term = new TermBean();
            switch (i) {
                case 1:
                    term.setMeaning("糖尿病");
                    break;
                case 2:
                    term.setMeaning("高血压");
                    break;
                case 3:
                    term.setMeaning("高血脂");
                    break;
                case 4:
                    term.setMeaning("精神分裂症");
                    break;
            }
            term.setCode(i + "");
            termList.add(term);
        }
    }

    /**
     * 提交慢病史
     */
    private void submitSlowHistory() {
        JSONObject jsonObject = new JSONObject();
        try {
            // sysCode, psnId and token come from AppPrefs and fall back to empty strings, so a
            // missing value is sent as "" instead of being left out.
            jsonObject.put("sysCode", AppPrefs.getString("sysCode", ""));
            jsonObject.put("psnId", AppPrefs.getString("psnId", ""));
            jsonObject.put("diagnoseDate", recordTimeView.getText().toString());
            jsonObject.put("diseaseCode", diseaseCode);
            jsonObject.put("diseaseName", diseaseNameView.getText().toString());
            jsonObject.put("description", descriptionEdit.getText().toString());
            jsonObject.put("recordSource", "2");

            // The reply arrives asynchronously in responseListener and is matched by REQUEST_CODE.
            httpHelper.request("101510", jsonObject.toString(), AppPrefs.getString("token", ""), responseListener, REQUEST_CODE);

        } catch (JSONException e) {
            // If building the JSON fails, the error is only logged and no request is sent.
            LogUtils.error("获取数据失败" + e.getMessage());
        }
    }

    /**
     * 显示确诊时间选择框
     */
    private void showDiagnoseDateDialog() {
        // Today's date is formatted and parsed back to get year, month and day, so the picker
        // always opens on today and not on the date already shown in recordTimeView.
        String dateString = DateUtils.formatWith(Calendar.getInstance().getTime(), DateUtils.chineseDateFormat);
        int year = DateUtils.yearOf(dateString, DateUtils.chineseDateFormat);
        int month = DateUtils.monthOf(dateString, DateUtils.chineseDateFormat);
        int day = DateUtils.dayOfMonth(dateString, DateUtils.chineseDateFormat);

        dateDialog = new Dialog(AddSlowHistoryActivity.this, R.style.dialog_rounded);
        LayoutInflater inflater = (LayoutInflater) dateDialog.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_datepicker, null);
        datePicker = (DatePicker) view.findViewById(R.id.dp_report);
        // The change listener does nothing; the chosen date is read only when the confirm button
        // is pressed.
        datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
            }
        });

        ((TextView) view.findViewById(R.id.tv_title)).setText("确诊时间");
        Button submitView = (Button) view.findViewById(R.id.btn_submit);
        Button cancelView = (Button) view.findViewById(R.id.btn_cancel);

        dateDialog.setContentView(view);
        dateDialog.getWindow().setGravity(Gravity.CENTER);
        // 确定
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 得到日期
                int year = datePicker.getYear();
                int month = datePicker.getMonth();
                int day = datePicker.getDayOfMonth();
                // DatePicker.getMonth and the GregorianCalendar constructor both count months from
                // zero, so the value passes through unchanged; for example, picking March gives 2,
                // and the calendar is set to March.
                GregorianCalendar calendar = new GregorianCalendar(year, month,
                        day);
                String dateString = DateUtils.formatWith(calendar.getTime(), DateUtils.isoDateFormat);

                recordTimeView.setText(dateString);
                dateDialog.dismiss();
            }
        });

        // 取消
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateDialog.dismiss();
            }
        });

        dateDialog.show();
    }

    /* 显示慢病类型选择框 */
    private void showDiseaseTypeDialog() {
        // The list and its footer are inflated again on every open, and a new adapter is bound to
        // the same shared termList.
        View termView = getLayoutInflater().inflate(
                R.layout.dialog_category_seleted, null);
        ListView ipsVeiw = (ListView) termView.findViewById(R.id.lv_ship);
        termAdapter = new TermAdapter(this);
        ipsVeiw.setAdapter(termAdapter);

        View footerView = getLayoutInflater().inflate(
                R.layout.layout_footer_ship, null);
        // The footer's cancel row closes the dialog in the same way as a tap outside it.
        ipsVeiw.addFooterView(footerView);
        termAdapter.notifyDataSetChanged();
        ((LinearLayout) footerView.findViewById(R.id.ll_cancel)).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        termDialog.cancel();
                    }
                });

        // termDialog is assigned only after the footer listener and adapter exist; this is fine
        // because their callbacks run only after show().
        termDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        termDialog.setContentView(termView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = termDialog.getWindow();

        window.setWindowAnimations(R.style.main_menu_animstyle);

        WindowManager.LayoutParams wl = window.getAttributes();
        // 设置显示位置
        wl.x = 0;
        // Setting y to the display height pushes the window toward the bottom edge, and together
        // with the animation style and full width the dialog appears as a bottom sheet.
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        // 设置显示大小
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // The edited attributes take effect only once they are passed back to the dialog window
        // here.
        termDialog.onWindowAttributesChanged(wl);
        // 设置点击外围解散
        termDialog.setCanceledOnTouchOutside(true);
        termDialog.show();
    }

    /**
     * 监听事件返回
     */
    private final ResponseHandler.ResponseCallback responseListener = new ResponseHandler.ResponseCallback() {

        @Override
        public void onResponse(String result, int requestIdentifier) {
            JSONObject jsonObject = JsonUtils.parseObject(result);
            switch (requestIdentifier) {
                case REQUEST_CODE:
                    // Code "0" shows the success dialog and then finishes the activity; "501"
                    // starts the captcha flow from the base class; any other code shows
                    // messageOut.
                    if ("0".equals(JsonUtils.getString(jsonObject, "code"))) {
                        alertMyDialog("添加成功");
                        finish();
                    } else {
                        if ("501".equals(JsonUtils.getString(jsonObject, "code"))){
                            getCaptcha();
                        } else {
                            alertMyDialog(JsonUtils.getString(jsonObject, "messageOut"));
                        }
                    }

                    break;
                default:
                    break;
            }
            // This runs for every reply, including identifiers that match no case.
            loadingDialog.dismiss();
        }
    };

    // endregion

    // region 内部类
    class TermAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;

        @Override
        public Object getItem(int position) {
            return getTerm(position);
        }

        public TermAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
            this.context = context;
        }

        @Override
        public int getCount() {
            return AddSlowHistoryActivity.this.termList.size();
        }

        public TermBean getTerm(int position) {
            return AddSlowHistoryActivity.this.termList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position also serves as the item id, since the term list never changes order
            // after onCreate.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final TermBean term;
            ViewHolder holder;
            // A recycled row view is reused through the ViewHolder kept in its tag, so the layout
            // is inflated only when no view can be reused.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.card_item_layout, null);
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.card_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            term = getTerm(position);
            holder.nameView.setText(term.getMeaning());

            // The click listener is set again on every bind, so a recycled row selects the term at
            // its current position, which is captured in the final local term.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    diseaseNameView.setText(term.getMeaning());
                    diseaseCode = term.getCode();
                    termDialog.cancel();

                }
            });

            return convertView;
        }

        class ViewHolder {
            TextView nameView;
        }
    }
    // endregion

}
