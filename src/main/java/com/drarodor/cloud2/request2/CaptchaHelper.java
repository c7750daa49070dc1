/*
 * Runs a two-step SMS check for one activity. start sends the send-code request. When the reply
 * code is "0", the shared callback updates phone from the reply and opens an input dialog, whose
 * confirm button sends the hashed code for checking. A second "0" reply calls onVerified. Both
 * steps use one HttpRequester and one loading dialog, and the requestCode handed back to the
 * callback tells them apart.
 */
package com.drarodor.cloud2.request2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.common.CryptoUtils;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.storage.AppPrefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 短信验证：给用户手机（phone 为空时为账号绑定的手机）发验证码（10021301），
 * 用户输入验证码后校验（100222，codeType），通过后回调 onVerified
 */
public class CaptchaHelper {
    /**
     * Request ids that pass through HttpRequester and come back to responseCallback to tell the
     * send reply from the verify reply.
     */
    private static final int REQUEST_SEND_CODE = 1;
    private static final int REQUEST_VERIFY_CODE = 2;

    private final Activity activity;
    private final String codeType;
    /**
     * Not final: after sending, it is replaced by the number in the server's reply, so the dialog
     * and the check use that number even when none was passed in.
     */
    private String phone;
    private final String hosId;
    private final CaptchaRequestListener listener;
    private final HttpRequester requester = new HttpRequester();
    private final LoadingDialog loadingDialog = new LoadingDialog();

    public interface CaptchaRequestListener {
        void onVerified();
    }

    public interface CaptchaResultListener {
        void onCaptchaResult(String authCode);
    }

    public CaptchaHelper(Activity activity, String codeType, String phone, String hosId, CaptchaRequestListener listener) {
        this.activity = activity;
        this.codeType = codeType;
        this.phone = phone;
        this.hosId = hosId;
        this.listener = listener;
    }

    /**
     * 发送验证码
     */
    public void start() {
        try {
            JSONObject json = new JSONObject();
            // The user is identified by the idcard value saved in AppPrefs; an empty string is
            // sent when none is stored.
            json.put("user", AppPrefs.getString("idcard", ""));
            json.put("phone", phone);
            json.put("userType", "1");
            json.put("hosId", hosId);
            send("10021301", json, "验证码获取中...", REQUEST_SEND_CODE);
        } catch (JSONException e) {
        }
    }

    private void verify(String verifyCode) {
        try {
            JSONObject json = new JSONObject();
            json.put("phone", phone);
            json.put("codeType", codeType);
            // Only the result of applying CryptoUtils.hash twice is sent, never the digits as
            // typed.
            json.put("verifyCode", CryptoUtils.hash(CryptoUtils.hash(verifyCode)));
            json.put("hosId", hosId);
            send("100222", json, "加载中...", REQUEST_VERIFY_CODE);
        } catch (JSONException e) {
        }
    }

    private void send(String functionCode, JSONObject json, String message, int requestCode) {
        // Without a network the helper only shows a toast and opens no loading dialog, so no
        // callback follows.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ToastLogger.showToast(activity, activity.getString(R.string.no_network));
            return;
        }
        // Cancelling the loading dialog cancels every pending request of this helper's requester,
        // not only the current one.
        loadingDialog.show(activity, message, new LoadingDialog.LoadingCallback() {
            @Override
            public void onCancel() {
                requester.cancel();
                loadingDialog.dismiss();
            }
        });
        // The same responseCallback handles both steps and branches on the requestCode it gets
        // back.
        requester.request(functionCode, json.toString(), AppPrefs.getString("token", null), responseCallback, requestCode);
    }

    /**
     * 输入验证码的对话框
     */
    private void showCodeDialog() {
        final EditText codeEdit = new EditText(activity);
        codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeEdit.setHint("请输入验证码");
        // An 11-digit number keeps its first three and last four digits, so 12345678901 shows as
        // 123*****8901; any other length, or null, shows no number.
        String phoneHint = phone != null && phone.length() == 11 ? phone.substring(0, 3) + "*****" + phone.substring(7) : "";
        new AlertDialog.Builder(activity).setTitle("短信验证").setMessage("验证码已发送至您的手机" + phoneHint)
                .setView(codeEdit)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String code = codeEdit.getText().toString().trim();
                        // The dialog closes after any button press, so an empty entry ends this
                        // attempt with only a toast.
                        if (TextUtils.isEmpty(code)) {
                            ToastLogger.showToast(activity, "请输入你的验证码");
                        } else {
                            verify(code);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private final ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String response, int requestCode) {
            // The loading dialog is dismissed before parsing, so it closes whatever the reply
            // contains.
            loadingDialog.dismiss();
            JSONObject json = JsonUtils.parseObject(response);
            if ("0".equals(JsonUtils.getString(json, "code"))) {
                if (requestCode == REQUEST_SEND_CODE) {
                    // data.phone from the send reply, when present, replaces the phone field, so
                    // verify sends the number the code was sent to.
                    String sentPhone = JsonUtils.getString(JsonUtils.getJSONObject(json, "data"), "phone");
                    if (!TextUtils.isEmpty(sentPhone)) {
                        phone = sentPhone;
                    }
                    showCodeDialog();
                } else if (listener != null) {
                    listener.onVerified();
                }
            } else {
                String messageOut = JsonUtils.getString(json, "messageOut");
                // When the reply has no messageOut, a generic retry message is shown instead.
                ToastLogger.showToast(activity, TextUtils.isEmpty(messageOut) ? "网络不稳定，请稍后重试！" : messageOut);
            }
        }
    };
}
