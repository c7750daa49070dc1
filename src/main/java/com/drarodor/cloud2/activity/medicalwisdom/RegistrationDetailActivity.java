/*
 * Shows the detail of one registration order and drives the actions a patient can take on it.
 * onCreate reads the order and hospital ids from the intent and binds the views, and each onResume
 * sends a detail query whose reply lands in responseCallback. That callback branches on the
 * request id. The REQ_DETAIL branch copies the reply into fields and views, then calls
 * updateActionButtons, which turns the status code into a label, picks the visible buttons and may
 * start a payment countdown. Pay, cancel, refund and cancel-pay flows send their own requests
 * through requestHelper under loadingDialog, and most successful replies re-query the detail.
 * Per-hospital settings come from AppPrefs.getHosParam keyed by hosId, so hosId must be set before
 * any of those reads.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.personalcenter.SinCardListActivity;
import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.common.CommonCodes;
import com.drarodor.cloud2.common.DateUtils;
import com.drarodor.cloud2.common.DialogUtils;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.common.NavigationListener;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.ShutanMapHelper;
import com.drarodor.cloud2.common.StringHelper;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.request2.InsurancePayDialog;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.view.AlertDialogBuilder;
import com.drarodor.cloud2.view.CountdownDialog;
import com.drarodor.cloud2.view.CustomAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 挂号详情
 */
public class RegistrationDetailActivity extends BaseActivity {

    /**
     * Request ids handed to requestHelper.request and echoed back as requestId in
     * responseCallback.onResponse, which picks its branch by comparing against them; each must
     * stay distinct from the others.
     */
    private static int REQ_DETAIL = 1;          //获取订单详情
    private static int REQ_CANCEL = 2;          //取消预约
    private static int REQ_NOTICE = 3;          //就医须知
    private static int REQ_PAY_CHECK = 5;       //支付前置校验
    private static int REQ_REFUND = 6;          //申请退款
    private static int REQ_UNREGISTER_CHECK = 7;//退号前置校验
    private static int REQ_CANCEL_PAY = 8;      //取消支付

    private Button payButton;                       //支付
    private Button denyButton;                      //取消预约，申请退号
    private Button messageButton;                   //查看留言
    private Button denyPayButton;                   //取消支付
    private LinearLayout payOverLayout;             //支付、申请退号和查看留言（我要留言）图层
    private TextView registrationDateText;          //挂号日期
    private TextView departText;                    //科室
    private TextView hosNameText;                   //就诊医院名称
    private TextView doctorText;                    //医生
    private TextView idCardText;                    //身份证号
    private TextView phoneText;                     //手机号
    private TextView feeText;                       //预约资料:实收金额
    private TextView unitText;                      //预约资料:元
    private TextView patientNameText;               //就诊人姓名
    private TextView regTypeText;                   //号源类型
    private TextView registrationTypeText;          //挂号类别
    private LinearLayout registrationTypeLayout;    //挂号类别
    private TextView registrationTypeValue;         //挂号类别值
    private TextView cardNumText;                   //就诊卡号
    private LinearLayout visitingCardLayout;        //就诊卡layout

    private LinearLayout timerWarningLayout;        //订单支付定时的情况
    private LinearLayout timerCountLayout;    //订单定时
    private TextView timerText;
    private TextView timerFinishText;           //订单到时时的情况

    private LinearLayout orderStateRectLayout;      //订单状态（矩形）
    private LinearLayout orderStateRoundLayout;     //订单状态（圆形）
    private LinearLayout detailHosLayout;           //进入医院详情
    private TextView orderStatusRect;               //订单状态(矩形)
    private TextView orderStateRound;               //订单状态（圆形）
    private TextView orderStateRound2;               //订单状态（圆形）
    private TextView registrationNumText;           //挂号编号

    private TextView printReceiptInfo;          //打印提示
    private LinearLayout printReceiptLayout;    //打印提示图层

    private WebView noticeWebView;                  //挂号须知
    private TextView clinicNoticeText;              //门诊须知

    private ImageView qrCodeImage;                  //二维码

    private TextView appointmentNumberText;     //预约号
    private TextView appointmentNumberLabel;     //预约号
    private LinearLayout appointmentNumberLayout;//预约号图层

    /**
     * Payment countdown created by startCountdown; the previous instance is cancelled before a new
     * one starts, and onDestroy cancels it so its callbacks stop touching views.
     */
    private CountDownTimer countDownTimer;

    /**
     * Read in updateActionButtons; the value "1" hides the message button (and, for same-day
     * orders, the whole button bar) in the booked and finished states.
     */
    private String leaveCommentsOpen;           //留言功能开关
    /**
     * Read from the hospital setting with default "0"; only the value "0" lets the detail branch
     * show the numNo row under the hospital's TREATMENT_CONTENT label.
     */
    private String treatmentNoFlag;             //是否就诊号

    /** 取票码 **/
    private String takeCode = "";
    /**
     * Initially taken from the intent extra, then overwritten by the orderId in each detail reply;
     * every request in this activity sends it.
     */
    private String orderId;
    private String categorName;
    private String docName;//医生名字
    private String hosName;
    private String deptName;
    private String hosId;
    private String visitingArea;
    private String appointmentNumber;//预约号
    private String ampm;
    private String fee;//挂号费
    private String registerType;//号源类型
    private String qrCode;//是否显示二维码，0：不显示
    private String qrValue;//二维码值
    private String diseaseName;//慢病名称
    private String medicareSettlementTime; //社保结算时间
    private String medicareCardTypeName;//医保类型名称
    private String medicalCardTypeCode;//就诊卡类别代码
    private String medicalCardType;//就诊卡类型
    private String medicalCard;//就诊卡号
    private String idCard;//患者身份证
    private String patientName;//病人姓名
    private String medicarePlanPayFee;//医保实付
    private String personalPayFee;//个人自付
    private String personalAccountPayFee;//个人账户支付金额
    private String totalFee;//支付金额
    private String clinicNotice;//就诊须知
    private String hisResult;//his返回的结果
    private String createTime;
    /**
     * Server clock string from the detail reply; startCountdown subtracts createTime from it, so
     * the elapsed time comes from two server timestamps and not from the device clock.
     */
    private String serverTime;
    private String hosPayor;//医院是否自费

    /**
     * Raw status code from the detail reply; resolveStatusLabel maps it to a label, and
     * isPendingStatus, isQrAvailableStatus, setStatusTexts and startCountdown call equals on it
     * directly, so they expect a detail reply to have set it first.
     */
    private String orderStatus;

    /**
     * Empty means back and the title back button return result 1 and finish; non-empty makes them
     * open MyRegisterSingleActivity instead. It is set to "2" when a pay screen returns result 48,
     * and passed on as the flag pay parameter.
     */
    private String flagValue = "";      //控制页面返回
    /**
     * When non-empty it is shown once in a non-cancelable dialog in onCreate, and startRegisterPay
     * appends it as the hosReturn parameter.
     */
    private String hosReturnValue = ""; //判断获取his验证返回的值

    /**
     * Set by updateActionButtons for the current status (for example "退号中..." when registered) and
     * shown by cancelRegistrationOrder and applyRefund in their loading dialogs; it is null until
     * a detail reply has been applied.
     */
    private String loadingMessage;//加载提示
    /**
     * When false, queryOrder sends without a loading dialog. It is set false before the silent
     * refresh that follows a cancel or refund, and before the unregister check. It is set true in
     * onCreate and on pay result 48. onResume reuses whatever value is current.
     */
    public boolean showProgress = true;

    private LinearLayout buttonControlLayout;//底部按钮图层
    private LinearLayout noticeLayout;//预约须知图层

    private LinearLayout medicareLayout;//医保支付明细
    private TextView medicarePlanFeeText;//医保支付
    private TextView personalAccountFeeText;//个人账户支付
    private TextView personalPayFeeText;//个人支付

    private TextView feeStrText;//挂号金额
    private TextView clinicTypeText;//看诊类型
    private TextView clinicTimeText;//时间还是就诊时间
    private TextView departTitleText;//科室/地点

    /**
     * Read in onCreate from BARCODE_TYPE: "2" selects the bar-code icon for qrCodeImage, and any
     * other or empty value selects the QR icon.
     */
    private String barcodeType;  //就诊码类型   2：条形码  其他：二维码

    /**
     * Single requester shared by every action except the notice query; cancelling the loading
     * dialog cancels whatever it is running.
     */
    private final HttpRequester requestHelper = new HttpRequester();
    private final LoadingDialog loadingDialog = new LoadingDialog();

    /**
     * Passed to every loadingDialog.show, so a user dismissing the spinner also aborts the pending
     * request and no reply reaches responseCallback for it.
     */
    LoadingDialog.LoadingCallback loadingCallback = new LoadingDialog.LoadingCallback() {

        @Override
        public void onCancel() {
            requestHelper.cancel();
            loadingDialog.dismiss();
        }
    };

    private NavigationListener navigationListener;
    /**
     * MIME type and charset for loadDataWithBaseURL when the notice HTML is rendered, from the
     * cached copy or from a REQ_NOTICE reply.
     */
    static final String HTML_MIME_TYPE = "text/html";// - MIME
    static final String ENCODING_UTF8 = "utf-8";// - 编码

