/*
 * Collects a name, an ID card number and a phone number, checks them locally, and posts them as
 * request 100306 for server-side verification. The confirm button's listener reads and validates
 * the three inputs. submitUserInfoCheck then builds the JSON body and shows a loading dialog whose
 * cancel callback aborts the request. The response callback closes that dialog. On code "0" with a
 * data object it opens ChangePhoneActivity with the ID card plus the psnId and herenId the server
 * returned; any other code shows the server's messageOut in a dialog.
 */
package com.drarodor.cloud2.activity.personalcenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.IdCardUtils;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.DialogUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.request2.AppConfigUtil;
import com.drarodor.cloud2.request2.ToastLogger;
import com.drarodor.cloud2.storage.AppPrefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *   信息核验页面
 */
public class CheckUserInfoActivity extends BaseActivity {

    /**
     * 提交信息核验
     */
    private static int REQUEST_CODE_CHECK = 103;

    /**
     * 用户名
     */
    private EditText userNameEdit;

    /**
     * 手机号码
     */
    private EditText phoneEdit;

    /**
     * 身份证号
     */
    private String idCard;

    /**
     * 手机号
     */
    private String phoneNumber;

    /**
     * 姓名
     */
    private String realName;

    /**
     * '姓名'输入框
     */
    private EditText nameEdit;

    /**
     * 请求管理类
     */
    private final HttpRequester requester = new HttpRequester();

    /**
     * 加载弹出框
     */
    private final LoadingDialog loadingDialog = new LoadingDialog();

    /**
     * 核验按钮
     */
    private Button confirmButton;

    /**
     * 响应回调
     */
    ResponseHandler.ResponseCallback responseListener = new ResponseHandler.ResponseCallback() {

        @Override
        public void onResponse(String result, int mark) {
            JSONObject json = JsonUtils.parseJson(result);
            // Dismissed before any branching, so the loading dialog closes whatever code or mark
            // the reply carries.
            loadingDialog.dismiss();
            JSONObject data = JsonUtils.getJsonObject(json, "data");
            // REQUEST_CODE_CHECK (103) is the mark submitUserInfoCheck passes to post, so only the
            // reply to request 100306 is handled here.
            if (mark == REQUEST_CODE_CHECK) {

                if ("0".equals(JsonUtils
                        .getString(json, "code"))) {
                    // A success code without a data object leads nowhere: no screen opens and no
                    // message is shown.
                    if (data != null) {
                        String psnId = JsonUtils.getString(data, "psnId");
                        String herenId = JsonUtils.getString(data, "herenId");
                        Intent intent = new Intent(
                                CheckUserInfoActivity.this,
                                ChangePhoneActivity.class);
                        // idCard is the upper-cased value set in submitUserInfoCheck, not the raw
                        // text from the field.
                        intent.putExtra("idCard", idCard);
                        intent.putExtra("psnId", psnId);
                        intent.putExtra("herenId", herenId);
                        startActivity(intent);

                    }
                } else {
                    String messageOut = JsonUtils.getString(json, "messageOut");
                    // The dialog title comes from the app_name manifest meta-data entry, and its
                    // only button has an empty handler.
                    String appName = AppConfigUtil.getMetaData("app_name", CheckUserInfoActivity.this);
                    DialogUtils.showDialog(CheckUserInfoActivity.this, appName, messageOut, "确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                }


            }
        }
    };

    /**
     * 加载框消失监听
     */
    LoadingDialog.LoadingCallback loadingDismissListener = new LoadingDialog.LoadingCallback() {

        @Override
        public void onCancel() {
            // Aborts the in-flight request through the same requester that sent it, then closes
            // the dialog.
            requester.cancel();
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
        setContentView(R.layout.check_userinfo_activity);
        setTitle("信息核验");

        // initViews must run first, because the next two steps use confirmButton and userNameEdit,
        // which stay null until it binds them.
        initViews();
        initConfirmButton();
        fillUserName();
    }

    /**
     * 根据传入的用户名填充输入框，没有时允许输入
     */
    private void fillUserName() {
        Intent intent = getIntent();
        String userName;
        // A non-empty userName extra is shown in the field; with no intent or an empty extra, the
        // field is enabled so it can be typed into.
        if (intent != null) {
            userName = intent.getStringExtra("userName");
            if (!TextUtils.isEmpty(userName)) {
                userNameEdit.setText(userName);
            } else {
                userNameEdit.setEnabled(true);
            }
        } else {
            userNameEdit.setEnabled(true);
        }
    }

    /**
     * 设置核验按钮的点击事件
     */
    private void initConfirmButton() {
        // 信息核验对话框确定按钮点击监听
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The ID card number is read from userNameEdit, the field fillUserName pre-fills,
                // and all three values are trimmed.
                idCard = userNameEdit.getText().toString().trim();
                phoneNumber = phoneEdit.getText().toString().trim();
                realName = nameEdit.getText().toString().trim();
                // Checks run in order and stop at the first failure. For example, a filled name
                // with ID text "123" gives the invalid-ID toast. An empty ID gives the missing-ID
                // toast, because the format check is skipped for empty text.
                if (TextUtils.isEmpty(realName)) {
                    showToastNow("请输入您的姓名");
                } else if (!TextUtils.isEmpty(idCard)
                        && !IdCardUtils.isValidIdCard(idCard)) {
                    showToastNow("请输入有效的身份证号");
                } else if (TextUtils.isEmpty(idCard)) {
                    showToastNow("请输入您的身份证号");
                } else if (TextUtils.isEmpty(phoneNumber)) {
                    showToastNow("请输入您的手机号");
                } else {
                    // 验证信息是否匹配
                    submitUserInfoCheck();
                }

            }
        });
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        nameEdit = (EditText) findViewById(R.id.name_edit);
        userNameEdit = (EditText) findViewById(R.id.user_name_edit);
        confirmButton = (Button) findViewById(R.id.confirm_btn);
        phoneEdit = (EditText) findViewById(R.id.phone_edit);
    }

    /**
     * 提交信息核验请求
     */
    private void submitUserInfoCheck() {
        // Without a connection only a toast is shown; nothing is sent and no loading dialog
        // appears.
        if (!NetworkUtils.isNetworkAvailable(CheckUserInfoActivity.this)) {
            ToastLogger.showToast(CheckUserInfoActivity.this,
                    getString(R.string.no_network));
            return;
        } else {
            // Upper-casing turns a trailing check letter such as 'x' into 'X' before it is sent
            // and later passed on to ChangePhoneActivity.
            idCard = idCard.toUpperCase();
            JSONObject jsonObject = new JSONObject();
            try {
                // sysCode falls back to an empty string when not stored, while the token passed to
                // post falls back to null.
                jsonObject.put("sysCode", AppPrefs
                        .getString("sysCode", ""));
                jsonObject.put("name", realName);
                jsonObject.put("mobile", phoneNumber);
                jsonObject.put("idCard", idCard);

                // 显示加载动画
                loadingDialog.show(CheckUserInfoActivity.this, "信息核验中...",
                        loadingDismissListener);
                // The loading dialog is shown before post so it stays on screen for the whole
                // request.
                requester.post("100306", jsonObject.toString(), AppPrefs
                                .getString("token", null), responseListener,
                        REQUEST_CODE_CHECK);
            } catch (JSONException e) {

            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
