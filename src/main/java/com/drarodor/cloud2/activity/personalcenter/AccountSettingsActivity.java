/*
 * Shows the signed-in account's masked phone number and ID number, with links to password change,
 * phone change and the service screen. Logging out goes through a confirmation dialog. When
 * AppConfig.isJkgySystem() is true, the server logout request must return code "0" before local
 * state is cleared; otherwise the local logout runs at once. The local logout ends the IM session,
 * clears stored login data, logs out the application and opens LoginActivity with the ID number
 * prefilled.
 */
package com.drarodor.cloud2.activity.personalcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.application.RCApplication;
import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.common.DialogUtils;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.common.UserSession;
import com.drarodor.cloud2.storage.AppPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountSettingsActivity extends BaseActivity {
    private Button exitButton;
    private TextView bindNumberView,usernameView;
    private RelativeLayout updatePasswordLayout,bindPhoneLayout;
    /**
     * Tag for the logout request, checked in responseCallback.
     */
    private static final int REQUEST_CODE_SUBMIT = 1;
    private final LoadingDialog loadingDialog = new LoadingDialog();
    /**
     * A separate requester used only for the logout call.
     */
    protected HttpRequester logoutRequester = new HttpRequester();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.account_settings_layout);
        setTitle("账号设置");

        exitButton = ((Button) findViewById(R.id.exit_but));
        // rightButton is inherited from BaseActivity; here it opens MyServiceActivity and closes
        // this screen.
        rightButton = ((Button) findViewById(R.id.iv_backtitle));
        usernameView = ((TextView) findViewById(R.id.account_username));
        updatePasswordLayout = (RelativeLayout) findViewById(R.id.updatPswlayout);
        bindPhoneLayout = (RelativeLayout) findViewById(R.id.BindPhonelayout);

        updatePasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AccountSettingsActivity.this, UpdatePasswordActivity.class);
                startActivity(intent);
            }
        });
        bindPhoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AccountSettingsActivity.this, ChangePhoneActivity.class);
                // The phone change screen gets the stored idcard, psnId and herenId as extras,
                // which are empty strings when unset.
                intent.putExtra("idCard", AppPrefs.getString("idcard", ""));
                intent.putExtra("psnId", AppPrefs.getString("psnId", ""));
                intent.putExtra("herenId", AppPrefs.getString("herenId", ""));
                startActivity(intent);
            }
        });

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmLogout();
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AccountSettingsActivity.this, MyServiceActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Prefs are read on every resume, so a number changed on ChangePhoneActivity shows when
        // the user comes back.
        String bindPhone = AppPrefs.getString("phoneNumber", "");
        String userName = AppPrefs.getString("idcard", "");
        bindNumberView = (TextView) findViewById(R.id.bundNUmber);
        if (StringUtils2.isNotBlank(bindPhone)) {
            // Only an 11-character number is masked: the first 3 and last 4 characters are kept
            // around five stars, so 13800001234 becomes 138*****1234; any other length is shown as
            // stored.
            if (bindPhone.length() == 11) {
                StringBuilder builder = new StringBuilder();
                builder.append(bindPhone.substring(0, 3));
                builder.append("*****");
                builder.append(bindPhone.substring(7, bindPhone.length()));
                bindNumberView.setText(builder);
            } else {
                bindNumberView.setText(bindPhone);
            }
        } else {
            bindNumberView.setText("未设置");
        }
        // IDs longer than 17 characters keep characters 0-7 and those from index 14 on, so
        // ABCDEFGHIJKLMNOPQR becomes ABCDEFGH******OPQR; shorter values leave the view unchanged.
        if (StringUtils2.isNotBlank(userName) && userName.length() > 17) {
            StringBuilder builder = new StringBuilder();
            builder.append(userName.substring(0, 8));
            builder.append("******");
            builder.append(userName.substring(14, userName.length()));
            usernameView.setText(builder);
        }
    }

    /**
     * 确认是否退出登录。
     */
    public void confirmLogout(){
        DialogUtils.showTwoButtonDialog(AccountSettingsActivity.this,
                "提示 ", "你确定要退出当前账号吗？", "取消",
                "确定", emptyClickListener,
                confirmClickListener);
    }

    /**
     * Handler for the cancel button; it takes no action of its own.
     */
    private final View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            return;
        }
    };
    private final View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Only this system sends a server logout first, and the local logout then waits for
            // its success response.
            if(AppConfig.isJkgySystem()){
                requestLogout();
            }else{
                logoutToLoginPage();
            }
        }
    };

    private void logoutToLoginPage() {
        //退出前读取登录者的身份证号，传递给登录页面显示出来
        String IDnumber = AppPrefs.getString("idcard", "");
        // The ID number is captured before AppPrefs.clearLoginInfo runs; then the IM session,
        // stored login info and application state are cleared in turn.
        AppPrefs.putBoolean("isFirst", false);
        UserSession.getInstance().logoutIm();
        AppPrefs.clearLoginInfo();
        ((RCApplication) getApplication()).logout();
        Intent intent = new Intent(AccountSettingsActivity.this, LoginActivity.class);
        intent.putExtra("accountNumber", IDnumber);
        AppPrefs.putString("0000", "0001");
        startActivity(intent);
        // finish removes this screen, so Back from the login page does not return to account
        // settings.
        finish();
    }

    /**
     * 用户退出登录发送请求
     */
    private void requestLogout() {
        // With no network a dialog is shown and the user stays signed in.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            alertMyDialog(getString(R.string.no_network));
            return;
        } else {
            JSONObject params = new JSONObject();
            try {
                // Sends herenId, source "1" and the stored deviceId as imei; the reply comes back
                // tagged REQUEST_CODE_SUBMIT.
                params.put("herenId", AppPrefs.getString("herenId", ""));
                params.put("source", "1");
                params.put("imei", AppPrefs.getString("deviceId", ""));
                logoutRequester.request("100302", params.toString(),
                        AppPrefs.getString("token", ""), responseCallback, REQUEST_CODE_SUBMIT);
            } catch (JSONException e) {
                LogUtils.error("LoginActivity获取用户协议书接口失败" + e.getMessage());
            }
        }
    }

    private final ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String responseString, int requestType) {
            JSONObject responseJSONObject = JsonUtils.parseObject(responseString);
            if (requestType == REQUEST_CODE_SUBMIT) {
                if (responseJSONObject != null) {
                    String resultCode = JsonUtils.getString(responseJSONObject, "code");
                    // Only code "0" clears the session; "501" calls getCaptcha, and other codes
                    // show messageOut if present, leaving the user signed in.
                    if ("0".equals(resultCode)) {
                        logoutToLoginPage();
                    } else if ("501".equals(JsonUtils.getString(responseJSONObject, "code"))) {
                        getCaptcha();
                    } else {
                        String resultMsg = JsonUtils.getString(responseJSONObject, "messageOut");
                        if (StringUtils2.isNotBlank(resultMsg)) {
                            alertMyDialog(resultMsg);
                        }
                    }
                }
            }
            loadingDialog.dismiss();
        }
    };
}
