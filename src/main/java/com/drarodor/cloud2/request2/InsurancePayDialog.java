/*
 * Shows a payment-method picker for a registration or clinic order, queries the server for the
 * chosen option, and sends the user on according to the reply. The social-security-card and credit
 * choices each set payType and call startPayRequest with their own request code. The reply comes
 * back to payResponseCallback, which uses that code to pick handleSinCardInfo or handleCreditInfo.
 * From there the user is sent to HebSinPayActivity, to SinCardListActivity to bind a card, or to
 * the bank app through its URI scheme. payType and schemeSuffix are instance state set in
 * showPayTypeDialog and read later by startSinCardPay and openBankApp, so that method must run
 * before any request. The third option just closes the picker and calls PayCallback.onCancel.
 */
package com.drarodor.cloud2.request2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.CreditPayInfo;
import com.drarodor.cloud2.activity.medicalwisdom.HebSinPayActivity;
import com.drarodor.cloud2.activity.personalcenter.SinCardListActivity;
import com.drarodor.cloud2.common.DialogUtils;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class InsurancePayDialog {
    private Context context;
    private String orderId;
    /**
     * May be null; it is only used when the user picks the "other" option.
     */
    private PayCallback payCallback;
    /**
     * Appended to the bank-app URI in openBankApp; when it is empty or null the bare scheme URI is
     * used.
     */
    private String schemeSuffix;
    private String hosId;
    /**
     * Reused by showMessage, so a new message replaces the text of the visible toast instead of
     * stacking another one.
     */
    protected Toast toast;

    /**
     * Set by the picker's click handlers and sent to HebSinPayActivity under PAY_TYPE_KEY; a type
     * other than REGISTER_PAY or CLINIC_PAY leaves its earlier value in place.
     */
    private String payType;

    /**
     * Intent extra name for payType; REGISTER_PAY and CLINIC_PAY are the values callers pass as
     * type, and the four values below are what payType can become.
     */
    public static final String PAY_TYPE_KEY = "PAY_TYPE";
    public static final String REGISTER_PAY = "REGISTER_PAY";
    public static final String CLINIC_PAY = "CLINIC_PAY";

    public static final String REGISTER_SIN_PAY = "Register_sin_pay";
    public static final String REGISTER_CREDIT_PAY = "Register_credit_pay";
    public static final String CLINIC_R_SIN_PAY = "clinic_r_sin_pay";
    public static final String CLINIC_CREDIT_PAY = "clinic_credit_pay";

    public static final String BANK_CARD_PAY_TYPE = "BANK_CARD_PAY_TYPE";

    private final LoadingDialog progressDialog = new LoadingDialog();
    private final HttpRequester requestHelper = new HttpRequester();

    /**
     * Passed to HttpRequester and handed back to onResponse, so one callback can tell which option
     * made the request; it also picks the progress text.
     */
    private static final int SIN_CARD_REQUEST_CODE = 51;
    private static final int CREDIT_REQUEST_CODE = 68;


    public InsurancePayDialog(Context context,String orderId, String hosId, PayCallback payCallback) {
        super();
        this.context = context;
        this.orderId = orderId;
        this.payCallback = payCallback;
        this.hosId = hosId;
    }


    public void showPayTypeDialog(final String type, final String schemeSuffix){
        this.schemeSuffix = schemeSuffix;

        // The dialog is built with no content; the custom layout is set on the shown dialog's
        // window, and the three option views are then found in it.
        final AlertDialog dialog = new AlertDialog.Builder(context,AlertDialog.THEME_HOLO_LIGHT).show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.heb_pay_layout);
        window.getAttributes();

        TextView sin_card_text = (TextView) window.findViewById(R.id.sin_card_text);
        TextView credit_pay_text = (TextView) window.findViewById(R.id.credit_pay_text);
        TextView other_pay_text = (TextView) window.findViewById(R.id.other_pay_text);

        sin_card_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is closed before the request starts, so only the progress dialog is
                // visible while waiting.
                dialog.dismiss();

                // REGISTER_PAY maps to REGISTER_SIN_PAY and CLINIC_PAY to CLINIC_R_SIN_PAY; the
                // credit handler below maps to the matching credit constants in the same way.
                if(REGISTER_PAY.equals(type)){
                    payType = REGISTER_SIN_PAY;

                }
                else if(CLINIC_PAY.equals(type)){
                    payType = CLINIC_R_SIN_PAY;
                }
                startPayRequest(SIN_CARD_REQUEST_CODE);
            }
        });

        credit_pay_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                if(REGISTER_PAY.equals(type)){
                    payType = REGISTER_CREDIT_PAY;

                }
                else if(CLINIC_PAY.equals(type)){
                    payType = CLINIC_CREDIT_PAY;
                }
                startPayRequest(CREDIT_REQUEST_CODE);
            }
        });
        other_pay_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // This is the only option that reports back to the caller, and it sends no
                // request.
                if (payCallback != null) payCallback.onCancel();
            }
        });
    }

    private void startPayRequest(final int requestCode){
        // With no network, a toast is shown and nothing else happens, though payType has already
        // been set by the click handler.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, context.getString(R.string.no_network),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        JSONObject bizParams = new JSONObject();

        try {
            bizParams.put("hosId", "");
            // Identity fields come from AppPrefs and default to empty strings; a JSONException is
            // only logged, and the request is still sent with whatever was put.
            bizParams.put("psnId", AppPrefs.getString("psnId", ""));
            bizParams.put("name", AppPrefs.getString("name", ""));
            bizParams.put("idCard", AppPrefs.getString("idcard", ""));
        } catch (JSONException e) {
            LogUtils.log(e.getMessage());
        }

        // The tip follows the request code; any other code would show an empty progress message.
        String tip = "";
        if(requestCode == CREDIT_REQUEST_CODE){
            tip = "信贷支付中...";
        }else if(requestCode == SIN_CARD_REQUEST_CODE){
            tip = "社保卡支付中...";
        }
        // Cancelling the progress dialog runs progressListener, which aborts the HTTP request.
        progressDialog.show(context, tip,
                progressListener);

        String transcode = "210101";
        String params = bizParams.toString();
        // The token is null when none is stored, and it is passed on as is.
        String token = AppPrefs.getString("token", null);
        // The same requestCode comes back in payResponseCallback.onResponse, which routes the
        // reply.
        requestHelper.request(transcode, params, token,
                payResponseCallback, requestCode);

    }







    /**
     * startActivity throws ActivityNotFoundException when no installed app handles the
     * hrbdirectbank URI; the catch turns that into a dialog saying the bank app is missing.
     */
    private void openBankApp(Context context) {
        Uri uri = null;
        try {
            if(!TextUtils.isEmpty(schemeSuffix)){
                uri = Uri.parse("hrbdirectbank://clinicpay.example" + schemeSuffix);
            }else {
                uri = Uri.parse("hrbdirectbank://clinicpay.example");
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        } catch (Exception e) {
            DialogUtils.showDialog(
                    context,
                    AppPrefs.getString("app_name", "提示"),
                    "您的设备没有安装[哈尔滨银行直销银行]",
                    "确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
        }

    }

    /**
     * Routes on status: "0" means not eligible (toast); "1" offers card binding; "2" or "3" start
     * payment, but only with a non-empty card number. A null info or any other status gives the
     * "card info not found" toast.
     */
    private void handleSinCardInfo(CreditPayInfo info) {
        if(info==null){
            Toast.makeText(context, "未获取到您的社保卡信息", Toast.LENGTH_SHORT).show();
            return;
        }
        String sinCardNumber = info.getMedicalInsuranceNum();
        String status = info.getStatus();

        if("0".equals(status)){
            Toast.makeText(context, "您无资格使用社保卡支付，请选择其它支付方式", Toast.LENGTH_SHORT).show();

        }else if("1".equals(status)){
            // The confirm dialog's right button opens SinCardListActivity through
            // bindCardListener, and the left one does nothing.
            String appName = AppConfigUtil.getValue("app_name", context);
            DialogUtils
                    .showConfirmDialog(context, appName,
                            "您未绑定社保卡，现在去绑定？", "取消", "去绑定",
                            emptyClickListener, bindCardListener);
        }else if("2".equals(status)||"3".equals(status)){
            if(!TextUtils.isEmpty(sinCardNumber)){
                startSinCardPay(sinCardNumber);
            }else{
                Toast.makeText(context, "未获取到您的社保卡信息", Toast.LENGTH_SHORT).show();
            }

        }else{
            Toast.makeText(context, "未获取到您的社保卡信息", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A null info returns silently here, unlike the social-security path, which shows a toast.
     */
    private void handleCreditInfo(CreditPayInfo info) {
        if(info==null){
            return;
        }
        String canUseXYPay = info.getCanUseXYPay();
        String sinCardNumber = info.getMedicalInsuranceNum();
        // A canUseXYPay of "N", empty or null falls back to status. "1" offers binding, "0" shows
        // an ineligible dialog, and anything else offers to open credit in the bank app. For
        // example, canUseXYPay null with status "2" gives the "open credit" prompt.
        if("N".equals(canUseXYPay)||TextUtils.isEmpty(canUseXYPay)){
            String status = info.getStatus();
            if("1".equals(status)){
                String appName = AppConfigUtil.getValue("app_name", context);
                DialogUtils
                        .showConfirmDialog(context, appName,
                                "您未绑定社保卡，现在去绑定？", "取消", "去绑定",
                                emptyClickListener, bindCardListener);
            }else if("0".equals(status)){
                DialogUtils.showDialog(
                        context,
                        AppPrefs.getString("app_name", "提示"),
                        "您无资格使用信贷支付，请选择其它支付方式",
                        "确定",
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                            }
                        });
            }else {
                String appName = AppConfigUtil.getValue("app_name", context);
                DialogUtils.showConfirmDialog(context, appName, "您暂未开通信贷支付，现在去开通？",
                        "取消", "去开通", emptyClickListener, openCreditListener);
            }
            return;
        }
        else if("Y".equals(canUseXYPay)){
            // "Y" starts payment without checking the card number; any other canUseXYPay value
            // does nothing.
            startSinCardPay(sinCardNumber);
            return;
        }
    }

    /**
     * The intent carries the order, the stored user identity, the card number, hosId and the
     * payType chosen in the picker.
     */
    private void startSinCardPay(String sinCardNumber) {
        if(null!=context) {
            Intent intent = new Intent(context, HebSinPayActivity.class);
            intent.putExtra("orderId", orderId);
            intent.putExtra("sysCode", AppPrefs.getString("sysCode", ""));
            intent.putExtra("psnId", AppPrefs.getString("psnId", ""));
            intent.putExtra("idCard", AppPrefs.getString("idcard", ""));
            intent.putExtra("sinCardNumber",sinCardNumber);
            intent.putExtra("hosId", hosId);
            intent.putExtra(PAY_TYPE_KEY, payType);
            context.startActivity(intent);

        }
    }

    /**
     * Used as the "cancel" button of the confirm dialogs; it only lets the dialog close.
     */
    private final View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };
    /**
     * Opens the card list screen so the user can bind a social-security card.
     */
    private final View.OnClickListener bindCardListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context,
                    SinCardListActivity.class);
            context.startActivity(intent);
        }
    };
    /**
     * Sends the user to the bank app to open credit payment, using the same scheme and suffix as
     * the register prompt.
     */
    private final View.OnClickListener openCreditListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            openBankApp(context);
        }
    };

    private DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    };


    /**
     * Parses the reply and dismisses the progress dialog first, then branches on the request code.
     * A "code" of "0" with a "data" object is mapped by fastjson into CreditPayInfo; a "0" reply
     * without data does nothing.
     */
    ResponseHandler.ResponseCallback payResponseCallback = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String response, int requestCode) {
            JSONObject json = JsonUtils.parseObject(response);
            progressDialog.dismiss();
            if(requestCode== SIN_CARD_REQUEST_CODE){
                // 调取社保卡支付
                if ("0".equals(JsonUtils.getString(json, "code"))) {
                    JSONObject data = JsonUtils.getJsonObject(json, "data");
                    if(data!=null){
                        CreditPayInfo creditPayInfo = JSON.parseObject(data.toString(), CreditPayInfo.class);
                        handleSinCardInfo(creditPayInfo);
                    }
                } else {
                    // A failing reply is sorted by messageOut. Text containing "未开通" leads to a
                    // prompt to register in the bank app; other non-blank text is shown as is;
                    // blank text gives a generic "network unstable" message.
                    String message = JsonUtils.getString(json,
                            "messageOut");
                    if (StringUtils2.isNotBlank(message) && message.contains("未开通")) {
                        String appName = AppConfigUtil.getValue("app_name", context);
                        DialogUtils
                                .showConfirmDialog(context, appName,
                                        "您未注册哈尔滨直销银行APP，现在去注册？",
                                        "取消", "去注册", emptyClickListener, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                openBankApp(context);
                                            }
                                        });
                    } else if(StringUtils2.isNotBlank(message)) {
                        showMessage(message);
                    }else {
                        showMessage("网络不稳定，请稍后重试！");
                    }
                }
            }
            else if(requestCode== CREDIT_REQUEST_CODE){
                //调取信贷支付
                if ("0".equals(JsonUtils.getString(json, "code"))) {
                    JSONObject data = JsonUtils.getJsonObject(json, "data");
                    if(data!=null){
                        CreditPayInfo creditPayInfo = JSON.parseObject(data.toString(), CreditPayInfo.class);
                        handleCreditInfo(creditPayInfo);
                    }
                } else {
                    String message = JsonUtils.getString(json,
                            "messageOut");
                    // This failure branch is the same as the social-security one, so a change to
                    // one should usually be made to both.
                    if (StringUtils2.isNotBlank(message) && message.contains("未开通")) {
                        String appName = AppConfigUtil.getValue("app_name", context);
                        DialogUtils
                                .showConfirmDialog(context, appName,
                                        "您未注册哈尔滨直销银行APP，现在去注册？",
                                        "取消", "去注册", emptyClickListener, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                openBankApp(context);
                                            }
                                        });
                    } else if(StringUtils2.isNotBlank(message)) {
                        showMessage(message);
                    }else {
                        showMessage("网络不稳定，请稍后重试！");
                    }
                }
            }

        }
    };


    /**
     * The first call creates the toast, and later calls only swap its text and reset the duration;
     * it is always centred on screen.
     */
    public void showMessage(String message) {
        if (this.toast == null) {
            this.toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        } else {
            this.toast.setText(message);
            this.toast.setDuration(Toast.LENGTH_SHORT);
        }
        this.toast.setGravity(Gravity.CENTER, 0, 0);
        this.toast.show();
    }

    /**
     * Implemented by the caller to hear that the user picked neither social-security nor credit
     * payment.
     */
    public interface PayCallback{
        void onCancel();
    }

    /**
     * Runs when the user cancels the loading dialog: it aborts the pending request so
     * payResponseCallback does not run, then closes the dialog.
     */
    LoadingDialog.LoadingCallback progressListener = new LoadingDialog.LoadingCallback() {
        @Override
        public void onCancel() {
            requestHelper.cancel();
            progressDialog.dismiss();
        }
    };


}
