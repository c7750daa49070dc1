/*
 * Drives a registration screen that collects name, ID card number, phone, a password entered
 * twice, an SMS code and an optional invitation code, and submits them to a backend through one
 * shared HttpRequester. The register, protocol and SMS code requests all report to a single
 * ResponseCallback, which branches on a request code. The protocol fetch started in onCreate fills
 * the agreement fields. The SMS request starts a 60-second countdown: a Timer posts messages to a
 * main-thread Handler. A successful registration forwards the card number and password to
 * LoginActivity. Text watchers re-run isFormValid on each edit to set the register button's state,
 * while the click handler runs the stricter validateInput before calling register.
 */
package com.drarodor.cloud2.activity.personalcenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.common.CryptoUtils;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.IdCardUtils;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.view.CustomAlertDialog;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRegistersActivity extends BaseActivity {
    private EditText usernameInput = null;

    private EditText phoneInput = null;

    private EditText cardInput = null;

    private EditText passwordInput = null;

    private EditText confirmPasswordInput = null;

    private EditText invitationCodeInput= null;

    private Button registerButton = null;

    private EditText captchaInput = null;

    private TextView captchaText;

    private TextView protocolLink;

    private CheckBox agreeCheckBox;

    /**
     * Copied from the card field when the register button is clicked, then read again in the
     * REQUEST_REGISTER success branch and handed to LoginActivity; it stays null until the first
     * click.
     */
    private String cardNumber;

    /**
     * Holds the password exactly as typed, untrimmed, from the latest register click. register
     * trims it before encrypting, but LoginActivity receives this untrimmed value on success.
     */
    private String passwordText;

    /**
     * Request codes passed to httpRequester.request and echoed back to responseCallback, which
     * uses them to tell the replies apart since all requests share one callback.
     */
    private static final int REQUEST_REGISTER = 1;

    private static final int REQUEST_CAPTCHA = 2;

    private static final int REQUEST_PROTOCOL = 3;

    private static final int REQUEST_REGISTER_FLAG = 4;

    private final LoadingDialog loadingDialog = new LoadingDialog();

    protected HttpRequester httpRequester = new HttpRequester();

    private String protocolUrl;
    private String protocolTitle;
    private String registerProtocolId;
    /**
     * Starts as "0", which makes ticking the agreement box mandatory in both validateInput and
     * isFormValid until the protocol reply overwrites it with the server's isControl value. Any
     * other value, blank included, lifts that requirement.
     */
    private String protocolControl = "0";
    private String protocolAppName;
    private String invitationFlag;//是否显示邀请码：0-显示,其他-隐藏
    /**
     * Mirrors the agreement box: 1 when ticked, 0 otherwise (the int default before any click). It
     * is sent as registerProtocol in the SMS code request, whereas register sends the protocol id
     * under that key.
     */
    private int registerProtocolFlag;
    private LinearLayout invitationLayout;
    private String consentCode;
    private String consentVersion;


    private LinearLayout captchaLayout;

    /**
     * Set true once the SMS button passes its phone check, before the request is even sent.
     * isFormValid and validateInput both refuse the form while it is false, so the register button
     * cannot turn green before a code was requested.
     */
    private boolean captchaSent = false;

    /**
     * Created fresh by startCaptchaCountdown on each successful code reply. It is a daemon Timer
     * whose thread only posts messages, because the views may only be touched from the main
     * thread, where countdownHandler runs.
     */
    private Timer countdownTimer;

    /**
     * Seconds left on the resend countdown; each what==1 message removes one. Nothing here resets
     * it on reaching zero, which is why startCaptchaCountdown checks for 0 and restores 60 itself.
     */
    int countdownSeconds = 60;

    /**
     * Created on the main thread while the activity is constructed, so it is tied to the main
     * looper and can update captchaText and captchaLayout for the timer thread. Trace: at 60, a
     * message makes it 59, shows "(59秒)" and keeps the button disabled. The message that brings it
     * to 0 cancels the timer, re-enables the button and shows the resend label.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    countdownSeconds--;
                    if (countdownSeconds != 0) {
                        captchaText.setText("(" + countdownSeconds + "秒)");
                        captchaLayout.setEnabled(false);
                    }
                    else {
                        countdownTimer.cancel();
                        captchaLayout.setEnabled(true);
                        captchaText.setText("重新发送");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Cancels the previous CountdownTask, if any, and schedules a new one on the current timer
     * with no delay and a one-second period. It does nothing while countdownTimer is null, so
     * startCaptchaCountdown must create the timer before calling it.
     */
    public void startCountdown() {
        if (countdownTimer != null) {
            if (countdownTask != null) {
                countdownTask.cancel();
            }
            countdownTask = new CountdownTask();
            countdownTimer.schedule(countdownTask, 0, 1000);
        }
    }

    CountdownTask countdownTask;

    /**
     * Runs on the timer's background thread and only posts a what==1 message, leaving every
     * decrement and view change to countdownHandler on the main thread.
     */
    class CountdownTask extends TimerTask {
        @Override
        public void run() {
            Message message = new Message();
            message.what = 1;
            countdownHandler.sendMessage(message);
        }
    }


    /**
     * Passed to every loadingDialog.show call here. When the user cancels the dialog, it aborts
     * the in-flight request through httpRequester.cancel and closes the dialog.
     */
    private final LoadingDialog.LoadingCallback loadingCallback = new LoadingDialog.LoadingCallback() {
        @Override
        public void onCancel() {
            httpRequester.cancel();
            loadingDialog.dismiss();
        }
    };

    /**
     * Single sink for the register, protocol and SMS code replies, plus a REQUEST_REGISTER_FLAG
     * branch. Each reply is parsed into a JSONObject whose "code" field is "0" on success. In the
     * captcha, protocol and flag branches, "501" hands off to BaseActivity.getCaptcha(); other
     * codes show the server's messageOut text.
     */
    private final ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String response, int requestCode) {
            // Dismissing first means the dialog closes on every reply, including ones that fall
            // through every branch below, such as a captcha reply that does not parse.
            loadingDialog.dismiss();
            JSONObject object = JsonUtils.toJsonObject(response);
            // On success, the card number and raw password from the last click are forwarded to
            // the login screen, and finish removes this screen from the back stack. A failure with
            // a blank messageOut shows nothing.
            if (requestCode == REQUEST_REGISTER) {
                if ("0".equals(JsonUtils.getString(object, "code"))) {
                    Intent intent = new Intent(UserRegistersActivity.this, LoginActivity.class);

                    // Written before LoginActivity starts, so the value is already stored when
                    // that screen opens; the flag branch below writes a different value under the
                    // same key.
                    AppPrefs.putString("0000", "1011");

                    intent.putExtra("card", cardNumber);
                    intent.putExtra("password", passwordText);

                    startActivity(intent);
                    finish();
                }
                else {
                    String error = JsonUtils.getString(object, "messageOut");
                    if (StringUtils2.isNotBlank(error)) {
                        alertMyDialog(error);
                    }
                }
            }
            else if (requestCode == REQUEST_CAPTCHA) {
                // A null parse skips all handling, so the countdown does not start and the SMS
                // button keeps whatever state it had.
                if (object != null) {
                    if ("0".equals(JsonUtils.getString(object, "code"))) {
                        // The countdown starts only after the server accepts the request, so a
                        // rejected request never locks the button for a minute.
                        startCaptchaCountdown();
                        alertMyDialog("获取验证码成功，请注意查收短信");

                    } else if("501".equals(JsonUtils.getString(object, "code"))){
                        BaseActivity.getCaptcha();
                    }else {
                        // On any other code the timer is stopped and the button is restored to its
                        // resend state so the user can try again at once; countdownSeconds is left
                        // as it was.
                        if (countdownTimer != null) {
                            countdownTimer.cancel();
                        }
                        captchaLayout.setEnabled(true);
                        captchaText.setText("重新发送");
                        String error = JsonUtils.getString(object, "messageOut");
                        if (StringUtils2.isNotBlank(error)) {
                            alertMyDialog(error);
                        }
                    }
                }

            }else if (requestCode == REQUEST_PROTOCOL){
                // Stores four groups of values: the protocol id that register later sends as
                // registerProtocol, the isControl switch that decides whether agreement is
                // required, the page shown by RegisterNoticeActivity, and the consent code and
                // version sent with the registration.
                if ("0".equals(JsonUtils.getString(object, "code"))) {
                    JSONObject data = JsonUtils.getJsonObject(object, "data");
                    if (data != null) {
                        registerProtocolId=JsonUtils.getString(data, "proId");
                        protocolControl =JsonUtils.getString(data, "isControl");
                        protocolUrl =JsonUtils.getString(data, "protocol");
                        protocolTitle =JsonUtils.getString(data, "title");
                        protocolAppName =JsonUtils.getString(data, "appName");
                        consentCode=JsonUtils.getString(data, "consentCode");
                        consentVersion=JsonUtils.getString(data, "consentVersion");

                        // The label is rebuilt only when the title is non-blank: a title T becomes
                        // 我已阅读并同意《T》, underlined. Otherwise the layout's own text stays.
                        if (StringUtils2.isNotBlank(protocolTitle)){
                            protocolLink.setText(Html.fromHtml("我已阅读并同意《" + protocolTitle + "》"));
                            protocolLink.getPaint ().setFlags (Paint.UNDERLINE_TEXT_FLAG );
                        }
                    }
                }else if("501".equals(JsonUtils.getString(object, "code"))){
                    BaseActivity.getCaptcha();
                }else {
                    String error = JsonUtils.getString(object, "messageOut");
                    if (StringUtils2.isNotBlank(error)) {
                        alertMyDialog(error);
                    }else {
                        alertMyDialog("网络不稳定，请稍后重试！");
                    }
                }
            }else if (requestCode == REQUEST_REGISTER_FLAG) {
                // When registerFlag is "0", the card field gets focus and a dialog names
                // sysCodeName, whose button opens LoginActivity. Either way, the button background
                // is recoloured from isFormValid, though unlike the text watchers this branch
                // leaves the button's enabled state unchanged.
                if ("0".equals(JsonUtils.getString(object, "code"))) {
                    JSONObject data = JsonUtils.getJsonObject(object, "data");
                    if (data != null) {
                        String registerFlag = JsonUtils.getString(data, "registerFlag");
                        String sysCodeName = JsonUtils.getString(data, "sysCodeName");
                        if (StringUtils2.isNotBlank(registerFlag) && "0".equals(registerFlag)) {
                            cardInput.requestFocus();
                            new CustomAlertDialog(UserRegistersActivity.this).build().setMessage("您已在平台提供的" + sysCodeName + "中注册，请用身份证号直接登录").setNegativeButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(UserRegistersActivity.this, LoginActivity.class);
                                    // Stores a value under the same key the registration success
                                    // writes, but a different one, before LoginActivity starts.
                                    AppPrefs.putString("0000", "0001");
                                    startActivity(intent);
                                    finish();
                                }
                            }).show();
                            if (isFormValid()) {
                                registerButton.setBackgroundResource(R.drawable.login_btn_green_select);
                            }else{
                                registerButton.setBackgroundResource(R.drawable.register_btn_gray_select);
                            }
                        }else if (isFormValid()) {
                            registerButton.setBackgroundResource(R.drawable.login_btn_green_select);
                        }else{
                            registerButton.setBackgroundResource(R.drawable.register_btn_gray_select);
                        }
                    }
                }else if("501".equals(JsonUtils.getString(object, "code"))){
                    BaseActivity.getCaptcha();
                }else {
                    String error = JsonUtils.getString(object, "messageOut");
                    if (StringUtils2.isNotBlank(error)) {
                        alertMyDialog(error);
                    }else {
                        alertMyDialog("网络不稳定，请稍后重试！");
                    }
                }
            }

        }
    };

    /**
     * Builds a new daemon timer on each successful code reply. From a nonzero count, it starts the
     * repeating task and also posts one message straight away. From 0, left by a finished
     * countdown, it restores 60 and starts the task without the extra message.
     */
    private void startCaptchaCountdown() {
        countdownTimer = new Timer(true);
        if (countdownSeconds != 0) {
            startCountdown();

            Message message = new Message();
            message.what = 1;
            countdownHandler.sendMessage(message);
        } else {
            countdownSeconds = 60;
            startCountdown();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bindViews must run right after setContentView, because every listener and field below
        // reads the views it looks up.
        setContentView(R.layout.activity_user_registers);
        bindViews();

        titleView=(TextView)findViewById(R.id.tv_titlebar);
        titleView.setText("注册");
        // Asks for the soft keyboard after a 100 ms delay on a timer thread.
        showInputMethodDelayed();
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard of the focused view, if any, before any validation alert or
                // the loading dialog appears.
                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    manager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

                String userName = usernameInput.getText().toString();
                String phoneNumber = phoneInput.getText().toString();
                // Stored in fields rather than locals because the register reply needs them later
                // to fill in LoginActivity's extras.
                cardNumber = cardInput.getText().toString();
                passwordText = passwordInput.getText().toString();
                String confirmPasswordText = confirmPasswordInput.getText().toString();
                String captcha = captchaInput.getText().toString();
                String invitationCode = invitationCodeInput.getText().toString();

                // Nothing is sent unless every check passes; each failing check shows its own
                // alert and stops at the first problem.
                if (validateInput(userName, phoneNumber, cardNumber, passwordText, confirmPasswordText, captcha )){
                    register(userName, phoneNumber, cardNumber, passwordText, captcha,invitationCode);

                }
            }

            // Checks fields in a fixed order (card number, name, password, confirmation, phone,
            // SMS code, code requested, agreement) and returns false at the first failure. It is
            // stricter than isFormValid: it also requires a valid name, a trimmed password of 6 to
            // 12 characters with no illegal characters, and matching entries. Example: passwords
            // "abc12" and "abc12" stop at the length check, because 5 is below 6.
            private boolean validateInput(String userName, String phoneNumber, String cardNumber, String passwordText, String confirmPasswordText, String captcha) {
                boolean flag = false;
                if (cardNumber == null || "".equals(cardNumber.trim())) {
                    alertMyDialog("请输入用户名");
                    return flag;
                }
                if (!IdCardUtils.isValidIdCard(cardNumber)){
                    alertMyDialog("您输入的不是有效的身份证号");
                    return flag;
                }
                if (null == userName || "".equals(userName.trim())){
                    alertMyDialog("姓名不能为空");
                    return flag;
                }
                if (!IdCardUtils.isValidName(userName.trim())){
                    alertMyDialog("请输入有效的姓名");
                    return flag;
                }
                if (passwordText == null || "".equals(passwordText.trim())) {
                    alertMyDialog("请输入6-12位密码");
                    return flag;
                }
                // Length is measured after trimming, so "  abcde " counts as 5 and fails.
                if (passwordText.trim().length()<6||passwordText.trim().length()>12){
                    alertMyDialog("请输入6-12位密码");
                    return flag;
                }

                if (confirmPasswordText == null || "".equals(confirmPasswordText.trim())) {
                    alertMyDialog("请输入确认密码");
                    return flag;
                }
                if (IdCardUtils.hasIllegalChars(passwordText.trim())|| IdCardUtils.hasIllegalChars(confirmPasswordText.trim())){
                    alertMyDialog("请输入有效的密码");
                    return flag;
                }
                // The equality test uses the untrimmed strings, so entries that differ only in
                // surrounding spaces are rejected here, even when each trims to an acceptable
                // password.
                if (!passwordText.equals(confirmPasswordText)) {
                    alertMyDialog("两次输入的密码不一致");
                    return flag;
                }
                if (phoneNumber == null || "".equals(phoneNumber.trim())) {
                    alertMyDialog("请输入11位手机号码");
                    return flag;
                }
                if (!IdCardUtils.isValidPhone(phoneNumber)){
                    alertMyDialog("请输入有效的手机号码");
                    return flag;
                }
                if (captcha == null || "".equals(captcha.trim())) {
                    alertMyDialog("请输入验证码");
                    return flag;
                }
                // Reached only with a non-blank code, so a typed code without pressing the SMS
                // button still fails here.
                if (!captchaSent) {
                    alertMyDialog("请点击获取验证码");
                    return flag;
                }
                //协议是否同意
                if (StringUtils2.isNotBlank(protocolControl) && "0".equals(protocolControl)){
                    // Applies only when protocolControl is exactly "0"; a blank value or any other
                    // setting from the protocol reply skips the agreement check.
                    if (!agreeCheckBox.isChecked()){
                        alertMyDialog("你必须要同意注册协议！");
                        return flag;
                    }
                }
                flag = true;
                return flag;
            }
        });
        // Called after all views are bound, so the reply can set the agreement label. Until that
        // reply arrives, protocolControl keeps its "0" default.
        fetchRegisterProtocol();
    }

    /**
     * Lighter check used to colour and enable the register button on every edit. It needs a valid
     * ID card number; a non-blank name, phone and both passwords; a requested and typed SMS code;
     * and the agreement when protocolControl is "0". Example: with protocolControl "1", the last
     * clause is true whatever the box shows; with "0", it reduces to agreeCheckBox.isChecked().
     */
    private boolean isFormValid(){

        String userName = usernameInput.getText().toString();
        String phoneNumber = phoneInput.getText().toString();
        String cardNumber = cardInput.getText().toString();
        String passwordText = passwordInput.getText().toString();
        String confirmPasswordText = confirmPasswordInput.getText().toString();
        String captcha = captchaInput.getText().toString();
        return cardNumber != null && !"".equals(cardNumber.trim()) && IdCardUtils.isValidIdCard(cardNumber) &&
                userName != null && !"".equals(userName.trim()) &&
                passwordText != null && !"".equals(passwordText.trim()) &&
                confirmPasswordText != null && !"".equals(confirmPasswordText.trim()) &&
                phoneNumber != null && !"".equals(phoneNumber.trim()) &&
                captchaSent && captcha != null && !"".equals(captcha.trim()) && (!StringUtils2.isNotBlank(protocolControl) ||
                !"0".equals(protocolControl) || agreeCheckBox.isChecked());
    }

    /**
     * Looks up every view, then wires the SMS button, the protocol link, the six field watchers
     * and the agreement box. All of them feed the register button state through isFormValid.
     */
    private void bindViews() {
        usernameInput = (EditText) findViewById(R.id.et_username);
        phoneInput = (EditText) findViewById(R.id.et_phonenumber);
        cardInput = (EditText) findViewById(R.id.et_card);
        // Only the hint text differs between the two modes; the ID card check itself is the same
        // call either way.
        if (AppConfig.isTySystem()){
            cardInput.setHint("请输入身份证号,区分字母大小写");
        }else {
            cardInput.setHint("请输入身份证号");
        }

        passwordInput = (EditText) findViewById(R.id.et_password);
        confirmPasswordInput = (EditText) findViewById(R.id.et_confirmpassword);
        registerButton = (Button) findViewById(R.id.btn_register);
        // Starts disabled; only the watchers, the SMS button and the agreement box enable it, each
        // only after isFormValid succeeds.
        registerButton.setEnabled(false);
        captchaLayout = (LinearLayout) findViewById(R.id.get_captcha);
        captchaInput = (EditText) findViewById(R.id.et_captcha);
        captchaText = (TextView) findViewById(R.id.tv_captcha);
        protocolLink = (TextView) findViewById(R.id.reg_title);
        agreeCheckBox = (CheckBox)findViewById(R.id.isAgree_btn);
        invitationCodeInput = (EditText) findViewById(R.id.tv_invitationCode);
        invitationLayout = (LinearLayout) findViewById(R.id.invitation_lay);

        //判断邀请码输入框是否显示
        invitationFlag = AppPrefs.getScopedString("IF_SHOW_INVITATION",AppPrefs.getString("hosId", ""),"");
        // The flag is read from preferences scoped by the stored hosId. Only "0" shows the
        // invitation row; a missing or other value hides it. register reads the invitation field
        // whether the row is shown or not.
        if (StringUtils2.isNotBlank(invitationFlag)&&"0".equals(invitationFlag)){
            setViewVisiableBySynchronization(invitationLayout);
        }else{
            setViewGoneBySynchronization(invitationLayout);
        }

        // Checks the phone before asking for a code; the card number is checked later inside
        // requestCaptcha. The first alert does not return, so with both fields blank the
        // empty-phone alert follows it.
        captchaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String cardNo = cardInput.getText().toString();
                String phone = phoneInput.getText().toString().trim();
                if (StringUtils2.isBlank(cardNo)&&StringUtils2.isBlank(phone)){
                    alertMyDialog("请输入正确的用户名和手机号码");
                }

                if (TextUtils.isEmpty(phone)){
                    alertMyDialog("请输入手机号码");
                    return;
                }
                if (!IdCardUtils.isValidPhone(phoneInput.getText().toString().trim())){
                    alertMyDialog("请输入11位手机号码");
                    return;
                }else{
                    // Set before isFormValid runs, so the button can turn green in this same click
                    // if every other field is already complete.
                    captchaSent = true;
                    if (isFormValid()){
                        registerButton.setBackgroundResource(R.drawable.login_btn_green_select);
                        registerButton.setEnabled(true);
                    }else{
                        registerButton.setBackgroundResource(R.drawable.register_btn_gray_select);
                        registerButton.setEnabled(false);
                    }
                    // requestCaptcha checks the network and re-validates card and phone, so it may
                    // return without sending even though captchaSent is already true.
                    requestCaptcha();
                }
            }
        });

        // Opens the agreement page with whatever url and title the protocol reply stored; both are
        // null if that reply has not arrived or failed.
        protocolLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UserRegistersActivity.this, RegisterNoticeActivity.class);

                intent.putExtra("content", protocolUrl);
                intent.putExtra("title", protocolTitle);
                startActivity(intent);
            }
        });

        //身份证号码输入框
        cardInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // All six watchers apply the same rule: after any edit, the button is green and
                // enabled only while isFormValid holds, otherwise grey and disabled.
                if (isFormValid()){
                    registerButton.setBackgroundResource(R.drawable.login_btn_green_select);
                    registerButton.setEnabled(true);
                }else{
                    registerButton.setBackgroundResource(R.drawable.register_btn_gray_select);
                    registerButton.setEnabled(false);
                }
            }
        });

        //姓名输入框
        usernameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isFormValid()){
                    registerButton.setBackgroundResource(R.drawable.login_btn_green_select);
                    registerButton.setEnabled(true);
                }else{
                    registerButton.setBackgroundResource(R.drawable.register_btn_gray_select);
                    registerButton.setEnabled(false);
                }
            }
        });

        //手机号码输入框
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isFormValid()){
                    registerButton.setBackgroundResource(R.drawable.login_btn_green_select);
                    registerButton.setEnabled(true);
                }else{
                    registerButton.setBackgroundResource(R.drawable.register_btn_gray_select);
                    registerButton.setEnabled(false);
                }
            }
        });

        //第一次密码输入框
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isFormValid()){
                    registerButton.setBackgroundResource(R.drawable.login_btn_green_select);
                    registerButton.setEnabled(true);
                }else{
                    registerButton.setBackgroundResource(R.drawable.register_btn_gray_select);
                    registerButton.setEnabled(false);
                }
            }
        });

        //第二次确认密码输入框
        confirmPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isFormValid()){
                    registerButton.setBackgroundResource(R.drawable.login_btn_green_select);
                    registerButton.setEnabled(true);
                }else{
                    registerButton.setBackgroundResource(R.drawable.register_btn_gray_select);
                    registerButton.setEnabled(false);
                }
            }
        });

        //获取验证码输入框
        captchaInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isFormValid()){
                    registerButton.setBackgroundResource(R.drawable.login_btn_green_select);
                    registerButton.setEnabled(true);
                }else{
                    registerButton.setBackgroundResource(R.drawable.register_btn_gray_select);
                    registerButton.setEnabled(false);
                }
            }
        });

        agreeCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The box has already toggled when onClick fires, so isChecked gives the new
                // state. Ticking re-evaluates the whole form, while unticking greys and disables
                // the button outright, even when protocolControl does not require agreement.
                if (agreeCheckBox.isChecked()){
                    registerProtocolFlag = 1;
                    agreeCheckBox.setChecked(true);
                    if (isFormValid()){
                        registerButton.setBackgroundResource(R.drawable.login_btn_green_select);
                        registerButton.setEnabled(true);
                    }else{
                        registerButton.setBackgroundResource(R.drawable.register_btn_gray_select);
                        registerButton.setEnabled(false);
                    }
                }else{
                    registerProtocolFlag = 0;
                    agreeCheckBox.setChecked(false);
                    registerButton.setBackgroundResource(R.drawable.register_btn_gray_select);
                    registerButton.setEnabled(false);
                }
            }
        });
    }


    /**
     * After 100 ms, a one-shot java.util.Timer thread asks the input method to show the keyboard
     * for the phone field, then for the code field; a null manager is skipped.
     */
    private void showInputMethodDelayed() {
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager phoneInputMethodManager = (InputMethodManager) phoneInput.getContext().getSystemService(Context
                        .INPUT_METHOD_SERVICE);

                if (phoneInputMethodManager != null) {
                    phoneInputMethodManager.showSoftInput(phoneInput, 0);
                }

                InputMethodManager captchaInputMethodManager = (InputMethodManager) captchaInput.getContext().getSystemService(Context
                        .INPUT_METHOD_SERVICE);

                if (captchaInputMethodManager != null) {
                    captchaInputMethodManager.showSoftInput(captchaInput, 0);
                }
            }
        }, 100);
    }

    /**
     * Sends the registration only when the network is up; otherwise it shows the no-network alert
     * and nothing else happens. Name, phone and card number go as typed, while the trimmed code
     * and password each pass through CryptoUtils.encrypt twice. The card number is sent both as
     * idCard and as user.
     */
    private void register(String userName, String phoneNumber, String cardNumber, String passwordText, String captchaInput, String invitationCode) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            alertMyDialog(getString(R.string.no_network));
        } else {
            JSONObject object = new JSONObject();
            try {
                object.put("sysCode", AppPrefs.getString("sysCode", ""));
                object.put("phone", phoneNumber);
                object.put("verifyCode", CryptoUtils.encrypt(CryptoUtils.encrypt(captchaInput.trim())));
                object.put("password", CryptoUtils.encrypt(CryptoUtils.encrypt(passwordText.trim())));
                object.put("userType", "1");
                object.put("idCard", cardNumber);
                object.put("user", cardNumber);
                object.put("name", userName);
                object.put("fromProduct", "2");
                // These come from the protocol reply; if it has not arrived they are still null,
                // and JSONObject.put with a null value removes the key instead of storing it.
                object.put("registerProtocol", registerProtocolId);
                object.put("invitationCode", invitationCode);
                object.put("consentCode", consentCode);
                object.put("consentVersion", consentVersion);

                // The dialog is shown before the request so a slow reply can be cancelled through
                // loadingCallback; responseCallback dismisses it when the reply comes.
                loadingDialog.show(this, "加载中...", loadingCallback);

                httpRequester.request("10020102", object.toString(), AppPrefs.getString("token",null),
                        responseCallback, REQUEST_REGISTER);
            } catch (JSONException e) {
                /* DO NOTHING */
            }
        }
    }

    /**
     * Asks for the agreement settings for the stored sysCode, and the reply lands in the
     * REQUEST_PROTOCOL branch. Without a network it only shows the alert, so the agreement label
     * keeps its layout text and protocolControl stays "0".
     */
    private void fetchRegisterProtocol() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            alertMyDialog(getString(R.string.no_network));
        } else {
            JSONObject object = new JSONObject();
            try {
                object.put("sysCode", AppPrefs.getString("sysCode", ""));
                loadingDialog.show(this, "加载中...", loadingCallback);
                httpRequester.request("10021901", object.toString(), AppPrefs.getString("token", null),
                        responseCallback, REQUEST_PROTOCOL);
            } catch (JSONException e) {
                /* DO NOTHING */
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Closes a still-open loading dialog before the activity goes away, since a dialog left
        // showing past destruction would leak its window.
        loadingDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Validates the trimmed card number and phone again with its own messages, then sends the code
     * request; the reply arrives as REQUEST_CAPTCHA. Unlike the other requests, having no network
     * shows a toast rather than an alert.
     */
    private void requestCaptcha() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
        } else {
            String cardNumber = cardInput.getText().toString().trim();
            String phoneNumber = phoneInput.getText().toString().trim();
            if (TextUtils.isEmpty(cardNumber)){
                alertMyDialog("身份证不能为空");
                return;
            }
            if (!IdCardUtils.isValidIdCard(cardNumber)){
                alertMyDialog("身份证号码输入不正确");
                return;
            }
            if (TextUtils.isEmpty(phoneNumber)){
                alertMyDialog("手机号不能为空");
                return;
            }
            if (!IdCardUtils.isValidPhone(phoneNumber)){
                alertMyDialog("手机号码输入不正确");
                return;
            }
            JSONObject object = new JSONObject();
            try {
                object.put("patientCard", cardInput.getText().toString().trim());
                object.put("sysCode", AppPrefs.getString("sysCode", ""));
                object.put("phone", phoneInput.getText().toString().trim());
                object.put("user", cardNumber);
                object.put("fromProduct", "2");
                object.put("userType", "1");
                // Sends the agreement box state as 1 or 0, not the protocol id that register sends
                // under the same key.
                object.put("registerProtocol", registerProtocolFlag);
                loadingDialog.show(this, "获取验证码中...", loadingCallback);

                httpRequester.request("100202", object.toString(), AppPrefs.getString("token",null), responseCallback,
                        REQUEST_CAPTCHA);
            } catch (JSONException e) {
                /* DO NOTHING */
            }
        }
    }
}
