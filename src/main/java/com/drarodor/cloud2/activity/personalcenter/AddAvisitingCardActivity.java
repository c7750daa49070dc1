/*
 * Registers a new visiting card for the logged-in user or a relative, depending on the intent
 * flag, after the card type and hospital are picked in ChooseVisitCardTypeActivity. When the
 * scoped preference IF_BIND_DEVICE is "0", the device is first bound with an SMS code: the captcha
 * button requests the code, a 60-second countdown runs, and the save button binds and then
 * submits. Otherwise save submits directly, or first runs a CaptchaHelper check for medicare cards
 * in mode "3". All three requests share apiClient and one responseCallback, which is routed by the
 * type constant passed with each request. Picked cloud cards, and health cards on the XY3EY
 * system, skip the form and are returned to the caller at once.
 */
package com.drarodor.cloud2.activity.personalcenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.VisitCardBean;
import com.drarodor.cloud2.common.CommonCodes;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.IdCardUtils;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.request2.CaptchaHelper;
import com.drarodor.cloud2.storage.AppPrefs;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加就诊卡
 */
public class AddAvisitingCardActivity extends BaseActivity {
    // 选择就诊卡
    private static final int REQUEST_CODE_CHOOSE_CARD = 0x01;
    // 发送手机短信的类型
    private static final int TYPE_GET_CAPTCHA = 0x03;
    // 使用验证码绑定设备
    private static final int TYPE_BIND_DEVICE = 0x04;
    // 数据提交的类型
    private static final int TYPE_SUBMIT_CARD = 0x01;

    // 是否是本人
    private boolean selfFlag;

    private TextView cardHospitalView;

    private EditText cardNumberInput;
    private RelativeLayout chooseCardTypeLayout;
    /**
     * Set only from the bean returned by the card-type chooser; while blank, both the save button
     * and the captcha button stop at a dialog.
     */
    private String cardType;
    /**
     * Hospital of the chosen card, sent on submit and to CaptchaHelper; medicareMode and
     * bindDeviceFlag are read with the hosId kept in preferences instead.
     */
    private String hosId;
    /**
     * Snapshot of the input, refreshed by each click handler before any request reads it, so
     * requests never see text typed after the click.
     */
    private String cardNumber;
    private TextView cardTypeNameView;
    private TextView submitButton;

    private RelativeLayout bindDeviceLayout;
    /**
     * Phone number and device id come from preferences, not from this screen, and are checked only
     * when an SMS code is requested.
     */
    private String phoneNumber;
    private String deviceImei;
    /**
     * Defaults to "1" when unset, which hides the bind layout; only "0" shows it.
     */
    private String bindDeviceFlag;

    private TextView captchaButtonText;
    private LinearLayout captchaLayout;
    private String captchaCode;
    private RelativeLayout medicalCardTipsLayout;
    private TextView medicalCardTipsText;

    // 医保卡验证方式
    private String medicareMode;

