/*
 * Drives the password-recovery screen. A user name arrives in the intent, a button asks the server
 * to send a code for that user, and the typed code is hashed and sent back for checking. Both
 * requests go through one HttpRequester and come back to responseListener, which tells them apart
 * by the request-type constant passed with each call. A successful send shows a masked phone hint,
 * starts a resend countdown and shows the finish button. A successful check opens
 * SettingPswActivity with the user name and the hashed code. The countdown's remaining seconds
 * live in the static GlobalState.countdownSeconds, so an unfinished countdown resumes when the
 * screen opens again.
 */
package com.drarodor.cloud2.activity.personalcenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.common.CryptoUtils;
import com.drarodor.cloud2.common.DialogUtils;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.request2.AppConfigUtil;
import com.drarodor.cloud2.request2.CaptchaHelper;
import com.drarodor.cloud2.request2.GlobalState;
import com.drarodor.cloud2.request2.ToastLogger;
import com.drarodor.cloud2.storage.AppPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPasswordActivity extends BaseActivity{


    private Button getCodeButton, finishButton;

    private CaptchaHelper.CaptchaRequestListener captchaRequestListener;
    private EditText verifyCodeInput;

    private TextView changePhoneText;

    private TextView helpLookText;


    /**
     * Request-type codes are passed to sendRequest and echoed back to responseListener; only the
     * send-code and verify-code values are branched on there.
     */
    private static int REQUEST_QUERY_USER = 101;
    private static int REQUEST_CHECK_USER = 102;
    private static int REQUEST_SEND_CODE = 103;
    private static int REQUEST_VERIFY_CODE = 104;


    /**
     * Read from the launching intent in showUserName, sent as the user field of the send-code
     * request, and passed on to the screens opened from here.
     */
    private String userName;


    /**
     * Double hash of the typed code, set in verifyCaptcha before the check request. On a
     * successful check it becomes the captchaMd5 extra, so it still holds the value that was sent.
     */
    private String hashedVerifyCode;


    private TextView phoneTitle;

    /**
     * Filled only from a successful send-code reply. The verify request sends it back, so it stays
     * null until a code has been sent from this screen.
     */
    private String phoneNumber;

    /**
     * Only one timer is kept; startCountdown cancels the old one before making a new one.
     */
    private CountDownTimer countDownTimer;
    private final HttpRequester requestSender = new HttpRequester();
    private final LoadingDialog loadingDialog = new LoadingDialog();
    /**
     * Called once the server accepts the code. It opens SettingPswActivity with the user name as
     * idCard and the double-hashed code as captchaMd5.
     */
    private CaptchaHelper.CaptchaResultListener captchaListener = new CaptchaHelper.CaptchaResultListener() {
        @Override
        public void onCaptchaResult(String authCode) {
            Intent intent = new Intent(FindPasswordActivity.this, SettingPswActivity.class);
            intent.putExtra("idCard", userName);
            intent.putExtra("captchaMd5", authCode);
            startActivity(intent);
        }
    };
    ResponseHandler.ResponseCallback responseListener = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String responseData, int requestType) {
            // The loading dialog is dismissed before any branch, so it closes for every reply,
            // failures included.
            JSONObject responseJson = JsonUtils.parse(responseData);
            loadingDialog.dismiss();

            JSONObject dataJson = JsonUtils.getObject(responseJson, "data");

            if (requestType == REQUEST_SEND_CODE) {
                if ("0".equals(JsonUtils.getString(responseJson, "code"))) {
                    if (dataJson != null) {
                        phoneNumber = JsonUtils.getString(dataJson, "phone");
                        if (StringUtils2.isNotEmpty(phoneNumber)) {
                            // Only an 11-character number is masked, keeping the first three and
                            // last four characters: 12345678901 becomes 123*****8901. Any other
                            // length shows an empty hint.
                            if (phoneNumber.length() == 11) {
                                String phone1 = phoneNumber.substring(0, 3);
                                String phone2 = phoneNumber.substring(7, phoneNumber.length());
                                showPhoneHint(phone1 + "*****" + phone2);
                            } else

                                showPhoneHint("");

                        }


                        // The countdown and the finish button follow any success reply that
                        // carries data, even when no phone came back and the hint was skipped.
                        startCountdown();
                        finishButton.setVisibility(View.VISIBLE);
                    }

                } else {
                    // A failed send shows the server's messageOut text as a toast, or nothing if
                    // that text is empty.
                    String errorMessage = JsonUtils.getString(responseJson, "messageOut");
                    if (StringUtils2.isNotEmpty(errorMessage)) {
                        ToastLogger.showToast(FindPasswordActivity.this, errorMessage);
                    }

                }
            } else if (requestType == REQUEST_VERIFY_CODE) {
                if ("0".equals(JsonUtils.getString(responseJson, "code"))) {

                    if (captchaListener != null) {
                        captchaListener.onCaptchaResult(hashedVerifyCode);
                    }

                } else {
                    // A failed check shows messageOut in a dialog titled with the app name, and
                    // the user stays on this screen to retry.
                    String errorMessage = JsonUtils.getString(responseJson, "messageOut");
                    String appName = AppConfigUtil.getResourceString("app_name", FindPasswordActivity.this);
                    //显示异常对话框
                    DialogUtils.showDialog(FindPasswordActivity.this, appName, errorMessage, "确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                }
            }


        }
    };
    LoadingDialog.LoadingCallback loadingCancelListener = new LoadingDialog.LoadingCallback() {
        @Override
        public void onCancel() {
            requestSender.cancelRequest();
            loadingDialog.dismiss();
        }
    };
    private DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
        }

    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_password_activity);

        // initViews must run first. The listeners, initTexts and showUserName all use the views it
        // looks up, and initTexts may start the countdown, which writes to getCodeButton.
        initViews();
        initListeners();

        initTexts();

        showUserName();

    }

    private void initTexts() {

        changePhoneText.setText(Html.fromHtml("<font color=\"#16A4D3\"><u>原号码已不再使用：请点我核验信息后更换绑定手机号"));
        helpLookText.setText(Html.fromHtml("<font color=\"#808080\">4. 更多帮助可在“账号绑定”—“帮助与反馈”中查看或</font><font color=\"#16A4D3\"><u>点我查看</u></font>"));
        // 倒计时未结束时继续倒计时
        if (GlobalState.countdownSeconds != 60) {
            startCountdown();
        }
    }



    /**
     * 绑定按钮事件
     */
    private void initListeners() {
        // 获取手机验证码


        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCaptcha();
            }
        });

        // 完成按钮
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Only a non-empty code reaches the server; an empty field just shows a toast.
                String captchaValue = verifyCodeInput.getText().toString();
                if (TextUtils.isEmpty(captchaValue)) {
                    ToastLogger.showToast(FindPasswordActivity.this, "请输入你的验证码");
                } else {
                    verifyCaptcha(captchaValue);
                }


            }
        });

        changePhoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent3 = new Intent(FindPasswordActivity.this, CheckUserInfoActivity.class);
                // The user name is handed on under the same userName key this screen reads.
                intent3.putExtra("userName",userName);
                startActivity(intent3);

            }
        });

        helpLookText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击显示帮助与反馈
                Intent intent1 = new Intent(FindPasswordActivity.this, HelpAndFeedBackActivity.class);
                startActivity(intent1);

            }
        });

    }


    private void initViews() {
        getCodeButton = (Button) findViewById(R.id.get_phone_code);

        verifyCodeInput = (EditText) findViewById(R.id.et_verification_code);

        phoneNumText = (TextView) findViewById(R.id.phone_num_text);
        phoneTitle = (TextView) findViewById(R.id.phone_title);


        finishButton = (Button) findViewById(R.id.finish_button);
        changePhoneText = (TextView) findViewById(R.id.change_phone_text);
        helpLookText = (TextView) findViewById(R.id.help_look_text);
    }



    /**
     * Returns an empty string when there is no intent, but returns whatever getStringExtra yields
     * otherwise, which is null when the extra is absent.
     */
    private String getUserNameFromIntent() {

        Intent intent = getIntent();
        String userName = "";
        if (intent != null) {
            userName = intent.getStringExtra("userName");
        }
        return userName;
    }
    private void showUserName() {
        userName = getUserNameFromIntent();
        // Before any code is sent, only the title line is visible, and it shows the user name.
        phoneNumText.setVisibility(View.GONE);
        phoneTitle.setVisibility(View.VISIBLE);
        phoneTitle.setText("用户名:" + userName);
    }


    private void showPhoneHint(String phoneNumberHint) {

        // The title line is reused for the sent-to label, and the masked number goes into
        // phoneNumText.
        phoneNumText.setVisibility(View.VISIBLE);
        phoneTitle.setVisibility(View.VISIBLE);
        phoneTitle.setText("验证码已发送至");
        phoneNumText.setText(phoneNumberHint);

    }


    @Override
    protected void onResume() {

        super.onResume();
        setTitle("找回密码");
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    private TextView phoneNumText;

    /**
     * 获取验证码
     */
    private void requestCaptcha() {
        if (!NetworkUtils.isConnected(FindPasswordActivity.this)) {
            ToastLogger.showToast(this, getString(R.string.no_network));

        } else {

            JSONObject requestJson = new JSONObject();
            try {
                // The phone field is sent empty. The number used later is the one read back from
                // data.phone in the reply.
                requestJson.put("sysCode", AppPrefs.getString("sysCode", ""));
                requestJson.put("user", userName);
                requestJson.put("phone", "");
                requestJson.put("userType", "1");


                // If the dialog's cancel callback fires, loadingCancelListener cancels this
                // request and closes the dialog.
                loadingDialog.show(FindPasswordActivity.this, "验证码获取中...", loadingCancelListener);
                requestSender.sendRequest("10021301", requestJson.toString(), AppPrefs.getString("token", null), responseListener, REQUEST_SEND_CODE);

            } catch (JSONException e) {
                //ignored
            }
        }
    }

    private void verifyCaptcha(String captchaValue) {
        if (!NetworkUtils.isConnected(FindPasswordActivity.this)) {
            ToastLogger.showToast(this, getString(R.string.no_network));

        } else {

            JSONObject requestJson = new JSONObject();
            try {
                requestJson.put("sysCode", AppPrefs.getString("sysCode", ""));
                requestJson.put("phone", phoneNumber);
                requestJson.put("codeType", "2");
                // The code is hashed, then that hash is hashed again. Only this doubled value is
                // sent and kept, never the typed text.
                hashedVerifyCode = CryptoUtils.hash(captchaValue);
                // 对摘要值再取一次摘要
                hashedVerifyCode = CryptoUtils.hash(hashedVerifyCode);
                requestJson.put("verifyCode", hashedVerifyCode);


                loadingDialog.show(FindPasswordActivity.this, "加载中...", loadingCancelListener);
                requestSender.sendRequest("100222", requestJson.toString(), AppPrefs.getString("token", null), responseListener, REQUEST_VERIFY_CODE);

            } catch (JSONException e) {
                //ignored
            }
        }

    }


    private void startCountdown() {


        //取消已有的倒计时
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }


        getCodeButton.setBackgroundColor(Color.parseColor("#CBCBCB"));
        //启动倒计时
        countDownTimer = new CountDownTimer(GlobalState.countdownSeconds * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (getCodeButton != null) {
                    // Integer division floors the remaining time, so 41999 ms both shows and saves
                    // 41.
                    getCodeButton.setText((millisUntilFinished / 1000) + "秒");
                    getCodeButton.setEnabled(false);
                }

                //计算剩余的秒数
                int lastTimeSeconds = (int) (millisUntilFinished / 1000);
                //保存
                GlobalState.countdownSeconds = lastTimeSeconds;
            }

            @Override
            public void onFinish() {
                if (getCodeButton != null) {
                    getCodeButton.setBackgroundResource(R.drawable.nomor_selector);
                    getCodeButton.setEnabled(true);
                    getCodeButton.setText("获取验证码");
                }
                //恢复状态
                GlobalState.countdownSeconds = 60;//60秒
            }

        };
        //启动
        countDownTimer.start();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


}
