/*
 * Lets the user pick a clinic time slot for a booking whose date, schedule, doctor and fees were
 * stored in AppPrefs earlier. onCreate fills a header and the total fee from those values,
 * attaches two adapters that share the periods list, and sends one slot query. The reply appends
 * entries to periods and refreshes both adapters, while onResume uses a per-hospital setting to
 * decide whether the period list or the number grid is visible. A tap in either view opens
 * ConfirmMyOrderActivity for a result, and a confirmed result closes this screen too.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.adapter.ClinicPeriodAdapter;
import com.drarodor.cloud2.adapter.ClinicPeriodAdapter2;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.ClinicPeriod;
import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.StringHelper;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.CommonCodes;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.view.MyListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约时间界面(选择就诊时间段、具体号源)
 */
public class ChooseClinicPeriodActivity extends BaseActivity
        implements ClinicPeriodAdapter.OnPeriodClickListener, ClinicPeriodAdapter2.OnPeriodClickListener {

    /**
     * Request id sent with the slot query and checked in responseCallback.
     */
    private static final int QUERY_TYPE = 0;
    private TextView hosNameText; // 医院名称
    private TextView departNameText; // 科室名称
    private TextView doctorNameText; // 医生姓名
    private TextView periodText; // 就诊时段
    private TextView totalFeeText; // 就诊费用
    private MyListView periodListView; //就诊时段
    private GridView numberGridView; // 具体号源
    private ClinicPeriodAdapter periodAdapter;
    private ClinicPeriodAdapter2 numberAdapter;
    private String resDate; // 预约日期
    private LinearLayout layArrange; // 时段
    private View hosLine; // 横线
    private String schemeId; // 排班ID
    private String timeSign; // 时间标记
    private final LoadingDialog loadingDialog = new LoadingDialog();
    /**
     * The activity keeps its own requester instead of the inherited one, and loadingCallback
     * cancels this instance.
     */
    protected HttpRequester requestClient = new HttpRequester();
    /**
     * Shared by both adapters, so one add loop followed by two notify calls updates the list and
     * the grid together.
     */
    private final ArrayList<ClinicPeriod> periods = new ArrayList<ClinicPeriod>(); // 时间段
    private TextView typeText; // 查询类型
    private TextView registerFeeText; // 挂号费

    /**
     * 添加加载取消窗口点击事件
     */
    private final LoadingDialog.LoadingCallback loadingCallback = new LoadingDialog.LoadingCallback() {
        @Override
        public void onCancel() {
            requestClient.cancel();// 取消网络请求
            loadingDialog.dismiss(); // 取消加载框
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arrange_by_time);
        setTitle("选择就诊时段");
        initViews();

        // Expected in yyyyMMdd form, because the header text below slices it by fixed positions.
        resDate = AppPrefs.getString("resDate", "20141114");
        schemeId = AppPrefs.getString("schemeId", null);
        timeSign = AppPrefs.getString("resTimeSign", null);

        periodAdapter = new ClinicPeriodAdapter(this, periods, this);
        // Both adapters get the same list and this activity as listener; each one calls its own
        // onPeriodClick overload.
        numberAdapter = new ClinicPeriodAdapter2(this, periods, this);

        hosNameText.setText(AppPrefs.getString("hosAliasName", ""));

        // The hospital name and its divider line are visible only when AppConfig.isTypeThree()
        // returns true.
        if (AppConfig.isTypeThree()) {
            setViewVisiableBySynchronization(hosNameText);
            setViewVisiableBySynchronization(hosLine);
        } else {
            setViewGoneBySynchronization(hosNameText);
            setViewGoneBySynchronization(hosLine);
        }
        departNameText.setText(AppPrefs.getString("departName", null));
        doctorNameText.setText(AppPrefs.getString("doctorname", null));
        // Builds the header from fixed positions of resDate and appends the period name for
        // timeSign, so a yyyyMMdd value becomes yyyy/MM/dd, two spaces, then the name. A string
        // shorter than eight characters throws StringIndexOutOfBoundsException.
        periodText.setText(resDate.subSequence(0, 4) + "/" + resDate.substring(4, 6) + "/" + resDate.substring(6, 8) + "  " + StringHelper.periodName(timeSign));

        double regFee = 0;
        double fee = 0;
        // 获取挂号金额、诊疗费
        String regFeeSource = AppPrefs.getString("regFee", "");
        String feeSource = AppPrefs.getString("fee", "");

        logError(regFeeSource + "---------------" + feeSource);

        // A blank fee string counts as 0; a non-numeric value throws NumberFormatException from
        // parseDouble.
        if (StringUtils2.isNotEmpty(regFeeSource.trim())) {
            regFee = Double.parseDouble(regFeeSource);
        }
        if (StringUtils2.isNotEmpty(feeSource.trim())) {
            fee = Double.parseDouble(feeSource);
        }
        // The total is the registration fee plus the treatment fee: regFee "5" and fee "10.5" give
        // 15.5, shown as "15.5", and two blank values show "0.0".
        fee += regFee;

        totalFeeText.setText(fee + "");
        periodListView.setAdapter(periodAdapter);
        numberGridView.setAdapter(numberAdapter);
        periodAdapter.notifyDataSetChanged();
        numberAdapter.notifyDataSetChanged();

        // Called once from onCreate, not from onResume, so coming back from the confirm screen
        // does not query again.
        queryClinicPeriods();
    }

    private void initViews() {
        hosNameText = (TextView) findViewById(R.id.hos_name);
        hosLine = findViewById(R.id.hos_line);
        departNameText = (TextView) findViewById(R.id.depart_name);
        doctorNameText = (TextView) findViewById(R.id.doctor_name);
        periodText = (TextView) findViewById(R.id.period);
        totalFeeText = (TextView) findViewById(R.id.total_fee);
        periodListView = (MyListView) findViewById(R.id.arrangeByTime);
        numberGridView = (GridView) findViewById(R.id.exactnumber);
        typeText = (TextView) findViewById(R.id.type);
        layArrange = (LinearLayout) findViewById(R.id.lay_arrange);
        rightButton = (Button) findViewById(R.id.iv_backtitle);

        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 挂号金额
        registerFeeText = (TextView) findViewById(R.id.txt_registerfee);
        // The label text is scoped by hospital id, and the fixed "挂号金额" is used when nothing is
        // stored.
        String registerFee = AppPrefs.getScopedString("REGISTER_AMOUNT_DISP_CONTENT", AppPrefs.getString("hosId", null), "");
        if (StringUtils2.isNotEmpty(registerFee)) {
            registerFeeText.setText(registerFee);
        } else {
            registerFeeText.setText("挂号金额");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // getCode = "2" gridview 具体号源； getCode = "3" 时间段 listview 时段
        String getCode = AppPrefs.getScopedString("HOS_GH_TIME_SHARING_TYPE", AppPrefs.getString("hosId", ""), "");
        if (StringUtils2.isNotEmpty(getCode)) {
            if (getCode.equals("2")) {
                setViewGoneBySynchronization(periodListView);
                setViewVisiableBySynchronization(numberGridView);
                // Grid mode also hides the layArrange container.
                setViewGoneBySynchronization(layArrange);
            } else if (getCode.equals("3")) {
                setViewGoneBySynchronization(numberGridView);
                setViewVisiableBySynchronization(periodListView);
                setViewVisiableBySynchronization(layArrange);
            }
        }
    }

    /**
     * 查询就诊时间
     */
    private void queryClinicPeriods() {

        // 检查网络
        if (!NetworkUtils.isNetworkAvailable(ChooseClinicPeriodActivity.this)) {
            // With no network a dialog explains the problem, and neither the request nor the
            // loading dialog starts.
            alertMyDialog(ChooseClinicPeriodActivity.this.getString(R.string.no_network));
            return;
        } else {
            // 请求数据
            JSONObject object = new JSONObject();

            try {
                object.put("schDate", resDate);
                object.put("ampm", timeSign);
                // 分普通弹性、特色弹性
                if (AppPrefs.getString("sign", "").equals(
                        CommonCodes.RegistrationType.ELASTIC_CLINIC.getCode())) {
                    object.put("isFlexible", "0");// 特色弹性
                } else {
                    object.put("isFlexible", "1");// 普通弹性
                }
                object.put("hosId", AppPrefs.getString("hosId", null));
                object.put("docId", AppPrefs.getString("docId", null));
                object.put("deptId", AppPrefs.getString("deptid", null));
                object.put("schId", schemeId);
                object.put("sysCode", AppPrefs.getString("sysCode", ""));// 系统编号
            } catch (JSONException e) {
                // If a put fails, the request still goes out with the keys added so far.
                e.printStackTrace();
            }

            // 显示Loading对话框
            loadingDialog.show(ChooseClinicPeriodActivity.this, "正在查询中...",
                    loadingCallback);

            // Tagged with QUERY_TYPE so that responseCallback can recognise the reply.
            requestClient.request("100708",
                    object.toString(), AppPrefs.getString("token", null), responseCallback, QUERY_TYPE);
        }
    }

    /**
     * 添加业务返回逻辑实现
     */
    ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String responseBody, int requestId) {
            JSONObject bodyObj = JsonUtils.parse(responseBody);
            // Dismissed before the request id is checked, so every reply closes the dialog.
            loadingDialog.dismiss();
            if (requestId == QUERY_TYPE) { // 查询就诊时间
                if ("0".equals(JsonUtils.getString(bodyObj, "code"))) {
                    JSONArray dataJsonArray = JsonUtils.getArray(
                            JsonUtils.getObject(bodyObj, "data"), "dataList");
                    // The label is set whenever the code is "0", even when the list turns out to
                    // be empty.
                    typeText.setText("剩余号源"); // 列表显示
                    if (dataJsonArray != null && dataJsonArray.length() > 0) {
                        // Each dataList item becomes one ClinicPeriod appended to periods; entries
                        // already in the list stay.
                        for (int i = 0; i < dataJsonArray.length(); i++) {
                            JSONObject dataObj = JsonUtils.getArrayItem(dataJsonArray, i);
                            ClinicPeriod bl = new ClinicPeriod();
                            String disNo = JsonUtils.getString(dataObj, "disNo");
                            String startTime = JsonUtils.getString(dataObj, "startTime");
                            String endTime = JsonUtils.getString(dataObj, "endTime");
                            String numId = JsonUtils.getString(dataObj, "numId");
                            String timeDesc = JsonUtils.getString(dataObj, "timeDesc");
                            String timePoint = JsonUtils.getString(dataObj, "timePoint");

                            bl.setStartTime(startTime);
                            bl.setEndTime(endTime);
                            bl.setNumId(numId);
                            bl.setTimeDesc(timeDesc);
                            bl.setTimePoint(timePoint);
                            bl.setDisNo(disNo);
                            periods.add(bl);
                        }
                        periodAdapter.notifyDataSetChanged();
                        numberAdapter.notifyDataSetChanged();
                    } else {
                        // A success reply without dataList items shows a no-data dialog instead.
                        alertMyDialog("暂无数据！");
                    }

                } else if ("501".equals(JsonUtils.getString(bodyObj, "code"))) {
                    // Code 501 calls BaseActivity's captcha routine.
                    BaseActivity.getCaptcha();
                } else {
                    String msg = JsonUtils.getString(bodyObj, "messageOut");
                    if (StringUtils2.isNotEmpty(msg)) {
                        alertMyDialog(msg);
                    } else {
                        // Fallback text when the server gives no messageOut.
                        alertMyDialog("网络不稳定，请稍后重试！");
                    }
                }
            }

        }
    };

    /**
     * 就诊日期确定返回上一个activity
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 6 matches the confirm screens started below, and result code 1 from there
        // closes this screen as well.
        if (requestCode == 6 && resultCode == 1) { // 确认预约返回信息
            finish();
        }
    }

    /**
     * 时段点击事件
     */
    @Override
    public void onPeriodClick(String endTime, String startTime, String numId, String timeDesc) {
        // Handler for ClinicPeriodAdapter. endTime comes before startTime in the parameters, so
        // the adapter must pass them in that order.
        Intent intent = new Intent();
        intent.setClass(ChooseClinicPeriodActivity.this,
                ConfirmMyOrderActivity.class);
        intent.putExtra("startTime", startTime);
        intent.putExtra("endTime", endTime);
        intent.putExtra("numberId", numId);
        intent.putExtra("timeDesc", timeDesc);
        startActivityForResult(intent, 6);
    }

    @Override
    public void onPeriodClick(String endTime, String startTime, String numId, String timeDesc, String timePoint) {
        // Handler for ClinicPeriodAdapter2, the grid of specific numbers; it sends the same extras
        // plus timePoint.
        Intent intent = new Intent();
        intent.setClass(ChooseClinicPeriodActivity.this, ConfirmMyOrderActivity.class);
        intent.putExtra("startTime", startTime);
        intent.putExtra("endTime", endTime);
        intent.putExtra("numberId", numId);
        intent.putExtra("timeDesc", timeDesc);
        intent.putExtra("timePoint", timePoint);
        startActivityForResult(intent, 6);
    }
}
