/*
 * Lets a user set a new password using identity values handed over by the screen that started it.
 * onCreate reads psnId, herenId and idCard from the Intent extras before the submit listener can
 * fire, because submitNewPassword reads them from fields. A click checks the two entries locally
 * and then posts a JSON body to request "100308" with the stored token. The single response
 * callback routes on the returned code: success leads through a dialog to LoginActivity, "501"
 * asks the base class for a captcha, and anything else shows a message.
 */
package com.drarodor.cloud2.activity.personalcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.common.CryptoUtils;
import com.drarodor.cloud2.common.DialogUtils;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.IdCardUtils;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingPswByUserInfoActivity extends BaseActivity {
    private EditText passwordInput;
    private EditText confirmInput;
    private Button submitButton;
    private final LoadingDialog loadingDialog = new LoadingDialog();
    protected HttpRequester httpRequester = new HttpRequester();

    private String captchaMd5;
    private String idCard;
    private String psnId;
    private String herenId;
    /**
     * Passed as the last argument of the request and compared again in onResponse, so the callback
     * can tell which request a reply belongs to.
     */
    private static final int REQUEST_CODE_RESET = 0x01;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_psw);
        setTitle(AppPrefs.getString("title", ""));
        // Leaves herenId and psnId null when there is no Intent or the extras are absent; they are
        // then sent as null values.
        readIntentExtras();
        captchaMd5 = getIntent().getStringExtra("captchaMd5");
        idCard = getIntent().getStringExtra("idCard");

        passwordInput = findViewById(R.id.et_password);
        confirmInput = findViewById(R.id.et_password_sure);
        submitButton = findViewById(R.id.btn_sub_psw);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = passwordInput.getText().toString();
                String confirmPassword = confirmInput.getText().toString();
                // The request is sent only when every check passes; each failed check shows
                // exactly one dialog and stops there.
                if (validatePasswords(password, confirmPassword)) {
                    submitNewPassword(password);
                }
            }

            /**
             * 验证密码是否符合要求
             */
            private boolean validatePasswords(String password, String confirm) {
                // The checks run in order, so only the first problem is reported: for "abc" the
                // length check fails and the confirm field is never examined.
                if (password == null || "".equals(password.trim())) {
                    alertMyDialog("请输入密码");
                } else if (password.trim().length() < 6 || password.trim().length() > 12) {
                    alertMyDialog("请输入6-12位密码");
                } else if (confirm == null || "".equals(confirm.trim())) {
                    alertMyDialog("请输入确认密码");
                } else {
                    boolean lawful = !IdCardUtils.hasIllegalChars(password.trim()) && !IdCardUtils.hasIllegalChars(confirm.trim());
                    if (lawful) {
                        // This compares the untrimmed strings, so "abcdef" and "abcdef " give the
                        // mismatch dialog even though both pass the trimmed checks above.
                        if (!password.equals(confirm)) {
                            alertMyDialog("两次输入的密码不一致");
                        } else {//验证通过
                            return true;
                        }
                    } else {
                        alertMyDialog("请输入有效的密码");
                    }
                }
                return false;
            }
        });
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            herenId = intent.getStringExtra("herenId");
            psnId = intent.getStringExtra("psnId");
        }
    }

    private void submitNewPassword(String password) {
        // Without a network only a dialog is shown and no request is made.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            alertMyDialog(getString(R.string.no_network));
        } else {
            JSONObject params = new JSONObject();
            try {
                params.put("sysCode", AppPrefs.getString("sysCode", ""));
                params.put("psnId", this.psnId);
                params.put("herenId", herenId);
                params.put("idCard", idCard);
                // The password is passed through CryptoUtils.encrypt twice; repeatPassword gets
                // the same value because the confirm entry already equals it.
                params.put("password", CryptoUtils.encrypt(CryptoUtils.encrypt(password)));
                params.put("repeatPassword", CryptoUtils.encrypt(CryptoUtils.encrypt(password)));
                httpRequester.request("100308", params.toString(), AppPrefs.getString("token", ""), responseCallback, REQUEST_CODE_RESET);
            } catch (JSONException e) {
                LogUtils.error("找回密码失败" + e.getMessage());
            }
        }
    }

    private final ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String result, int requestCode) {
            JSONObject jsonObject = JsonUtils.parseJson(result);
            if (requestCode == REQUEST_CODE_RESET) {
                if ("0".equals(JsonUtils.getString(jsonObject, "code"))) {
                    DialogUtils.showDialogAlt(SettingPswByUserInfoActivity.this, AppPrefs.getString("app_name", ""),
                            "找回密码成功，请重新登录!", "确定", loginRedirectListener);
                } else if ("501".equals(JsonUtils.getString(jsonObject, "code"))) {
                    // A "501" code shows no message and only calls the base class captcha routine.
                    BaseActivity.getCaptcha();
                } else {
                    // Any other code shows the server's messageOut, or a generic retry prompt when
                    // it is blank.
                    String prompt = JsonUtils.getString(jsonObject, "messageOut");
                    if (StringUtils2.isNotBlank(prompt)) {
                        alertMyDialog(prompt);
                    } else {
                        alertMyDialog("网络不稳定，请稍后重试！");
                    }
                }
            }
            // Runs for every response, whatever its code or request code.
            loadingDialog.dismiss();
        }
    };

    private final View.OnClickListener loginRedirectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Writes the "0000" entry and clears the stored psnId before opening the login screen;
            // finish removes this screen so Back does not return to it.
            AppPrefs.putString("0000", "0001");
            AppPrefs.putString("psnId", null);
            Intent intent = new Intent(SettingPswByUserInfoActivity.this, LoginActivity.class);
            startActivity(intent);
            SettingPswByUserInfoActivity.this.finish();
        }
    };
}
