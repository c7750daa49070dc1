/*
 * Shows the details of one examination appointment. onCreate binds the views, then reads the
 * appointment id and card number from the launching Intent, posts a query with the stored person
 * id and token, and fills the patient section from AppPrefs straight away. The reply arrives in
 * responseCallback, which maps the data object to CheckReserveDetail and hands it to showDetail.
 * The loading dialog opened before the request is closed either there or by loadingCallback when
 * the user cancels.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.CheckReserveDetail;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.storage.AppPrefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查预约详情
 */
public class CheckReserveDetailActivity extends BaseActivity {
    /**
     * Request id passed to httpRequester and compared in responseCallback, so only this query's
     * reply is parsed.
     */
    private static final int queryRequestCode = 5;
    private TextView checkNameText;  //检查名称
    private TextView checkTimeText;  //检查时间
    private TextView checkAddrText;  //检查地点
    private TextView patientNameText;  //患者姓名
    private TextView cardNumText;  //卡号
    private TextView idCardText;  //身份证号
    private TextView phoneText;  //手机号
    private String checkId;
    private WebView noticeWebView;
    private String cardNum;
    private final LoadingDialog loadingDialog = new LoadingDialog();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_reserve_detail);
        // Views must be bound first, because loadIntentData writes into them through
        // showPatientInfo and starts the query whose reply fills them later.
        initViews();
        loadIntentData();
        initListeners();


    }

    private void initViews() {
        // 分别获取控件
        checkNameText = (TextView) findViewById(R.id.check_name_text);
        checkTimeText = (TextView) findViewById(R.id.check_time_text);
        checkAddrText = (TextView) findViewById(R.id.check_addr);
        patientNameText = (TextView) findViewById(R.id.registration_patientName);
        cardNumText = (TextView) findViewById(R.id.registration_cardNum);
        idCardText = (TextView) findViewById(R.id.registration_idCard);
        phoneText = (TextView) findViewById(R.id.registration_phone);
        rightButton = (Button) findViewById(R.id.iv_backtitle);
        noticeWebView = (WebView) findViewById(R.id.notice_info);
        // JavaScript and single-column layout apply to the attention HTML that showDetail loads.
        noticeWebView.getSettings().setJavaScriptEnabled(true);
        noticeWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    }

    private void loadIntentData() {

        setTitle("检查预约");
        Intent intent = this.getIntent();
        if (intent != null) {
            checkId = intent.getStringExtra("checkId");
            cardNum= intent.getStringExtra("cardNum");
            // The request is asynchronous, so the detail fields stay empty until responseCallback
            // runs, well after showPatientInfo below.
            queryDetail(checkId);
        }

        // Runs even without an Intent or a network, so patient data from AppPrefs always shows;
        // the card number is null if the Intent did not carry one.
        showPatientInfo();

    }

    void initListeners() {
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 查询检查预约详情
     *
     * @param examId 检查预约ID
     */
    private void queryDetail(String examId) {

        // 检查网络
        if (!NetworkUtils.isNetworkAvailable(this)) {
            // Without a network no dialog is shown and no request is sent, so the detail fields
            // stay empty.
            showToast(this.getString(R.string.no_network));
            return;
        }
        // 请求数据
        try {
            JSONObject object = new JSONObject();
            object.put("psnId", AppPrefs.getString("psnId", ""));
            object.put("examAppointmentId", examId);
            // 显示Loading对话框
            loadingDialog.show(CheckReserveDetailActivity.this, "正在查询中...", loadingCallback);

            httpRequester.request("102602", object.toString(), AppPrefs.getString("token", ""), responseCallback, queryRequestCode);


        } catch (JSONException e) {
        }
    }

    private void showDetail(CheckReserveDetail detail) {
        if (detail != null) {
            String examName = detail.getExamName();
            String examArea = detail.getExamArea();
            checkNameText.setText(examName);
            String hour = "";
            // ampm "1" gives 上午 and "2" gives 下午. Any other value leaves hour empty, so an exam
            // date "D" with ampm "2" shows "D 下午", and with ampm null it shows "D " with a
            // trailing space.
            if ("1".equals(detail.getAmpm())) {
                hour = "上午";
            } else if ("2".equals(detail.getAmpm())){
                hour = "下午";
            }
            String dateTime = detail.getExamDate()+" " + hour;
            checkTimeText.setText(dateTime);
            checkAddrText.setText(examArea);
            // Empty attention text leaves the WebView untouched; otherwise the HTML is rendered as
            // UTF-8 with no base URL.
            if (StringUtils2.isNotEmpty(detail.getExamAttention())) {
                noticeWebView.loadDataWithBaseURL(null, detail.getExamAttention(), "text/html", "utf-8", null);
            }

        }
    }


    private void showPatientInfo() {
        String name = AppPrefs.getString("name", "");
        String idcard = AppPrefs.getString("idcard", "");
        String phoneNumber = AppPrefs.getString("phoneNumber", "");
        patientNameText.setText(name);
        idCardText.setText(idcard);
        phoneText.setText(phoneNumber);
        // cardNum comes from the Intent, not from AppPrefs, so loadIntentData must read it before
        // this runs.
        cardNumText.setText(cardNum);

    }

    /**
     * 添加业务返回逻辑实现
     */
    private final ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String responseBody, int requestId) {
            JSONObject object = JsonUtils.parse(responseBody);
            // Replies with another request id, or bodies that fail to parse, are ignored apart
            // from the dismiss below.
            if (requestId == queryRequestCode && object != null) {
                if ("0".equals(JsonUtils.getString(object, "code"))) {
                    JSONObject dataObject = JsonUtils.getObject(object, "data");
                    if (dataObject != null) {
                        CheckReserveDetail detail = JSON.parseObject(dataObject.toString(), CheckReserveDetail.class);

                        showDetail(detail);
                    }
                } else if ("501".equals(JsonUtils.getString(object, "code"))) {
                    // Code 501 calls the shared captcha routine in BaseActivity instead of showing
                    // a message.
                    BaseActivity.getCaptcha();
                } else {
                    String msg = JsonUtils.getString(object, "messageOut");
                    if (!TextUtils.isEmpty(msg)) {
                        // An empty messageOut shows nothing, so the failure passes without a
                        // message.
                        showToastNow(msg);
                    }
                }
            }
            // Placed outside every branch so the dialog closes for each reply this callback
            // receives.
            loadingDialog.dismiss();
        }
    };

    /**
     * 添加加载进度框取消点击事件
     */
    private final LoadingDialog.LoadingCallback loadingCallback = new LoadingDialog.LoadingCallback() {
        @Override
        public void onCancel() {
            // Cancels the inherited requester first and then closes the dialog.
            httpRequester.cancel();
            loadingDialog.dismiss();
        }
    };

}
