/*
 * Handles the last step of a password reset: it takes a new password typed twice, checks it
 * locally, and sends it with the ID number and verification value passed in by the previous
 * screen. A tap on the submit button runs checkPassword, and only when that passes does it call
 * submitPassword, whose reply arrives in responseListener. After a success, the dialog's button
 * clears the stored psnId, writes a stored flag value and opens the login screen.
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

public class SettingPswActivity extends BaseActivity {

    private EditText passwordInput,confirmInput;
    private Button submitButton;
    protected HttpRequester requestHelper = new HttpRequester();
    private final LoadingDialog loadingDialog = new LoadingDialog();
    /**
     * Both come from the launching intent; idCard is sent as the user and captchaMd5 as
     * verifyCode.
     */
    private String idCard,captchaMd5;
    private static final int REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_psw);
        // The title text is read from AppPrefs under the key title.
        setTitle(AppPrefs.getString("title",""));
        captchaMd5 = getIntent().getStringExtra("captchaMd5");
        idCard = getIntent().getStringExtra("idCard");
        passwordInput = (EditText)findViewById(R.id.et_password);
        confirmInput = (EditText)findViewById(R.id.et_password_sure);
        submitButton = (Button)findViewById(R.id.btn_sub_psw);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = passwordInput.getText().toString();
                String confirm = confirmInput.getText().toString();
                if(checkPassword(password,confirm)){
                    submitPassword(password);
                }
            }
            // Checks run in a fixed order and only the first failure shows its message: empty
            // password, trimmed length outside 6 to 12, empty confirmation, illegal characters,
            // then a mismatch.
            private boolean checkPassword(String password, String confirm) {
                boolean isOk = false;
                if(password  == null || "".equals(password.trim())){
                    alertMyDialog("请输入密码");
                }else if(password.trim().length() < 6 || password.trim().length() > 12){
                    alertMyDialog("请输入6-12位密码");
                }else if(confirm  == null || "".equals(confirm.trim())){
                    alertMyDialog("请输入确认密码");
                }else if(IdCardUtils.hasIllegalChars(password.trim()) || IdCardUtils.hasIllegalChars(confirm.trim())){
                    alertMyDialog("请输入有效的密码");
                }else if(!password.equals(confirm)){
                    alertMyDialog("两次输入的密码不一致");
                }else{
                    isOk = true;
                }
                return isOk;
            }
        });
    }
    private void submitPassword(String password) {
        // 检查网络，无网络时弹框提示
        if (!NetworkUtils.isAvailable(this)) {
            alertMyDialog(getString(R.string.no_network));
        }else {
            JSONObject obj = new JSONObject();
            try {
                obj.put("sysCode", AppPrefs.getString("sysCode", ""));
                obj.put("user", idCard);
                obj.put("userType", "1");
                // The trimmed password goes through CryptoUtils.encrypt twice, with the second
                // call taking the first call's output.
                obj.put("newPassword", CryptoUtils.encrypt(CryptoUtils.encrypt(password.trim())));
                obj.put("verifyCode", captchaMd5);
                requestHelper.request("100213", obj.toString(),
                        AppPrefs.getString("token", ""), responseListener, REQUEST_CODE);
            } catch (JSONException e) {
                LogUtils.logError("找回密码失败" + e.getMessage());
            }
        }
    }

    private final ResponseHandler.ResponseCallback responseListener = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String in, int requestCode) {
            JSONObject jb = JsonUtils.toJsonObject(in);
            if (requestCode == REQUEST_CODE) {

                // Code "0" shows the success dialog, "501" calls the inherited getCaptcha, and any
                // other code shows messageOut, or a fixed retry message when messageOut is empty.
                if ("0".equals(JsonUtils.getString(jb, "code"))) {
                    DialogUtils.showDialog(SettingPswActivity.this, AppPrefs.getString("app_name", ""),
                            "找回密码成功，请重新登录!", "确定", logoutListener);
                }else if ("501".equals(JsonUtils.getString(jb, "code"))) {
                    getCaptcha();
                } else {
                    String message;
                    message = JsonUtils.getString(jb, "messageOut");
                    if (StringUtils2.isNotEmpty(message)) {
                        alertMyDialog(message);
                    }else {
                        alertMyDialog("网络不稳定，请稍后重试！");
                    }
                }
            }
            // Called after every reply, whatever its code.
            loadingDialog.dismiss();
        }
    };

    private final View.OnClickListener logoutListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Stores a fixed value under this key and sets psnId to null before the login screen
            // opens; finish then removes this screen from the back stack.
            AppPrefs.putString("0000","0001");
            AppPrefs.putString("psnId", null);
            Intent intent = new Intent(SettingPswActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    };
}
