/*
 * Collects a patient's name, ID number, an optional date window, and card or report numbers,
 * checks them, and sends them to a report service, opening InspectAndCheckActivity on success. The
 * hospital id, kept both in AppPrefs and in the hosId field, drives the form: applyHospitalConfig
 * reads per-hospital settings keyed by it to show or hide rows, set defaults, and decide whether
 * the card list is fetched. All network calls share one ResponseCallback that dispatches on task
 * id, and one LoadingDialog whose cancel aborts the request. Choosing a hospital, scanning a code,
 * or granting camera permission comes back through the activity-result or permission callbacks,
 * which fill input fields or reapply the hospital settings.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.HospitalBean;
import com.drarodor.cloud2.activity.bean.VisitCardBean;
import com.drarodor.cloud2.activity.parser.ServerDataParser;
import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.codescan.MipcaActivityCapture;
import com.drarodor.cloud2.common.CommonCodes.CardType;
import com.drarodor.cloud2.common.CommonCodes.ClickableFlag;
import com.drarodor.cloud2.common.CommonCodes.DisplayResult;
import com.drarodor.cloud2.common.CommonCodes.ShowHideVisibility;
import com.drarodor.cloud2.common.CommonCodes.YesNoBit;
import com.drarodor.cloud2.common.CommonCodes.YesNoFlag;
import com.drarodor.cloud2.common.CommonCodes.YesNoIndicator;
import com.drarodor.cloud2.common.CommonCodes.YesNoMark;
import com.drarodor.cloud2.common.CommonCodes.YesNoSign;
import com.drarodor.cloud2.common.CommonCodes.YesNoToggle;
import com.drarodor.cloud2.common.DateUtils;
import com.drarodor.cloud2.common.DialogUtils;
import com.drarodor.cloud2.common.IdCardUtils;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.LoadingDialog.LoadingCallback;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler.ResponseCallback;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppPrefs;

import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click handler for the hospital row, both date rows and the query button; the
 * scanner icon and the title bar button use their own anonymous listeners.
 */
public class AreamReportActivity extends BaseActivity implements OnClickListener {

    private final static int REQUEST_SCAN_CARD = 0X000001;// 选择就诊人扫描对应的request标识
    private final static int REQUEST_SCAN_REPORT = 0X000002;// 选择报告单扫描对应的request标识
    private final static int REQUEST_CHOOSE_HOSPITAL = 0x000003;// 选择医院
    /**
     * Task ids tag HTTP responses in httpCallback and are separate from the request codes above,
     * so TASK_QUERY_REPORT can share the value 2 with REQUEST_SCAN_REPORT without a clash.
     */
    private final static int TASK_QUERY_REPORT = 0X000002;// 查询报告
    private final static int TASK_HOSPITAL_LIST = 0X000003;// 医院列表
    private final static int TASK_CARD_LIST = 0X000004;// 当前用户就诊卡列表
    private TextView tvSearchTip; // 查询提示
    private LinearLayout llInputData;
    private RelativeLayout rlHospital; // 医院
    private RelativeLayout rlTimeStart;
    private RelativeLayout rlTimeEnd;
    private RelativeLayout rlUsername;
    private RelativeLayout rlIdCard;
    private RelativeLayout rlCardNum;
    private RelativeLayout rlReportNum;
    private TextView tvHospital; // 医院名称
    private TextView tvTimeStart;
    private TextView tvTimeEnd;
    private EditText etUsername;
    private EditText etIdCard;
    private TextView tvCardNumTip; // 卡号名称提示
    private EditText etCardNum; // 卡号
    private EditText etReportNum;
    private ImageView imgScanner;
    private Button btnLook;
    private String defaultIdCard; // 默认用户的身份证号
    private String defaultUserName; // 默认用户名称
    private String hosId; // 医院id
    /**
     * Set in onClick before showDatePicker runs, and read by the dialog's title and confirm
     * button, so it must be set before the dialog opens.
     */
    private boolean pickingStartDate; // true：选择开始日期，false：选择结束日期
    /**
     * Length of the inclusive query window in days; 0 means no fixed window, which leaves both the
     * start and end dates open to editing.
     */
    private int dayLimit; // 查询的天数
    private Dialog datePickerDialog;
    private DatePicker datePicker;
    /**
     * Filled from the card list response; fillDefaultCard uses it only when its hospital id is
     * empty or equals the current hosId.
     */
    private VisitCardBean defaultCard; // 默认就诊卡
    /**
     * These values are snapshotted from the views in onQuery, sent by queryReports, and forwarded
     * by the success branch; by then startDate and endDate have been rewritten to slash format.
     */
    private String cardNum; // 卡号
    private String reportNum; // 报告单号
    private String idCardNum; // 身份证号
    private String startDate; // 开始时间
    private String endDate; // 结束时间
    private String patientName;// 姓名
    /**
     * In prepareCardNumInput this decides whether a hospital-card type fetches the card list or
     * fills the field from the cached defaultCard.
     */
    private boolean hospitalsLoaded; // 医院列表已经得到
    private String hosName;


