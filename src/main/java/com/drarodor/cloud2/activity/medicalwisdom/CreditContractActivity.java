/*
 * Collects an ID card number, real name, phone number and SMS code to open credit-based medical
 * care, prefilling the first three from AppPrefs. The code button checks the fields and posts
 * service 120108; on success a Timer ticks once a second into the handler, which counts
 * countdownSeconds down and keeps the button disabled until it reaches 0. Submit runs
 * validateForm, posts 120109 and shows the outcome in CreditStateActivity. Both requests share
 * httpCallback, told apart by the TYPE_CAPTCHA and TYPE_SUBMIT flags, and cancelling the loading
 * dialog cancels the pending request. If CreditStateActivity returns RESULT_CLOSE, this screen
 * finishes too.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.IdCardUtils;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppPrefs;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开通信用就医
 */
public class CreditContractActivity extends BaseActivity {
    private EditText idCardInput;
    private EditText nameInput;
    private EditText phoneInput, captchaInput;
    private String phoneNumber;
    private Button submitButton;
    /**
     * One dialog instance serves both requests; httpCallback dismisses it on any reply.
     */
    private final LoadingDialog loadingDialog = new LoadingDialog();
    protected HttpRequester httpClient = new HttpRequester();
    private TextView captchaTimerText;
    private LinearLayout getCaptchaLayout;
    /**
     * 短信验证码是否已经获取
     */
    private boolean captchaRequested = false;

    /**
     * Request code for CreditStateActivity; it is the only code handled in onActivityResult.
     */
    public static final int REQUEST_CREDIT_STATE = 51;
    /**
     * Result code from CreditStateActivity that makes this screen finish as well.
     */
    public static final int RESULT_CLOSE = 68;

    /**
     * Passed as the flag to httpClient.post and received back in httpCallback to tell the submit
     * reply from the code reply.
     */
    private static final int TYPE_SUBMIT = 1;

    private static final int TYPE_CAPTCHA = 2;

