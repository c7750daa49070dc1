/*
 * Runs the real-name verification screen: it shows the stored name and a masked ID number, then
 * walks the user through getting an SMS code and submitting it. Tapping the send-code button first
 * asks for the reserved phone number. A successful reply opens a confirmation dialog, and its send
 * button requests the code. That reply stores applicationId and starts a 60-second countdown. The
 * verify button is enabled only while the code field has text, and it submits only once
 * applicationId is set. All three requests share one requester, one loading dialog and one
 * callback that branches on the request tag.
 */
package com.drarodor.cloud2.activity.personalcenter;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.common.CommonCodes;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.request2.ToastLogger;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.view.ToastDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserVerifyActivity extends BaseActivity{
    /**
     * 实名认证
     */
    private TextView nameView;
    private TextView idCardView;
    private TextView organizationView;
    private EditText verifyCodeEdit;

    private LinearLayout nameLayout;
    private LinearLayout idCardLayout;
    private LinearLayout verifyCodeLayout;

    private Button sendCodeButton;
    private Button verifyButton;
    private Dialog phoneDialog;
    private TextView phoneNumView;
    private Button cancelButton;
    private Button sendButton;

    /**
     * Created once in initView and started after each successful send-code reply; while it runs,
     * the send-code button stays disabled.
     */
    private CountDownTimer countDownTimer;
    /**
     * Image entries for the send-code request. When the list has entries, each becomes an object
     * with key img under credentialImges and authenticationMethod is 1; otherwise
     * authenticationMethod is 2.
     */
    private List<String> imagePaths = new ArrayList<>();
    /**
     * Set when the name editor returns RESULT_OK; finishWithResult reads it to choose between
     * RESULT_CHANGED and RESULT_CANCELED.
     */
    private boolean nameChanged = false;
    /**
     * Filled only by a successful send-code reply and sent back with the verify request; while it
     * is empty, the verify button only shows a prompt.
     */
    private String applicationId;//验证唯一标识

    /**
     * Differs from the platform values RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can
     * tell that a name was edited apart from a finished or abandoned verification.
     */
    public static final int RESULT_CHANGED = -5;

    /**
     * Request code for the name editor, matched again in onActivityResult.
     */
    private static final int REQUEST_EDIT_NAME = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_verify);
        setTitle("实名认证");
        // Views and the timer must be bound before showUserInfo writes into them.
        initView();
        showUserInfo();
    }

    private void initView() {
        // rightButton is a field inherited from BaseActivity, bound here to the iv_backtitle view;
        // tapping it leaves through finishWithResult.
        rightButton = (Button) findViewById(R.id.iv_backtitle);
        nameView = (TextView) findViewById(R.id.tv_name);
        idCardView = (TextView) findViewById(R.id.tv_idCard);
        organizationView = (TextView) findViewById(R.id.tv_organization);
        verifyCodeEdit = (EditText) findViewById(R.id.et_verify_code);
        nameLayout = (LinearLayout) findViewById(R.id.ll_name);
        idCardLayout = (LinearLayout) findViewById(R.id.ll_idCard);
        verifyCodeLayout = (LinearLayout) findViewById(R.id.ll_verify_code);
        sendCodeButton = (Button) findViewById(R.id.btn_verify_code);
        verifyButton = (Button) findViewById(R.id.btn_to_verify);

        organizationView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        organizationView.getPaint().setAntiAlias(true);

        // Counts down 60 seconds with one tick per second. It is only constructed here and starts
        // after a successful send-code reply.
        countDownTimer = new CountDownTimer(60*1000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                sendCodeButton.setEnabled(false);
                // Integer division drops the fraction, so 59,400 ms remaining shows as 59 seconds.
                sendCodeButton.setText("剩余时间（"+millisUntilFinished/1000+"秒）");
            }

            @Override
            public void onFinish() {
                // Sending becomes possible again when the countdown ends, now labelled as a
                // resend.
                sendCodeButton.setEnabled(true);
                sendCodeButton.setText("重新发送");
            }
        };

        verifyCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The verify button follows the field: any non-empty text enables it, and clearing
                // the field disables it again.
                if (s.length() > 0) {
                    verifyButton.setEnabled(true);
                } else {
                    verifyButton.setEnabled(false);
                }
            }
        });

        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sending starts with a lookup of the reserved phone; the SMS itself is requested
                // only after the user confirms in showPhoneDialog.
                queryReservedPhone();

            }
        });

        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // applicationId is set only by a successful send-code reply, so a code cannot be
                // submitted before one has been requested.
                if (TextUtils.isEmpty(applicationId)){
                    ToastLogger.showToast(UserVerifyActivity.this,"请先获取验证码");
                }else {
                    submitVerifyCode();
                }

            }
        });

        nameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserVerifyActivity.this, EditUserNameActivity.class);
                intent.putExtra("UserEditTip", "编辑姓名");
                // The outcome comes back through onActivityResult under REQUEST_EDIT_NAME.
                startActivityForResult(intent, REQUEST_EDIT_NAME);
            }
        });

        organizationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // Opens the organization list; no result is expected back.
            Intent intent=new Intent(UserVerifyActivity.this,UserVerifyOrganizationActivity.class);
                startActivity(intent);
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves through finishWithResult so the pending request is cancelled and the
                // name-edit result is reported.
                finishWithResult();
            }
        });
    }

    private void showUserInfo() {
        nameView.setText(AppPrefs.getString("name",""));

        // IDs of 15 or more characters are masked, keeping the first six and last four. For
        // example, an 18-character ID shows 6 characters, 8 stars and 4 characters. A shorter
        // non-empty ID is shown as stored, and an empty one leaves the view as laid out.
        String idCard = AppPrefs.getString("idcard","");
        if (!TextUtils.isEmpty(idCard) && idCard.length()>=15){
            StringBuilder stars = new StringBuilder();
            stars.append(idCard.substring(0,6));
            // Stars cover exactly the characters between the kept prefix and suffix; a
            // 15-character ID gives 15 - 6 - 4 = 5 stars.
            int count = idCard.length()-6-4;
            while (count>0) {
                stars.append("*");
                count--;
            }
            String last4Char = idCard.substring(idCard.length()-4,idCard.length());
            stars.append(last4Char);
            idCardView.setText(stars);
        } else if (!TextUtils.isEmpty(idCard)){
            idCardView.setText(idCard);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //编辑资料回调
        if(resultCode == RESULT_OK && requestCode == REQUEST_EDIT_NAME){
            // Only a confirmed edit counts. The view is refreshed from the stored name, not from
            // the returned Intent.
            this.nameChanged = true;
            nameView.setText(AppPrefs.getString("name",""));
        }
    }

    /**
     * 预留手机号发送验证码提示框
     */
    private void showPhoneDialog(final String phone) {
        // Each call builds a new dialog and rebinds phoneNumView, cancelButton and sendButton,
        // replacing the earlier references.
        phoneDialog = new Dialog(this,R.style.dialog_translate);
        View dialogView = LayoutInflater.from(phoneDialog.getContext()).inflate(R.layout.dialog_user_verify_for_phone,null);
        phoneNumView = (TextView) dialogView.findViewById(R.id.tv_phone_num);
        cancelButton = (Button) dialogView.findViewById(R.id.btn_cancel);
        sendButton = (Button) dialogView.findViewById(R.id.btn_send);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneDialog.dismiss();
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming closes the dialog and requests the SMS for the same number that the
                // lookup returned.
                phoneDialog.dismiss();
                sendVerifyCode(phone);

            }
        });
        // An 11-character number shows its first three characters, five stars and its last four.
        // Other non-blank values are shown whole, and a blank value is shown as not set.
        if (StringUtils2.isNotBlank(phone)){
            if(phone.length()==11){
                StringBuilder phoneBuilder=new StringBuilder();
                phoneBuilder.append(phone.substring(0,3)).append("*****").append(phone.substring(7,phone.length()));
                phoneNumView.setText(phoneBuilder);
            }else {
                phoneNumView.setText(phone);
            }
        } else {
            phoneNumView.setText("未设置");
        }
        phoneDialog.setContentView(dialogView);
        // Because the dialog is not cancelable, only its cancel and send buttons close it.
        phoneDialog.setCancelable(false);
        phoneDialog.show();
    }

    //http constant
    //1 默认
    //2 发送验证码
    //3 验证
    //4 获取建档预留手机号
    private static final int REQUEST_DEFAULT = 1;
    /**
     * Each tag travels with its request and comes back to responseListener to pick the handling
     * branch.
     */
    private static final int REQUEST_SEND_CODE = 2;
    private static final int REQUEST_VERIFY = 3;
    private static final int REQUEST_INFO = 4;
    /**
     * Shared by all three requests: each request shows it, and the callback dismisses it before
     * handling any reply.
     */
    private final LoadingDialog loadingHelper = new LoadingDialog();
    protected HttpRequester requestHelper = new HttpRequester();
    /**
     * Parses the reply and dismisses loading before branching on the tag; a reply that does not
     * parse to an object does nothing further. In every branch, code 0 is success, 501 calls
     * getCaptcha, and any other code shows messageOut.
     */
    private final ResponseHandler.ResponseCallback responseListener = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String response, int tag) {
            JSONObject jsonObject = JsonUtils.parse(response);
            loadingHelper.dismiss();
            if (tag == REQUEST_SEND_CODE) {
                if (jsonObject != null) {
                    if ("0".equals(JsonUtils.getString(jsonObject, "code"))) {
                        JSONObject data = JsonUtils.getObject(jsonObject,"data");
                        if (data!=null){
                            alertMyDialog("获取验证码成功，请注意查收短信");
                          String phoneNum = JsonUtils.getString(data,"phone");
                          // Storing applicationId here is what later lets the verify button
                          // submit.
                          applicationId = JsonUtils.getString(data,"applicationId");
                            sendCodeButton.setEnabled(false);
                            countDownTimer.start();
                        }
                    }else if("501".equals(JsonUtils.getString(jsonObject,"code"))){
                        getCaptcha();
                    }
                    else {
                        String messageOut = JsonUtils.getString(jsonObject, "messageOut");
                        alertMyDialog(messageOut);
                    }
                }
            }else if (tag == REQUEST_INFO){
                if (jsonObject != null) {
                    if ("0".equals(JsonUtils.getString(jsonObject, "code"))) {
                        JSONObject data = JsonUtils.getObject(jsonObject,"data");
                        if (data!=null){
                            String phoneNum = JsonUtils.getString(data,"mobileNumber");
                            // A successful lookup without a mobile number ends the flow with a
                            // message instead of opening the confirmation dialog.
                            if (TextUtils.isEmpty(phoneNum)){
                                alertMyDialog("您暂无建档预留手机号，请持本人有效身份证前往医疗机构办理！");
                            }else {
                                showPhoneDialog(phoneNum);
                            }

                        }
                    }else if("501".equals(JsonUtils.getString(jsonObject,"code"))){
                        getCaptcha();
                    } else {
                        String messageOut = JsonUtils.getString(jsonObject, "messageOut");
                        alertMyDialog(messageOut);
                    }
                }
            }else if (tag == REQUEST_VERIFY){
                if (jsonObject!=null){
                    String messageOut = JsonUtils.getString(jsonObject, "messageOut");
                    if ("0".equals(JsonUtils.getString(jsonObject,"code"))){
                        // The verified flag is written to AppPrefs as soon as the success reply
                        // arrives, before the toast is shown.
                        AppPrefs.putString("userAuthFlag","0");
                        ToastDialog toastDialog = new ToastDialog(UserVerifyActivity.this);
                        // The screen finishes with RESULT_OK only when the toast is dismissed, not
                        // when the reply arrives.
                        toastDialog.setOnDismissListener(new ToastDialog.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                UserVerifyActivity.this.setResult(RESULT_OK);
                                finish();
                            }
                        });
                        toastDialog.showToast(2, messageOut);
                    }else if("501".equals(JsonUtils.getString(jsonObject,"code"))){
                        getCaptcha();
                    } else {
                        alertMyDialog(messageOut);
                    }

                }
            }
        }
    };

    /**
     * 发送短信验证码接口
     */
    private void sendVerifyCode(String phone){
        // With no network, the user sees a message and neither a request nor the loading dialog is
        // started.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            alertMyDialog(getString(R.string.no_network));
        } else {
            // 封装Json

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("sysCode", AppPrefs.getString("sysCode", ""));
                jsonObject.put("hosId", AppPrefs.getString("hosId", ""));
                jsonObject.put("psnId", AppPrefs.getString("psnId", ""));
                jsonObject.put("phone", phone);
                // The stored ID number goes with the code of CommonCodes.CardType.NULL, together
                // with the stored name and the confirmed phone.
                jsonObject.put("cardType", CommonCodes.CardType.NULL.getCode());
                jsonObject.put("cardNumber", AppPrefs.getString("idcard", ""));
                jsonObject.put("name",AppPrefs.getString("name", ""));
                if (!imagePaths.isEmpty() && imagePaths.size()>0){
                    JSONArray jsonArray=new JSONArray();
                    for (String imgData : imagePaths) {
                        JSONObject jsonobject=new JSONObject();
                        jsonobject.put("img",imgData);
                        jsonArray.put(jsonobject);
                    }
                    jsonObject.put("credentialImges",jsonArray);
                    jsonObject.put("authenticationMethod",1);
                }else{
                    jsonObject.put("authenticationMethod", 2);
                }

                loadingHelper.show(this, "获取数据中...", this.loadingCancelListener);
                // The token argument is null when none is stored; the reply arrives in
                // responseListener under REQUEST_SEND_CODE.
                this.requestHelper.request("100230", jsonObject.toString(), AppPrefs.getString("token", null), this.responseListener, REQUEST_SEND_CODE);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * 获取建档预留手机号接口
     */
    private void queryReservedPhone(){
        if (!NetworkUtils.isNetworkAvailable(this)) {
            alertMyDialog(getString(R.string.no_network));
        } else {
            // 封装Json

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("sysCode", AppPrefs.getString("sysCode", ""));
                jsonObject.put("hosId", AppPrefs.getString("hosId", ""));
                jsonObject.put("psnId", AppPrefs.getString("psnId", ""));
                // The reserved number is looked up by the same stored ID number that the SMS
                // request later sends.
                jsonObject.put("idType", CommonCodes.CardType.NULL.getCode());
                jsonObject.put("idNo", AppPrefs.getString("idcard", ""));

                loadingHelper.show(this, "获取数据中...", this.loadingCancelListener);
                // The reply is handled under REQUEST_INFO, which either opens showPhoneDialog or
                // reports why it cannot.
                this.requestHelper.request("100234", jsonObject.toString(), AppPrefs.getString("token", null), this.responseListener, REQUEST_INFO);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * 提交验证码进行实名认证接口
     */
    private void submitVerifyCode(){
        if (!NetworkUtils.isNetworkAvailable(this)) {
            alertMyDialog(getString(R.string.no_network));
        } else {
            // 封装Json

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("sysCode", AppPrefs.getString("sysCode", ""));
                jsonObject.put("hosId", AppPrefs.getString("hosId", ""));
                jsonObject.put("psnId", AppPrefs.getString("psnId", ""));
                // applicationId links this code to the earlier SMS request; the entered text is
                // sent exactly as typed.
                jsonObject.put("applicationId",applicationId);
                jsonObject.put("verifyCode",verifyCodeEdit.getText().toString());

                loadingHelper.show(this, "获取数据中...", this.loadingCancelListener);
                this.requestHelper.request("100231", jsonObject.toString(), AppPrefs.getString("token", null), this.responseListener, REQUEST_VERIFY);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Cancelling the loading dialog abandons the pending request through requestHelper.cancel and
     * closes the dialog.
     */
    private final LoadingDialog.LoadingCallback loadingCancelListener = new LoadingDialog.LoadingCallback() {

        @Override
        public void onCancel() {
            UserVerifyActivity.this.requestHelper.cancel();
            UserVerifyActivity.this.loadingHelper.dismiss();
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of the back key finishes the screen; repeats from a held key go to
        // the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            finishWithResult();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void finishWithResult() {
        // Any pending request is cancelled before the result is set and the screen finishes.
        this.requestHelper.cancel();
        // RESULT_CHANGED tells the caller that the name was edited on this screen; otherwise the
        // caller gets RESULT_CANCELED.
        this.setResult(this.nameChanged ? RESULT_CHANGED : RESULT_CANCELED);
        this.finish();
    }
}
