/*
 * Shows the user's medical credit status, queried from service 120106 with the stored id card
 * number on every onResume. The single response callback chooses one of three panels. It shows the
 * arrears panel when credit is signed and amountToPay is above zero, the dial panel with limits
 * and stage names when credit is signed with nothing owed, and the not-opened panel otherwise. The
 * buttons wired in initViews lead to the introduction, agreement, arrears payment and payment
 * history screens. The loading dialog shown for the request closes as soon as any reply arrives or
 * the user cancels.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.view.CreditDialView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JhMedicalCreditActivity extends BaseActivity {
    private static final int REQUEST_CREDIT = 1;
    private static final String UNKNOWN_UPDATE_TIME = "更新时间：未知";
    // 默认门诊最高授信额度、门诊使用额度
    private static final int DEFAULT_MAX_CREDIT = 1000;
    private static final int DEFAULT_OUTP_CREDIT = 300;

    private CreditDialView creditDial; // 授信额度展示仪表盘
    private TextView updateDateText; // 最近更新日期
    private TextView unopenCreditText; // 授信额度未开通

    private Button introButton; // 服务介绍
    private Button openButton; // 授信额度开通Button
    private Button paymentArrearsButton;//缴纳欠费金额
    private RelativeLayout arrearsLayout;//金额欠费布局-
    private RelativeLayout openedLayout;//授信布局-
    private LinearLayout unopenLayout;//未授信布局-
    private TextView signMemoText;//本月可用授信
    private TextView amountToPayText;//欠费金额-
    private ImageView historyImage;

    private LoadingDialog loadingDialog = new LoadingDialog();
    protected HttpRequester requester = new HttpRequester();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medical_credit_jh);
        setTitle(getString(R.string.title_activity_medical_credit));

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Querying in onResume rather than onCreate means the panels are queried again after
        // returning from the opening or payment screens.
        refreshCreditInfo();
    }

    private void initViews() {
        creditDial = (CreditDialView) findViewById(R.id.cdv_medical_credit);
        updateDateText = (TextView) findViewById(R.id.tv_update_date);
        unopenCreditText = (TextView) findViewById(R.id.tv_unopen_medical_credit);

        introButton = (Button) findViewById(R.id.btn_medical_credit_introduction);
        introButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JhMedicalCreditActivity.this, MedicalCreditIntroductionActivity.class);
                startActivity(intent);
            }
        });

        openButton = (Button) findViewById(R.id.btn_medical_credit_open);
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JhMedicalCreditActivity.this, CreditSeekingAgreementActivity.class);
                startActivity(intent);
            }
        });
        signMemoText = (TextView) findViewById(R.id.tv_signMemo);
        amountToPayText = (TextView) findViewById(R.id.tv_amountToPay);
        paymentArrearsButton = (Button) findViewById(R.id.btn_to_payment_arrears);
        paymentArrearsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JhMedicalCreditActivity.this, PaymentArrearsActivity.class);
                startActivity(intent);
            }
        });
        historyImage = (ImageView) findViewById(R.id.iv_img);
        historyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JhMedicalCreditActivity.this, PaymentArrearsHistoryActivity.class);
                startActivity(intent);
            }
        });
        arrearsLayout = (RelativeLayout) findViewById(R.id.ll_arrears);
        openedLayout = (RelativeLayout) findViewById(R.id.ll_opened);
        unopenLayout = (LinearLayout) findViewById(R.id.ll_unopen);
    }

    private void refreshCreditInfo() {
        queryCreditDetail();
    }

    @SuppressWarnings("unused")
    private void queryCreditDetail() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
        } else {
            try {
                JSONObject params = new JSONObject();
                //身份证号
                params.put("idCard", AppPrefs.getString("idcard", ""));
                //是否发送短信
                params.put("sendSms",0);
                // sendSms is sent as 0, and the id card number is sent as stored under idcard,
                // defaulting to an empty string; the reply arrives in responseCallback tagged
                // REQUEST_CREDIT.
                loadingDialog.show(JhMedicalCreditActivity.this, "正在查询中...",
                        loadingCallback);
                httpRequester.request("120106", params.toString(),
                        AppPrefs.getString("token", ""), responseCallback, REQUEST_CREDIT);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * 请求服务后返回时回调
     */
    private final ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String response, int type) {
            JSONObject jsonObject = JsonUtils.parseObject(response);
            // Dismissed before any parsing, so the dialog closes even when the reply is null,
            // unparseable or carries a failure code.
            loadingDialog.dismiss();
            if (type == REQUEST_CREDIT) {
                // Five placeholder stage names; entries from signStageName overwrite them by
                // index, so a reply with three names leaves the last two as placeholders.
                String[] creditStageNames = new String[]{"未知", "未知", "未知", "未知", "未知"};

                if (jsonObject != null) {
                    String code = JsonUtils.getString(jsonObject, "code");
                    if ("0".equals(code)) {
                        JSONObject json = JsonUtils.getJsonObject(jsonObject, "data");
                        if (json != null) {
                            JSONObject json1 = JsonUtils.getJsonObject(json, "sign");
                            // Without a sign object nothing is updated, so the panels keep
                            // whatever state the layout or an earlier reply left.
                            if (json1 != null) {
                                //解析“授信状态”数据
                                String signedStatus = JsonUtils.getString(json1, "signedStatus");
                                // Both values are read before branching. signedStatus 0 selects
                                // the signed branch, and within it an amountToPay above zero
                                // selects arrears; for example, "12.5" shows the arrears panel
                                // with "12.5 元", while "0" or a blank value goes to the dial. An
                                // empty or any other status shows the not-opened panel.
                                String amountToPay = JsonUtils.getString(json1, "amountToPay");
                                //已经授信的操作，需判断授信借款是否有欠款
                                if (!TextUtils.isEmpty(signedStatus) && signedStatus.equals("0")) {
                                    historyImage.setImageResource(R.drawable.ic_history);
                                    historyImage.setVisibility(View.VISIBLE);
                                    if (!StringUtils2.isBlank(amountToPay) && Double.parseDouble(amountToPay) > 0) {
                                        //有欠费金额，显示欠费信息
                                        setViewGoneBySynchronization(openedLayout);
                                        setViewGoneBySynchronization(unopenLayout);
                                        setViewVisiableBySynchronization(arrearsLayout);
                                        //本月可用授信
                                        String signMemo = JsonUtils.getString(json1, "signMemo");
                                        signMemoText.setText(signMemo);
                                        //欠费金额
                                        amountToPayText.setText(amountToPay + " 元");
                                    } else {
                                        //解析“授信额”数据
                                        int maxCreditLimit = JsonUtils.getInt(json1, "maxCreditLimit");
                                        // The outpatient limit may arrive as a decimal and is
                                        // truncated by the cast, so 250.7 becomes 250; the maximum
                                        // is read directly as an int.
                                        int outpCreditLimit = (int) JsonUtils.getDouble(json1, "outpCreditLimit");
                                        //解析“授信更新时间”数据
                                        String actionTime = JsonUtils.getString(json1, "signActionDateTime");
                                        if (TextUtils.isEmpty(actionTime)) {
                                            updateDateText.setText(UNKNOWN_UPDATE_TIME);
                                        } else {
                                            String updateText = "更新于" + actionTime;
                                            updateDateText.setText(updateText);
                                        }

                                        // 解析“授信等级”数据
                                        JSONArray jsonArray = JsonUtils.getJsonArray(json, "signStageName");
                                        // Stage names are read from the data object rather than
                                        // from sign, and any quote characters in them are
                                        // stripped.
                                        if (jsonArray != null && jsonArray.length() > 0) {
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                creditStageNames[i] = jsonArray.optString(i).replace("\"", "");
                                            }
                                        }

                                        creditDial.setDialData(creditStageNames, -1,
                                                (maxCreditLimit == 0 ? DEFAULT_MAX_CREDIT : maxCreditLimit),
                                                (outpCreditLimit == 0 ? DEFAULT_OUTP_CREDIT : outpCreditLimit));
                                        setViewVisiableBySynchronization(openedLayout);
                                        setViewGoneBySynchronization(unopenLayout);
                                        setViewGoneBySynchronization(arrearsLayout);
                                    }

                                } else {
                                    //还没授信的操作
                                    setViewVisiableBySynchronization(unopenLayout);
                                    setViewGoneBySynchronization(arrearsLayout);
                                    // The history icon is hidden only in this branch; the signed
                                    // branch sets its image and shows it.
                                    setViewGoneBySynchronization(historyImage);
                                    setViewGoneBySynchronization(openedLayout);
                                }

                            }
                        }
                    } else {
                        // Code 501 calls getCaptcha(); other failure codes show messageOut only
                        // when it is non-empty, and otherwise the panels are left unchanged.
                        if ("501".equals(JsonUtils.getString(jsonObject, "code"))) {
                            getCaptcha();
                        } else {
                            String tipMessage = JsonUtils.getString(jsonObject, "messageOut");
                            if (tipMessage != null && !tipMessage.equals("")) {
                                alertMyDialog(tipMessage);// 弹出提示消息dialog
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * 等待对话框的回调
     */
    private final LoadingDialog.LoadingCallback loadingCallback = new LoadingDialog.LoadingCallback() {
        @Override
        public void onCancel() {
            // Cancelling aborts the pending request through the inherited httpRequester, not the
            // requester field declared above, and then closes the dialog.
            httpRequester.cancel();
            loadingDialog.dismiss();
        }
    };
}