    /**
     * Replaces the base title setup so that the title bar button closes the screen; titleView and
     * rightButton are fields inherited from BaseActivity.
     */
    @Override
    public void setTitle(String titleStr) {
        titleView = (TextView) findViewById(R.id.tv_titlebar);
        rightButton = (Button) findViewById(R.id.iv_backtitle);
        titleView.setText(titleStr);
        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aream_report);
        // If the activityTitle extra is missing or blank, the default title is used instead.
        String title = getIntent().getStringExtra("activityTitle");
        if (StringUtils2.isNotBlank(title)) {
            setTitle(title);
        } else {
            setTitle("我的报告");
        }
        // initViews must run first, because loadCachedInfo writes into the views straight away
        // through applyHospitalConfig.
        initViews();
        loadCachedInfo();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        tvSearchTip = (TextView) findViewById(R.id.tv_report_search_tip);
        llInputData = (LinearLayout) findViewById(R.id.ll_input_data);
        rlHospital = (RelativeLayout) findViewById(R.id.rl_hospital);
        rlTimeStart = (RelativeLayout) findViewById(R.id.rl_time_start);
        rlTimeEnd = (RelativeLayout) findViewById(R.id.rl_time_end);
        rlUsername = (RelativeLayout) findViewById(R.id.rl_username);
        rlIdCard = (RelativeLayout) findViewById(R.id.rl_idcard);
        rlCardNum = (RelativeLayout) findViewById(R.id.rl_card_num);
        rlReportNum = (RelativeLayout) findViewById(R.id.rl_report_num);
        tvHospital = (TextView) findViewById(R.id.tv_hospital);
        tvTimeStart = (TextView) findViewById(R.id.tv_time_start);
        tvTimeEnd = (TextView) findViewById(R.id.tv_time_end);
        etUsername = (EditText) findViewById(R.id.et_username);
        etIdCard = (EditText) findViewById(R.id.et_idcard);
        tvCardNumTip = (TextView) findViewById(R.id.tv_card_num_tip);
        etCardNum = (EditText) findViewById(R.id.et_card_num);
        etReportNum = (EditText) findViewById(R.id.et_report_num);
        imgScanner = (ImageView) findViewById(R.id.imgscanner);
        btnLook = (Button) findViewById(R.id.btnlook);
        btnLook.setOnClickListener(this);