    /**
     * titleView, rightButton and leftButton are inherited fields whose views are looked up here,
     * so this must run after setContentView; rightButton acts as the back button that finishes the
     * screen, and leftButton is hidden.
     */
    @Override
    public void setTitle(String title) {
        titleView = (TextView) findViewById(R.id.tv_titlebar);
        rightButton = (Button) findViewById(R.id.iv_backtitle);
        leftButton = (Button) findViewById(R.id.btn_more);
        titleView.setText(title);
        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                CreditContractActivity.this.finish();
            }
        });
        leftButton.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.credit_contract_layout);
        // Must follow setContentView because setTitle looks up the title bar views.
        setTitle("开通信用就医");
        submitOnCreateViews();

    }

    private void submitOnCreateViews() {
        idCardInput = (EditText) findViewById(R.id.et_idcard);
        nameInput = (EditText) findViewById(R.id.et_truename);
        phoneInput = (EditText) findViewById(R.id.et_number);
        captchaInput = (EditText) findViewById(R.id.et_captcha);
        captchaTimerText = (TextView) findViewById(R.id.tv_captcha);
        getCaptchaLayout = (LinearLayout) findViewById(R.id.get_captcha);

        submitButton = (Button) findViewById(R.id.btn_sub);

        // Saved values prefill the fields, with the cursor placed at the end of each.
        String idCard = AppPrefs.getString("idcard", "");
        if (StringUtils2.isNotBlank(idCard)) {
            idCardInput.setText(idCard);
            idCardInput.setSelection(idCard.length());
        }
        String name = AppPrefs.getString("name", "");
        if (StringUtils2.isNotBlank(name)) {
            nameInput.setText(name);
            nameInput.setSelection(name.length());
        }
        String phone = AppPrefs.getString("phoneNumber", "");
        if (StringUtils2.isNotBlank(phone)) {
            phoneInput.setText(phone);
            phoneInput.setSelection(phone.length());
        }

        // The keyboard is requested after a short delay; see showKeyboardLater.
        showKeyboardLater();

        //验证码输入框获得焦点时检查前面的输入项
        captchaInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Only warns about the first empty earlier field; focus still moves to the code
                // field.
                if (hasFocus) {
                    if (TextUtils.isEmpty(idCardInput.getText().toString())) {
                        alertMyDialog("请输入身份证号码");
                    } else if (TextUtils.isEmpty(nameInput.getText().toString())) {
                        alertMyDialog("请输入真实姓名");
                    } else if (TextUtils.isEmpty(phoneInput.getText().toString())) {
                        alertMyDialog("请输入11位手机号码");
                    }
                }
            }
        });

        /**
         * 获取验证码
         */
        getCaptchaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneInput.getText().toString().trim();

                if (TextUtils.isEmpty(idCardInput.getText().toString())) {
                    alertMyDialog("请输入身份证号");
                } else if (TextUtils.isEmpty(nameInput.getText().toString())) {
                    alertMyDialog("请输入真实姓名");
                } else if (TextUtils.isEmpty(phone)) {
                    alertMyDialog("请输入11位手机号码");
                } else {
                    // Set as soon as the request is sent, before any reply arrives.
                    captchaRequested = true;
                    requestVerifyCode();
                }
            }
        });
        /**
         * 提交
         */
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String idcard = idCardInput.getText().toString().trim();
                String truename = nameInput.getText().toString().trim();
                phoneNumber = phoneInput.getText().toString();
                String verifyCode = captchaInput.getText().toString();

                if (validateForm(phoneNumber, verifyCode, idcard, truename)) {
                    submit();
                }

            }

            // Checks run in a fixed order: ID card, name, phone present, phone format through
            // IdCardUtils.isValidPhone, code requested, code present. The first failure shows its
            // message and returns false.
            private boolean validateForm(String phone, String verifyCode, String idcard, String name) {

                if (TextUtils.isEmpty(idcard)) {
                    alertMyDialog("请输入身份证号");
                    return false;
                }
                if (StringUtils2.isBlank(name)) {
                    alertMyDialog("请输入真实姓名");
                    return false;
                }

                if (phone == null || "".equals(phone.trim())) {
                    alertMyDialog("请输入11位手机号码");
                    return false;
                } else if (!IdCardUtils.isValidPhone(phone)) {
                    alertMyDialog("您输入的不是有效的手机号");
                    return false;
                } else if (!captchaRequested) {
                    alertMyDialog("请点击获取验证码");
                    return false;
                } else if (verifyCode == null || "".equals(verifyCode.trim())) {
                    alertMyDialog("请输入验证码");
                    return false;
                } else {
                    return true;
                }

            }

        });
    }


    /**
     * 定时器倒计时
     */
    Timer timer;
    CountdownTask countdownTask;

    /**
     * Does nothing until restartCountdown has created the timer. It cancels any earlier task so
     * only one ticks, then schedules with no delay and a 1000 ms period, so the first tick is
     * immediate.
     */
    public void startCountdown() {
        if (timer != null) {
            if (countdownTask != null) {
                countdownTask.cancel();
            }
            countdownTask = new CountdownTask();
            timer.schedule(countdownTask, 0, 1000);
        }
    }

    /**
     * Runs on the Timer's thread, so it only posts what = 1 to the handler, which does the UI
     * work.
     */
    class CountdownTask extends TimerTask {

        @Override
        public void run() {
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    }

    /**
     * A new daemon Timer is created on each call. When countdownSeconds is 0 after a finished
     * countdown, it is reset to 60; otherwise the current value is kept and one extra tick is sent
     * at once alongside the scheduled immediate tick.
     */
    private void restartCountdown() {
        timer = new Timer(true);
        if (countdownSeconds != 0) { // 还需等待
            startCountdown();
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        } else { // 可以从接口获取验证
            countdownSeconds = 60;
            startCountdown();
        }
    }

    /**
     * Created with no Looper argument, so it handles messages on the thread that builds the
     * activity, the main thread, where views may be changed.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) { // 在handleMessage()方法中执行UI更新操作
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:// 正在等待
                    // Each tick decrements first: from 2, a tick shows "(1秒)" and keeps the button
                    // disabled; the next tick reaches 0, cancels the timer, re-enables the button
                    // and shows the resend text.
                    countdownSeconds--;
                    if (countdownSeconds != 0) {
                        captchaTimerText.setText(
                                "(" + countdownSeconds + "秒)");
                        getCaptchaLayout.setEnabled(false);
                    } else {
                        timer.cancel();
                        getCaptchaLayout.setEnabled(true);
                        captchaTimerText.setText("重新发送");
                    }
                    break;
                default:
                    break;
            }

        }

    };

    /**
     * Seconds left before another code can be requested; 60 is the full wait.
     */
    int countdownSeconds = 60;

    /**
     * 调用 键盘
     */
    private void showKeyboardLater() {
        // Runs after 100 ms on a one-off Timer thread and asks the input method to show the
        // keyboard for the phone field, then for the code field.
        new Timer().schedule(new TimerTask() {

            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) phoneInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.showSoftInput(phoneInput, 0);
                InputMethodManager imm2 = (InputMethodManager) captchaInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm2 != null)
                    imm2.showSoftInput(captchaInput, 0);
            }
        }, 100);

    }

    private void requestVerifyCode() {
        // Both requests check connectivity first and show the no-network message instead of
        // sending.
        if (!NetworkUtils.isNetworkAvailable(CreditContractActivity.this)) {
            alertMyDialog(getString(R.string.no_network));
        } else {
            JSONObject requestParams = new JSONObject();
            try {
                requestParams.put("sysCode", AppPrefs.getString("sysCode", ""));
                requestParams.put("identityNo", idCardInput.getText().toString().trim());
                requestParams.put("name", nameInput.getText().toString().trim());
                // Both requests send the fixed cardType "1", alongside sysCode and hosId from
                // AppPrefs.
                requestParams.put("cardType", "1");
                requestParams.put("hosId", AppPrefs.getString("hosId", ""));
                requestParams.put("mobileNum", phoneInput.getText().toString().trim());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The dialog is shown before posting so the user can cancel through loadingCallback;
            // the token comes from AppPrefs and may be null.
            loadingDialog.show(CreditContractActivity.this, "获取验证码中...", loadingCallback);
            httpClient.post("120108", requestParams.toString(),
                    AppPrefs.getString("token", null), httpCallback, TYPE_CAPTCHA);
        }
    }

    private void submit() {
        if (!NetworkUtils.isNetworkAvailable(CreditContractActivity.this)) {
            alertMyDialog(getString(R.string.no_network));
        } else {
            JSONObject requestParams = new JSONObject();
            try {
                requestParams.put("sysCode", AppPrefs.getString("sysCode", ""));
                requestParams.put("identityNo", idCardInput.getText().toString().trim());
                requestParams.put("cardType", "1");
                requestParams.put("hosId", AppPrefs.getString("hosId", ""));
                requestParams.put("mobileNum", phoneInput.getText().toString().trim());
                requestParams.put("name", nameInput.getText().toString().trim());
                // Same fields as the code request, plus the entered verifyCode.
                requestParams.put("verifyCode", captchaInput.getText().toString().trim());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            loadingDialog.show(CreditContractActivity.this, "提交中...", loadingCallback);
            httpClient.post("120109", requestParams.toString(),
                    AppPrefs.getString("token", null), httpCallback, TYPE_SUBMIT);
        }
    }

    private final ResponseHandler.ResponseCallback httpCallback = new ResponseHandler.ResponseCallback() {

        @Override
        public void onResponse(String response, int flag) {
            // Dismissed first, so every reply, successful or not, closes the dialog.
            loadingDialog.dismiss();
            JSONObject jRoot = JsonUtils.parseObject(response);
            // When jRoot is null, the code branch shows nothing.
            if (flag == TYPE_CAPTCHA) {
                //获取 短信验证码
                if (jRoot != null) {
                    // Code "0" starts the countdown and reports success only when a data object is
                    // present; "501" hands off to getCaptcha(); other codes show messageOut, or a
                    // generic network message when it is blank.
                    if ("0".equals(JsonUtils.getString(jRoot, "code"))) {
                        JSONObject jObj = JsonUtils.getJsonObject(jRoot, "data");
                        if (jObj != null) {
                            // 记录短信倒计时
                            restartCountdown();
                            alertMyDialog("验证码获取成功！");
                        }
                    } else if ("501".equals(JsonUtils.getString(jRoot, "code"))) {
                        getCaptcha();
                    } else {
                        String errorText = JsonUtils.getString(jRoot, "messageOut");
                        if (StringUtils2.isNotBlank(errorText)) {
                            alertMyDialog(errorText);
                        } else {
                            alertMyDialog("网络不稳定，请稍后重试！");
                        }
                    }
                }
            } else if (flag == TYPE_SUBMIT) {
                //提交
                if ("0".equals(JsonUtils.getString(jRoot, "code"))) {
                    // Both outcomes open CreditStateActivity for a result: success puts a fixed
                    // text under the message extra, while other codes except 501 put the server's
                    // messageOut, or an empty string, under the messageOut extra.
                    String msg = "成功";
                    if (TextUtils.isEmpty(msg))
                        msg = "";
                    Intent i = new Intent(CreditContractActivity.this, CreditStateActivity.class);
                    i.putExtra("message", msg);
                    startActivityForResult(i, REQUEST_CREDIT_STATE);
                } else if ("501".equals(JsonUtils.getString(jRoot, "code"))) {
                    getCaptcha();
                } else {
                    String messageOut = JsonUtils.getString(jRoot, "messageOut");
                    if (TextUtils.isEmpty(messageOut))
                        messageOut = "";
                    Intent i = new Intent(CreditContractActivity.this, CreditStateActivity.class);
                    i.putExtra("messageOut", messageOut);
                    startActivityForResult(i, REQUEST_CREDIT_STATE);
                }
            }
        }
    };
    private final LoadingDialog.LoadingCallback loadingCallback = new LoadingDialog.LoadingCallback() {

        // Cancelling the dialog aborts the pending request through httpClient.cancel.
        @Override
        public void onCancel() {
            // 取消请求
            httpClient.cancel();
            loadingDialog.dismiss();
        }
    };
    private final View.OnClickListener finishClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            CreditContractActivity.this.finish();
        }
    };
    private final View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };

    /**
     * Only a RESULT_CLOSE reply to REQUEST_CREDIT_STATE finishes this screen; any other result
     * leaves the form open for another try.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CREDIT_STATE:
                // 结果页返回关闭码时，直接关闭该页面
                if (resultCode == RESULT_CLOSE) {
                    finish();
                    break;
                }
        }
    }
}