    /**
     * 交易请求完成回调接口
     */
    ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {

        // Single handler for every reply sent with this callback; requestId tells which request
        // answered, and each branch reads the code field, where "0" means success and "501"
        // triggers BaseActivity.getCaptcha.
        @Override
        public void onResponse(String response, int requestId) {
            JSONObject jb = JsonUtils.parse(response);
            // Dismissed before any branching, so the spinner closes for every reply, including the
            // silent refreshes that never showed it.
            loadingDialog.dismiss();
            if (requestId == REQ_DETAIL) {
                String code = JsonUtils.getString(jb, "code");
                if ("0".equals(code)) {
                    JSONObject data = JsonUtils.getJSONObject(jb, "data");
                    if (data != null) {
                        medicareSettlementTime = JsonUtils.getString(data, "medicareSettlementTime"); //社保结算时间
                        orderStatus = JsonUtils.getString(data, "orderStatus");
                        hosId = JsonUtils.getString(data, "hosId");
                        // Cached here because the deny button handler and updateActionButtons read
                        // hosPayor later without re-reading the setting; it is keyed by the hosId
                        // just parsed, which can differ from the intent's hosId.
                        hosPayor = AppPrefs.getHosParam("HOS_PAYOR" , hosId , "");  //参数判断医院是否自费
                        treatmentNoFlag = AppPrefs.getHosParam("IF_TREATMENT_NO",hosId,"0");//是否是就诊号
                        appointmentNumber = JsonUtils.getString(data, "appointmentNumber");
                        String numNo = JsonUtils.getString(data, "numNo");
                        String ampmString = JsonUtils.getString(data, "ampm");
                        String appointmentDate = JsonUtils.getString(data, "appointmentDate");

                        /** 添加上下午 **/
                        ampm = StringHelper.periodName(ampmString);
                        // The display line joins formatted date, weekday name, period name from
                        // StringHelper.periodName and the appointment time, separated by single
                        // spaces.
                        String times = JsonUtils.getString(data, "appointmentTime");
                        String weekday = DateUtils.weekdayName(appointmentDate);
                        registrationDateText.setText(DateUtils.formatDate(appointmentDate) + " " + weekday + " " + ampm + " " + times);

                        String categor = JsonUtils.getString(data, "categor");  //挂号类型
                        categorName = JsonUtils.getString(data, "categorName"); //挂号类型
                        personalPayFee = JsonUtils.getString(data, "personalPayFee");
                        personalAccountPayFee = JsonUtils.getString(data, "personalAccountPayFee");
                        medicarePlanPayFee = JsonUtils.getString(data, "medicarePlanPayFee");

                        medicareCardTypeName = JsonUtils.getString(data, "medicareCardTypeName");// 医保名称
                        qrCode = JsonUtils.getString(data, "qrCode");//是否显示二维码
                        qrValue = JsonUtils.getString(data, "qrValue");//二维码值
                        clinicNotice = JsonUtils.getString(data,"clinicNotice");//门诊须知
                        hisResult = JsonUtils.getString(data,"hisResult");//his返回的结果
                        createTime = JsonUtils.getString(data,"createTime");//订单创建时间
                        serverTime = JsonUtils.getString(data,"serverTime");//服务器当前时间
                        String autoRefund = JsonUtils.getString(data,"autoRefund");
                        deptName = JsonUtils.getString(data, "deptName");//科室名称
                        visitingArea = JsonUtils.getString(data, "visitingArea");//院区名称
                        docName = JsonUtils.getString(data, "docName");//医生名字
                        hosName = JsonUtils.getString(data, "hosName");//医院名称
                        registerType = JsonUtils.getString(data, "registerType");// 1、预约挂号 2、当日挂号
                        orderId = JsonUtils.getString(data, "orderId");
                        medicalCard = JsonUtils.getString(data, "medicalCard");
                        medicalCardType = JsonUtils.getString(data, "medicalCardType");//就诊卡类型
                        medicalCardTypeCode = JsonUtils.getString(data, "medicalCardTypeCode");//就诊卡类别代码
                        medicareCardTypeName = JsonUtils.getString(data, "medicareCardTypeName");//医保类型名称
                        diseaseName = JsonUtils.getString(data, "diseaseName");//慢病名称
                        idCard = JsonUtils.getString(data, "idCard");
                        patientName = JsonUtils.getString(data, "name");
                        String phone = JsonUtils.getString(data, "phone");
                        fee = JsonUtils.getString(data, "fee");

                        // Sums whichever of the three amounts are non-empty into totalFee, which
                        // the insurance pay screens receive. For example medicarePlanPayFee
                        // "10.5", personalAccountPayFee "2" and personalPayFee "3" give 15.5 and
                        // totalFee "15.5". Empty parts are skipped, and Float.parseFloat throws on
                        // a non-numeric string.
                        float total = 0;
                        if (StringUtils2.isNotEmpty(medicarePlanPayFee)) {
                            total += Float.parseFloat(medicarePlanPayFee);
                            medicarePlanFeeText.setText(medicarePlanPayFee);
                            // The medicare breakdown layout is made visible as soon as any one of
                            // the three amounts is present; this branch never hides it.
                            setViewVisiableBySynchronization(medicareLayout);
                        }
                        if (StringUtils2.isNotEmpty(personalAccountPayFee)) {
                            total += Float.parseFloat(personalAccountPayFee);
                            personalAccountFeeText.setText(personalAccountPayFee);
                            setViewVisiableBySynchronization(medicareLayout);
                        }
                        if (StringUtils2.isNotEmpty(personalPayFee)) {
                            total += Float.parseFloat(personalPayFee);
                            personalPayFeeText.setText(personalPayFee);
                            setViewVisiableBySynchronization(medicareLayout);
                        }
                        totalFee = String.valueOf(total);

                        // Only the medicare-card build with a non-empty insurance type shows this
                        // row. A disease name longer than 7 characters is cut to its first 7 plus
                        // "...", so "ABCDEFGHIJ" becomes "Type (ABCDEFG...)", and shorter names
                        // appear whole in brackets.
                        if ((AppConfig.isMedicareCardVersion()) && StringUtils2.isNotEmpty(medicareCardTypeName)) {
                            setViewVisiableBySynchronization(registrationTypeLayout);
                            if (StringUtils2.isNotEmpty(diseaseName)) {
                                if (diseaseName.length() > 7) {
                                    registrationTypeValue.setText(medicareCardTypeName + " (" + diseaseName.substring(0,7) + "...)");
                                } else {
                                    registrationTypeValue.setText(medicareCardTypeName + " (" + diseaseName + ")");
                                }
                            } else {
                                registrationTypeValue.setText(medicareCardTypeName);
                            }
                        }

                        //门诊须知
                        if(StringUtils2.isNotEmpty(hisResult)){
                            // The HIS result text takes priority over clinicNotice; when both are
                            // empty the notice view is hidden.
                            setViewVisiableBySynchronization(clinicNoticeText);
                            clinicNoticeText.setText(hisResult);
                        }else if(StringUtils2.isNotEmpty(clinicNotice)){
                            setViewVisiableBySynchronization(clinicNoticeText);
                            clinicNoticeText.setText(clinicNotice);
                        }else{
                            setViewGoneBySynchronization(clinicNoticeText);
                        }

                        //二维码
                        if(StringUtils2.isEmpty(qrCode) || qrCode.equals("0") || StringUtils2.isEmpty(qrValue) || !isQrAvailableStatus()){
                            // The QR button appears only when qrCode is non-empty and not "0",
                            // qrValue is non-empty and the status is one listed in
                            // isQrAvailableStatus; otherwise it is hidden.
                            setViewGoneBySynchronization(qrCodeImage);
                        }else{
                            setViewVisiableBySynchronization(qrCodeImage);
                        }

                        //挂号类别 挂号金额
                        if (AppConfig.usesClinicScheme()) {
                            // In the clinic-scheme build the category text comes from stored
                            // preferences "schemeId" and "categorName", shown as "name（category）",
                            // not from the reply.
                            String regGradeName = AppPrefs.getString("schemeId", "");
                            String regGradeCategoryName = AppPrefs.getString("categorName", "");
                            registrationTypeText.setText(regGradeName + "（" + regGradeCategoryName + "）");
                        } else {
                            if (StringUtils2.isNotEmpty(categorName)) {
                                registrationTypeText.setText(categorName);
                            } else {
                                // When no category name came back, categor "1" shows the
                                // general-clinic label and every other value, including empty,
                                // shows the expert-clinic label.
                                if ("1".equals(categor)) {
                                    registrationTypeText.setText("普通门诊");
                                } else {
                                    registrationTypeText.setText("专家门诊");
                                }
                            }
                        }

                        // A hospital can replace the fee row label through
                        // REGISTER_AMOUNT_DISP_CONTENT; empty falls back to the default label.
                        String feeStr = AppPrefs.getHosParam("REGISTER_AMOUNT_DISP_CONTENT",hosId,"");
                        if(StringUtils2.isNotEmpty(feeStr)){
                            feeStrText.setText(feeStr);
                        }else{
                            feeStrText.setText("挂号金额");
                        }

                        // A HOS_PAYOR value equal to the NO code gives the deny button green with
                        // white text, and any other value gives it gray with blue text;
                        // updateActionButtons later forces green again for the registered state.
                        String payorValue = AppPrefs.getHosParam("HOS_PAYOR" , hosId , "");
                        //挂号退费修改状态后按钮的显示状态
                        if(StringUtils2.isNotEmpty(payorValue) && payorValue.equals(CommonCodes.YesNoReply.NO.getCode())){
                            denyButton.setBackgroundResource(R.drawable.login_btn_green_select);
                            denyButton.setTextColor(getResources().getColor(R.color.white));
                        }else{
                            denyButton.setBackgroundResource(R.drawable.btn_gray_corner_select);
                            denyButton.setTextColor(getResources().getColor(R.color.deep_bule));
                        }

                        /** 就诊号开关 **/
                        if(StringUtils2.isNotEmpty(treatmentNoFlag) && "0".equals(treatmentNoFlag)){
                            // The label text for the number row comes from TREATMENT_CONTENT. The
                            // row itself appears only when numNo is non-empty, with larger red
                            // text in the medicare-card build.
                            appointmentNumberLabel.setText(AppPrefs.getHosParam("TREATMENT_CONTENT",hosId,""));
                            if (StringUtils2.isNotEmpty(numNo)) {
                                setViewVisiableBySynchronization(appointmentNumberLayout);
                                appointmentNumberText.setText(numNo);
                                if (AppConfig.isMedicareCardVersion()) {
                                    appointmentNumberText.setTextColor(Color.parseColor("#f58b8b"));
                                    appointmentNumberText.setTextSize(20);
                                    appointmentNumberLabel.setTextSize(20);
                                }
                            } else {
                                setViewGoneBySynchronization(appointmentNumberLayout);
                            }
                        } else {
                            setViewGoneBySynchronization(appointmentNumberLayout);
                        }

                        //挂号编号
                        String showNumberFlag = AppPrefs.getHosParam("IF_SHOW_GH_NUMBER",hosId,"");
                        // Only when IF_SHOW_GH_NUMBER equals the SHOW code and appointmentNumber
                        // is non-empty and not "0" is the rectangular status box with the number
                        // shown; every other case shows the round status box.
                        if (StringUtils2.isNotEmpty(showNumberFlag) && showNumberFlag.equals(CommonCodes.ShowHideFlag.SHOW.getCode())) {
                            if (StringUtils2.isNotEmpty(appointmentNumber) && !appointmentNumber.equals("0")) {
                                registrationNumText.setText(appointmentNumber);
                                orderStateRectLayout.setVisibility(View.VISIBLE);
                                orderStateRoundLayout.setVisibility(View.GONE);
                            } else {
                                orderStateRectLayout.setVisibility(View.GONE);
                                orderStateRoundLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            orderStateRectLayout.setVisibility(View.GONE);
                            orderStateRoundLayout.setVisibility(View.VISIBLE);
                        }

                        //挂号类型  1、预约挂号 2、当日挂号
                        if (!AppConfig.usesClinicScheme()) {
                            // Outside the clinic-scheme build the source type is shown in
                            // brackets: "1" booked, "2" same day, "3" real time, "4" appointment,
                            // "5" flexible clinic, anything else unknown.
                            if ("1".equals(registerType)){
                                regTypeText.setText("(预约挂号)");
                            } else if ("2".equals(registerType)) {
                                regTypeText.setText("(当日挂号)");
                            } else if ("3".equals(registerType)) {
                                regTypeText.setText("(实时挂号)");
                            } else if ("4".equals(registerType)) {
                                regTypeText.setText("(预约)");
                            } else if ("5".equals(registerType)) {
                                regTypeText.setText("(弹性门诊)");
                            } else {
                                regTypeText.setText("(未知号源)");
                            }
                        }
                        hosNameText.setText(hosName);
                        departText.setText(deptName);
                        doctorText.setText(docName);
                        feeText.setText(fee);
                        setViewVisiableBySynchronization(feeText , unitText);

                        // This row was shown or hidden in onCreate by HOS_MUST_CARD; here it can
                        // only be hidden (self-pay card type or no card number) or filled with
                        // "type(number)", never made visible.
                        if (StringUtils2.isNotEmpty(medicalCard)) {
                            if ("自费".equals(medicalCardType)) {
                                setViewGoneBySynchronization(visitingCardLayout);
                            } else {
                                cardNumText.setText(medicalCardType + "(" + medicalCard + ")");
                            }
                        } else {
                            cardNumText.setText("");
                            setViewGoneBySynchronization(visitingCardLayout);
                        }
                        // The title follows getRegisterLabel, which yields the appointment wording
                        // when HOS_PAYOR equals NO or registerType is "4" and the registration
                        // wording otherwise.
                        setTitle(getRegisterLabel() + "详情");
                        idCardText.setText(idCard);
                        phoneText.setText(phone);
                        // These are the last fields filled before updateActionButtons runs with
                        // the autoRefund flag, so the button and countdown logic sees every value
                        // parsed above.
                        patientNameText.setText(patientName);

                        //对底部按钮布局处理
                        updateActionButtons(autoRefund);
                    }
                } else {
                    // A failed detail query shows a dialog whose button finishes the activity
                    // through finishClickListener.
                    DialogUtils.showDialog(RegistrationDetailActivity.this ,
                            AppPrefs.getString("app_name", "提示"), "挂号详情查询失败，请稍后重试！",
                            "确定", finishClickListener);
                }

                //获取挂号须知
                String mNotice = AppPrefs.getString("yuyueNotice", null);
                // The notice is loaded after every detail reply, success or not. A copy cached
                // under "yuyueNotice" is rendered at once; only when none exists does queryNotice
                // go to the network, and its reply fills that cache.
                noticeWebView.getSettings()
                        .setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                if (StringUtils2.isNotEmpty(mNotice)) {
                    noticeWebView.loadDataWithBaseURL(null, mNotice, HTML_MIME_TYPE, ENCODING_UTF8, null);
                } else {
                    queryNotice();
                }
            } else if (requestId == REQ_CANCEL) {        //挂号退号

                // The text shown to the user is messageOut, or messageIn when the build uses that
                // field; an empty message on success shows no dialog.
                String msgOut = JsonUtils.getString(jb, "messageOut");
                if (AppConfig.usesMessageIn()) {
                    msgOut = JsonUtils.getString(jb, "messageIn");
                }

                String code = JsonUtils.getString(jb, "code");
                if ("0".equals(code)) {
                    StatService.onEvent(RegistrationDetailActivity.this, "cancelOrderSuccess", "退号成功" ,1);
                    if(StringUtils2.isNotEmpty(msgOut)){
                        alertMyDialog(msgOut);
                    }
                    // The refresh after a successful cancel runs without the spinner, and its
                    // reply redraws the status and buttons for the new order state.
                    showProgress = false;
                    queryOrder(orderId , REQ_DETAIL);  //刷新订单详情
                } else if("501".equals(JsonUtils.getString(jb, "code"))){
                    StatService.onEvent(RegistrationDetailActivity.this, "cancelOrderFail", "退号失败" ,1);
                    BaseActivity.getCaptcha();
                }else {
                    StatService.onEvent(RegistrationDetailActivity.this, "cancelOrderFail", "退号失败" ,1);
                    if(StringUtils2.isNotEmpty(msgOut)){
                        DialogUtils.showMessage(RegistrationDetailActivity.this , AppPrefs.getString("app_name", "提示"), msgOut, "我知道了");
                    }else{
                        alertMyDialog("网络不稳定，请稍后重试！");
                    }
                }
            } else if (requestId == REQ_CANCEL_PAY) {    //取消支付

                // Cancel-pay only shows a message, with a default success or network text when
                // messageOut is empty; unlike cancel and refund it does not re-query the order, so
                // the screen updates only on the next onResume.
                String msgOut = JsonUtils.getString(jb, "messageOut");

                String code = JsonUtils.getString(jb, "code");
                if ("0".equals(code)) {
                    StatService.onEvent(RegistrationDetailActivity.this, "cancelOrderSuccess", "退号成功" ,1);
                    if (StringUtils2.isEmpty(msgOut)) {
                        msgOut = "取消支付成功！";
                    }
                    DialogUtils.showMessage(RegistrationDetailActivity.this , AppPrefs.getString("app_name", "提示"), msgOut, "我知道了");
                } else if("501".equals(JsonUtils.getString(jb, "code"))){
                    StatService.onEvent(RegistrationDetailActivity.this, "cancelOrderFail", "取消支付失败" ,1);
                    BaseActivity.getCaptcha();
                }else {
                    StatService.onEvent(RegistrationDetailActivity.this, "cancelOrderFail", "取消支付失败" ,1);
                    if (StringUtils2.isEmpty(msgOut)) {
                        msgOut = "网络异常,请稍后重试";
                    }
                    DialogUtils.showMessage(RegistrationDetailActivity.this , AppPrefs.getString("app_name", "提示"), msgOut, "我知道了");
                }
            } else if (requestId == REQ_REFUND) { //申请退款

                // A refund reply shows a fixed success text regardless of messageOut, then
                // refreshes the detail silently; failures show messageOut or a generic network
                // text.
                String msgOut = JsonUtils.getString(jb, "messageOut");

                String code = JsonUtils.getString(jb, "code");
                if ("0".equals(code)) {
                    StatService.onEvent(RegistrationDetailActivity.this, "cancelOrderSuccess", "退号成功" ,1);
                    DialogUtils.showMessage(RegistrationDetailActivity.this , AppPrefs.getString("app_name", "提示"), "申请退款成功，退款将于1-3个工作日内退回原账户", "关闭");
                    showProgress = false;
                    queryOrder(orderId , REQ_DETAIL);  //刷新订单详情
                } else if("501".equals(JsonUtils.getString(jb, "code"))){
                    StatService.onEvent(RegistrationDetailActivity.this, "cancelOrderFail", "退号失败" ,1);
                    BaseActivity.getCaptcha();
                }else {
                    StatService.onEvent(RegistrationDetailActivity.this, "cancelOrderFail", "退号失败" ,1);
                    if(StringUtils2.isNotEmpty(msgOut)){
                        DialogUtils.showMessage(RegistrationDetailActivity.this, AppPrefs.getString("app_name", "提示"), msgOut, "我知道了");
                    }else{
                        alertMyDialog("网络不稳定，请稍后重试！");
                    }
                }
            } else if (requestId == REQ_NOTICE) {
                // Only this branch checks for an unparsable reply; a null jb makes the notice
                // request end with nothing rendered.
                if (jb != null) {
                    String code = JsonUtils.getString(jb, "code");
                    if ("0".equals(code)) {
                        JSONObject data = JsonUtils.getJSONObject(jb, "data");
                        if (data != null) {
                            String content = JsonUtils.getString(data, "content");
                            noticeWebView.getSettings()  //  挂号须知，通知的文本部分
                                    .setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                            if (StringUtils2.isNotEmpty(content)) {

                                // Storing the content makes later detail replies render the notice
                                // from preferences without calling queryNotice again.
                                AppPrefs.putString("yuyueNotice", content);
                                noticeWebView.loadDataWithBaseURL(null, content, HTML_MIME_TYPE, ENCODING_UTF8, null);
                            }
                        }
                    }else{
                        if("501".equals(JsonUtils.getString(jb, "code"))){
                            BaseActivity.getCaptcha();
                        }
                    }
                }
            } else if (requestId == REQ_PAY_CHECK) {      //支付前置校验
                // A passing pre-pay check continues into startPayFlow; any other code shows
                // messageOut in a non-cancelable dialog whose button does nothing else.
                String code = JsonUtils.getString(jb,"code");
                if ("0".equals(code)) {
                    startPayFlow();
                } else {
                    String msgOut = JsonUtils.getString(jb,"messageOut");
                    new CustomAlertDialog(RegistrationDetailActivity.this)
                            .build().setCancelable(false)
                            .setMessage(msgOut)
                            .setNegativeButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            })
                            .show();
                }
            } else if (requestId == REQ_UNREGISTER_CHECK) {   //退号前置校验
                // The deadline check uses appointmentDate and serverTime from this reply; the
                // local serverTime shadows the field of the same name.
                String code = JsonUtils.getString(jb,"code");
                if ("0".equals(code)) {
                    JSONObject data = JsonUtils.getJSONObject(jb, "data");
                    if (data != null) {
                        String appointmentDate = JsonUtils.getString(data ,"appointmentDate");//预约时间
                        String serverTime = JsonUtils.getString(data ,"serverTime");//服务器时间
                        if(isBeforeRefundDeadline(appointmentDate,serverTime)){
                            // IF_BACK_ORDER_TYPE chooses the warning: "1" says the same
                            // department's slots for that day cannot be booked again, "2" says the
                            // same doctor's, and anything else asks a plain confirmation.
                            String ifback = AppPrefs.getHosParam("IF_BACK_ORDER_TYPE",hosId,"");
                            String mesStr;
                            if (StringUtils2.isNotEmpty(ifback) && ifback.equals("1")) {
                                mesStr = "退号后无法再次预约该科室当天号源,是否确定退号并申请退款?";
                            } else if(StringUtils2.isNotEmpty(ifback) && ifback.equals("2")) {
                                mesStr = "退号后无法再次预约该医生当天号源,是否确定退号并申请退款?";
                            } else {
                                mesStr = "是否确定退号并申请退款?";
                            }
                            // Confirming leads to refundClickListener, which runs a 3-second
                            // countdown dialog before applyRefund sends the request.
                            DialogUtils.showConfirm(RegistrationDetailActivity.this , AppPrefs.getString("app_name", "提示"), mesStr, "取消","确定", emptyClickListener , refundClickListener);
                        }else{
                            // Past the deadline no request is sent; the user is told to unregister
                            // at the hospital window.
                            DialogUtils.showMessage(RegistrationDetailActivity.this , AppPrefs.getString("app_name", "提示"), "请按照规定时间前往医院报到取号后至窗口退号！", "我知道了");
                        }
                    }
                }
            }
        }
    };

    /**
     * 医院要求在退号时间之前才能进行退号
     * @param appointmentDate
     * @param serverTime
     * @return
     */
    private boolean isBeforeRefundDeadline(String appointmentDate,String serverTime){
        // Deadline is the day before the appointment date plus the time-of-day text from
        // BACK_ORDER_DEADLINE. For an appointment on day D with setting "17:00", the deadline is
        // D-1 17:00; a server time of D-1 16:59 gives a negative diff and true, while exactly
        // 17:00 gives zero and false.
        String NdAppointmentDate = DateUtils.formatDate(appointmentDate);
        String BackDeadline = DateUtils.addDaysToString(NdAppointmentDate,-1, DateUtils.slashDateFormat);
        String myBackDeadline = BackDeadline + " " + AppPrefs.getHosParam("BACK_ORDER_DEADLINE" ,hosId, "");
        long date1 = DateUtils.parseDateTime(serverTime).getTime();
        long date2 = DateUtils.parseDateTime(myBackDeadline).getTime();
        long diff = date1 - date2;
        if (diff < 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * No-op action for the cancel side of confirm dialogs.
     */
    private final OnClickListener emptyClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

        }
    };

    /**
     * 退号按钮点击事件
     */
    private final OnClickListener cancelOrderClickListener = new OnClickListener() {

        // Confirmed cancel shows a 3-second countdown dialog and calls cancelRegistrationOrder
        // only when that dialog reports it has finished.
        @Override
        public void onClick(View v) {
            StatService.onEvent(RegistrationDetailActivity.this ,"cancelOrderButClick","退号按钮点击次数",1);
            CountdownDialog countdownDialog = new CountdownDialog(RegistrationDetailActivity.this);
            countdownDialog.setOnFinishListener(new CountdownDialog.OnCountdownFinishListener() {
                @Override
                public void onFinish() {
                    cancelRegistrationOrder();
                }
            });
            countdownDialog.show(3);
        }
    };

    /**
     * 挂号支付界面取消支付点击事件
     */
    private final OnClickListener cancelPayClickListener = new OnClickListener() {

        // Same 3-second countdown gate as the cancel flow, ending in cancelPayOrder.
        @Override
        public void onClick(View v) {
            StatService.onEvent(RegistrationDetailActivity.this ,"cancelOrderButClick","退号按钮点击次数",1);
            final CountdownDialog countdownDialog = new CountdownDialog(RegistrationDetailActivity.this);
            countdownDialog.setOnFinishListener(new CountdownDialog.OnCountdownFinishListener() {
                @Override
                public void onFinish() {
                    cancelPayOrder();
                }
            });
            countdownDialog.show(3);
        }
    };

    /**
     * 申请退款点击事件
     */
    private final OnClickListener refundClickListener = new OnClickListener() {

        // Same 3-second countdown gate, ending in applyRefund.
        @Override
        public void onClick(View v) {
            StatService.onEvent(RegistrationDetailActivity.this ,"cancelOrderButClick","退号按钮点击次数",1);
            CountdownDialog countdownDialog = new CountdownDialog(RegistrationDetailActivity.this);
            countdownDialog.setOnFinishListener(new CountdownDialog.OnCountdownFinishListener() {
                @Override
                public void onFinish() {
                    applyRefund();
                }
            });
            countdownDialog.show(3);
        }
    };

    /**
     * 跳转社保卡界面
     */
    private final OnClickListener sinCardClickListener = new OnClickListener() {

        // Opens SinCardListActivity.
        @Override
        public void onClick(View v) {
            Intent sinIntent = new Intent(RegistrationDetailActivity.this , SinCardListActivity.class);
            startActivity(sinIntent);
        }
    };

    /**
     * 关闭当前界面
     */
    private final OnClickListener finishClickListener = new OnClickListener() {

        // Closes this screen; used by the failed-detail dialog.
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // readIntentExtras must run before the hospital settings below, because getHosParam is
        // keyed by hosId, and bindViews must run before any view is touched.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration_detail);
        // 设置不熄屏
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        readIntentExtras(getIntent());
        // A non-empty hosReturn extra is shown once in a non-cancelable dialog whose button only
        // closes it.
        if (StringUtils2.isNotEmpty(hosReturnValue)) {
            new AlertDialogBuilder(this).build()
                    .setTitle(AppPrefs.getString("app_name", ""))
                    .setMessage(hosReturnValue).setPositiveButton("确认", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            }).setCancelable(false).show();
        }

        // Registered here and unregistered in onDestroy.
        navigationListener = new NavigationListener();
        navigationListener.register(this);
        bindViews();

        // HOS_MUST_CARD "1" or "3" shows the visiting-card row and any other value hides it; the
        // detail reply can still hide it afterwards.
        String hosMustCard = AppPrefs.getHosParam("HOS_MUST_CARD" , hosId, "");
        if(StringUtils2.isNotEmpty(hosMustCard) && (hosMustCard.equals("3") || hosMustCard.equals("1"))){
            setViewVisiableBySynchronization(visitingCardLayout);
        }else{
            setViewGoneBySynchronization(visitingCardLayout);
        }

        // The first query, sent from onResume, therefore shows the loading dialog.
        showProgress = true;

        // The clinic-scheme build relabels the department, time and type captions.
        if (AppConfig.usesClinicScheme()) {
            departTitleText.setText("就诊科室");
            clinicTimeText.setText("就诊时间");
            clinicTypeText.setText(getResources().getString(R.string.haobie));
        }

        barcodeType = AppPrefs.getHosParam("BARCODE_TYPE" , hosId, "");  //获取到的参数值

        if(TextUtils.isEmpty(barcodeType) || !barcodeType.equals("2")){
            qrCodeImage.setImageResource(R.drawable.ic_ibtn_qcode);
        }else{
            qrCodeImage.setImageResource(R.drawable.ic_btn_bar);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only the fields change here; Android calls onResume next, which re-queries with the new
        // orderId and hosId. The hosReturn dialog from onCreate is not shown again.
        super.onNewIntent(intent);
        readIntentExtras(intent);
    }

    /**
     * 读取传递过来的参数
     *
     * @param intent
     */
    private void readIntentExtras(Intent intent) {
        // getStringExtra returns null for a missing key, so takeCode or flagValue may become null;
        // the checks that use them go through TextUtils.isEmpty, which treats null as empty.
        if (intent != null) {
            orderId = intent.getStringExtra("orderId");
            takeCode = intent.getStringExtra("takeCode");//取票码
            hosId = intent.getStringExtra("hosId");
            flagValue = intent.getStringExtra("flag");
            hosReturnValue = intent.getStringExtra("hosReturn"); //判断获取his验证返回的值
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * 绑定控件
     */
    private void bindViews() {

        // Looks up every view and wires the click listeners. qrCodeImage is bound last and starts
        // hidden until a detail reply shows it.
        clinicTypeText = (TextView) findViewById(R.id.menzhen_type_text);//门诊类型
        clinicTimeText = (TextView) findViewById(R.id.txt_clinic_time);//时间还是就诊时间
        departTitleText = (TextView) findViewById(R.id.depart_title_text);//科室/地点

        medicareLayout = (LinearLayout) findViewById(R.id.ll_medicare);
        medicarePlanFeeText = (TextView) findViewById(R.id.tv_medicarePlanPayFee);
        personalAccountFeeText = (TextView) findViewById(R.id.tv_person_account_pay_fee);
        personalPayFeeText = (TextView) findViewById(R.id.tv_personalPayFee);

        buttonControlLayout = (LinearLayout) findViewById(R.id.button_control);
        noticeLayout = (LinearLayout) findViewById(R.id.notice_lay);//预约须知图层

        registrationDateText = (TextView) findViewById(R.id.registration_date);

        clinicNoticeText = (TextView)findViewById(R.id.registration_clinic_notice);

        departText = (TextView) findViewById(R.id.registration_depart);
        hosNameText = (TextView) findViewById(R.id.registration_hosname);
        doctorText = (TextView) findViewById(R.id.registration_doctor);
        idCardText = (TextView) findViewById(R.id.registration_idCard);
        phoneText = (TextView) findViewById(R.id.registration_phone);
        feeText = (TextView) findViewById(R.id.registration_fee);
        unitText = (TextView) findViewById(R.id.registration_unit);

        patientNameText = (TextView) findViewById(R.id.registration_patientName);
        registrationTypeText = (TextView) findViewById(R.id.registration_type);//挂号类别
        regTypeText = (TextView) findViewById(R.id.tv_regType);//当前号源类型
        payButton = (Button) findViewById(R.id.registration_pay);
        cardNumText = (TextView) findViewById(R.id.registration_cardNum);//就诊卡

        visitingCardLayout = (LinearLayout)findViewById(R.id.visiting_card_lay);

        timerWarningLayout = (LinearLayout)findViewById(R.id.timer_warning);
        timerCountLayout = (LinearLayout) findViewById(R.id.ll_timer_count);
        timerText = (TextView) findViewById(R.id.tv_time);
        timerFinishText = (TextView)findViewById(R.id.tv_timer_finish);

        noticeWebView = (WebView) findViewById(R.id.notice_info);
        denyButton = (Button) findViewById(R.id.registration_deny);     //取消预约/申请退号按钮
        messageButton = (Button) findViewById(R.id.registration_message); //留言按钮

        denyPayButton = (Button)findViewById(R.id.btn_deny_pay);
        payOverLayout = (LinearLayout) findViewById(R.id.pay_over);
        detailHosLayout = (LinearLayout)findViewById(R.id.lay_detail_hos);
        orderStatusRect = (TextView) findViewById(R.id.tv_order_status_rectangle);
        orderStateRound = (TextView)findViewById(R.id.tv_order_state_round);
        orderStateRoundLayout = (LinearLayout)findViewById(R.id.ll_order_state_round);
        orderStateRound2 = (TextView) findViewById(R.id.tv_order_state_round2);
        orderStateRectLayout = (LinearLayout)findViewById(R.id.ll_order_state_rectangle);

        registrationNumText = (TextView)findViewById(R.id.tv_registration_num);

        appointmentNumberText = (TextView)findViewById(R.id.appiontment_number);
        appointmentNumberLabel = (TextView)findViewById(R.id.appiontment_number_txt);
        appointmentNumberLayout = (LinearLayout)findViewById(R.id.appiontment_number_lay);
        submitView = (TextView)findViewById(R.id.txt_submit);

        registrationTypeValue = (TextView) findViewById(R.id.tv_registration_type);

        registrationTypeLayout = (LinearLayout) findViewById(R.id.ll_registration_type);
        // The hospital detail entry is shown only in builds that enable it.
        if(AppConfig.isHospitalDetailEnabled()){
            setViewVisiableBySynchronization(detailHosLayout);
        }else{
            setViewGoneBySynchronization(detailHosLayout);
        }

        feeStrText = (TextView)findViewById(R.id.tv_register_detail_fee_str);

        // Pay routing: the insurance-dialog build opens startRegisterPay. Otherwise PAY_MODE "2"
        // with a registerType other than "2" runs the server pre-check first, for example booked
        // type "1". Same-day type "2" or any other mode goes straight to startPayFlow.
        payButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if(AppConfig.usesInsurancePayDialog()) {
                    startRegisterPay();
                } else {
                    String payMode = AppPrefs.getHosParam("PAY_MODE" , hosId , "");
                    if (payMode.equals("2") && StringUtils2.isNotEmpty(registerType) &&
                            !("2".equals(registerType))) {
                        checkBeforePay(orderId);
                    } else {
                        startPayFlow();
                    }
                }
            }
        });
        //取消预约和申请退号按钮
        denyButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The action depends on the button's current text, set by updateActionButtons:
                // "申请退号" goes to the online-unregister check, and every other text goes to the
                // cancel confirmation. Changing those texts changes this routing.
                String payOrCancel = "";
                String content = "";
                String mention = denyButton.getText().toString();
                if (mention.equals("申请退号")) {  //申请退号
                    // With IF_ONLINE_BACK equal to the YES code, the order is re-queried silently
                    // under REQ_UNREGISTER_CHECK, whose reply handles the deadline check;
                    // otherwise the user is sent to the hospital window.
                    String onlineBack = AppPrefs.getHosParam("IF_ONLINE_BACK" , hosId,"");//是否可以线上退号
                    if(StringUtils2.isNotEmpty(onlineBack) && onlineBack.equals(CommonCodes.
                            YesNoAnswer.YES.getCode())){
                        showProgress = false;
                        queryOrder(orderId , REQ_UNREGISTER_CHECK);
                    }else{
                        DialogUtils.showMessage(RegistrationDetailActivity.this, "提示", "请至医院窗口办理退号退费", "我知道了");
                    }
                } else {
                    // For self-pay hospitals with a non-empty, non-"0" CANCEL_TIME_PER_DAY the
                    // confirmation warns about the daily limit. For example "3" with the "取消预约"
                    // button gives "一天内3次预约挂号成功后取消预约,当天将不能再进行手机挂号!"; every other case asks a plain
                    // yes/no question with the button's text.
                    String str = AppPrefs.getHosParam("CANCEL_TIME_PER_DAY" , hosId, "");  //每天用户取消预约的次数
                    if(StringUtils2.isNotEmpty(hosPayor) && hosPayor.equals(CommonCodes.YesNoReply.YES.getCode())){
                        if(StringUtils2.isNotEmpty(str)){
                            if(!str.equals("0")) {
                                content = "一天内" + str + "次" + "预约挂号成功后" + mention + ",当天将不能再进行手机挂号!";
                            }else{
                                content = "你确定要" + mention + "吗？";
                            }
                        }else{
                            content = "你确定要" + mention + "吗？";
                        }
                    }else{
                        content = "你确定要" + mention + "吗？";
                    }
                    payOrCancel = "确定";
                    // Confirming leads to cancelOrderClickListener and its countdown, which ends
                    // in cancelRegistrationOrder.
                    DialogUtils.showConfirm(RegistrationDetailActivity.this , "提示 ", content, "取消", payOrCancel,
                            emptyClickListener, cancelOrderClickListener);
                }
            }
        });

        //挂号支付界面取消支付按钮
        denyPayButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The "是" choice leads to cancelPayClickListener and its countdown.
                DialogUtils.showConfirm(RegistrationDetailActivity.this , "提示 ", "您是否确认取消支付？", "否", "是",
                        emptyClickListener, cancelPayClickListener);
            }
        });

        //查看或者我要留言
        messageButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The order id, hospital id, raw status and the button's current text are passed
                // on, so the next screen can tell the viewing mode from the writing mode.
                Intent intent = new Intent(RegistrationDetailActivity.this,
                        LeaveMessageActivity.class);
                intent.putExtra("numId",orderId);//订单编号
                intent.putExtra("hosPlatCode",hosId);//医院编号
                intent.putExtra("orderState",orderStatus);//订单状态
                intent.putExtra("registrationMessageStr",messageButton.getText().toString());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        // 返回按钮
        rightButton = (Button) findViewById(R.id.iv_backtitle);
        // Same behaviour as the hardware back key in onKeyDown.
        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(flagValue)) {
                    setResult(1);
                    finish();
                } else {
                    Intent mi = new Intent(RegistrationDetailActivity.this,
                            MyRegisterSingleActivity.class);
                    // Request code 45 is the same code onActivityResult checks for the pay
                    // screens.
                    startActivityForResult(mi, 45);
                    finish();
                }
            }
        });

        qrCodeImage = (ImageView) findViewById(R.id.iv_img);
        qrCodeImage.setVisibility(View.GONE);
        qrCodeImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Every extra comes from the last applied detail reply, so a tap before that reply
                // would pass the intent values or nulls.
                Intent qrCodeIntent = new Intent(RegistrationDetailActivity.this ,
                        OrderQrCodeActivity.class);
                qrCodeIntent.putExtra("qrCodeUrl" , qrValue);
                qrCodeIntent.putExtra("appointmentNumber" , appointmentNumber);
                qrCodeIntent.putExtra("hosId" , hosId);
                qrCodeIntent.putExtra("deptName" , deptName);
                qrCodeIntent.putExtra("userName" , patientName);
                qrCodeIntent.putExtra("idCard" , idCard);
                qrCodeIntent.putExtra("ampm" , ampm);
                qrCodeIntent.putExtra("categorName" , categorName);
                qrCodeIntent.putExtra("docName" , docName);
                qrCodeIntent.putExtra("fee" , fee);
                startActivity(qrCodeIntent);
            }
        });

        // The print hint layout is shown only for registered orders in the bank-kiosk build.
        printReceiptLayout = (LinearLayout)findViewById(R.id.ll_print_receipt);
        printReceiptInfo = (TextView)findViewById(R.id.tv_print_receipt_info);
    }

    /**
     * 挂号界面支付
     */
    private void startRegisterPay(){
        // When the insurance dialog is cancelled, the same routing as the plain pay button runs:
        // pre-check for PAY_MODE "2" with a non-same-day order, otherwise startPayFlow.
        InsurancePayDialog insurancePayDialog = new InsurancePayDialog(this, orderId, hosId, new InsurancePayDialog.PayCallback() {
            @Override
            public void onCancel() {
                String payMode = AppPrefs.getHosParam("PAY_MODE", hosId, "");
                if (payMode.equals("2") && StringUtils2.isNotEmpty(registerType) &&
                        !("2".equals(registerType))) {
                    checkBeforePay(orderId);
                } else {
                    startPayFlow();
                }
            }
        });
        // The query string starts with method 001, the stored id card and name, the order and the
        // hospital; takeCode, flag and hosReturn are appended only when non-empty.
        String parameter = "?method=001&idCard="+ AppPrefs.getString("idcard", "")
                + "&name=" + AppPrefs.getString("name", "")
                + "&orderId=" + orderId
                + "&hosId=" + hosId;
        if (!TextUtils.isEmpty(takeCode)) {
            parameter = parameter + "&takeCode="+ takeCode;
        }
        if (!TextUtils.isEmpty(flagValue)) {
            parameter = parameter + "&flag=" + flagValue;
        }
        //判断获取his验证返回的值，若有值不为空则交易接口前传入
        if (!TextUtils.isEmpty(hosReturnValue)) {
            parameter = parameter + "&hosReturn=" + hosReturnValue;
        }
        insurancePayDialog.showPayTypeDialog("REGISTER_PAY", parameter);
    }

    /**
     * 读取网络地址返回的内容
     *
     * @param urlpath
     * @return
     */
    public static String fetchUrlContent(String urlpath) {
        // Returns the body decoded as UTF-8 only for HTTP 200, read in 1024-byte chunks; any other
        // status or an IOException returns null.
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlpath.trim());
            conn = (HttpURLConnection) url.openConnection();
            int response = conn.getResponseCode();
            if (200 == response) {
                InputStream is = conn.getInputStream();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int len = -1;
                byte[] b = new byte[1024];
                while ((len = is.read(b)) != -1) {
                    baos.write(b, 0, len);
                    baos.flush();
                }
                return baos.toString("utf-8");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    //开始支付流程
    private void startPayFlow() {
        // Insurance payment applies only when the card type code equals the PayTypeOption YES code
        // and MEDICARE_MODE is non-empty and not "1". A known settlement time goes straight to
        // HmylPayActivity with the amounts; without one the user first picks an insurance type.
        // Every other order pays through the web page at HRREN_PAYFOR_URL.
        String paramList = AppPrefs.getHosParam("MEDICARE_MODE", hosId, "");
        if (StringUtils2.isNotEmpty(medicalCardTypeCode) && medicalCardTypeCode.equals(CommonCodes.PayTypeOption.YES.getCode())
                && StringUtils2.isNotEmpty(paramList) && !paramList.equals("1")){
            if(StringUtils2.isNotEmpty(medicareSettlementTime)){
                Intent medicarePayIntent = new Intent(this , HmylPayActivity.class);
                medicarePayIntent.putExtra("orderId",orderId);
                medicarePayIntent.putExtra("hosId",hosId);
                // totalFee is the sum computed in the detail branch, passed as text such as
                // "15.5".
                medicarePayIntent.putExtra("total_fee",totalFee);
                medicarePayIntent.putExtra("personalPayFee",personalPayFee);
                medicarePayIntent.putExtra("PERSONAL_ACCOUNT_PAY_FEE",personalAccountPayFee);
                medicarePayIntent.putExtra("medicarePlanPayFee",medicarePlanPayFee);
                medicarePayIntent.putExtra("registerType",registerType);
                medicarePayIntent.putExtra("medicalCard",medicalCard);
                medicarePayIntent.putExtra("cardTypeName" , medicareCardTypeName);
                medicarePayIntent.putExtra("diseaseName" , diseaseName);
                startActivity(medicarePayIntent);
            }else{
                //选择医保支付方式
                Intent medicareIntent = new Intent(this , ChooseHealthInsuranceTypeActivity.class);
                medicareIntent.putExtra("orderId", orderId);
                medicareIntent.putExtra("hosId", hosId);
                medicareIntent.putExtra("total_fee",totalFee);
                medicareIntent.putExtra("personalPayFee" , personalPayFee);
                medicareIntent.putExtra("personalAccountPayFee" , personalAccountPayFee);
                medicareIntent.putExtra("medicarePlanPayFee" , medicarePlanPayFee);
                medicareIntent.putExtra("registerType", registerType);
                medicareIntent.putExtra("medicalCard" , medicalCard);
                medicareIntent.putExtra("payWebType", CommonCodes.ServiceType.REGISTER.getCode());
                // Started for result 45, so onActivityResult can refresh on 48 or close on 49.
                startActivityForResult(medicareIntent , 45);
            }
        }else{
            // The bank-kiosk build first shows a notice for insured patients and opens the web
            // payment only when its button is pressed.
            if(AppConfig.isBankKioskVersion()) {
                DialogUtils.showDialog(RegistrationDetailActivity.this , AppPrefs.getString("app_name", "提示"),
                        "医保患者请持卡至医院窗口或自助机付费取号！", "确定",
                        new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                ToPayWebActivity.startPayForOrder(RegistrationDetailActivity.this, orderId,
                                        hosId, CommonCodes.ServiceType.REGISTER.getCode(),
                                        AppPrefs.getHosParam("HRREN_PAYFOR_URL", hosId, ""), 45);
                            }
                        });
            }else{
                ToPayWebActivity.startPayForOrder(RegistrationDetailActivity.this, orderId,
                        hosId, CommonCodes.ServiceType.REGISTER.getCode(),
                        AppPrefs.getHosParam("HRREN_PAYFOR_URL", hosId, ""), 45);
            }
        }
    }

    /**
     * 取消支付
     */
    public void cancelPayOrder(){
        // Sends the cancel-pay transaction for this order and person; the reply goes to the
        // REQ_CANCEL_PAY branch. Without a network only a toast is shown and nothing is sent.
        if(!NetworkUtils.isNetworkAvailable(this)){
            showToast(getString(R.string.no_network));
        }else{
            JSONObject jb = new JSONObject();
            try {
                jb.put("sysCode", AppPrefs.getString("sysCode",null));
                jb.put("orderId",orderId);
                jb.put("hosId",hosId);
                jb.put("psnId", AppPrefs.getString("psnId", null));

            } catch (JSONException e) {
                e.printStackTrace();
            }
            loadingDialog.show(this, "取消支付中...", loadingCallback);
            requestHelper.request("100735", jb.toString(),
                    AppPrefs.getString("token", null), responseCallback, REQ_CANCEL_PAY);
        }
    }

    /**
     * 退号
     */
    public void cancelRegistrationOrder(){
        // Sends the unregister transaction; its reply in the REQ_CANCEL branch refreshes the
        // detail silently on success.
        if(!NetworkUtils.isNetworkAvailable(this)){
            showToast(getString(R.string.no_network));
        }else{
            JSONObject jb = new JSONObject();
            try {
                jb.put("sysCode", AppPrefs.getString("sysCode",null));
                jb.put("orderId",orderId);
                jb.put("hosId",hosId);
                jb.put("psnId", AppPrefs.getString("psnId", null));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // loadingMessage was set from the button text by updateActionButtons, such as
            // "取消预约中...".
            loadingDialog.show(this,loadingMessage, loadingCallback);
            requestHelper.request("100712", jb.toString(),
                    AppPrefs.getString("token", null), responseCallback, REQ_CANCEL);
        }
    }

    /**
     * 挂号申请退款
     */
    public void applyRefund(){
        // The refund request adds the take code and the stored device id to the usual order
        // fields; the REQ_REFUND branch handles the reply.
        if(!NetworkUtils.isNetworkAvailable(this)){
            showToast(getString(R.string.no_network));
        }else{
            JSONObject jb = new JSONObject();
            try {
                jb.put("sysCode", AppPrefs.getString("sysCode",null));
                jb.put("orderId",orderId);
                jb.put("hosId",hosId);
                jb.put("takeCode", takeCode);
                jb.put("appImei", AppPrefs.getString("deviceId", ""));
                jb.put("psnId", AppPrefs.getString("psnId", null));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            loadingDialog.show(this,loadingMessage, loadingCallback);
            requestHelper.request("100728", jb.toString(),
                    AppPrefs.getString("token", null), responseCallback, REQ_REFUND);
        }
    }

    /**
     * 更新动作按钮
     */
    private void updateActionButtons(String autoRefund) {
        // The label from resolveStatusLabel drives both the status texts and the button layout
        // below.
        String result = resolveStatusLabel(autoRefund);

        setStatusTexts(result, autoRefund);

        leaveCommentsOpen = AppPrefs.getHosParam("IF_LEAVE_COMMENTS_OPEN" , hosId,"");  //挂号留言功能配置

        // resolveStatusLabel always returns a non-empty label, so this block runs for every detail
        // reply.
        if(StringUtils2.isNotEmpty(result)) {
               // Navigation appears only for booked, registered or visited orders in builds that
               // enable it; tapping checks map permission with the campus name and request code
               // 107.
               if(AppConfig.isNavigationEnabled() && (result.equals("已预约") || result.equals("已挂号") || result.equals("已就诊"))) {
                   submitView.setText("导航");
                   submitView.setOnClickListener(new OnClickListener() {
                       @Override
                       public void onClick(View v) {
                           ShutanMapHelper.getInstance().checkPermission(RegistrationDetailActivity.this , visitingArea , 107);
                       }
                   });
                   submitView.setVisibility(View.VISIBLE);
               } else {
                   submitView.setText("");
                   submitView.setVisibility(View.GONE);
               }
            // Unpaid: pay and deny buttons are shown and the message button hidden; same-day
            // orders ("2") get the resource text on the deny button, all others "取消预约", so both go
            // to the cancel confirmation.
            if (result.equals("未付费")) {
                messageButton.setText("我要留言");

                if (StringUtils2.isNotEmpty(registerType) && registerType.equals("2")){
                    denyButton.setText(getString(R .string.info_registration_detail_unpay_quit_register));
                } else {
                    denyButton.setText("取消预约");
                }
                // Bank-kiosk builds also show cancel-pay for unpaid orders that are not same-day.
                if(AppConfig.isBankKioskVersion() && StringUtils2.isNotEmpty(registerType) && !registerType.equals("2") ){
                    setViewVisiableBySynchronization(denyPayButton);
                }
                setViewVisiableBySynchronization(payButton,buttonControlLayout, denyButton, payOverLayout);
                setViewGoneBySynchronization(messageButton);
                String payMode = AppPrefs.getHosParam("PAY_MODE" , hosId , "");
                // The countdown runs only for self-pay hospitals. With PAY_MODE "2" it runs only
                // for same-day orders. With any other mode it runs unless the build is the
                // auto-refund one. For example hosPayor YES, PAY_MODE "1" in a normal build starts
                // it for every register type.
                if(StringUtils2.isNotEmpty(hosPayor) && hosPayor.equals(CommonCodes.YesNoReply.YES.getCode())) {
                    if (StringUtils2.isNotEmpty(payMode) && "2".equals(payMode)) {
                        if (StringUtils2.isNotEmpty(registerType) && "2".equals(registerType)) {
                            //设置在规定时间内支付
                            startCountdown();
                        }
                    } else {
                        if(!AppConfig.isAutoRefundVersion()) {
                            //设置在规定时间内支付
                            startCountdown();
                        }
                    }
                }
                loadingMessage = denyButton.getText().toString() + "中...";
            } else if (result.equals("已挂号")) {
                // Registered: pay is hidden and the deny button becomes the green "申请退号", routing
                // its click to the online-unregister check.
                timerWarningLayout.setVisibility(View.GONE);
                loadingMessage = "退号中...";
                setViewGoneBySynchronization(payButton);
                denyButton.setText("申请退号");
                denyButton.setTextColor(getResources().getColor(R.color.white));
                denyButton.setBackgroundResource(R.drawable.login_btn_green_select);
                messageButton.setText("我要留言");

                // Four cases by comments switch and register type: comments "1" with same-day
                // hides the whole bar; same-day alone shows only the message button; comments "1"
                // otherwise shows only deny; neither shows both message and deny.
                if(StringUtils2.isNotEmpty(leaveCommentsOpen) && leaveCommentsOpen.equals("1") &&
                        registerType!= null && registerType.equals("2")){
                    setViewGoneBySynchronization(buttonControlLayout , payOverLayout, messageButton, denyButton, denyPayButton);
                } else if(registerType!= null && registerType.equals("2")){
                    setViewVisiableBySynchronization(buttonControlLayout, payOverLayout, messageButton);
                    setViewGoneBySynchronization(denyButton, denyPayButton);
                }else if(StringUtils2.isNotEmpty(leaveCommentsOpen) && leaveCommentsOpen.equals("1")){
                    setViewGoneBySynchronization(messageButton);
                    setViewVisiableBySynchronization(buttonControlLayout, payOverLayout, denyButton);
                }else{
                    setViewVisiableBySynchronization(buttonControlLayout, payOverLayout, messageButton, denyButton);
                }
                // Bank-kiosk and medicare-card builds hide deny and cancel-pay for self-pay
                // hospitals even when the cases above showed them.
                if((AppConfig.isBankKioskVersion() || AppConfig.isMedicareCardVersion()) && StringUtils2.isNotEmpty(hosPayor) && hosPayor.equals(CommonCodes.YesNoReply.YES.getCode())){
                    setViewGoneBySynchronization(denyButton, denyPayButton);
                }

                // Bank-kiosk builds add a printing hint for registered orders.
                if (AppConfig.isBankKioskVersion()) {
                    setViewVisiableBySynchronization(printReceiptLayout);
                    printReceiptInfo.setText("请持二维码或身份证至医院农行自助机打印");
                }

            } else if (result.equals("已预约")) { //预约
                logError("~~~~~~~~~~~~~~~~~~~~~~~");
                // Booked: same four-case layout as the registered state, but the deny button reads
                // "取消预约", and cancel-pay is visible only in the bank-kiosk build when deny is
                // shown.
                timerWarningLayout.setVisibility(View.GONE);
                loadingMessage = "取消预约中...";
                setViewGoneBySynchronization(payButton);
                denyButton.setText("取消预约");
                messageButton.setText("我要留言");
                if(StringUtils2.isNotEmpty(leaveCommentsOpen) && leaveCommentsOpen.equals("1") &&
                        registerType!= null && registerType.equals("2")){
                    setViewGoneBySynchronization(buttonControlLayout , payOverLayout, messageButton, denyButton, denyPayButton);
                } else if(registerType!= null && registerType.equals("2")){
                    setViewVisiableBySynchronization(buttonControlLayout, payOverLayout, messageButton);
                    setViewGoneBySynchronization(denyButton, denyPayButton);
                }else if(StringUtils2.isNotEmpty(leaveCommentsOpen) && leaveCommentsOpen.equals("1")){
                    setViewGoneBySynchronization(messageButton);
                    setViewVisiableBySynchronization(buttonControlLayout, payOverLayout, denyButton);
                    denyPayButton.setVisibility(!AppConfig.isBankKioskVersion()?View.GONE:View.VISIBLE);
                }else{
                    setViewVisiableBySynchronization(buttonControlLayout, payOverLayout, messageButton, denyButton);
                    denyPayButton.setVisibility(!AppConfig.isBankKioskVersion()?View.GONE:View.VISIBLE);
                }
            } else if (result.equals("已就诊") || result.equals("已退号")
                    || result.equals("已过号") || result.equals("处理中") || result.equals("未就诊")||result.equals("已结束")) { //完成
                // Finished states turn the message button into view mode and hide pay, deny and
                // cancel-pay; the comments switch "1" hides the whole bar.
                timerWarningLayout.setVisibility(View.GONE);
                messageButton.setText("查看留言");
                setViewGoneBySynchronization(payButton, denyButton, denyPayButton);
                if(StringUtils2.isNotEmpty(leaveCommentsOpen) && leaveCommentsOpen.equals("1")) {
                    setViewGoneBySynchronization(buttonControlLayout, payOverLayout, messageButton);
                }else{
                    setViewVisiableBySynchronization(buttonControlLayout, payOverLayout, messageButton);
                }
            } else {
                // Any other label, such as "未知", "已取消", "失败" or "已停诊", hides only the pay overlay
                // and pay button; other buttons keep whatever visibility they already had.
                timerWarningLayout.setVisibility(View.GONE);
                setViewGoneBySynchronization(payOverLayout);
                setViewGoneBySynchronization(payButton);
            }
        }
    }

    /**
     * Maps orderStatus to a display label. For example "10" or "60" give "未付费", "81" gives "已过号"
     * and "70" gives "已就诊". An empty status or an unlisted code stays "未知".
     */
    private String resolveStatusLabel(String autoRefund) {
        String result = "未知";
        if (StringUtils2.isNotEmpty(orderStatus)) {
            // Pending codes "0", "51" and "210" become "已预约" or "已挂号", depending on
            // getRegisterLabel.
            if (isPendingStatus()) {
                result = "已" + getRegisterLabel();
            } else if(orderStatus.equals("10") || orderStatus.equals("60")){ //未支付
                result = "未付费";
            } else if(orderStatus.equals("30") || orderStatus.equals("31") || orderStatus.equals("32")
                    || orderStatus.equals("40") || orderStatus.equals("41") || orderStatus.equals("42")||orderStatus.equals("310")) { //已取消
                // For these cancelled codes the bank-kiosk build words the label by PAY_MODE and
                // other builds by HOS_PAYOR and register type.
                result = AppConfig.isBankKioskVersion() ? getPayCancelStatusLabel() : getRegisterCancelStatusLabel();
            } else if(orderStatus.equals("43")) { //失败
                // For "43": the bank-kiosk build uses the pay-mode label, the medicare-card build
                // shows "失败", and the auto-refund build shows "失败" only when autoRefund is "1" and
                // otherwise the register cancel label; the remaining builds use the register
                // cancel label.
                result = AppConfig.isBankKioskVersion() ? getPayCancelStatusLabel() : AppConfig.isMedicareCardVersion() ? "失败" : AppConfig.isAutoRefundVersion() ? (StringUtils2.isNotEmpty(autoRefund) &&
                        autoRefund.equals("1") ? "失败" : getRegisterCancelStatusLabel()) : getRegisterCancelStatusLabel();
            } else if(orderStatus.equals("45") || "47".equals(orderStatus)) { //已取消
                result = "已取消";
            } else if(orderStatus.equals("81")) { //过号 81
                result = "已过号";
            } else if(orderStatus.equals("82")) { //已结束 82
                result = "已结束";
            } else if(orderStatus.equals("90")) { //已停诊
                result = "已停诊";
            }else if(orderStatus.equals("70")) { //已就诊
                result = "已就诊";
            }else if(orderStatus.equals("80")) { //未就诊
                result = "未就诊";
            }else if(orderStatus.equals("20")){//失败
                result = "失败";
            }else if(orderStatus.equals("21")){
                result = "已取消";
            }else if(orderStatus.equals("50")){
                result = "未知";
            }
        }
        return result;
    }

    /**
     * 支付前置校验
     *
     * @param orderNo
     */
    private void checkBeforePay(String orderNo) {
        // Sends the pre-pay check transaction with order and hospital only; its reply in the
        // REQ_PAY_CHECK branch either continues to startPayFlow or shows the server message.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
        } else {
            JSONObject jb = new JSONObject();
            try {
                jb.put("orderId",orderNo);
                jb.put("hosId",hosId);
            } catch (JSONException e) {
                LogUtils.log(e.getMessage());
            }
            loadingDialog.show(this,"正在查询中...", loadingCallback);
            requestHelper.request("100725", jb.toString(),
                    AppPrefs.getString("token", null), responseCallback, REQ_PAY_CHECK);
        }
    }

    /**
     * 订单查询
     * @param orderId
     */
    private void queryOrder(String orderId,int reqId) {
        // The same transaction serves the detail query and the unregister check; only reqId
        // decides which branch of responseCallback handles the reply.
        if(!NetworkUtils.isNetworkAvailable(this)){
            showToast(getString(R.string.no_network));
        }else{
            JSONObject jb = new JSONObject();
            try {
                jb.put("orderId",orderId);
                jb.put("hosId",hosId);
                jb.put("psnId", AppPrefs.getString("psnId", null));
            } catch (JSONException e) {
                LogUtils.log(e.getMessage());
            }
            // Silent refreshes skip the dialog, but responseCallback still calls dismiss on their
            // replies.
            if (showProgress) {
                loadingDialog.show(this,"正在查询中...", loadingCallback);
            }
            requestHelper.request("100903", jb.toString(),
                    AppPrefs.getString("token", null), responseCallback, reqId);
        }
    }

    /**
     * 查询通知须知
     */
    private void queryNotice() {
        // Uses the hosId stored in preferences, not the field, sends through httpRequester rather
        // than requestHelper and shows no spinner; any exception while building or sending is
        // caught and ignored.
        if(!NetworkUtils.isNetworkAvailable(this)){
            showToast(getString(R.string.no_network));
        }else {
            JSONObject jb = new JSONObject();
            try {
                jb.put("sysCode", AppPrefs.getString("sysCode", ""));
                jb.put("mapType", "1");
                jb.put("typeFlag", "4");
                jb.put("hosId", AppPrefs.getString("hosId", ""));
                httpRequester.request("10040401", jb.toString(),
                        AppPrefs.getString("token", null), responseCallback, REQ_NOTICE);
            } catch(Exception e) {
            }
        }
    }

    /**
     * 对于交易状态的展示
     * @param result
     * @param autoRefund
     */
    private void setStatusTexts(String result, String autoRefund){
        // The rectangle always shows the label; the round box may show a different text depending
        // on build and state.
        orderStatusRect.setText(result);
        // In the auto-refund build a "43" order with autoRefund "1" shows "挂号失败" with a second
        // line "已退费".
        if(AppConfig.isAutoRefundVersion() && orderStatus.equals("43") && StringUtils2.isNotEmpty(autoRefund) && autoRefund.equals("1")){//已退费
            orderStateRound.setText("挂号失败");
            setViewVisiableBySynchronization(orderStateRound2);
            orderStateRound2.setText("已退费");
        } else if (AppConfig.isMedicareCardVersion() || AppConfig.isAppointmentStatusVersion()) {
            // Medicare-card and appointment-status builds show unpaid booked orders (registerType
            // "1") as "已预约" in the round box; the countdown's onFinish switches it back to "未付费".
            if (result.equals("未付费") && StringUtils2.isNotEmpty(registerType) && registerType.equals("1")){ //未支付
                orderStateRound.setText("已预约");
            } else {
                orderStateRound.setText(result);
            }
        } else {
            orderStateRound.setText(result);
        }
    }

    // 支付倒计时
    private void startCountdown() {
        // Remaining time is ORDER_VALID_TIME minutes (default 30) minus the seconds between
        // createTime and serverTime. For example creation at 10:00:00, server 10:12:30 and setting
        // "30" give 1800 − 750 = 1050 s of countdown. Long.parseLong throws on a non-numeric
        // setting.
        timerWarningLayout.setVisibility(View.VISIBLE);
        if (StringUtils2.isNotEmpty(createTime)) { //创建时间
            Date date2 = DateUtils.parseDateTime(createTime);
            long diff = DateUtils.parseDateTime(serverTime).getTime() - date2.getTime();
            long vaildInfo = diff / 1000;
            long time = Long.parseLong(AppPrefs.getHosParam("ORDER_VALID_TIME" , hosId , "30")) * 60;//默认30分钟
            if (vaildInfo < time) {
                timerCountLayout.setVisibility(View.VISIBLE);
                timerFinishText.setVisibility(View.GONE);
                long countDownTime = time - vaildInfo;  //倒计时
                // The detail branch can run many times, so any running timer is cancelled before a
                // new one starts and only one ticks.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                countDownTimer = new CountDownTimer(countDownTime * 1000, 1000) {

                    @Override
                    public void onFinish() {
                        // On expiry the deny button is hidden and pay is disabled and grayed; an
                        // order still in "10" or "60" gets the timeout dialog.
                        timerCountLayout.setVisibility(View.GONE);
                        timerFinishText.setVisibility(View.VISIBLE);
                        setViewGoneBySynchronization(denyButton);

                        payButton.setEnabled(false);
                        payButton.setBackgroundResource(R.drawable.btn_gray_corner_select);
                        if(AppConfig.isMedicareCardVersion() || AppConfig.isAppointmentStatusVersion()){
                            if(orderStatus.equals("10") || orderStatus.equals("60")){
                                orderStateRound.setText("未付费");
                            }
                        }
                        if(orderStatus.equals("10") || orderStatus.equals("60")){
                            alertMyDialog("订单支付超时，请重新下单");
                        }
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Formats the remaining milliseconds as minutes and seconds, so 1050000 ms
                        // shows "17分30秒".
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
                        simpleDateFormat.applyPattern("mm分ss秒");

                        timerText.setText(simpleDateFormat.format(new Date(millisUntilFinished)));
                    }
                };
                countDownTimer.start();
            } else {
                // The payment window has already passed: the same expired state as onFinish is
                // applied immediately, without a timer.
                setViewGoneBySynchronization(denyButton);
                timerCountLayout.setVisibility(View.GONE);
                timerFinishText.setVisibility(View.VISIBLE);

                payButton.setEnabled(false);
                payButton.setBackgroundResource(R.drawable.btn_gray_corner_select);

                if(orderStatus.equals("10") || orderStatus.equals("60")) {
                    orderStateRound.setText("未付费");
                    alertMyDialog("订单支付超时，请重新下单");
                }
            }
        } else {
            // Without a creation time the order is treated as already expired.
            timerCountLayout.setVisibility(View.GONE);
            timerFinishText.setVisibility(View.VISIBLE);
            setViewGoneBySynchronization(denyButton);

            payButton.setEnabled(false);
            payButton.setBackgroundResource(R.drawable.btn_gray_corner_select);

            if(orderStatus.equals("10") || orderStatus.equals("60")) {
                orderStateRound.setText("未付费");
                alertMyDialog("订单支付超时，请重新下单");
            }
        }
    }

    /**
     * 判断订单是否处于已预约/已挂号状态
     * @return
     */
    private boolean isPendingStatus() {
        // Codes "0", "51" and "210" count as booked or registered.
        return orderStatus.equals("0")||
                orderStatus.equals("51") ||
                orderStatus.equals("210");
    }

    /**
     * 判断当前是否显示二维码
     * @return
     */
    private boolean isQrAvailableStatus(){
        // The pending codes plus "70" (visited) allow the QR button.
        return orderStatus.equals("0")||
                orderStatus.equals("51") ||
                orderStatus.equals("210")||
                orderStatus.equals("70");
    }

    /**
     * 获取挂号标记
     */
    protected String getRegisterLabel() {
        // Reads HOS_PAYOR again by hosId instead of using the cached field; NO or registerType "4"
        // yields "预约", anything else "挂号".
        String hosPayor = AppPrefs.getHosParam("HOS_PAYOR" , hosId , "");
        if((StringUtils2.isNotEmpty(hosPayor) && hosPayor.equals(CommonCodes.YesNoReply.NO.getCode())) ||
                (StringUtils2.isNotEmpty(registerType) && registerType.equals("4"))){
            return "预约";
        }else{
            return "挂号";
        }
    }

    /**
     * Same condition as getRegisterLabel: "已取消" for the appointment wording, "已退号" otherwise.
     */
    protected String getRegisterCancelStatusLabel() {
        String hosPayor = AppPrefs.getHosParam("HOS_PAYOR" , hosId , "");
        if((StringUtils2.isNotEmpty(hosPayor) && hosPayor.equals(CommonCodes.YesNoReply.NO.getCode())) ||
                (StringUtils2.isNotEmpty(registerType) && registerType.equals("4"))){
            return "已取消";
        }else{
            return "已退号";
        }
    }

    /**
     * PAY_MODE "2" or registerType "4" gives "已取消", anything else "已退号".
     */
    protected String getPayCancelStatusLabel() {
        String payMode = AppPrefs.getHosParam("PAY_MODE" , hosId , "");
        if((StringUtils2.isNotEmpty(payMode) && payMode.equals("2")) ||
                (StringUtils2.isNotEmpty(registerType) && registerType.equals("4"))){
            return "已取消";
        }else{
            return "已退号";
        }
    }

    @Override
    protected void onResume() {
        // Each resume re-queries, including the first after onCreate and every return from pay,
        // message or QR screens, so the screen reflects the server state; showProgress decides
        // whether a spinner shows.
        super.onResume();
        queryOrder(orderId , REQ_DETAIL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 48 from a pay screen marks flagValue and refreshes with the spinner; onResume
        // then runs and sends another detail query. Result 49 returns result 1 and closes this
        // screen.
        if (requestCode == 45) {
            if (resultCode == 48) {
                flagValue = "2";
                showProgress = true;
                queryOrder(orderId , REQ_DETAIL);
            }
            if(resultCode == 49){
                setResult(1);
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back mirrors the title back button: empty flagValue returns result 1, otherwise
        // MyRegisterSingleActivity opens; both finish this screen and consume the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (TextUtils.isEmpty(flagValue)) {
                setResult(1);
                finish();
            } else {
                Intent mi = new Intent(RegistrationDetailActivity.this,
                        MyRegisterSingleActivity.class);
                startActivityForResult(mi, 45);
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Stopping the timer keeps onTick and onFinish from updating views of a destroyed screen;
        // the navigation listener registered in onCreate is released here.
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (navigationListener != null) {
            navigationListener.unregister(this);
            navigationListener = null;
        }
    }
}
