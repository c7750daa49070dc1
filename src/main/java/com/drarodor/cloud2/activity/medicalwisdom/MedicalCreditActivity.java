/*
 * Shows the user's medical credit status on a dial and fetches it again every time the screen
 * comes to the foreground. onResume hides both result areas and sends a status query keyed by the
 * stored ID card number. The shared response callback checks the sign status and starts a second
 * detail query only when it reads "0". The detail reply fills the dial's stage labels, limits and
 * update date, then shows the open layout. Both requests share one loading dialog, whose cancel
 * callback cancels the pending request and closes the dialog.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.common.DateUtils;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.view.CreditDialView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 就医信用
 */
public class MedicalCreditActivity extends BaseActivity {
    // 请求类型
    private static final int QUERY_TYPE = 1;
    /**
     * Each request passes its type tag, and onResponse receives it back as its type argument, so
     * one callback can tell the detail reply (this value) from the status reply.
     */
    private static final int SIGN_TYPE = 2;

    /**
     * After a status check finishes, setResultVisibility shows either openLayout or unopenText and
     * hides the other, always toggling them as a pair.
     */
    private LinearLayout openLayout;
    private TextView updateDateText;// 最后更新日期
    private TextView unopenText;
    private Button introButton;
    private CreditDialView creditDialView;
    /**
     * One dialog instance is shared by both requests; it is shown before each request and
     * dismissed at the end of every onResponse call and on cancel.
     */
    private LoadingDialog loadingDialog = new LoadingDialog();

    protected HttpRequester apiClient = new HttpRequester();