    /**
     * Shared by the SMS and submit requests; the response callback dismisses it whatever the
     * outcome.
     */
    private final LoadingDialog loadingDialogHelper = new LoadingDialog();
    /**
     * One client serves all three request types; the loading dialog's cancel action calls cancel()
     * on it.
     */
    protected HttpRequester apiClient = new HttpRequester();
    private EditText captchaInput = null;
    private Dialog medicalCardTipsDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_visiting_card);
        this.setTitle("添加就诊卡");

        // 是否是本人
        selfFlag = getIntent().getBooleanExtra("isVisitCardSelfFlag",
                true);

        // 获取当前已选中医院的属性配置中的医保卡添加方式
        medicareMode = AppPrefs.getHospitalString("MEDICARE_MODE",
                AppPrefs.getString("hosId", ""), "");

        submitButton = (TextView) this.findViewById(R.id.txt_submit);
        setViewVisiableBySynchronization(submitButton);
        submitButton.setText("保存");
        captchaInput = (EditText) this.findViewById(R.id.et_captcha);
        captchaButtonText = (TextView) this.findViewById(R.id.tv_captcha);
        captchaLayout = (LinearLayout) this.findViewById(R.id.get_captcha);
        cardTypeNameView = (TextView) this.findViewById(R.id.tv_card_type);
        cardHospitalView = (TextView) this.findViewById(R.id.tv_card_hospital);
        cardNumberInput = (EditText) this.findViewById(R.id.card_num);
        // 设备绑定布局
        bindDeviceLayout = (RelativeLayout) this
                .findViewById(R.id.bindDevice_lay);
        chooseCardTypeLayout = (RelativeLayout) this
                .findViewById(R.id.rl_choose_card_type);
        medicalCardTipsLayout = (RelativeLayout) this
                .findViewById(R.id.ll_medical_card_tips);
        medicalCardTipsText = (TextView) this
                .findViewById(R.id.tv_medical_card_tips);
        // Underlines the tips text so it reads as a tappable link to the dialog.
        medicalCardTipsText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        phoneNumber = AppPrefs.getString("phoneNumber", "");
        deviceImei = AppPrefs.getString("deviceId", "");
        // Strips spaces as the user types or pastes, e.g. "6222 0000" becomes "62220000".
        cardNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start,
                    int before, int count) {
                ;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
                ;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 去掉卡号中的空格
                String str = cardNumberInput.getText().toString();
                // An empty field needs no change and is left alone.
                if (TextUtils.isEmpty(str)) {
                    return;
                }
                if (str.contains(" ")) {
                    str = str.replace(" ", "");
                    // setText fires afterTextChanged again, but the new text has no spaces, so the
                    // second pass changes nothing and the recursion ends.
                    cardNumberInput.setText(str);
                    // Replacing the text resets the cursor, so it is moved back to the end.
                    cardNumberInput.setSelection(cardNumberInput
                            .length());
                }
            }
        });

        // Save validates card type, then number, then picks one of three paths: bind with SMS
        // code, CaptchaHelper check, or direct submit.
        submitButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                cardNumber = cardNumberInput.getText().toString();
                if (!StringUtils2.isNotBlank(cardType)) {
                    alertMyDialog("请选择就诊卡类别！");
                } else if (!StringUtils2.isNotBlank(cardNumber)) {
                    alertMyDialog("请添加就诊卡号！");
                } else {
                    // The bind layout's visibility, set from bindDeviceFlag below, is the only
                    // state that decides whether binding is needed.
                    if (bindDeviceLayout.getVisibility() == View.VISIBLE) {
                        // 未绑定，进行绑定
                        bindDeviceWithCode();
                    } else {
                        // 已经绑定，则不需要验证，判断医保卡验证方式是否是直接添加
                        if (cardType
                                .equals(CommonCodes.CardType.MEDICARE_CARD
                                        .getCode())
                                && !TextUtils.isEmpty(medicareMode)
                                && medicareMode.equals("3")) {
                            // 医保卡且验证方式为3时，先走验证流程，通过后再提交
                            CaptchaHelper captchaHelper = new CaptchaHelper(
                                    AddAvisitingCardActivity.this, "4", "",
                                    hosId, new CaptchaHelper.CaptchaRequestListener() {

                                        @Override
                                        public void onVerified() {
                                            submitVisitCard();
                                        }
                                    });
                            captchaHelper.start();
                        } else {
                            submitVisitCard();
                        }
                    }
                }
            }
        });
        // Read per hospital, with "1" as the default when nothing is stored.
        bindDeviceFlag = AppPrefs.getScopedString("IF_BIND_DEVICE", AppPrefs.getString("hosId", ""), "1");
        if (StringUtils2.isNotBlank(bindDeviceFlag)
                && "0".equals(bindDeviceFlag)) {
            bindDeviceLayout.setVisibility(View.VISIBLE);
        } else {
            bindDeviceLayout.setVisibility(View.GONE);
        }

        // Checks card type, card number, device id, then phone presence and format, in that order;
        // only when all pass is the SMS requested.
        captchaLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                cardNumber = cardNumberInput.getText().toString();
                if (!StringUtils2.isNotBlank(cardType)) {
                    alertMyDialog("请选择就诊卡类别！");
                } else if (!StringUtils2.isNotBlank(cardNumber)) {
                    alertMyDialog("请添加就诊卡号！");
                } else if (!StringUtils2.isNotBlank(deviceImei)) {
                    alertMyDialog("获取手机设备码失败！");
                } else {
                    if (TextUtils.isEmpty(phoneNumber)) {
                        alertMyDialog("手机号不能为空");
                    } else {
                        if (!IdCardUtils.isValidPhone(phoneNumber)) {
                            alertMyDialog("您输入的不是有效的手机号");
                        } else {
                            // 进行短信验证
                            requestSmsCode();
                        }
                    }
                }
            }
        });

        // The chosen card comes back in onActivityResult under REQUEST_CODE_CHOOSE_CARD.
        chooseCardTypeLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(AddAvisitingCardActivity.this,
                        ChooseVisitCardTypeActivity.class);
                startActivityForResult(intent, REQUEST_CODE_CHOOSE_CARD);
            }
        });

        medicalCardTipsText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showMedicalCardTipsDialog();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // Cancelled choices and other request codes are ignored, leaving the form as it was.
        if (requestCode == REQUEST_CODE_CHOOSE_CARD
                && resultCode == Activity.RESULT_OK) {
            VisitCardBean bean = null;
            if (data != null) {
                bean = (VisitCardBean) data
                        .getParcelableExtra("visitCardBean");
            }
            if (bean != null) {
                // Cloud cards need no form: the bean is handed straight back to the caller with
                // RESULT_OK and this screen closes.
                if (bean.getCardType().equals(
                        CommonCodes.CardType.CLOUD_CARD.getCode())) {
                    // 云就诊卡
                    Intent intent = new Intent();
                    intent.putExtra("visitCardBean", bean);
                    setResult(Activity.RESULT_OK, intent);
                    this.finish();
                } else if (bean.getCardType().equals(
                        CommonCodes.CardType.HEALTH_CARD.getCode())
                        && AppConfig.isXy3eySystem()) {
                    // XY3EY状态下，电子健康卡等同于云就诊卡
                    Intent intent = new Intent();
                    intent.putExtra("visitCardBean", bean);
                    setResult(Activity.RESULT_OK, intent);
                    this.finish();
                } else if (bean != null) {
                    cardHospitalView
                            .setText(TextUtils.isEmpty(bean.getHosName())
                                    ? "请选择" : bean.getHosName());
                    cardTypeNameView
                            .setText(TextUtils.isEmpty(bean
                                    .getCardTypeName()) ? "" : bean
                                    .getCardTypeName());
                    hosId = TextUtils.isEmpty(bean.getHosId()) ? ""
                            : bean.getHosId();
                    cardType = TextUtils.isEmpty(bean.getCardType()) ? ""
                            : bean.getCardType();
                    // Card type code "6" shows the medical card tips link; every other type hides
                    // it.
                    if (StringUtils2.isNotBlank(cardType)
                            && cardType.equals("6")) {
                        // 医保卡
                        setViewVisiableBySynchronization(medicalCardTipsLayout);
                    } else {
                        setViewGoneBySynchronization(medicalCardTipsLayout);
                    }
                }
            } else {
                return;
            }

        }
    }

    /**
     * 请求获取验证码短信
     */
    private void requestSmsCode() {
        // Without network a dialog is shown and no request or loading dialog starts.
        if (!NetworkUtils.isNetworkAvailable(this)) {// 网络不可用
            alertMyDialog(getString(R.string.no_network));
        } else {
            JSONObject data = new JSONObject();
            try {
                data.put("cardType", this.cardType);
                data.put("cardNumber", this.cardNumber);
                data.put("appImei", this.deviceImei);
                data.put("telNumber", this.phoneNumber);
                // 显示加载框
                loadingDialogHelper.show(this, "获取验证码中...",
                        loadingCancelListener);
                // The response arrives in responseCallback tagged TYPE_GET_CAPTCHA, where success
                // starts the countdown.
                apiClient.request("100223",
                        data.toString(), AppPrefs.getString("token", null),
                        responseCallback, TYPE_GET_CAPTCHA);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * 使用短信验证码绑定设备
     */
    private void bindDeviceWithCode() {

        if (!NetworkUtils.isNetworkAvailable(this)) {// 网络不可用
            alertMyDialog(getString(R.string.no_network));
        } else {
            // The code is read at click time; an empty field stops here with a dialog before any
            // request.
            captchaCode = captchaInput.getText().toString();
            if (TextUtils.isEmpty(captchaCode)) {
                alertMyDialog("请添加短信验证码!");
                return;
            }
            JSONObject data = new JSONObject();
            try {
                data.put("cardType", this.cardType);
                data.put("cardNumber", this.cardNumber);
                data.put("appImei", this.deviceImei);
                data.put("telNumber", this.phoneNumber);
                data.put("verifyCode", this.captchaCode);
                // No loading dialog is shown here; on success the callback calls submitVisitCard,
                // which shows its own.
                apiClient.request("100224",
                        data.toString(), AppPrefs.getString("token", null),
                        responseCallback, TYPE_BIND_DEVICE);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * 提交新增就诊卡
     */
    public void submitVisitCard() {
        if (!NetworkUtils.isNetworkAvailable(this)) {// 网络不可用
            showToast(getString(R.string.no_network));
        } else {
            JSONObject data = new JSONObject();
            try {
                data.put("sysCode", AppPrefs.getString("sysCode", ""));
                data.put("hosId", this.hosId);
                // Inverted encoding: the user's own card is sent as "0", a relative's as "1".
                data.put("selfFlag", this.selfFlag ? "0" : "1");
                // The person id is read from the "psnId" preference for the user's own card and
                // from "relativepsnId" for a relative.
                data.put("psnId",
                        AppPrefs.getString(this.selfFlag ? "psnId"
                                : "relativepsnId", ""));
                data.put("cardType", this.cardType);
                data.put("cardNumber", this.cardNumber);
                data.put("defaultFlag", "1");
                data.put("appImei", this.deviceImei);
                // 显示加载框
                loadingDialogHelper.show(this, "提交中...",
                        loadingCancelListener);

                // Success in the callback shows a toast, returns RESULT_OK and finishes; failure
                // shows the server's messageOut.
                apiClient.request("100206",
                        data.toString(),
                        AppPrefs.getString("token", ""), responseCallback,
                        TYPE_SUBMIT_CARD);
            } catch (JSONException e) {
                LogUtils.error("获取数据失败" + e.getMessage());
            }
        }
    }

    /**
     * 弹出加载框的监听事件
     */
    private final LoadingDialog.LoadingCallback loadingCancelListener = new LoadingDialog.LoadingCallback() {

        @Override
        public void onCancel() {
            // Cancels the pending request before closing the dialog, so no response arrives for a
            // dismissed dialog.
            apiClient.cancel();

            // 关闭dialog
            loadingDialogHelper.dismiss();
        }

    };

    /**
     * 请求结果回调
     */
    private final ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {

        @Override
        public void onResponse(String result, int type) {
            // Each branch handles one request type; after any branch, or an unknown type, the
            // loading dialog is dismissed.
            JSONObject object = JsonUtils.parseObject(result);
            if (type == TYPE_SUBMIT_CARD) {// 提交就诊卡信息
                if ("0".equals(JsonUtils.getString(object, "code"))) {
                    AddAvisitingCardActivity.this.showToastNow("新增就诊卡成功！");
                    AddAvisitingCardActivity.this
                            .setResult(Activity.RESULT_OK);
                    AddAvisitingCardActivity.this.finish();
                } else {
                    AddAvisitingCardActivity.this
                            .alertMyDialog(JsonUtils.getString(object,
                                    "messageOut"));
                }
            } else if (type == TYPE_GET_CAPTCHA) {
                // 获取短信验证码
                if ("0".equals(JsonUtils.getString(object, "code"))) {
                    startCountdown();
                    AddAvisitingCardActivity.this.alertMyDialog("获取验证码成功");
                } else {
                    String msgString = JsonUtils.getString(object,
                            "messageOut");
                    if (StringUtils2.isNotBlank(msgString)) {
                        AddAvisitingCardActivity.this
                                .alertMyDialog(msgString);
                    }
                }
            } else if (type == TYPE_BIND_DEVICE) {
                // 绑定设备请求结果
                if ("0".equals(JsonUtils.getString(object, "code"))) {
                    // A bound device chains into the card submit, so one tap on save does both
                    // requests.
                    submitVisitCard();
                } else {
                    AddAvisitingCardActivity.this.alertMyDialog("绑定设备失败！");
                }

            }
            // 关闭dialog
            loadingDialogHelper.dismiss();
        }

    };

    /**
     * Runs on the Timer's background thread, so it only posts message 1 to the handler, which owns
     * the UI changes.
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
     * Countdown state shared by startCountdown, scheduleCountdownTask and the handler.
     */
    CountdownTask countdownTask;
    private Timer countdownTimer;
    /**
     * Starts at 62 because the first start sends two ticks almost at once, the direct message and
     * the task's zero-delay run, so the label first shows 60 and then counts down once per second.
     */
    int countdownSeconds = 62;

    /**
     * 每秒发送一次倒计时消息
     */
    public void scheduleCountdownTask() {
        // Does nothing until startCountdown has created a timer; any previous task is cancelled so
        // only one task ticks.
        if (countdownTimer != null) {
            if (countdownTask != null) {
                countdownTask.cancel();
            }
            countdownTask = new CountdownTask();
            // Zero delay and a 1000 ms period: one tick at once, then one per second.
            countdownTimer.schedule(countdownTask, 0, 1000);
        }
    }

    /**
     * 开始倒计时
     */
    private void startCountdown() {
        // A new Timer each time is needed because the handler cancels the old one at zero, and a
        // cancelled Timer cannot be scheduled again.
        countdownTimer = new Timer(true);
        // On the first start the count is 62 and two ticks follow; on a restart after it reached 0
        // it is reset to 60 and only the task ticks, so the label starts at 59.
        if (countdownSeconds != 0) {
            scheduleCountdownTask();
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        } else {
            countdownSeconds = 60;
            scheduleCountdownTask();
        }
    }

    /**
     * Created on the main thread during construction, so its messages, and the label and
     * enabled-state changes they make, run on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
            case 1:
                // Each tick lowers the count by one; e.g. 1 becomes 0, which ends the countdown.
                countdownSeconds--;
                if (countdownSeconds == 0) {
                    // At zero the timer stops, the captcha button is re-enabled and its label
                    // invites a resend.
                    countdownTimer.cancel();
                    captchaLayout.setEnabled(true);
                    captchaButtonText.setText("重新发送");
                } else {
                    captchaButtonText.setText("(" + countdownSeconds
                            + "秒)");
                    // While counting, the captcha button stays disabled so no second SMS can be
                    // requested.
                    captchaLayout.setEnabled(false);
                }
                break;

            default:
                break;
            }
        };
    };

    /**
     * 弹出医保卡提示框
     */
    public void showMedicalCardTipsDialog() {
        // A new dialog is built on each tap of the tips link.
        medicalCardTipsDialog = new Dialog(this, R.style.dialog_rounded);
        LayoutInflater inflater = (LayoutInflater) medicalCardTipsDialog
                .getContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
        View tipsView = inflater.inflate(
                R.layout.dialog_add_medical_card_tips, null);
        TextView tipsOkText = (TextView) tipsView
                .findViewById(R.id.tv_tips_ok);
        medicalCardTipsDialog.setContentView(tipsView);
        // Not cancelable, so back and outside taps do nothing; only the OK text closes it.
        medicalCardTipsDialog.setCancelable(false);
        Window dialogWindow = medicalCardTipsDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager myManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display d = myManager.getDefaultDisplay();
        DisplayMetrics dm2 = getResources().getDisplayMetrics();
        int width = dm2.widthPixels;
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Three quarters of the display width, e.g. 810 px on a 1080 px wide screen; height
        // follows the content.
        lp.width = (int) (d.getWidth() * 0.75); // 设置宽度
        dialogWindow.setAttributes(lp);
        medicalCardTipsDialog.show();
        medicalCardTipsDialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                arg0.dismiss();
            }
        });
        // The OK text is the only way out of the dialog.
        tipsOkText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                medicalCardTipsDialog.dismiss();
            }
        });
    }
}
