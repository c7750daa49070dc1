/*
 * Changes the user's bound phone number in two steps: request an SMS code for a new number, then
 * submit that code with the ids passed in the intent. Both requests share one HttpRequester, one
 * LoadingDialog and one responseListener, which tells them apart by request id. While the code
 * button counts down, the remaining seconds are written to the static
 * GlobalState.countdownSeconds, so a newly opened instance resumes the countdown instead of
 * re-enabling the button. A successful change opens SettingPswByUserInfoActivity with the same
 * three ids.
 */
package com.drarodor.cloud2.activity.personalcenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.common.CryptoUtils;
import com.drarodor.cloud2.common.DialogUtils;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.request2.AppConfigUtil;
import com.drarodor.cloud2.request2.GlobalState;
import com.drarodor.cloud2.request2.ToastLogger;
import com.drarodor.cloud2.storage.AppPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePhoneActivity extends BaseActivity {

    private Button getCodeButton;
    private EditText codeEdit;
    private EditText newPhoneEdit;
    private Button nextButton;
    private CountDownTimer countDownTimer;
    private final HttpRequester requestClient = new HttpRequester();
    private final LoadingDialog loadingDialog = new LoadingDialog();
    private String newPhone;
    /**
     * Ids passed with each request and returned as requestId so that responseListener can tell the
     * replies apart.
     */
    private static int REQUEST_SEND_CODE = 103;
    private static int REQUEST_RESERVED = 104;
    private static int REQUEST_CHANGE_PHONE = 105;
    /**
     * idCard, psnId and herenId are read from the intent once in initData, sent with the change
     * request, and forwarded to the next screen.
     */
    private String idCard;
    private String psnId;
    private String herenId;
    // 密文
    private String verifyCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_phone_activity);
        setTitle("更换绑定手机号");
        // Views must be looked up first, because the listeners and a resumed countdown in initData
        // both use the button fields.
        initViews();
        initListeners();
        initData();
    }

    /**
     * 读取传入的参数，倒计时未结束时继续倒计时
     */
    private void initData() {
        // getStringExtra yields null when the extra is missing; "" comes back only when there is
        // no intent at all.
        idCard = getIdCardExtra();
        psnId = getPsnIdExtra();
        herenId = getHerenIdExtra();
        // 60 is the idle value. Any other value means an earlier countdown was still running; for
        // example, 42 resumes a 42-second countdown here.
        if (GlobalState.countdownSeconds != 60) {
            startCountdown();
        }
    }

    private void initListeners() {
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked; the number's format is left to the server.
                newPhone = newPhoneEdit.getText().toString().trim();
                if (TextUtils.isEmpty(newPhone)) {
                    showToastNow("请输入您要绑定的手机号");
                } else {
                    requestSmsCode();
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local shadows the verifyCode field and is not trimmed.
                String verifyCode = codeEdit.getText().toString();
                if (TextUtils.isEmpty(verifyCode)) {
                    ToastLogger.showToast(ChangePhoneActivity.this, "请输入你的验证码");
                } else {
                    submitVerifyCode(verifyCode);
                }
            }
        });
    }

    private void initViews() {
        getCodeButton = (Button) findViewById(R.id.get_phone_code);
        codeEdit = (EditText) findViewById(R.id.et_verification_code);
        newPhoneEdit = (EditText) findViewById(R.id.phone_edit);
        nextButton = (Button) findViewById(R.id.next_step_button);
    }

    private String getIdCardExtra() {
        Intent intent = getIntent();
        return intent != null ? intent.getStringExtra("idCard") : "";
    }
    private String getPsnIdExtra() {
        Intent intent = getIntent();
        return intent != null ? intent.getStringExtra("psnId") : "";
    }
    private String getHerenIdExtra() {
        Intent intent = getIntent();
        return intent != null ? intent.getStringExtra("herenId") : "";
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void requestSmsCode() {
        // Without a network the user gets a toast and no request or loading dialog is started.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastLogger.showToast(this, getString(R.string.no_network));
            return;
        }
        JSONObject json = new JSONObject();
        try {
            // sysCode defaults to "" and the token to null when they are missing from AppPrefs.
            json.put("sysCode", AppPrefs.getString("sysCode", ""));
            json.put("phone", newPhone);
            json.put("psnId", psnId);
            json.put("userType", "1");
            // The loading dialog appears only after all fields were put, just before the request
            // is sent.
            loadingDialog.show(this, "验证码获取中...", dismissListener);
            requestClient.request("100220", json.toString(), AppPrefs.getString("token", null), responseListener, REQUEST_SEND_CODE);
        } catch (JSONException e) {
        }
    }

    private void submitVerifyCode(String verifyCode) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastLogger.showToast(this, getString(R.string.no_network));
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("sysCode", AppPrefs.getString("sysCode", ""));
            json.put("psnId", psnId);
            json.put("herenId", herenId);
            json.put("idCard", idCard);
            // The entered code passes through CryptoUtils.encrypt twice; only that result is kept
            // in the field and sent.
            this.verifyCode = CryptoUtils.encrypt(CryptoUtils.encrypt(verifyCode));
            json.put("verifyCode", this.verifyCode);
            // Covers the case where get-code was not tapped in this instance, for example after a
            // resumed countdown, by reading the phone field now.
            if (TextUtils.isEmpty(newPhone)) {
                newPhone = newPhoneEdit.getText().toString().trim();
            }
            json.put("newMobile", newPhone);
            this.loadingDialog.show(this, "加载中...", dismissListener);
            requestClient.request("100307", json.toString(), AppPrefs.getString("token", null), responseListener, REQUEST_CHANGE_PHONE);
        } catch (JSONException e) {
        }
    }

    private void startCountdown() {
        // Cancels any running timer first so that two timers never drive the same button.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        getCodeButton.setBackgroundColor(Color.parseColor("#CBCBCB"));
        nextButton.setBackgroundResource(R.drawable.login_btn_green_select);
        // The duration comes from the shared counter: 60 gives 60000 ms, ticking every 1000 ms.
        countDownTimer = new CountDownTimer(GlobalState.countdownSeconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (getCodeButton != null) {
                    // Shows whole seconds, for example 59400 ms gives "59秒", and keeps the button
                    // disabled while counting.
                    getCodeButton.setText(millisUntilFinished / 1000 + "秒");
                    getCodeButton.setEnabled(false);
                }
                // Saved on every tick so that initData of a later instance can resume from the
                // remaining seconds.
                GlobalState.countdownSeconds = (int) (millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                if (getCodeButton != null) {
                    getCodeButton.setBackgroundResource(R.drawable.nomor_selector);
                    getCodeButton.setEnabled(true);
                    getCodeButton.setText("获取验证码");
                }
                // Back to the idle value, so the next initData does not start a countdown.
                GlobalState.countdownSeconds = 60;
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    ResponseHandler.ResponseCallback responseListener = new ResponseHandler.ResponseCallback() {

        @Override
        public void onResponse(String result, int requestId) {
            JSONObject json = JsonUtils.parseObject(result);
            // The loading dialog is closed for both request types; data is parsed for both but
            // only the change reply uses it.
            loadingDialog.dismiss();
            JSONObject data = JsonUtils.getJSONObject(json, "data");
            if (requestId == REQUEST_SEND_CODE) {
                if ("0".equals(JsonUtils.getString(json, "code"))) {
                    // The countdown starts only after the server accepts the send-code request; on
                    // failure the button stays usable.
                    startCountdown();
                } else {
                    String message = JsonUtils.getString(json, "messageOut");
                    // Error dialogs use the app_name config as their title and messageOut as the
                    // text, and the confirm handler does nothing beyond closing.
                    String title = AppConfigUtil.getConfig("app_name", ChangePhoneActivity.this);
                    DialogUtils.showDialog(ChangePhoneActivity.this, title,
                            message, "确认", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            });
                }
            } else if (requestId == REQUEST_CHANGE_PHONE) {
                if ("0".equals(JsonUtils.getString(json, "code"))) {
                    // On success with a data object, the password screen opens with the three ids;
                    // this screen stays on the back stack.
                    if (data != null) {
                        Intent intent = new Intent(ChangePhoneActivity.this, SettingPswByUserInfoActivity.class);
                        intent.putExtra("idCard", idCard);
                        intent.putExtra("herenId", herenId);
                        intent.putExtra("psnId", psnId);
                        startActivity(intent);
                    }
                } else {
                    String message = JsonUtils.getString(json, "messageOut");
                    String title = AppConfigUtil.getConfig("app_name", ChangePhoneActivity.this);
                    DialogUtils.showDialog(ChangePhoneActivity.this, title,
                            message, "确认", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            });
                }
            }
        }
    };

    /**
     * Cancelling the loading dialog cancels whichever request is in flight and closes the dialog.
     */
    LoadingDialog.LoadingCallback dismissListener = new LoadingDialog.LoadingCallback() {
        @Override
        public void onCancel() {
            requestClient.cancel();
            loadingDialog.dismiss();
        }
    };

    private DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {

        }

    };
}
