/*
 * Shows the credit-payment terms and, on agreement, either signs the user up or offers to bind a
 * social security card first. The status object arrives as a Serializable extra from the caller
 * and decides what agree does: status "2" sends the sign request, status "1" opens a two-button
 * prompt leading to the card list, and anything else does nothing. Disagree and the title button
 * finish with RESULT_CANCELED, while a successful sign shows a toast and finishes without setting
 * a result.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.CreditPayInfo;
import com.drarodor.cloud2.activity.personalcenter.SinCardListActivity;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.DialogUtils;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.storage.AppPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditPayNoticeActivity extends BaseActivity {
    /**
     * MIME type and encoding handed to loadDataWithBaseURL for the HTML shown in noticeWebView.
     */
    static final String MIME_TYPE_HTML = "text/html";
    static final String ENCODING_UTF8 = "utf-8";
    /**
     * Tag sent with the sign request and checked again in signCallback.
     */
    private static final int REQUEST_SIGN = 0x33;

    private WebView noticeWebView;
    private Button disagreeButton;
    private Button agreeButton;
    private CreditPayInfo creditInfo;
    private final LoadingDialog loadingDialog = new LoadingDialog();
    private final HttpRequester httpClient = new HttpRequester();

    /**
     * Cancel action of the bind-card prompt; it does nothing itself.
     */
    private final View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_pay_notice);
        setTitle("信用支付签约条款与协议");
        initViews();
        initData();
    }

    private void initViews() {
        noticeWebView = (WebView) findViewById(R.id.web_check_appointment_notice);
        disagreeButton = (Button) findViewById(R.id.btn_not_agree);
        agreeButton = (Button) findViewById(R.id.btn_agree);
        disagreeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null info yields a null status, so neither branch runs and the tap is ignored.
                String status = creditInfo != null ? creditInfo.getStatus() : null;
                if (creditInfo != null && "2".equals(status)) {
                    signCreditPay();
                } else if (creditInfo != null && "1".equals(status)) {//未绑定
                    DialogUtils.showTwoButtonDialog(CreditPayNoticeActivity.this, "提示", "您尚未绑定社保卡，是否前往绑定？",
                            "取消", "确定", emptyClickListener, bindCardClickListener);
                }
            }
        });
        noticeWebView.setVerticalScrollBarEnabled(false);
        WebSettings ws = noticeWebView.getSettings();
        // Enables JavaScript and fits wide pages to the view in overview mode, laying text out in
        // a single column.
        ws.setJavaScriptEnabled(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 重新设置头按钮事件监听
        rightButton = (Button) findViewById(R.id.iv_backtitle);
        // Rebinds the title bar button so that leaving through it also reports RESULT_CANCELED,
        // matching the disagree button.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private void initData() {
        // The page shows fixed placeholder text, and the agree flow does not depend on what is
        // displayed.
        String text = "暂无";
        if (StringUtils2.isNotBlank(text)) {
            noticeWebView.loadDataWithBaseURL(null, text, MIME_TYPE_HTML, ENCODING_UTF8, null);
        }
        Intent intent = getIntent();
        if (intent != null) {
            // The extra is absent when the caller had no status yet, which leaves creditInfo null
            // and the agree button inert.
            creditInfo = (CreditPayInfo) intent.getSerializableExtra("creditPayInfo");
        }
    }

    private void signCreditPay() {
        // The status object is needed for medicalInsuranceNum, so without it nothing is sent;
        // unlike the status query, hosId here comes from preferences.
        if (creditInfo != null) {
            if (NetworkUtils.isConnected(CreditPayNoticeActivity.this)) {
                JSONObject params = new JSONObject();
                try {
                    params.put("hosId", AppPrefs.getString("hosId", ""));
                    params.put("psnId", AppPrefs.getString("psnId", ""));
                    params.put("name", AppPrefs.getString("name", ""));
                    params.put("idCard", AppPrefs.getString("idcard", ""));
                    params.put("medicalInsuranceNum", creditInfo.getMedicalInsuranceNum());
                } catch (JSONException e) {
                    LogUtils.log(e.getMessage());
                }
                // Shown before sending so a cancel can abort the request through loadingCallback.
                loadingDialog.show(this, "正在查询中...", loadingCallback);
                httpClient.send("210102", params.toString(), AppPrefs.getString("token", null), signCallback, REQUEST_SIGN);
            } else {
                showToast(getString(R.string.no_network));
            }
        }
    }

    ResponseHandler.ResponseCallback signCallback = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String jsonString, int tag) {
            JSONObject root = JsonUtils.parse(jsonString);
            loadingDialog.dismiss();
            if (tag == REQUEST_SIGN) {
                String code = JsonUtils.getString(root, "code");
                // On code "0" the screen finishes, and the caller fetches the status again on
                // return, so it shows the signed layout if the server now reports status "3".
                if ("0".equals(code)) {
                    showToastNow("签约成功");
                    finish();
                } else {
                    // Failure keeps the screen open with the server message, or a generic retry
                    // text when that is blank.
                    String messageOut = JsonUtils.getString(root, "messageOut");
                    if (StringUtils2.isNotBlank(messageOut)) {
                        alertMyDialog(messageOut);
                    } else {
                        alertMyDialog("网络不稳定，请稍后重试！");
                    }
                }
            }
        }
    };
    /**
     * 加载提示框回调响应
     */
    LoadingDialog.LoadingCallback loadingCallback = new LoadingDialog.LoadingCallback() {
        @Override
        public void onCancel() {
            // Cancelling the dialog aborts the sign request and closes the dialog.
            httpClient.cancel();
            loadingDialog.dismiss();
        }
    };

    private View.OnClickListener bindCardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the card list without waiting for a result; this screen stays open underneath
            // and creditInfo is not refreshed on return.
            Intent intent = new Intent(CreditPayNoticeActivity.this, SinCardListActivity.class);
            startActivity(intent);
        }
    };
}