    // 未返回额度时使用的默认值
    private static final int DEFAULT_MAX_CREDIT = 1000;
    /**
     * A detail reply that omits a limit or gives 0 falls back to these values; for example,
     * maxCreditLimit 0 is drawn on the dial as 1000.
     */
    private static final int DEFAULT_OUTP_CREDIT = 300;
    private static final String DEFAULT_UPDATE_TEXT = "更新时间：未知";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medical_credit);
        setTitle(getString(R.string.title_activity_medical_credit));
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Querying here rather than in onCreate re-fetches the status whenever the user returns,
        // for example from the introduction screen.
        refreshCreditInfo();
    }

    private void initViews() {
        openLayout = (LinearLayout) findViewById(R.id.ll_open_medical_credit);
        creditDialView = (CreditDialView) findViewById(R.id.cdv_medical_credit);
        updateDateText = (TextView) findViewById(R.id.tv_update_date);
        unopenText = (TextView) findViewById(R.id.tv_unopen_medical_credit);
        introButton = (Button) findViewById(R.id.btn_medical_credit_introduction);
        // The introduction screen loads its own text from the server.
        introButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MedicalCreditActivity.this, MedicalCreditIntroductionActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Handles both replies; the type argument decides which branch runs, and the loading dialog is
     * dismissed at the end whatever the outcome.
     */
    private final ResponseHandler.ResponseCallback responseListener = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String content, int type) {
            // Starts true and is set to false by every failing path of the status branch, so only
            // a sign status of exactly "0" keeps it true.
            boolean result = true;
            JSONObject jsonObject = JsonUtils.parseObject(content);
            if (type == QUERY_TYPE) {
                if (jsonObject != null) {
                    if ("0".equals(JsonUtils.getString(jsonObject, "code"))) {
                        JSONObject dataObject = JsonUtils.getObject(jsonObject, "data");
                        if (dataObject != null) {
                            JSONObject signObject = JsonUtils.getObject(dataObject, "signInfo");
                            if (signObject != null) {
                                String signedStatusCode = JsonUtils.getString(signObject, "signedStatusCode");
                                // A missing or non-"0" status counts as not opened. "0" leaves the
                                // result pending and starts the detail query, so both areas stay
                                // hidden until that reply arrives.
                                if (TextUtils.isEmpty(signedStatusCode) || !signedStatusCode.equals("0")) {
                                    result = false;
                                }
                                else {
                                    queryCreditDetail();
                                }
                            }
                            else {
                                result = false;
                            }
                        }
                        else {
                            result = false;
                        }
                    }
                    else if ("501".equals(JsonUtils.getString(jsonObject, "code"))) {
                        // Code 501 calls getCaptcha and also counts the check as failed, so the
                        // not-opened text appears.
                        getCaptcha();
                        result = false;
                    }
                    else {
                        String message = JsonUtils.getString(jsonObject, "messageOut");
                        if (message != null && !message.equals("")) {
                            alertMyDialog(message);
                        }
                        result = false;
                    }
                }
                else {
                    result = false;
                }

                // Any failure shows the not-opened text and hides the dial layout.
                if (!result) {
                    setResultVisibility(false);
                }
            }
            else if (type == SIGN_TYPE) {
                // Five placeholder stage labels; entries of signStageName overwrite them by index,
                // and any label not supplied stays "未知".
                String[] creditStageText = new String[]{"未知", "未知", "未知","未知", "未知"};
                int maxCredit = 0;
                int outpCredit = 0;
                String updateDate = "";
                if (jsonObject != null) {
                    if ("0".equals(JsonUtils.getString(jsonObject, "code"))) {
                        JSONObject dataObject = JsonUtils.getObject(jsonObject, "data");
                        if (dataObject != null) {
                            JSONObject signObject = JsonUtils.getObject(dataObject, "sign");
                            if (signObject != null) {
                                maxCredit = JsonUtils.getInt(signObject, "maxCreditLimit");
                                // outpCreditLimit is read as a number and cast to int, so 300.75
                                // becomes 300.
                                outpCredit = (int) JsonUtils.getNumber(signObject, "outpCreditLimit");
                                updateDate = JsonUtils.getString(signObject, "signActionDateTime");
                            }
                            JSONArray stringJsonArray = JsonUtils.getArray(dataObject, "signStageName");
                            if (stringJsonArray != null && stringJsonArray.length() > 0) {
                                for (int i = 0; i < stringJsonArray.length(); i++) {
                                    // Quote characters inside each label are stripped before
                                    // display.
                                    creditStageText[i] = stringJsonArray.optString(i).replace("\"", "");
                                }
                            }
                        }
                    }
                    else if ("501".equals(JsonUtils.getString(jsonObject, "code"))) {
                        getCaptcha();
                    }
                    else {
                        String message = JsonUtils.getString(jsonObject, "messageOut");
                        if (message != null && !message.equals("")) {
                            alertMyDialog(message);
                        }
                    }

                    // Runs for code 0, 501 and any other code once the body has parsed, so an
                    // error reply still shows the dial with placeholder labels and the default
                    // limits. A body that cannot be parsed leaves the views unchanged.
                    creditDialView.setDialData(creditStageText, -1, maxCredit == 0 ? DEFAULT_MAX_CREDIT : maxCredit,
                            outpCredit == 0 ? DEFAULT_OUTP_CREDIT : outpCredit);
                    if (TextUtils.isEmpty(updateDate)) {
                        updateDateText.setText(DEFAULT_UPDATE_TEXT);
                    }
                    else {
                        // The timestamp is converted from the ISO date-time-with-seconds format to
                        // the dot date format through DateUtils, then prefixed with "更新于".
                        String text = "更新于" + DateUtils.reformatDate(updateDate, DateUtils.isoDateTimeSecFormat, DateUtils.dotDateFormat);
                        updateDateText.setText(text);
                    }
                    setResultVisibility(true);
                }
            }

            loadingDialog.dismiss();
        }
    };

    /**
     * Cancelling the dialog calls cancel on the requester and then closes the dialog.
     */
    private final LoadingDialog.LoadingCallback loadingCallback = new LoadingDialog.LoadingCallback() {
        @Override
        public void onCancel() {
            httpRequester.cancel();
            loadingDialog.dismiss();
        }
    };

    private void refreshCreditInfo() {
        // Hiding both areas first keeps the previous result off screen while the new status query
        // runs.
        openLayout.setVisibility(View.INVISIBLE);
        unopenText.setVisibility(View.INVISIBLE);
        queryCreditStatus();
    }

    private void queryCreditStatus() {
        // Without a network only a toast is shown, so both result areas stay hidden.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
        }
        else {
            try {
                JSONObject param = new JSONObject();
                // The ID card number saved in preferences is the only body parameter; an empty
                // string is sent if none was saved.
                String certId = AppPrefs.getString("idcard", "");
                param.put("idCard", certId);
                loadingDialog.show(this, "正在查询中...", loadingCallback);
                // The session token from preferences is sent with the request, and QUERY_TYPE
                // routes the reply to the status branch. If put throws, the dialog is never shown
                // and no request is made.
                httpRequester.request("120105", param.toString(), AppPrefs.getString("token", ""),
                        responseListener, QUERY_TYPE);
            } catch (JSONException e) {
            }
        }
    }

    private void queryCreditDetail() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
        }
        else {
            try {
                JSONObject param = new JSONObject();
                String certId = AppPrefs.getString("idcard", "");
                param.put("idCard", certId);
                // Unlike the status query, this request also sends sendSms set to 0.
                param.put("sendSms", 0);
                loadingDialog.show(this, "正在查询中...", loadingCallback);
                httpRequester.request("120106", param.toString(), AppPrefs.getString("token", ""),
                        responseListener, SIGN_TYPE);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * true shows the credit layout and hides the not-opened text; false does the reverse.
     */
    private void setResultVisibility(boolean flag) {
        openLayout.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
        unopenText.setVisibility(!flag ? View.VISIBLE : View.INVISIBLE);
    }
}