        // 增加扫描
        imgScanner.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 8 is View.GONE. The XOR is true when exactly one of the card and report rows is
                // visible, so the scan target is clear. When both rows are shown, a focused field
                // must pick the target; otherwise the user is asked to select one first.
                boolean reportNumHidden = rlReportNum.getVisibility() == 8;
                boolean cardNumHidden = rlCardNum.getVisibility() == 8;
                if (!(reportNumHidden ^ cardNumHidden) && !etCardNum.isFocused() && !etReportNum.isFocused()) {
                    DialogUtils.showInfoDialog(AreamReportActivity.this, "提示", "请先选中" + tvCardNumTip.getText().toString() + "或报告单号", "确定");
                } else {
                    checkCameraAndScan();
                }
            }
        });
    }

    /**
     * 读取缓存的用户及医院信息
     */
    private void loadCachedInfo() {
        defaultUserName = AppPrefs.getString("name", "");
        defaultIdCard = AppPrefs.getString("idcard", "");
        // In this configuration, the area-report copies of the hospital keys overwrite the shared
        // hosId, hosName and hosAliasName, so every later read of the shared keys sees the
        // hospital last chosen on this screen.
        if (AppConfig.isTypeThree()) {
            AppPrefs.putString("hosId", AppPrefs.getString("areaReportHosId", ""));
            AppPrefs.putString("hosName", AppPrefs.getString("areaReportHosName", ""));
            AppPrefs.putString("hosAliasName", AppPrefs.getString("areaReportHosAliasName", ""));
        }
        hosId = AppPrefs.getString("hosId", "");
        // Set before applyHospitalConfig so that a hospital-card type in prepareCardNumInput
        // fetches the card list; defaultCard is still null at this point.
        hospitalsLoaded = true;
        applyHospitalConfig();
    }

    /**
     * Rebuilds the form from the per-hospital settings keyed by hosId. It runs on start and again
     * whenever refreshHospitalSelection switches hospital, which is why most branches set
     * visibility both ways: that undoes the previous hospital's settings.
     */
    private void applyHospitalConfig() {
        // 查询提示
        String titleTips = AppPrefs.getHosConfig("HOS_CARD_TITLE_TIPS", hosId, "");
        if (StringUtils2.isNotBlank(titleTips)) {
            tvSearchTip.setText(titleTips);
            tvSearchTip.setVisibility(View.VISIBLE);
        } else {
            tvSearchTip.setVisibility(View.GONE);
        }

        // 日期选择
        String dateShow = AppPrefs.getHosConfig("HOS_CARD_DATE_SHOW", hosId, "");
        // Each setting is compared with the code of a different YesNo* enum, so a setting's value
        // must match the code of its own enum.
        if (StringUtils2.isNotBlank(dateShow) && dateShow.equals(YesNoMark.YES.getCode())) {
            rlTimeEnd.setVisibility(View.VISIBLE);
            // The end date defaults to today in chineseDateFormat, and the start date is then
            // derived from that text.
            tvTimeEnd.setText(DateUtils.formatDate(DateUtils.todayDate(), DateUtils.chineseDateFormat));
            rlTimeEnd.setOnClickListener(this);
            String daysNum = AppPrefs.getHosConfig("HOS_CARD_DAYS_NUM", hosId, "");
            if (StringUtils2.isNotBlank(daysNum)) {
                // The setting must be a plain integer string for parseInt; zero or negative values
                // count as no limit.
                int num = Integer.parseInt(daysNum);
                if (num > 0) {
                    dayLimit = num;
                } else {
                    dayLimit = 0;
                }
            } else {
                dayLimit = 0;
            }
            if (dayLimit > 0) {
                rlTimeStart.setVisibility(View.VISIBLE);
                // start = end + (1 − dayLimit) days gives an inclusive window. With dayLimit 7 and
                // the end at today, the start is today − 6, which is seven days counting both
                // ends.
                tvTimeStart.setText(DateUtils.addDaysToString(tvTimeEnd.getText().toString(), 1 - dayLimit, DateUtils.chineseDateFormat));
                rlTimeStart.setOnClickListener(this);
            } else {
                rlTimeStart.setVisibility(View.VISIBLE);
                // 没有配置天数的时候默认30天
                tvTimeStart.setText(DateUtils.addDaysToString(tvTimeEnd.getText().toString(), -29, DateUtils.chineseDateFormat));
                rlTimeStart.setOnClickListener(this);
            }
        } else {
            // With the dates hidden, these empty texts reach onQuery, and queryReports then sends
            // an empty startDate and endDate.
            rlTimeEnd.setVisibility(View.GONE);
            rlTimeStart.setVisibility(View.GONE);
            tvTimeStart.setText("");
            tvTimeEnd.setText("");
        }

        // 卡显示
        String cardShow = AppPrefs.getHosConfig("HOS_CARD_CARD_SHOW", hosId, "");
        if (StringUtils2.isNotBlank(cardShow) && cardShow.equals(YesNoBit.YES.getCode())) {
            rlCardNum.setVisibility(View.VISIBLE);
        } else {
            rlCardNum.setVisibility(View.GONE);
        }

        // 卡名称
        String cardTitle = AppPrefs.getHosConfig("REPORT_CARD_NAME", hosId, "");
        if (StringUtils2.isNotBlank(cardTitle)) {
            tvCardNumTip.setText(cardTitle);
        } else {
            tvCardNumTip.setText("卡号");
        }

        // 报告单显示
        String checkNumShow = AppPrefs.getHosConfig("HOS_CARD_CHECKNUM_SHOW", hosId, "");
        if (StringUtils2.isNotBlank(checkNumShow) && checkNumShow.equals(YesNoSign.YES.getCode())) {
            rlReportNum.setVisibility(View.VISIBLE);
        } else {
            rlReportNum.setVisibility(View.GONE);
        }

        // 扫一扫按钮显示
        if ((StringUtils2.isNotBlank(checkNumShow) && checkNumShow.equals(YesNoSign.YES.getCode())) || (StringUtils2.isNotBlank(cardShow) && cardShow.equals(YesNoBit.YES.getCode()))) {
            imgScanner.setVisibility(View.VISIBLE);
        } else {
            imgScanner.setVisibility(View.GONE);
        }

        // 用户名处理
        rlUsername.setVisibility(View.VISIBLE);
        String nameEdit = AppPrefs.getHosConfig("HOS_CARD_NAME_EDIT", hosId, "");
        // The name is prefilled from the cached default in both branches. It is editable only when
        // the setting allows, and then the cursor is placed at the end.
        if (StringUtils2.isNotBlank(nameEdit) && nameEdit.equals(YesNoFlag.YES.getCode())) {
            etUsername.setEnabled(true);
            etUsername.setText(defaultUserName);
            etUsername.setSelection(defaultUserName.length());
        } else {
            etUsername.setEnabled(false);
            etUsername.setText(defaultUserName);
        }

        // 身份证号处理
        rlIdCard.setVisibility(View.VISIBLE);
        String idCardEdit = AppPrefs.getHosConfig("HOS_CARD_IDCARD_EDIT", hosId, "");
        String idCardShow = AppPrefs.getHosConfig("HOS_CARD_IDCARD_SHOW", hosId, "");
        // The ID number is prefilled only when its show flag matches. Otherwise the field keeps
        // its current text, and whether it can be edited is decided separately below.
        if (StringUtils2.isNotBlank(idCardShow) && idCardShow.equals(YesNoToggle.YES.getCode())) {
            etIdCard.setText(defaultIdCard);
        }
        if (StringUtils2.isNotBlank(idCardEdit) && idCardEdit.equals(YesNoIndicator.YES.getCode())) {
            etIdCard.setEnabled(true);
        } else {
            etIdCard.setEnabled(false);
        }

        // 是否选择医院
        if (AppConfig.isTypeThree()) {
            rlHospital.setOnClickListener(this);
            rlHospital.setVisibility(View.VISIBLE);
            if (StringUtils2.isBlank(hosId)) {
                queryHospitals();
            } else {
                String areaHosName = AppPrefs.getString("areaReportHosName", "");
                if (!TextUtils.isEmpty(areaHosName)) {
                    tvHospital.setText(areaHosName);
                }
                prepareCardNumInput();
            }
        } else {
            rlHospital.setVisibility(View.GONE);
            prepareCardNumInput();
        }
    }

    /**
     * Clears the card number and builds its hint from the comma-separated HOS_CHECK_CARD_TYPE
     * codes, skipping NULL codes. The first label gets the scan-or-enter prefix and each later
     * label is appended after a slash, so two usable codes give "扫一扫或请输入<label1>/<label2>". Any
     * HOS_CARD code also starts the card-list fetch or the default-card fill.
     */
    private void prepareCardNumInput() {
        etCardNum.setText("");
        String str = "";
        String checkNumCard = AppPrefs.getHosConfig("HOS_CHECK_CARD_TYPE", hosId, "");
        if (StringUtils2.isNotBlank(checkNumCard)) {
            String[] split = checkNumCard.split(",");
            // split drops trailing empty strings, so a value made only of commas yields an empty
            // array and the hint is set to an empty string.
            if (split.length > 0) {
                for (int i = 0; i < split.length; i++) {
                    if (StringUtils2.isBlank(str) && !split[i].equals(CardType.NULL.getCode())) {
                        str = "扫一扫或请输入" + CardType.fromCode(split[i]).getLabel();
                    } else if (!split[i].equals(CardType.NULL.getCode())) {
                        str += "/" + CardType.fromCode(split[i]).getLabel();
                    }
                    // The optional suffix is added once, on the last code, and only if at least
                    // one label was produced.
                    if (i == split.length - 1 && AppConfig.isZljySystem() && !TextUtils.isEmpty(str)) {
                        str += "（选填）";
                    }
                    // The check runs for every code, so a repeated HOS_CARD code starts the fetch
                    // once per occurrence.
                    if (split[i].equals(CardType.HOS_CARD.getCode())) {
                        if (hospitalsLoaded) {
                            queryCardList();
                        } else {
                            fillDefaultCard();
                        }
                    }
                }
            }
            // With a blank setting this line is skipped and the previous hint stays, even though
            // the text was cleared.
            etCardNum.setHint(str);
        }
    }

    /**
     * Fills the card field from defaultCard when the card has a number and its hospital id is
     * empty or equals hosId, then moves the cursor to the end.
     */
    private void fillDefaultCard() {
        if (defaultCard != null && (TextUtils.isEmpty(defaultCard.getHosId()) || defaultCard.getHosId().equals(hosId))) {
            if (!TextUtils.isEmpty(defaultCard.getCardNum())) {
                etCardNum.setText(defaultCard.getCardNum());
                etCardNum.setSelection(etCardNum.length());
                return;
            }
        }
        etReportNum.setText("");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_hospital:
                chooseHospital();
                break;
            case R.id.rl_time_start:
                // The flag is set before the picker opens, because the dialog reads it for its
                // title and for its confirm logic.
                pickingStartDate = true;
                showDatePicker(tvTimeStart.getText().toString());
                break;
            case R.id.rl_time_end:
                pickingStartDate = false;
                // With a fixed window the end date follows the start date, so only the start date
                // can be picked.
                if (dayLimit > 0) {
                    DialogUtils.showInfoDialog(this, "提示", "结束日期不可选择，请您选择开始日期", "我知道了");
                } else {
                    showDatePicker(tvTimeEnd.getText().toString());
                }
                break;
            case R.id.btnlook:
                onQuery();
                break;
        }
    }

    /**
     * Copies the current inputs into the fields used by queryReports and by the success response.
     * It then runs checks in this order and stops at the first failure with a dialog: hospital,
     * date order, required card number (not required on the ZLJY system), card characters,
     * required report number, ID number, and name.
     */
    private void onQuery() {
        String cardShow = AppPrefs.getHosConfig("HOS_CARD_CARD_SHOW", hosId, "");
        String checkNumShow = AppPrefs.getHosConfig("HOS_CARD_CHECKNUM_SHOW", hosId, "");
        String str_hospital = tvHospital.getText().toString();
        cardNum = etCardNum.getText().toString();
        reportNum = etReportNum.getText().toString();
        idCardNum = etIdCard.getText().toString();
        startDate = tvTimeStart.getText().toString();
        endDate = tvTimeEnd.getText().toString();
        patientName = etUsername.getText().toString();
        etCardNum.setSelection(etCardNum.length());
        etUsername.setSelection(etUsername.length());
        etIdCard.setSelection(etIdCard.length());
        etReportNum.setSelection(etReportNum.length());
        if (AppConfig.isTypeThree() && StringUtils2.isBlank(str_hospital)) {
            DialogUtils.showInfoDialog(this, "提示", "请选择医院", "我知道了");
        } else if (DateUtils.daysDiff(startDate, endDate, DateUtils.chineseDateFormat) > 0) {
            DialogUtils.showInfoDialog(this, "提示", "您选择的开始日期大于结束日期，请重新选择！", "我知道了");
        } else if (StringUtils2.isNotBlank(cardShow) && cardShow.equals(YesNoBit.YES.getCode()) && StringUtils2.isBlank(cardNum)
                && !AppConfig.isZljySystem()) {
            String cardNumTip = tvCardNumTip.getText().toString();
            DialogUtils.showInfoDialog(this, "提示", "请输入" + cardNumTip, "我知道了");
        } else if (StringUtils2.isNotBlank(cardShow) && cardShow.equals(YesNoBit.YES.getCode()) && !TextUtils.isEmpty(cardNum) && IdCardUtils.hasIllegalChars(cardNum)) {
            DialogUtils.showInfoDialog(this, "提示", "输入的卡号有误，请重新输入", "我知道了");
        } else if (StringUtils2.isNotBlank(checkNumShow) && checkNumShow.equals(YesNoSign.YES.getCode()) && StringUtils2.isBlank(reportNum)) {
            DialogUtils.showInfoDialog(this, "提示", "请输入报告单号", "我知道了");
        } else if (StringUtils2.isBlank(idCardNum)) {
            DialogUtils.showInfoDialog(this, "提示", "请输入身份证号", "我知道了");
        } else if (StringUtils2.isBlank(patientName)) {
            DialogUtils.showInfoDialog(this, "提示", "请输入姓名", "我知道了");
        } else {
            checkTipsAndQuery();
        }
    }

    /**
     * When the hospital has a HOS_CARD_TIPS_SHOW text, the query waits for the user to choose
     * "continue"; the cancel listener runs no code, so the form stays as it is.
     */
    private void checkTipsAndQuery() {
        String tips = AppPrefs.getHosConfig("HOS_CARD_TIPS_SHOW", hosId, "");
        if (StringUtils2.isNotBlank(tips)) {
            DialogUtils.showTwoButtonDialog(AreamReportActivity.this, "提示 ", tips, "取消查询", "继续查询", new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            }, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    queryReports();
                }
            });
        } else {
            queryReports();
        }
    }

    private final LoadingDialog loadingDialog = new LoadingDialog();
    /**
     * Cancelling the loading dialog cancels the in-flight request and closes the dialog.
     */
    private final LoadingCallback loadingCallback = new LoadingCallback() {
        @Override
        public void onCancel() {
            httpRequester.cancel();
            loadingDialog.dismiss();
        }
    };
    /**
     * 分页查询：每页显示数据量
     */
    private int pageSize = 1000;
    /**
     * 分页查询：第几页
     */
    private int pageNum = 1;
    /**
     * One callback serves all three tasks and dispatches on taskId. The loading dialog is
     * dismissed after whichever branch runs.
     */
    private final ResponseCallback httpCallback = new ResponseCallback() {
        @Override
        public void onResponse(String responseStr, int taskId) {
            JSONObject object = null;
            object = JsonUtils.parseObject(responseStr);
            // Code "0" means success, "501" calls BaseActivity.getCaptcha, and any other code
            // shows messageOut if it is non-empty.
            if (taskId == TASK_QUERY_REPORT) {
                if (object != null) {
                    if ("0".equals(JsonUtils.getString(object, "code"))) {
                        JsonUtils.getJsonObject(object, "data");
                        // InspectAndCheckActivity receives the query inputs as extras. The dates
                        // arrive in slash format, because queryReports rewrote those fields before
                        // sending.
                        Intent intent = new Intent(AreamReportActivity.this, InspectAndCheckActivity.class);
                        intent.putExtra("str_cardNum", cardNum); // 就诊卡号
                        intent.putExtra("str_reportNum", reportNum); // 报告单号
                        intent.putExtra("str_idCard", idCardNum); // 身份证号
                        intent.putExtra("str_timeStart", startDate); // 开始时间
                        intent.putExtra("str_timeEnd", endDate); // 结束时间
                        intent.putExtra("str_userName", patientName); // 姓名
                        AreamReportActivity.this.startActivity(intent);
                    } else if ("501".equals(JsonUtils.getString(object, "code"))) {
                        BaseActivity.getCaptcha();
                    } else {
                        String msg = JsonUtils.getString(object, "messageOut");
                        if (msg != null && !msg.equals("")) {
                            DialogUtils.showInfoDialog(AreamReportActivity.this, "提示", msg, "我知道了");
                        }
                    }
                }
            } else if (taskId == TASK_HOSPITAL_LIST) {
                // Marked as loaded whatever the outcome, so the prepareCardNumInput call below
                // takes the fetch path.
                hospitalsLoaded = true;
                if (object != null) {
                    if ("0".equals(JsonUtils.getString(object, "code"))) {
                        JSONObject data = JsonUtils.getJsonObject(object, "data");
                        if (data != null) {
                            JSONArray hosList = JsonUtils.getJsonArray(data, "hosList");
                            if (hosList != null && hosList.length() > 0) {
                                for (int i = 0; i < hosList.length(); i++) {
                                    JSONObject hospitalRow = JsonUtils.getObjectAt(hosList, i);
                                    ServerDataParser parser = new ServerDataParser();
                                    HospitalBean hospital = parser.parseHospital(hospitalRow);
                                    String ifClick = hospital.getIfClick();
                                    String isShow = hospital.getIsShow();
                                    // The first hospital that is both clickable and shown is used,
                                    // and a missing flag counts as allowed. Its id, name and alias
                                    // go into the shared keys, the department keys are cleared,
                                    // and refreshHospitalSelection applies the choice.
                                    if ((ifClick == null || ifClick.equals(ClickableFlag.TURE.getCode()))
                                            && (isShow == null || isShow.equals(DisplayResult.TURE.getCode()))) {
                                        AppPrefs.putString("hosName", hospital.getHosName());
                                        AppPrefs.putString("hosId", hospital.getHosId());
                                        AppPrefs.putString("hosAliasName", hospital.getAliasName());
                                        AppPrefs.putString("deptid", null);
                                        AppPrefs.putString("departName", null);
                                        refreshHospitalSelection();
                                        break;
                                    }
                                }
                            }
                        }
                    } else if ("501".equals(JsonUtils.getString(object, "code"))) {
                        BaseActivity.getCaptcha();
                    } else {
                        String msg = JsonUtils.getString(object, "messageOut");
                        if (msg != null && !msg.equals("")) {
                            alertMyDialog(msg);
                        }
                    }
                }
                // Runs whatever the outcome, so the card hint and card list follow whichever
                // hospital is now in hosId.
                prepareCardNumInput();
            } else if (taskId == TASK_CARD_LIST) {
                // On success the last card flagged defaultFlag "1" is kept, since the loop does
                // not stop at the first match; a row that fails to read is logged and skipped.
                if ("0".equals(JsonUtils.getString(object, "code"))) {
                    JSONObject data = JsonUtils.getJsonObject(object, "data");
                    if (data != null) {
                        JSONArray cardList = JsonUtils.getJsonArray(data, "cardList");
                        if (cardList != null && cardList.length() > 0) {
                            for (int i = 0; i < cardList.length(); i++) {
                                try {
                                    JSONObject cardRow = cardList.getJSONObject(i);
                                    String defaultFlag = JsonUtils.getString(cardRow, "defaultFlag");
                                    if (defaultFlag != null && defaultFlag.equals("1")) {
                                        defaultCard = new VisitCardBean(cardRow);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } else if ("501".equals(JsonUtils.getString(object, "code"))) {
                    BaseActivity.getCaptcha();
                } else {
                    String msg = JsonUtils.getString(object, "messageOut");
                    if (StringUtils2.isNotBlank(msg)) {
                        alertMyDialog(msg);
                    } else {
                        alertMyDialog("网络不稳定，请稍后重试！");
                    }
                }
                // Runs after success or failure. If no matching default card has a number, the
                // card field stays empty, as prepareCardNumInput left it.
                fillDefaultCard();
            }
            loadingDialog.dismiss();
        }
    };

    /**
     * 查询医院列表
     */
    private void queryHospitals() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            alertMyDialog(getString(R.string.no_network));
        } else {
            // Requests the first page of up to pageSize hospitals for the cached system and
            // division codes, with no search text or ordering; the reply is handled under
            // TASK_HOSPITAL_LIST.
            JSONObject object = new JSONObject();
            try {
                object.put("sysCode", AppPrefs.getString("sysCode", ""));
                object.put("divisionCode", AppPrefs.getString("divisionCode", ""));
                object.put("searchStr", "");
                object.put("page", pageNum);
                object.put("orderStr", "");
                object.put("pageSize", pageSize);
                loadingDialog.show(this, "", loadingCallback);
                httpRequester.request("300105", object.toString(), AppPrefs.getString("token", null), httpCallback, TASK_HOSPITAL_LIST);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 查询当前用户就诊卡列表
     */
    private void queryCardList() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
        } else {
            JSONObject object = new JSONObject();
            try {
                // Requests the cached person's cards; the reply sets defaultCard and then fills
                // the card field.
                object.put("psnId", AppPrefs.getString("psnId", ""));
                object.put("sysCode", AppPrefs.getString("sysCode", null));
                loadingDialog.show(this, "查询中...", loadingCallback);
                httpRequester.request("100203", object.toString(), AppPrefs.getString("token", ""), httpCallback, TASK_CARD_LIST);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * 查询报告
     */
    private void queryReports() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
        } else {
            try {
                JSONObject object = new JSONObject();
                object.put("psnId", AppPrefs.getString("psnId", ""));// 个人编号
                object.put("page", "1");// 第几页
                object.put("pageSize", "1000");// 分页大小
                object.put("appImei", AppPrefs.getString("deviceId", ""));
                // This is the hosId field, that is, the hospital last applied by
                // applyHospitalConfig.
                object.put("hosId", hosId);
                object.put("patName", patientName);
                if (StringUtils2.isNotBlank(idCardNum)) {
                    object.put("cardNo", idCardNum);
                }
                // Only one barCode is sent, and a card number takes precedence over a report
                // number.
                if (StringUtils2.isNotBlank(cardNum)) {
                    object.put("barCode", cardNum);
                } else if (StringUtils2.isNotBlank(reportNum)) {
                    object.put("barCode", reportNum);
                }
                if (StringUtils2.isNotBlank(startDate) && StringUtils2.isNotBlank(endDate)) {
                    // The fields themselves are rewritten to slash format, so the success branch
                    // forwards the rewritten dates. A later query reads them again from the views
                    // in onQuery, so the conversion does not stack.
                    startDate = DateUtils.reformatDate(startDate, DateUtils.chineseDateFormat, DateUtils.slashDateFormat);
                    endDate = DateUtils.reformatDate(endDate, DateUtils.chineseDateFormat, DateUtils.slashDateFormat);
                    object.put("startDate", startDate);
                    object.put("endDate", endDate);
                } else {
                    object.put("startDate", "");
                    object.put("endDate", "");
                }
                loadingDialog.show(this, "正在查询中...", loadingCallback);
                String showExaming = AppPrefs.getHosConfig("IF_SHOW_EXAMING", AppPrefs.getString("hosId", ""), "");
                // For the hospital stored in prefs, the HIDE value of IF_SHOW_EXAMING switches the
                // request to the other report service id.
                String serviceId = (StringUtils2.isNotBlank(showExaming) && showExaming.equals(ShowHideVisibility.HIDE.getCode())) ? "101003"
                        : "101001";
                httpRequester.request(serviceId, object.toString(), AppPrefs.getString("token", ""), httpCallback, TASK_QUERY_REPORT);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * 选择医院
     */
    private void chooseHospital() {
        Intent intent = new Intent();
        intent.setClass(this, ChooseHospitalActivity.class);
        // The formWhere extra identifies this screen to the chooser. On RESULT_OK the chosen
        // hospital is read back from prefs in refreshHospitalSelection.
        intent.putExtra("formWhere", "areaReport");
        startActivityForResult(intent, REQUEST_CHOOSE_HOSPITAL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The scanner result arrives in the "result" extra and overwrites whichever field,
            // card or report, belongs to the request code that opened the scanner.
            case REQUEST_SCAN_CARD:// 选择就诊人扫描
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    etCardNum.setText(bundle.getString("result"));
                }
                break;
            case REQUEST_SCAN_REPORT:// 报告单扫描
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    etReportNum.setText(bundle.getString("result"));
                }
                break;
            case REQUEST_CHOOSE_HOSPITAL:// 医院切换
                if (resultCode == RESULT_OK) {
                    refreshHospitalSelection();
                }
                break;
        }
    }

    /**
     * Applies the hospital stored in the shared keys only when it is non-empty and differs from
     * the current one. It copies the choice into the area-report keys, which loadCachedInfo
     * restores next time, and then rebuilds the form.
     */
    private void refreshHospitalSelection() {
        // This local hosId shadows the field; this.hosId still holds the hospital currently in
        // use.
        String hosId = AppPrefs.getString("hosId", "");
        if (!TextUtils.isEmpty(hosId) && (TextUtils.isEmpty(this.hosId) || !hosId.equals(this.hosId))) {
            this.hosId = hosId;
            String newHosName = AppPrefs.getString("hosName", "");
            AppPrefs.putString("areaReportHosAliasName", AppPrefs.getString("hosAliasName", ""));
            AppPrefs.putString("areaReportHosId", this.hosId);
            AppPrefs.putString("areaReportHosName", newHosName);
            applyHospitalConfig();
        }
    }

    /**
     * 弹出选择开始结束日期弹框
     */
    private void showDatePicker(String dateTime) {
        int y;
        int m;
        int d;
        // The picker opens on the date currently shown in the row that was tapped.
        y = DateUtils.yearOf(dateTime, DateUtils.chineseDateFormat);
        m = DateUtils.monthOf(dateTime, DateUtils.chineseDateFormat);
        d = DateUtils.dayOfMonth(dateTime, DateUtils.chineseDateFormat);
        datePickerDialog = new Dialog(AreamReportActivity.this, R.style.dialog_rounded);
        LayoutInflater localLayoutInflater = (LayoutInflater) datePickerDialog.getContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View dateView = localLayoutInflater.inflate(R.layout.dialog_datepicker, null);
        datePicker = (DatePicker) dateView.findViewById(R.id.dp_report);
        if (dayLimit > 0) {
            // With a window of dayLimit days the latest possible start is today − (dayLimit − 1)
            // days, so the derived end never goes past today; with dayLimit 7 the start is capped
            // at today − 6. The 24L keeps the millisecond product in long arithmetic.
            datePicker.setMaxDate(DateUtils.todayDate().getTime() - (dayLimit - 1) * 24L * 60 * 60 * 1000);
        } else {
            // Without a fixed window, neither date can be set later than today.
            datePicker.setMaxDate(DateUtils.todayDate().getTime());
        }
        datePicker.init(y, m, d, new OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            }
        });
        TextView tv_title = (TextView) dateView.findViewById(R.id.tv_title);
        if (pickingStartDate) {
            tv_title.setText("开始日期");
        } else {
            tv_title.setText("结束日期");
        }
        Button btn_confirm = (Button) dateView.findViewById(R.id.btn_submit);
        Button btn_cancel = (Button) dateView.findViewById(R.id.btn_cancel);
        datePickerDialog.setContentView(dateView);
        datePickerDialog.getWindow().setGravity(Gravity.CENTER);
        btn_confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int year = datePicker.getYear();
                int month = datePicker.getMonth();
                int day = datePicker.getDayOfMonth();
                // DatePicker months and GregorianCalendar months are both zero-based, so the
                // values pass through unchanged.
                Date date = new GregorianCalendar(year, month, day).getTime();
                String formatedDate = DateUtils.formatDate(date, DateUtils.chineseDateFormat);
                // With a window only the start date can be picked, because onClick blocks the end
                // row. The end is recomputed as start + dayLimit − 1, so a start of day D with 7
                // days gives an end of D + 6.
                if (dayLimit > 0) {
                    if (pickingStartDate) {
                        tvTimeStart.setText(formatedDate);
                        tvTimeEnd.setText(DateUtils.addDaysToString(formatedDate, dayLimit - 1, DateUtils.chineseDateFormat));
                    }
                } else {
                    if (pickingStartDate) {
                        tvTimeStart.setText(formatedDate);
                    } else {
                        tvTimeEnd.setText(formatedDate);
                    }
                }
                datePickerDialog.dismiss();
            }
        });
        btn_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerDialog.dismiss();
            }
        });
        datePickerDialog.show();
    }

    /**
     * 请求打开相机权限
     */
    private void checkCameraAndScan() {
        // android 6.0以上才需要申请权限
        int cameraPermission = ContextCompat.checkSelfPermission(AreamReportActivity.this, Manifest.permission.CAMERA);
        // Before Android 6.0 the permission cannot be requested at runtime, so a denial there only
        // shows a toast.
        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Request code 3 is matched in onRequestPermissionsResult, which opens the scanner
                // once the permission is granted.
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 3);
            } else if (cameraPermission == PackageManager.PERMISSION_DENIED) {
                showToastNow("请开启相机权限");
                Log.e("获取相片", "失败:权限未打开");
            }
        } else {
            openScanner();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 3:
                // An empty grantResults array counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openScanner();
                } else {
                    showToastNow("获取相机权限失败");
                    Log.e("获取相片", "失败:权限未打开");
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private void openScanner() {
        // 打开扫描界面扫描条形码或二维码
        Intent openCameraIntent = new Intent();
        openCameraIntent.setClass(AreamReportActivity.this, MipcaActivityCapture.class);
        openCameraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // 0 is View.VISIBLE and 8 is View.GONE. The card field is the target when it has focus or
        // when only the card row is visible; otherwise the report field is. This matches the check
        // in the scanner click listener.
        if (etCardNum.isFocused() || (rlReportNum.getVisibility() == 8 && rlCardNum.getVisibility() == 0)) {
            startActivityForResult(openCameraIntent, REQUEST_SCAN_CARD);
        } else {
            startActivityForResult(openCameraIntent, REQUEST_SCAN_REPORT);
        }
    }
}
