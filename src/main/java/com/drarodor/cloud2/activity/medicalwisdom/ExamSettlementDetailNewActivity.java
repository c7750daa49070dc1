/*
 * Shows the detail of one exam settlement order and drives its payment, cancellation and code
 * display. onCreate reads the order parameters from AppPrefs, plus hospital-scoped settings keyed
 * by hosId, builds a list with header and footer views, then calls queryDetail. Every network
 * request shares responseCallback, which dispatches on the request code; a successful detail
 * response fills the fields and views, rebuilds the cost adapter and then chains to the disclaimer
 * query. The pay button chooses between uploading fee info and then calling goToPay, asking for a
 * third-party trade number, or part-pay web payment. Screens started for a result come back
 * through onActivityResult, which either finishes with a result or re-queries. Click handlers read
 * state that the responses write: visitCard, payState, pendingCancel, paid and costList.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.WriterException;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.CostBean;
import com.drarodor.cloud2.activity.bean.VisitCardBean;
import com.drarodor.cloud2.adapter.CostAdapter;
import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.common.CommonCodes.CardType;
import com.drarodor.cloud2.common.CommonCodes.PaymentPeriod;
import com.drarodor.cloud2.common.CommonCodes.PaymentStatus;
import com.drarodor.cloud2.common.CommonCodes.ServiceType;
import com.drarodor.cloud2.common.CommonCodes.ShowHideDisplay;
import com.drarodor.cloud2.common.CommonCodes.ShowHideStatus;
import com.drarodor.cloud2.common.BarcodeBitmapUtils;
import com.drarodor.cloud2.common.DateUtils;
import com.drarodor.cloud2.common.DialogUtils;
import com.drarodor.cloud2.common.DensityUtils;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.config.ServerConfig;
import com.drarodor.cloud2.request2.ToastLogger;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.view.AlertDialogBuilder;
import com.drarodor.cloud2.view.ToastDialog;
import com.drarodor.cloud2.zxing.encoding.QrCodeEncoder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查缴费  -->  缴费详情
 */
public class ExamSettlementDetailNewActivity extends BaseActivity implements CostAdapter.OnBarCodeClickListener, CostAdapter.OnLoginCheckedListener {
    /* --------------------------------------------------------------------------------------- 请求标识 */
    // 查询明细
    private static final int REQUEST_DETAIL = 1;
    // 免责声明
    private static final int REQUEST_DISCLAIMER = 2;
    // 上传收费信息
    private static final int REQUEST_SUBMIT_FEE = 3;
    // 取消支付
    private static final int REQUEST_CANCEL_PAY = 4;
    // 公众号支付申请第三方获取交易号
    private static final int REQUEST_PAY_APPLY = 5;
    /* --------------------------------------------------------------------------------------- 请求标识 */

    /* --------------------------------------------------------------------------------------- 传递过来的参数 */
    private String activityTitle;// 标题
    /**
     * Read from AppPrefs. When it is empty, queryDetail sends the PaymentPeriod.NOW code instead.
     */
    private String clinicPayType;// 缴费类型
    private String appointmentNumber;// 预约号
    private String resDate;// 预约日期
    /**
     * The detail callback declares a local with the same name, so the response's transactNo only
     * reaches the view. This field keeps the stored value, which is sent to 102102 and 102105.
     */
    private String transactNo;// 交易号
    /**
     * Starts from the "hosId" pref. The detail response replaces it when it returns a non-blank
     * hosId, and all later submit, cancel, pay and scoped-setting lookups use that newer value.
     */
    private String hosId;// 医院id
    private String hosName;// 医院名称
    private String hosPatientId;// 院内患者id
    /**
     * Defaults to 0 when the pref is missing. It is the order key in every request, the order id
     * handed to both pay screens, and the first element of the part-pay id list.
     */
    private int platOrderId;// 平台订单id
    /**
     * Overwritten by every detail response. The status branches and updateQrCode read it to decide
     * which buttons and codes are shown.
     */
    private String payState;// 支付状态
    private String costTypeName;// 费用类型
    private String patientName;// 患者姓名
    private String settlementIdCard;// 身份证号

    /**
     * Only the exact value "1" selects QR code rendering and the QR icon. Any other value,
     * including empty, selects a barcode.
     */
    private String allBarcodeType;// 条码类型
    /**
     * Same "1" means QR rule as allBarcodeType, but applied to the per-item code dialog opened
     * from a cost row.
     */
    private String clinicBarcodeType;// 费用项条码类型
    /**
     * Shown as the text of the mask overlay.
     */
    private String barcodeTip;// 提示文字
    /**
     * goToPay treats a non-empty value other than "1" as one condition for medicare trade payment.
     */
    private String medicareMode;// 医保模式

    /**
     * Defaults to "1" in onCreate. Only "0" turns on part-pay: the footer total, payCheckedItems
     * on the pay button, and the initial name-tip margin.
     */
    private String partPayFlag;// 是否分项支付
    /**
     * Sent to 102105 only when it is not blank. It is also sent as "cfhs" in the pay-apply
     * request.
     */
    private String paySeq;// 支付序号
    /**
     * The Hmyl pay branch maps empty or "1" to NO_CARD and anything else to MEDICARE_CARD. "6" on
     * a Zljy system triggers pay-apply. goToPay needs it non-empty and not "1" for medicare trade
     * payment.
     */
    private String tradeType;// 交易类型
    /* --------------------------------------------------------------------------------------- 传递过来的参数 */

    /* --------------------------------------------------------------------------------------- 从接口获取的数据 */
    private double totalCost;// 总费用
    /**
     * Filled from the detail response's "idCard" field. It stays null until that response arrives.
     */
    private String idCardNo;// 身份证号
    /**
     * The detail response overwrites its fields, a RESULT_OK for request 50 replaces it entirely,
     * and the Hmyl pay branch rewrites its number and type before submitting.
     */
    private VisitCardBean visitCard = new VisitCardBean();
    /**
     * When non-blank, it enables the full-screen code click. Combined with a paid state, it is
     * drawn as the header code.
     */
    private String qrValue;// 二维码值
    /**
     * Forwarded as "extend" in 102105. An empty array is sent when the response has no such field.
     */
    private JSONArray extendArray;// 扩展字段
    private String createTime;// 创建时间

    // 费用信息集合
    private List<CostBean> costList = new ArrayList<>();

    // 医保支付金额、个人账户支付金额、个人支付金额
    private double personalPayFee;
    /**
     * All three fees come from the detail response. The 102105 response may overwrite each one,
     * but only when its key is present and non-null.
     */
    private double personalAccountPayFee;
    private double medicarePlanPayFee;
    /* --------------------------------------------------------------------------------------- 从接口获取的数据 */

    /* --------------------------------------------------------------------------------------- 界面布局 */
    private LinearLayout qrCodeLayout;// 二维码线性布局
    private LinearLayout medicarePlanPayLayout;// 医保支付
    private LinearLayout personAccountPayLayout;// 个人账户支付
    private LinearLayout personalPayLayout;// 个人支付
    private LinearLayout addressLayout;// 地址布局
    private ImageView qrCodeImage;// 二维码图片
    private TextView qrCodeTipText;// 二维码说明
    private TextView qrCodeExpandText;// 二维码放大展示

    private TextView medicarePlanPayText;// 医保支付金额
    private TextView personAccountPayText;// 个人账户支付金额
    private TextView personalPayText;// 个人支付金额

    private TextView addressText;// 地址
    private TextView itemNameText;// 合计名称
    private TextView itemCostText;// 合计金额
    private TextView subitemNameTipText;// 名称提示
    private TextView subitemUnitTipText;// 单位提示
    private TextView subitemNumTipText;// 数量提示
    /**
     * Visible only when at least one cost item has a nested costList.
     */
    private View arrowSpaceView;// 手势控件和箭头控件之间的占位控件
    /**
     * Visible only when costList has at least one item after a refresh.
     */
    private LinearLayout listItemHeadLayout;// 费用列表头部

    private TextView patNameText;// 姓名
    private TextView idCardText;// 身份证号
    private TextView ageText;// 年龄
    private TextView hospitalNameText;// 医院名称
    private TextView cardNumText;// 卡号
    private LinearLayout patNameLayout;// 姓名布局
    private LinearLayout idCardLayout;// 身份证号布局
    private LinearLayout ageLayout;// 年龄
    private LinearLayout hospitalNameLayout;// 医院名称布局
    private LinearLayout cardNumLayout;// 卡号布局

    private TextView payStateText;// 支付状态
    private TextView createTimeText;// 订单生成时间
    private TextView transactNumText;// 交易号
    private TextView invoiceNumText;// 发票号
    private TextView billNumText;// 记账单号

    private LinearLayout transactNumLayout;// 交易号布局
    private LinearLayout invoiceNumLayout;// 发票号布局
    private LinearLayout billNumLayout;// 记账单号布局
    /**
     * Filled by the disclaimer response, either with the server HTML or with the local fallback
     * string.
     */
    private TextView disclaimerText;// 免责声明内容

    private ListView detailListView;
    private RelativeLayout maskLayout;
    private ImageView maskImage;
    private TextView maskText;

    /**
     * Replaced by a new instance in every refreshCostList call. Click handlers go through this
     * field, so they always use the current adapter.
     */
    private CostAdapter costAdapter;
    /**
     * Starts GONE, and updateQrCode sets it GONE in both branches. Its click opens the code image
     * screen only when qrValue is non-blank.
     */
    private ImageView barcodeImage;
    private Button payButton;
    private Button cancelPayButton;

    /**
     * A new Dialog is created on each barcode click. The close button dismisses whichever one this
     * field holds at that moment.
     */
    private Dialog barcodeDialog;

    // 分项支付底部布局
    private View partPayTotalLayout;
    // 分项支付底部金额
    private TextView partPayMoneyText;
    /* --------------------------------------------------------------------------------------- 界面布局 */

    /* --------------------------------------------------------------------------------------- 变量 */
    private String orderId;// 未完成订单id
    /**
     * Holds the code of that 10001/10002 response. After request 73 returns RESULT_OK, "10002"
     * finishes this screen and "10001" re-queries. onActivityResult reaches it through
     * this.resultCode because its parameter shadows the name.
     */
    private String resultCode;// 订单返回码

    /**
     * One instance is shared by all requests. It is dismissed at the end of every response
     * callback and when the user cancels it.
     */
    private final LoadingDialog loadingDialog = new LoadingDialog();// 加载框
    /**
     * Set to true only when a detail response reports the YES state, and never set back to false
     * in this class. refreshCostList passes its negation to the adapter.
     */
    private boolean paid;// 是否已经支付
    /**
     * True only in the SAVED_UN_PAY state. Then the default pay branch skips 102105 and goes
     * straight to goToPay.
     */
    private boolean pendingCancel = false;// 是否处于锁定状态
    /**
     * The trade number returned by pay-apply. launchThirdPartyPay refuses to launch when it is
     * empty.
     */
    private String tradeNo;// 第三方支付交易号
    /* --------------------------------------------------------------------------------------- 变量 */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before initViews, which looks up views from this layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_settlement_detail_new);

        /* --------------------------------------------------------------------------------------- 获取传递的参数 */
        activityTitle = getIntent().getStringExtra("activityTitle");
        // The default title is kept unless a non-blank "activityTitle" extra arrives.
        if (StringUtils2.isNotBlank(activityTitle)) {
            setTitle(activityTitle);
        }
        // The order parameters come from AppPrefs keys with a "settlement" prefix, not from the
        // intent. Missing keys give empty strings, or 0 for platOrderId.
        clinicPayType = AppPrefs.getString("settlementClinicPayType", "");
        appointmentNumber = AppPrefs.getString("settlementAppointmentNumber", "");
        resDate = AppPrefs.getString("settlementResDate", "");
        transactNo = AppPrefs.getString("settlementTransactNo", "");
        hosId = AppPrefs.getString("hosId", "");
        hosName = AppPrefs.getString("hosName", "");
        hosPatientId = AppPrefs.getString("settlementHosPatientId", "");
        platOrderId = AppPrefs.getInt("settlementPlatOrderId", 0);
        payState = AppPrefs.getString("settlementPayState", "");
        costTypeName = AppPrefs.getString("settlementCostTypeName", "");
        paySeq = AppPrefs.getString("settlementPaySeq", "");
        tradeType = AppPrefs.getString("settlementTradeType", "");
        patientName = AppPrefs.getString("settlementName", "");
        settlementIdCard = AppPrefs.getString("settlementIdCard", AppPrefs.getString("idcard", ""));

        // These scoped lookups use the hosId read just above. They are not re-read if the detail
        // response later changes hosId.
        allBarcodeType = AppPrefs.getScopedString("ALL_CLINIC_BARCODE_TYPE", hosId, "");
        clinicBarcodeType = AppPrefs.getScopedString("CLINIC_BARCODE_TYPE", hosId, "");
        barcodeTip = AppPrefs.getScopedString("FIRST_CLINIC_BARCODE_TIP", hosId, "");
        medicareMode = AppPrefs.getScopedString("MEDICARE_MODE", hosId, "");

        // 分项支付
        hosId = AppPrefs.getString("hosId", "");
        // The default "1" keeps part-pay off unless the hospital setting is exactly "0".
        partPayFlag = AppPrefs.getScopedString("IF_CLINIC_PART_PAY", AppPrefs.getString("hosId", ""), "1");
        /* --------------------------------------------------------------------------------------- 获取传递的参数 */

        initViews();
        // initViews must run before queryDetail, because the detail callback writes into the views
        // it finds.
        queryDetail();
    }

    /**
     * 所有控件初始化
     */
    private void initViews() {

        /* --------------------------------------------------------------------------------------- 所有控件初始化 */
        barcodeImage = (ImageView) findViewById(R.id.iv_img);
        // Same "1" means QR rule as allBarcodeType; any other value shows the white barcode icon.
        barcodeImage.setImageResource((TextUtils.isEmpty(allBarcodeType) || !allBarcodeType.equals("1")) ? R.drawable.ic_bar_code_white : R.drawable.ic_ibtn_qcode);
        barcodeImage.setVisibility(View.GONE);
        barcodeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing while qrValue is blank, for example before the detail response
                // arrives.
                if (StringUtils2.isNotBlank(qrValue)) {
                    Intent intent = new Intent(ExamSettlementDetailNewActivity.this, ExamSettlementCodeImageActivity.class);
                    intent.putExtra("codeImageSource", qrValue);
                    intent.putExtra("codeImageType", allBarcodeType);
                    intent.putExtra("activityTitle", activityTitle);
                    startActivity(intent);
                }
            }
        });
        payButton = (Button) findViewById(R.id.btn_pay_now);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Part-pay mode bypasses every card and system branch below and pays only the
                // checked items.
                if ("0".equals(partPayFlag)) {
                    payCheckedItems();
                } else {
                    // The order of these checks matters. For example, a locked order on a Hmyl
                    // system still re-submits through its own branch, because pendingCancel is
                    // tested only after the system-specific cases.
                    if (AppConfig.isEdSystem() && CardType.MEDICARE_CARD.getCode().equals(visitCard.getCardType())) { // 直接携带当前就诊卡信息上传
                        submitFeeInfo();
                    } else if (AppConfig.isHmylSystem()) {
                        // Hmyl clears the card number and picks the card type from tradeType. For
                        // example, tradeType "2" gives MEDICARE_CARD, while empty or "1" gives
                        // NO_CARD.
                        visitCard.setCardNum("");// 此处清空

                        if (TextUtils.isEmpty(tradeType) || tradeType.equals("1")) {
                            visitCard.setCardType(CardType.NO_CARD.getCode());
                        } else {
                            visitCard.setCardType(CardType.MEDICARE_CARD.getCode());
                        }
                        submitFeeInfo();

                    } else if (AppConfig.isZljySystem() && !TextUtils.isEmpty(tradeType) && tradeType.equals("6")) { // 调用公众号支付

                       // Zljy with tradeType "6" asks for a third-party trade number. Its response
                       // leads to launchThirdPartyPay rather than goToPay.
                       requestPayApply();

                    } else if (pendingCancel) { // 锁定，可以跳过上传收费信息
                        // In SAVED_UN_PAY state, 102105 is skipped, so goToPay uses the fees from
                        // the last detail response.
                        goToPay();
                    } else {
                        // Default path: goToPay runs only after 102105 succeeds and its response
                        // includes data.
                        submitFeeInfo();
                    }
                }
            }
        });
        cancelPayButton = (Button) findViewById(R.id.btn_cancel_pay);
        cancelPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result arrives under REQUEST_CANCEL_PAY. On success, the screen closes with
                // RESULT_CANCELED.
                cancelPay();
            }
        });

        detailListView = (ListView) findViewById(R.id.lv_settlement_detail);

        // 头部容器中包含二维码或条形码、医保支付金额、合计名称、合计金额
        LayoutInflater inflater = getLayoutInflater();
        // Inflated against the list but not attached, so that addHeaderView can attach it.
        View headerView = inflater.inflate(R.layout.ll_settlement_detail_ty_list_header, detailListView, false);
        qrCodeLayout = (LinearLayout) headerView.findViewById(R.id.ll_top_qr_code);
        medicarePlanPayLayout = (LinearLayout) headerView.findViewById(R.id.ll_medicare_plan_pay_fee);
        personAccountPayLayout = (LinearLayout) headerView.findViewById(R.id.ll_person_account_pay_fee);
        personalPayLayout = (LinearLayout) headerView.findViewById(R.id.ll_personal_pay_fee);
        qrCodeTipText = (TextView) headerView.findViewById(R.id.tv_qr_code_display_tip);
        qrCodeExpandText = (TextView) headerView.findViewById(R.id.tv_qr_code_expand);
        qrCodeImage = (ImageView) headerView.findViewById(R.id.iv_qr_code_img);
        medicarePlanPayText = (TextView) headerView.findViewById(R.id.tv_medicare_plan_pay_fee);
        personAccountPayText = (TextView) headerView.findViewById(R.id.tv_person_account_pay_fee);
        personalPayText = (TextView) headerView.findViewById(R.id.tv_personal_pay_fee);
        addressLayout = (LinearLayout) headerView.findViewById(R.id.ll_address);
        addressText = (TextView) headerView.findViewById(R.id.tv_address);
        itemNameText = (TextView) headerView.findViewById(R.id.tv_item_name);
        itemCostText = (TextView) headerView.findViewById(R.id.tv_item_cost);
        subitemNameTipText = (TextView) headerView.findViewById(R.id.tv_subitem_name_tip);
        subitemUnitTipText = (TextView) headerView.findViewById(R.id.tv_subitem_unit_tip);
        subitemNumTipText = (TextView) headerView.findViewById(R.id.tv_subitem_num_tip);
        arrowSpaceView = (View) headerView.findViewById(R.id.view_arrow_space);
        listItemHeadLayout = (LinearLayout) headerView.findViewById(R.id.ll_list_item_head);
        // The header and footer are added before setAdapter is called below. The later setAdapter
        // calls in refreshCostList keep them in place.
        detailListView.addHeaderView(headerView);

        // 底部容器中包含姓名、身份证号、卡号、交易号、发票号、账单号、订单生成时间、免责声明
        View footerView = inflater.inflate(R.layout.ll_settlement_detail_list_footer, detailListView, false);
        patNameText = (TextView) footerView.findViewById(R.id.tv_pat_name);
        idCardText = (TextView) footerView.findViewById(R.id.tv_idcard);
        ageText = (TextView) footerView.findViewById(R.id.tv_age);
        hospitalNameText = (TextView) footerView.findViewById(R.id.tv_hospital_name);
        cardNumText = (TextView) footerView.findViewById(R.id.tv_card_num);
        patNameLayout = (LinearLayout) footerView.findViewById(R.id.ll_pat_name);
        idCardLayout = (LinearLayout) footerView.findViewById(R.id.ll_idcard);
        ageLayout = (LinearLayout) footerView.findViewById(R.id.ll_age);
        hospitalNameLayout = (LinearLayout) footerView.findViewById(R.id.ll_hospital_name);
        cardNumLayout = (LinearLayout) footerView.findViewById(R.id.ll_card_num);
        payStateText = (TextView) footerView.findViewById(R.id.tv_pay_state);
        createTimeText = (TextView) footerView.findViewById(R.id.tv_create_time);
        transactNumText = (TextView) footerView.findViewById(R.id.tv_transact_num);
        invoiceNumText = (TextView) footerView.findViewById(R.id.tv_invoice_num);
        billNumText = (TextView) footerView.findViewById(R.id.tv_bill_num);
        transactNumLayout = (LinearLayout) footerView.findViewById(R.id.ll_transact_num);
        invoiceNumLayout = (LinearLayout) footerView.findViewById(R.id.ll_invoice_num);
        billNumLayout = (LinearLayout) footerView.findViewById(R.id.ll_bill_num);
        disclaimerText = (TextView) footerView.findViewById(R.id.tv_disclaimer);

        partPayTotalLayout = footerView.findViewById(R.id.part_pay_total_layout);
        partPayMoneyText = (TextView) footerView.findViewById(R.id.part_pay_money_text);

        // The part-pay footer shows only for "0", and the name tip then moves 44dp right. A paid
        // detail response hides the footer and resets the margin to 0.
        if ("0".equals(partPayFlag)) {
            partPayTotalLayout.setVisibility(View.VISIBLE);
            setNameTipLeftMargin(44);
        } else {
            partPayTotalLayout.setVisibility(View.GONE);
        }

        detailListView.addFooterView(footerView);

        // Placeholder adapter over the empty list. The 4th and 6th arguments sit where
        // refreshCostList later passes hasDetail and !paid.
        costAdapter = new CostAdapter(this, costList, this, false, this, true);
        detailListView.setAdapter(costAdapter);
        detailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 排除头部和底部视图的点击
                if (position > (detailListView.getHeaderViewsCount() - 1)
                        && position < (costAdapter.getCount() + detailListView.getHeaderViewsCount())) {
                    // List positions count the header. With one header, position 1 maps to item 0.
                    // The check above excludes the header at position 0 and the footer at position
                    // count + 1.
                    CostBean costBean = (CostBean) costAdapter.getItem(position - detailListView.getHeaderViewsCount());
                    // Only items with a nested costList carry non-empty JSON, so only those rows
                    // open the sub-detail, which receives that item's JSON string.
                    if (!TextUtils.isEmpty(costBean.getListObject())) {
                        Intent intent = new Intent();

                        // Hmyl systems open the New item-detail screen; all others open the older
                        // one.
                        if (AppConfig.isHmylSystem()) {
                            intent.setClass(ExamSettlementDetailNewActivity.this, ExamSettlementItemDetailNewActivity.class);
                        } else {
                            intent.setClass(ExamSettlementDetailNewActivity.this, ExamSettlementItemDetailActivity.class);
                        }

                        intent.putExtra("activityTitle", activityTitle);
                        intent.putExtra("examSettlementItemDetail", costBean.getListObject());
                        startActivity(intent);
                    }
                }
            }
        });

        maskLayout = (RelativeLayout) findViewById(R.id.rl_mask);
        maskImage = (ImageView) findViewById(R.id.iv_img_mask);
        maskText = (TextView) findViewById(R.id.tv_exam_settlement_mask);
        // The mask icon follows the same "1" means QR rule as the toolbar icon.
        maskImage.setImageResource((TextUtils.isEmpty(allBarcodeType) || !allBarcodeType.equals("1")) ? R.drawable.ic_bar_code_white : R.drawable.ic_ibtn_qcode);
        maskText.setText(barcodeTip);
        maskLayout.setVisibility(View.GONE);
        maskLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing the mask stores false under "settlementDetailBarcodeMaskShow" before
                // hiding it.
                AppPrefs.putBoolean("settlementDetailBarcodeMaskShow", false);
                maskLayout.setVisibility(View.GONE);
            }
        });
        /* --------------------------------------------------------------------------------------- 所有控件初始化 */
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onNewIntent replaces the intent, so extras delivered by a new intent are read here on
        // the following resume.
        ArrayList<String> resultStatus = getIntent().getStringArrayListExtra("resultStatus");
        ArrayList<String> payTime = getIntent().getStringArrayListExtra("payTime");
        if (resultStatus != null && !resultStatus.isEmpty()) {
            String rst = resultStatus.get(0);
            String time = payTime.get(0);
            ToastLogger.logInfo("quickPay", "======\nresultStatus:" + rst + "\npayTime:" + time + "\n=======");
            // ServerConfig.isPaySuccess decides between RESULT_OK and RESULT_CANCELED. The screen
            // finishes whenever the list is non-empty, whatever the status.
            setResult(ServerConfig.isPaySuccess(this, rst) ? RESULT_OK : RESULT_CANCELED);
            finish();
        }
    }

    /**
     * 查询结算详情
     */
    private void queryDetail() {
        // When offline, only a toast is shown. No loading dialog opens and the screen keeps its
        // current content.
        if (!NetworkUtils.isConnected(this)) {
            showToast(getString(R.string.no_network));
        } else {
            try {
                JSONObject bodyObj = new JSONObject();
                bodyObj.put("platOrderId", platOrderId);
                bodyObj.put("hosId", hosId);
                // An empty pay type or pay state falls back to the NOW or NOT code respectively.
                bodyObj.put("clinicPayType", TextUtils.isEmpty(clinicPayType) ? PaymentPeriod.NOW.getCode() : clinicPayType);
                bodyObj.put("payState", TextUtils.isEmpty(payState) ? PaymentStatus.NOT.getCode() : payState);
                bodyObj.put("hosPatientId", hosPatientId);
                bodyObj.put("appointmentNumber", appointmentNumber);
                bodyObj.put("resDate", resDate);
                bodyObj.put("transactNo", transactNo);

                // Cancelling this dialog runs loadingDismissCallback, which cancels every pending
                // request.
                loadingDialog.show(this, "获取结算详情中...", loadingDismissCallback);
                // The "102102" response comes back to responseCallback tagged REQUEST_DETAIL.
                httpRequester.request("102102", bodyObj.toString(), AppPrefs.getString("token", ""), responseCallback, REQUEST_DETAIL);
            } catch (JSONException e) {
                // ignore
            }
        }
    }

    /**
     * 查询免责声明
     */
    private void queryDisclaimer() {
        if (!NetworkUtils.isConnected(this)) {
            showToast(getString(R.string.no_network));
        } else {
            try {
                JSONObject bodyObj = new JSONObject();
                bodyObj.put("hosId", hosId);
                bodyObj.put("psnId", AppPrefs.getString("psnId", ""));
                // Sends the fixed typeFlag "0" together with the hospital and person ids.
                bodyObj.put("typeFlag", "0");

                loadingDialog.show(this, "正在查询中...", loadingDismissCallback);
                httpRequester.request("10040401", bodyObj.toString(), AppPrefs.getString("token", ""), responseCallback, REQUEST_DISCLAIMER);
            } catch (JSONException e) {
                // ignore
            }
        }
    }

    /**
     * 上传收费信息
     */
    private void submitFeeInfo() {
        if (!NetworkUtils.isConnected(this)) {
            showToast(getString(R.string.no_network));
        } else {
            try {
                JSONObject bodyObj = new JSONObject();
                bodyObj.put("psnId", AppPrefs.getString("psnId", ""));
                bodyObj.put("hosId", hosId);
                // idCardNo is null until the detail response arrives. org.json's put with a null
                // value leaves the key out.
                bodyObj.put("cardId", idCardNo);
                bodyObj.put("appointmentNumber", appointmentNumber);
                bodyObj.put("resDate", resDate);
                bodyObj.put("transactNo", transactNo);
                bodyObj.put("hosPatientId", hosPatientId);
                // visitNo is read from prefs on each call rather than stored in a field.
                bodyObj.put("visitNo", AppPrefs.getString("settlementVisitNo", ""));
                bodyObj.put("totalCost", totalCost);
                bodyObj.put("platOrderId", platOrderId);
                bodyObj.put("extend", extendArray != null ? extendArray : new JSONArray());
                if (StringUtils2.isNotBlank(paySeq)) {
                    bodyObj.put("paySeq", paySeq);
                }

                // Sends the current visitCard, whichever path last changed it: the detail
                // response, request 50 or the Hmyl branch.
                bodyObj.put("cardType", visitCard.getCardType());
                bodyObj.put("cardNumber", visitCard.getCardNum());

                loadingDialog.show(this, "上传收费信息中...", loadingDismissCallback);
                httpRequester.request("102105", bodyObj.toString(), AppPrefs.getString("token", ""), responseCallback, REQUEST_SUBMIT_FEE);
            } catch (JSONException e) {
                // ignore
            }
        }
    }

    /**
     * 取消支付
     */
    private void cancelPay() {
        if (!NetworkUtils.isConnected(this)) {
            showToast(getString(R.string.no_network));
        } else {
            try {
                JSONObject bodyObj = new JSONObject();
                bodyObj.put("hosId", hosId);
                // Only the hospital and order id are needed to cancel.
                bodyObj.put("platOrderId", platOrderId);

                loadingDialog.show(this, "数据上传中...", loadingDismissCallback);
                httpRequester.request("102108", bodyObj.toString(), AppPrefs.getString("token", ""), responseCallback, REQUEST_CANCEL_PAY);
            } catch (JSONException e) {
                // ignore
            }
        }
    }

    /**
     * 公众号支付申请第三方获取交易号
     */
    private void requestPayApply() {
        if (!NetworkUtils.isConnected(this)) {
            showToast(getString(R.string.no_network));
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("mrn", hosPatientId);
                jsonObject.put("id_card_no", idCardNo);
                jsonObject.put("cfhs", paySeq);

                jsonObject.put("hospital_code", ServerConfig.getInstance().getHospitalCode());
                // The platform order id is sent as the partner trade number, as a number.
                jsonObject.put("partner_trade_no", platOrderId);
                jsonObject.put("need_app_notify", 0);
                jsonObject.put("is_show_result", 0);
                // 生成签名
                jsonObject.put("sign", ServerConfig.getInstance().sign(jsonObject));
                jsonObject.put("sign_type", 1);
                jsonObject.put("callback_url", "");
                loadingDialog.show(this, "查询中...", loadingDismissCallback);
                // Unlike the other requests, this call goes to an explicit path with no token.
                httpRequester.requestPath(1, "/pres/payApply.json", jsonObject.toString(), null, null, null, responseCallback, REQUEST_PAY_APPLY);

            } catch (JSONException e) {
                // ignore
            }
        }
    }

    /* --------------------------------------------------------------------------------------- 异步请求回调 */
    private final ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {
        @TargetApi(14)
        @Override
        public void onResponse(String result, int requestCode) {
            // parseObject may return null. For the first four request codes, a null result skips
            // all handling and only the dialog is dismissed.
            JSONObject jsonObject = JsonUtils.parseObject(result);
            if (requestCode == REQUEST_DETAIL) {
                if (jsonObject != null) {
                    // Success means the "code" string equals "0". Any other code goes to the error
                    // branch below.
                    if ("0".equals(JsonUtils.getString(jsonObject, "code"))) {// 响应成功
                        JSONObject dataObject = JsonUtils.getJSONObject(jsonObject, "data");

                        // The list is cleared before rebuilding, so a re-query after a cancelled
                        // payment replaces the items instead of appending.
                        costList.clear();

                        boolean applyNoExist = false;
                        boolean hasDetail = false;
                        if (null != dataObject) {

                            String reminder = JsonUtils.getString(dataObject, "reminder");
                            totalCost = JsonUtils.getDouble(dataObject, "totalCost");
                            String patName = JsonUtils.getString(dataObject, "patName");

                            idCardNo = JsonUtils.getString(dataObject, "idCard");
                            // Overwriting the card fields here also replaces a card chosen through
                            // request 50 whenever the detail is re-queried.
                            visitCard.setCardType(JsonUtils.getString(dataObject, "cardType"));
                            visitCard.setCardTypeName(JsonUtils.getString(dataObject, "cardTypeName"));
                            visitCard.setCardNum(JsonUtils.getString(dataObject, "cardNumber"));

                            payState = JsonUtils.getString(dataObject, "payState");

                            createTime = JsonUtils.getString(dataObject, "createTime");

                            // A blank hosId in the response keeps the stored one.
                            if (StringUtils2.isNotBlank(JsonUtils.getString(dataObject, "hosId"))) {
                                hosId = JsonUtils.getString(dataObject, "hosId");
                            }

                            String dataObjHosName = JsonUtils.getString(dataObject, "hosName");
                            String age = JsonUtils.getString(dataObject, "age");
                            String invoiceNum = JsonUtils.getString(dataObject, "invoiceNum");
                            // This local shadows the field of the same name, so the field sent in
                            // requests is left unchanged.
                            String transactNo = JsonUtils.getString(dataObject, "transactNo");
                            String clinicNum = JsonUtils.getString(dataObject, "clinicNum");
                            String billNumber = JsonUtils.getString(dataObject, "billNumber");
                            String qrCode = JsonUtils.getString(dataObject, "qrCode");
                            qrValue = JsonUtils.getString(dataObject, "qrValue");
                            extendArray = JsonUtils.getJSONArray(dataObject, "extend");

                            // 医保支付，个人支付，个人账户支付
                            personalPayFee = JsonUtils.getDouble(dataObject, "personalPayFee");
                            personalAccountPayFee = JsonUtils.getDouble(dataObject, "personalAccountPayFee");
                            medicarePlanPayFee = JsonUtils.getDouble(dataObject, "medicarePlanPayFee");

                            // Hmyl systems never show the reminder row.
                            if (AppConfig.isHmylSystem()) { // 不显示提示信息
                                reminder = "";
                            }

                            if (TextUtils.isEmpty(reminder)) {
                                addressLayout.setVisibility(View.GONE);
                            } else {
                                addressLayout.setVisibility(View.VISIBLE);
                                addressText.setText(reminder);
                            }

                            itemNameText.setText(costTypeName);
                            // The same formatted total appears in the header and in the part-pay
                            // footer. onLoginChecked later overwrites the footer with the selected
                            // sum.
                            itemCostText.setText(StringUtils2.formatMoney(totalCost));
                            partPayMoneyText.setText(StringUtils2.formatMoney(totalCost));

                            setTextOrHide(patName, patNameText, patNameLayout);
                            // The id card text is set directly, so a blank value shows an empty
                            // row instead of hiding it.
                            idCardText.setText(idCardNo);

                            // 接口未返回医院名称时使用本地医院名称
                            String displayHosName = StringUtils2.isBlank(dataObjHosName) ? hosName : dataObjHosName;
                            // Age is shown only when the scoped IF_SHOW_CLINIC_AGE setting equals
                            // the SHOW code. It is looked up with the possibly updated hosId.
                            String ifShowClinicAge = AppPrefs.getScopedString("IF_SHOW_CLINIC_AGE", ExamSettlementDetailNewActivity.this.hosId, "");
                            if (ifShowClinicAge != null && ifShowClinicAge.equals(ShowHideDisplay.SHOW.getCode())) {
                                setTextOrHide(age, ageText, ageLayout);
                            } else {
                                ageLayout.setVisibility(View.GONE);
                            }

                            setTextOrHide(displayHosName, hospitalNameText, hospitalNameLayout);

                            // A blank card number hides the row. For example, number "123" with
                            // type name "X" is shown as "123(X)".
                            if (StringUtils2.isBlank(visitCard.getCardNum())) {// 没有卡信息，隐藏就诊卡信息布局
                                cardNumLayout.setVisibility(View.GONE);
                            } else {// 有卡信息，显示卡信息布局
                                cardNumLayout.setVisibility(View.VISIBLE);
                                if (StringUtils2.isBlank(visitCard.getCardTypeName())) {
                                    cardNumText.setText(visitCard.getCardNum());
                                } else {
                                    cardNumText.setText(visitCard.getCardNum() + "(" + visitCard.getCardTypeName() + ")");
                                }
                            }

                            setTextOrHide(invoiceNum, invoiceNumText, invoiceNumLayout);
                            // On Zljy systems, the transaction row shows qrValue instead of the
                            // response's transactNo.
                            if (AppConfig.isZljySystem()) {
                                setTextOrHide(qrValue, transactNumText, transactNumLayout);
                            } else {
                                setTextOrHide(transactNo, transactNumText, transactNumLayout);
                            }

                            transactNumText.setTypeface(Typeface.defaultFromStyle(AppConfig.isHmylSystem() ? Typeface.BOLD : Typeface.NORMAL));
                            setTextOrHide(billNumber, billNumText, billNumLayout);

                            // 更新二维码信息
                            updateQrCode();

                            // 医保支付，个人支付，个人账户支付
                            if (medicarePlanPayFee == 0.0 && personalAccountPayFee == 0.0 && personalPayFee == 0.0) {
                                // All three fees zero hides all three rows. If any one is
                                // non-zero, all three are shown, including the zero amounts.
                                medicarePlanPayLayout.setVisibility(View.GONE);
                                personAccountPayLayout.setVisibility(View.GONE);
                                personalPayLayout.setVisibility(View.GONE);
                            } else {
                                medicarePlanPayText.setText(StringUtils2.formatMoney(medicarePlanPayFee));
                                medicarePlanPayLayout.setVisibility(View.VISIBLE);

                                personAccountPayText.setText(StringUtils2.formatMoney(personalAccountPayFee));
                                personAccountPayLayout.setVisibility(View.VISIBLE);

                                personalPayLayout.setVisibility(View.VISIBLE);
                                personalPayText.setText(StringUtils2.formatMoney(personalPayFee));
                            }

                            // 处理状态
                            if (StringUtils2.isNotBlank(payState) && payState.equals(PaymentStatus.YES.getCode())) {
                                // The paid state hides both buttons and the part-pay footer, and
                                // paid later switches the adapter argument.
                                paid = true;
                                partPayTotalLayout.setVisibility(View.GONE);
                                setNameTipLeftMargin(0);
                                payStateText.setText(PaymentStatus.YES.getLabel());
                                payStateText.setTextColor(getResources().getColor(R.color.gray_settlement_tv_value));
                                payButton.setVisibility(View.GONE);
                                cancelPayButton.setVisibility(View.GONE);

                                pendingCancel = false;

                                if (!TextUtils.isEmpty(medicareMode) && !medicareMode.equals("1")) {
                                }

                            } else if (StringUtils2.isNotBlank(payState) && payState.equals(PaymentStatus.NOT.getCode())) {
                                // Not paid: pay is allowed and cancel is hidden.
                                payStateText.setText(PaymentStatus.NOT.getLabel());
                                payStateText.setTextColor(getResources().getColor(R.color.red_tv_pay_state));
                                payButton.setVisibility(View.VISIBLE);
                                cancelPayButton.setVisibility(View.GONE);
                                pendingCancel = false;
                            } else if (StringUtils2.isNotBlank(payState) && payState.equals(PaymentStatus.SAVED_UN_PAY.getCode())) {// 锁定
                                // The locked state shows the same "not paid" label and colour as
                                // NOT.
                                payStateText.setText(PaymentStatus.NOT.getLabel());
                                payStateText.setTextColor(getResources().getColor(R.color.red_tv_pay_state));

                                payButton.setVisibility(View.VISIBLE);
                                // The cancel button appears only when the scoped
                                // IF_SHOW_CLINIC_CANCEL setting equals the SHOW code.
                                String ifShowClinicCancel = AppPrefs.getScopedString("IF_SHOW_CLINIC_CANCEL", ExamSettlementDetailNewActivity.this.hosId, "");
                                if (StringUtils2.isNotBlank(ifShowClinicCancel) && ifShowClinicCancel.equals(ShowHideStatus.SHOW.getCode())) {//显示
                                    cancelPayButton.setVisibility(View.VISIBLE);
                                } else {
                                    cancelPayButton.setVisibility(View.GONE);
                                }

                                // 设置为锁定模式
                                pendingCancel = true;

                            } else if (StringUtils2.isNotBlank(payState) && payState.equals(PaymentStatus.FAIL.getCode())) {// 支付失败
                                // A failed payment shows an alert whose button closes the screen
                                // with RESULT_CANCELED. A payState matching none of these four
                                // states leaves the buttons as they were.
                                payStateText.setText(PaymentStatus.FAIL.getLabel());
                                payStateText.setTextColor(getResources().getColor(R.color.gray_settlement_tv_value));

                                payButton.setVisibility(View.GONE);
                                cancelPayButton.setVisibility(View.GONE);

                                pendingCancel = false;

                                // 支付失败要弹出框提醒。
                                showAlertAndFinish("提示", "支付失败，请重新支付", "确认");
                            }

                            // The time is reformatted from the slash format to the ISO format. Any
                            // parse exception falls back to the raw string.
                            if (StringUtils2.isNotBlank(createTime)) {
                                String createTime2;
                                try {
                                    createTime2 = DateUtils.reformatDate(createTime, DateUtils.slashDateTimeSecFormat, DateUtils.isoDateTimeFormat);
                                } catch (Exception e) {
                                    createTime2 = createTime;
                                }

                                // With a null layout, only the text changes and no row is hidden.
                                setTextOrHide(createTime2, createTimeText, null);
                            }

                            //费用列表
                            JSONArray costListArray = JsonUtils.getJSONArray(dataObject, "costList");
                            // A missing or empty costList leaves the list empty. refreshCostList
                            // then hides the list head.
                            if (null != costListArray && costListArray.length() > 0) {
                                for (int i = 0; i < costListArray.length(); i++) {
                                    // Null entries are skipped, so the list can be shorter than
                                    // the array.
                                    JSONObject itemObject = JsonUtils.getObjectAt(costListArray, i);
                                    if (null == itemObject) {
                                        continue;
                                    }

                                    CostBean bean = new CostBean();

                                    bean.setSubCostTypeCode(JsonUtils.getString(itemObject, "subCostTypeCode"));
                                    bean.setSubCostTypeName(JsonUtils.getString(itemObject, "subCostTypeName"));
                                    bean.setSubCost(JsonUtils.getDouble(itemObject, "subCost"));
                                    bean.setAmount(JsonUtils.getString(itemObject, "amount"));
                                    bean.setItemSpec(JsonUtils.getString(itemObject, "itemSpec"));
                                    bean.setUnits(JsonUtils.getString(itemObject, "units"));
                                    bean.setSubId(JsonUtils.getString(itemObject, "subId"));

                                    String applyNo = JsonUtils.getString(itemObject, "applyNo");
                                    // Set to true once any item has a non-empty applyNo. The list
                                    // title then mentions the apply number.
                                    if (!applyNoExist && !TextUtils.isEmpty(applyNo)) {
                                        applyNoExist = true;
                                    }
                                    bean.setApplyNo(applyNo);

                                    // A nested costList sets hasDetail and stores the item's JSON
                                    // for the click-through. Otherwise an empty string makes the
                                    // row non-clickable.
                                    JSONArray costListItem = JsonUtils.getJSONArray(itemObject, "costList");
                                    if (null != costListItem && costListItem.length() > 0) {
                                        hasDetail = true;
                                        bean.setListObject(itemObject.toString());
                                    } else {
                                        bean.setListObject("");
                                    }

                                    costList.add(bean);
                                }
                            }
                        }

                        // Runs even when data is null, and rebuilds the adapter over the cleared
                        // list.
                        refreshCostList(applyNoExist, hasDetail);

                        // The disclaimer is queried only after a successful detail response.
                        queryDisclaimer();
                    } else {
                        String returnCode = JsonUtils.getString(jsonObject, "code");
                        // Code "501" calls getCaptcha. Other codes show messageOut only when it is
                        // non-empty.
                        if (returnCode.equals("501")) {// token过期，重新获取token
                            getCaptcha();
                        } else {
                            String messageOut = JsonUtils.getString(jsonObject, "messageOut");
                            if (null != messageOut && !messageOut.equals("")) {
                                alertMyDialog(messageOut);
                            }
                        }
                    }
                }
            } else if (requestCode == REQUEST_DISCLAIMER) {
                if (jsonObject != null) {
                    if ("0".equals(JsonUtils.getString(jsonObject, "code"))) {// 响应成功
                        JSONObject dataObject = JsonUtils.getJSONObject(jsonObject, "data");
                        if (null != dataObject) {
                            String content = JsonUtils.getString(dataObject, "content");
                            if (StringUtils2.isNotBlank(content)) {
                                // The server content is rendered as HTML. A blank content or
                                // missing data falls back to the local tip string.
                                disclaimerText.setText(Html.fromHtml(content));
                            } else {
                                disclaimerText.setText(getString(R.string.exam_settlement_disclaimer_tip));
                            }
                        } else {
                            disclaimerText.setText(getString(R.string.exam_settlement_disclaimer_tip));
                        }
                    } else {
                        String returnCode = JsonUtils.getString(jsonObject, "code");
                        if (returnCode.equals("501")) {// token过期，重新获取token
                            getCaptcha();
                        } else {
                            String messageOut = JsonUtils.getString(jsonObject, "messageOut");
                            if (null != messageOut && !messageOut.equals("")) {
                                alertMyDialog(messageOut);
                            }
                        }
                    }
                }
            } else if (requestCode == REQUEST_SUBMIT_FEE) {
                if (jsonObject != null) {
                    if ("0".equals(JsonUtils.getString(jsonObject, "code"))) {// 响应成功
                        JSONObject dataObject = JsonUtils.getJSONObject(jsonObject, "data");
                        if (null != dataObject) {

                            // 更新各项支付金额
                            if (!dataObject.isNull("personalPayFee")) {
                                personalPayFee = JsonUtils.getDouble(dataObject, "personalPayFee");
                            }
                            if (!dataObject.isNull("personalAccountPayFee")) {
                                personalAccountPayFee = JsonUtils.getDouble(dataObject, "personalAccountPayFee");
                            }
                            if (!dataObject.isNull("medicarePlanPayFee")) {
                                medicarePlanPayFee = JsonUtils.getDouble(dataObject, "medicarePlanPayFee");
                            }

                            // Payment starts only when the success response has data. A success
                            // without data does nothing further.
                            goToPay();
                        }

                    } else {
                        // Codes 10001 and 10002 offer the incomplete-order screen, but only when
                        // data carries an orderId.
                        if (JsonUtils.getString(jsonObject, "code").equals("10002") || JsonUtils.getString(jsonObject, "code").equals("10001")) {// 订单处于结算中，弹出对话框提示用户
                            resultCode = JsonUtils.getString(jsonObject, "code");

                            JSONObject dataObject = JsonUtils.getJSONObject(jsonObject, "data");
                            if (dataObject != null && !dataObject.isNull("orderId")) {
                                orderId = JsonUtils.getString(dataObject, "orderId");
                                String message = JsonUtils.getString(dataObject, "messageOut");
                                if (StringUtils2.isBlank(message)) {
                                    message = "你有一笔订单处于结算中状态，由于院内系统限制，请撤销后再做操作！";
                                }

                                DialogUtils.showTwoButtonDialog(ExamSettlementDetailNewActivity.this, "提示 ", message,
                                        "取消", "去撤销", null, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The screen is started with request code 73.
                                                // onActivityResult then uses the stored resultCode
                                                // to decide between finishing and re-querying.
                                                IncompleteOrderActivity.start(ExamSettlementDetailNewActivity.this,
                                                        orderId, resultCode, hosId, 73);
                                            }
                                        });
                            }
                        } else if ("501".equals(JsonUtils.getString(jsonObject, "code"))) {// token过期，重新获取token
                            getCaptcha();
                        } else {
                            String messageOut = JsonUtils.getString(jsonObject, "messageOut");
                            if (null != messageOut && !messageOut.equals("")) {
                                showAlert("提示", messageOut, "确定");
                            }
                        }
                    }
                }
            } else if (requestCode == REQUEST_CANCEL_PAY) {

                if (jsonObject != null) {

                    // messageOut is read before branching, so both the success toast and the error
                    // alert use it.
                    String message = JsonUtils.getString(jsonObject, "messageOut");
                    if ("0".equals(JsonUtils.getString(jsonObject, "code"))) {// 响应成功
                        // On success, a toast dialog appears and, once it is dismissed, closes the
                        // screen with RESULT_CANCELED.
                        ToastDialog toastDialog = new ToastDialog(ExamSettlementDetailNewActivity.this);
                        toastDialog.setOnDismissListener(new ToastDialog.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                setResult(RESULT_CANCELED);
                                finish();
                            }
                        });
                        toastDialog.showToast(3, message);
                    } else {
                        if ("501".equals(JsonUtils.getString(jsonObject, "code"))) {// token过期，重新获取token
                            getCaptcha();
                        } else {
                            if (null != message && !message.equals("")) {
                                showAlert("提示", message, "确定");
                            }
                        }
                    }
                }

            } else if (requestCode == REQUEST_PAY_APPLY) {// 获取公众号支付交易号
                // This response is read with "code" as an int, unlike the other handlers, which
                // compare it as a string.
                int returnCode = JsonUtils.getInt(jsonObject, "code");
                if (returnCode == 0) {// 获取成功
                    JSONObject dataObject = JsonUtils.getJSONObject(jsonObject, "data");
                    if (dataObject != null) {
                        tradeNo = JsonUtils.getString(dataObject, "trade_no");

                        launchThirdPartyPay();// 调用第三方支付方法

                    }
                } else if (returnCode == 50011) {
                    // Code 50011 also proceeds to payment. It uses trade_no when present, and
                    // launchThirdPartyPay reports an empty one.
                    JSONObject dataObject = JsonUtils.getJSONObject(jsonObject, "data");
                    if (dataObject != null) {
                        tradeNo = JsonUtils.getString(dataObject, "trade_no");
                    }

                    launchThirdPartyPay();// 直接调用第三方支付

                } else { // 获取失败，提示错误信息
                    // Errors here use the "message" key instead of "messageOut".
                    String message = JsonUtils.getString(jsonObject, "message");
                    ToastLogger.showToast(ExamSettlementDetailNewActivity.this, message);
                }
            }

            // Runs for every request code and every outcome, including a null response.
            loadingDialog.dismiss();
        }
    };

    private final LoadingDialog.LoadingCallback loadingDismissCallback = new LoadingDialog.LoadingCallback() {
        @Override
        public void onCancel() {
            // cancelAll goes through the shared static httpRequester, so every pending request
            // from this screen is dropped.
            ExamSettlementDetailNewActivity.httpRequester.cancelAll();
            loadingDialog.dismiss();
        }
    };
    /* --------------------------------------------------------------------------------------- 异步请求回调 */

    /**
     * 刷新费用
     *
     * @param applyNoExist 申请单号是否存在
     * @param hasDetail    是否有明细费用
     */
    private void refreshCostList(boolean applyNoExist, boolean hasDetail) {
        // A new adapter is built on each refresh so that hasDetail and the !paid flag reach it.
        // Because costList is shared, the data stays the same.
        costAdapter = new CostAdapter(ExamSettlementDetailNewActivity.this, costList, ExamSettlementDetailNewActivity.this, hasDetail, ExamSettlementDetailNewActivity.this, !paid);
        detailListView.setAdapter(costAdapter);

        arrowSpaceView.setVisibility(hasDetail ? View.VISIBLE : View.GONE);
        subitemUnitTipText.setVisibility(hasDetail ? View.GONE : View.VISIBLE);
        subitemNumTipText.setVisibility(hasDetail ? View.GONE : View.VISIBLE);
        // Title choice example: hasDetail false and applyNoExist true gives the
        // apply-number-and-item-name label. hasDetail true always gives the item-class label.
        subitemNameTipText.setText(getString(hasDetail ? R.string.info_exam_settlement_item_class : applyNoExist ? R.string.info_exam_settlement_apply_num_and_item_name : R.string.info_exam_settlement_item_name));

        if (null != costList && costList.size() > 0) {
            listItemHeadLayout.setVisibility(View.VISIBLE);
        } else {
            listItemHeadLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 设置名称提示的左边距
     */
    private void setNameTipLeftMargin(int left) {
        LinearLayout.LayoutParams layoutparams = (LinearLayout.LayoutParams) subitemNameTipText.getLayoutParams();

        // The value is in dp and is converted to pixels, for example 44dp in part-pay mode and 0
        // once the order is paid.
        layoutparams.leftMargin = DensityUtils.dip2px(this, left);
    }

    /**
     * 更新二维码
     */
    private void updateQrCode() {
        // A code is drawn only for a paid order with a non-empty qrValue. In every other case, the
        // header code area is hidden.
        if (!TextUtils.isEmpty(payState) && payState.equals(PaymentStatus.YES.getCode()) && !TextUtils.isEmpty(qrValue)) {
            qrCodeLayout.setVisibility(View.VISIBLE);
            barcodeImage.setVisibility(View.GONE);

            // An empty scoped CLINIC_QR_NOTICE falls back to the built-in tip.
            String qrNotice = AppPrefs.getScopedString("CLINIC_QR_NOTICE", hosId, "");
            qrCodeTipText.setText(TextUtils.isEmpty(qrNotice) ? getString(R.string.info_exam_settlement_qr_code_display_tip) : qrNotice);

            if (TextUtils.isEmpty(allBarcodeType) || !allBarcodeType.equals("1")) { // 条形码类型 宽和高 加大
                // Barcode size derives from displayWidth. With the default 480, it is 320 wide by
                // 96 high.
                Bitmap bitmap = BarcodeBitmapUtils.createBarcode(this, qrValue, AppPrefs.getInt("displayWidth", 480) * 2 / 3, AppPrefs.getInt("displayWidth", 480) / 5, true);
                qrCodeImage.setImageBitmap(bitmap);
                qrCodeExpandText.setText("点击全屏查看条形码");
            } else {
                // The QR code is a square half of displayWidth, 240 with the default 480.
                Bitmap bitmap = BarcodeBitmapUtils.createQrCode(this, qrValue, AppPrefs.getInt("displayWidth", 480) / 2, true);
                qrCodeImage.setImageBitmap(bitmap);
                qrCodeExpandText.setText("点击全屏查看二维码");
            }
            // Full-screen view reuses the same sizes, with scale factor 2 for a barcode and 1.5
            // for a QR code.
            qrCodeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(allBarcodeType) || !allBarcodeType.equals("1")) {
                        ExamSettlementCodeImageDisplayActivity.start(ExamSettlementDetailNewActivity.this, qrValue, allBarcodeType, AppPrefs.getInt("displayWidth", 480) * 2 / 3, AppPrefs.getInt("displayWidth", 480) / 5, 2f);
                    } else {
                        ExamSettlementCodeImageDisplayActivity.start(ExamSettlementDetailNewActivity.this, qrValue, allBarcodeType, AppPrefs.getInt("displayWidth", 480) / 2, AppPrefs.getInt("displayWidth", 480) / 2, 1.5f);
                    }
                }
            });
        } else {
            qrCodeLayout.setVisibility(View.GONE);
            barcodeImage.setVisibility(View.GONE);
        }
    }

    /**
     * 进入支付
     */
    private void goToPay() {
        // Example: tradeType "2", a MEDICARE_CARD card and medicareMode "2" make this true and
        // open HmylPayActivity. Any "1" or empty value in one of these makes it false.
        boolean medicareTradePay = !TextUtils.isEmpty(tradeType) && !tradeType.equals("1")
                && !TextUtils.isEmpty(visitCard.getCardType()) && visitCard.getCardType().equals(CardType.MEDICARE_CARD.getCode())
                && !TextUtils.isEmpty(medicareMode) && !medicareMode.equals("1");
        // On Ed systems, a medicare card alone is enough to use HmylPayActivity.
        boolean edMedicarePay = !TextUtils.isEmpty(visitCard.getCardType())
                && visitCard.getCardType().equals(CardType.MEDICARE_CARD.getCode()) && AppConfig.isEdSystem();
        if (!medicareTradePay && !edMedicarePay) {
            // Otherwise, web payment uses the scoped HRREN_PAYFOR_URL. Both paths report back
            // under request code 57.
            ToPayWebActivity.startPayForOrder(this, "" + platOrderId, hosId, ServiceType.EXAM_SETTLEMENT.getCode(), AppPrefs.getScopedString("HRREN_PAYFOR_URL", hosId, ""), 57);
        } else {
            Intent intent = new Intent(this, HmylPayActivity.class);
            intent.putExtra("orderId", "" + platOrderId);
            // Amounts are passed as formatted strings, not doubles.
            intent.putExtra("total_fee", StringUtils2.formatMoney(totalCost));
            intent.putExtra("personalPayFee", StringUtils2.formatMoney(personalPayFee));
            intent.putExtra("PERSONAL_ACCOUNT_PAY_FEE", StringUtils2.formatMoney(personalAccountPayFee));
            intent.putExtra("medicarePlanPayFee", StringUtils2.formatMoney(medicarePlanPayFee));
            intent.putExtra("registerType", "");
            intent.putExtra("payWebType", ServiceType.EXAM_SETTLEMENT.getCode());
            intent.putExtra("hosId", hosId);
            startActivityForResult(intent, 57);
        }
    }

    /**
     * 分项支付：支付选中的费用项
     */
    private void payCheckedItems() {
        // An empty or null list makes the pay button do nothing, without any message.
        if (costList != null && costList.size() != 0) {
            // The id list starts with platOrderId, then each checked subId, and the trailing comma
            // is stripped. For example, order 12 with subIds "a" and "c" checked gives "12,a,c".
            String ids = platOrderId + ",";
            int size = costList.size();
            boolean allChecked = true;
            boolean anyChecked = false;
            for (int i = 0; i < size; i++) {
                CostBean bean = costList.get(i);
                if (bean.isCheckPartPay()) {
                    ids = ids + bean.getSubId() + ",";
                    anyChecked = true;
                } else {
                    allChecked = false;
                }
            }
            if (!anyChecked) {
                Toast.makeText(this, "请选择付费项", Toast.LENGTH_SHORT).show();
            } else {
                final String orderIds = ids.substring(0, ids.length() - 1);
                // The risk confirmation appears only when some items are left unchecked on a
                // part-pay-confirm system. "否" just closes the dialog.
                if (!allChecked && AppConfig.isPartPayConfirmSystem()) {
                    DialogUtils.showTwoButtonDialog(this, "示例医院",
                            "选择分项支付将影响处方的完整性， 导致的医疗风险由本人承担， 是否确定选择分项支付？",
                            "否", "是", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    toPayWeb(orderIds);
                                }
                            });
                } else {
                    toPayWeb(orderIds);
                }
            }
        }
    }

    /**
     * 跳转网页支付
     */
    private void toPayWeb(String orderIds) {
        // Same destination and request code as the web branch of goToPay, but with the
        // comma-joined id list as the order id.
        ToPayWebActivity.startPayForOrder(this, "" + orderIds, hosId, ServiceType.EXAM_SETTLEMENT.getCode(), AppPrefs.getScopedString("HRREN_PAYFOR_URL", hosId, ""), 57);
    }

    /**
     * 显示对话框
     */
    private void showAlert(String title, String message, String negativeButton) {
        // A null message shows nothing. The dialog cannot be cancelled, and its single button only
        // closes it.
        if (message == null)
            return;
        new AlertDialogBuilder(ExamSettlementDetailNewActivity.this).builder().setTitle(title)
                .setMessage(message).setNegativeButton(negativeButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }).setCancelable(false).show();
    }

    /**
     * 显示对话框并关闭activity
     */
    private void showAlertAndFinish(String title, String message, String negativeButton) {
        if (message == null)
            return;
        // Same as showAlert, except the button also closes the screen with RESULT_CANCELED.
        new AlertDialogBuilder(ExamSettlementDetailNewActivity.this).builder().setTitle(title)
                .setMessage(message).setNegativeButton(negativeButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        }).setCancelable(false).show();
    }

    /**
     * 有内容时显示文本和布局，否则清空文本并隐藏布局
     */
    private void setTextOrHide(String data, TextView textView, LinearLayout hiddenLayout) {
        // Blank covers null, empty and whitespace-only values. With a null layout, only the text
        // is set or cleared.
        if (StringUtils2.isNotBlank(data)) {
            textView.setText(data);
            if (null != hiddenLayout) {
                hiddenLayout.setVisibility(View.VISIBLE);
            }
        } else {
            textView.setText("");
            if (null != hiddenLayout) {
                hiddenLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 57 comes from both pay paths. OK propagates and finishes, CANCELED re-queries
        // the status, 10 finishes as cancelled, and any other result is ignored.
        if (requestCode == 57) {// 支付流程返回
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            } else if (resultCode == RESULT_CANCELED) {
                queryDetail();// 重新查询最新的状态
            } else if (resultCode == 10) {
                setResult(RESULT_CANCELED);
                finish();
            }

        } else if (requestCode == 50) {
            if (resultCode == RESULT_OK) {

                // On OK, the returned VisitCardBean replaces the current card and fee info is
                // submitted with it before payment.
                visitCard = (VisitCardBean) data.getParcelableExtra("visitCardBean");

                // 进入支付前，先更新数据到医院
                submitFeeInfo();
            }
        } else if (requestCode == 73) { // 未完成订单处理返回
            if (resultCode == RESULT_OK) {

                // this.resultCode is the stored server code, not the resultCode parameter of this
                // method.
                if (!TextUtils.isEmpty(this.resultCode) && this.resultCode.equals("10002")) {
                    setResult(RESULT_CANCELED);
                    finish();
                } else {
                    queryDetail();
                }

            }
        }
    }

    /**
     * Called by the adapter when an item's code is tapped.
     */
    @Override
    public void onBarCodeClick(CostBean costBean) {
        // 显示条形码
        showBarcodeDialog(costBean);
    }

    /**
     * 弹出条形码对话框
     *
     * @param costBean 费用信息
     */
    private void showBarcodeDialog(CostBean costBean) {
        barcodeDialog = new Dialog(ExamSettlementDetailNewActivity.this, R.style.dialog_translate);
        LayoutInflater inflater = (LayoutInflater) barcodeDialog.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View barcodeView = inflater.inflate(R.layout.dialog_exam_settlement_item_barcode, null);
        ImageButton closeBtn = (ImageButton) barcodeView.findViewById(R.id.ibtn_item_barcode_close);
        TextView barcodeNum = (TextView) barcodeView.findViewById(R.id.tv_item_barcode_info);
        ImageView barcodeImage = (ImageView) barcodeView.findViewById(R.id.iv_item_barcode);

        String member = getString(R.string.info_exam_settlement_apply_num_tag);
        // Example text: the apply-number label followed by the applyNo, then a line break and the
        // item name.
        barcodeNum.setText(member + costBean.getApplyNo() + "\n" + costBean.getSubCostTypeName());

        // Per-item codes use clinicBarcodeType: "1" draws a QR code and anything else draws a
        // barcode.
        if (TextUtils.isEmpty(clinicBarcodeType) || !clinicBarcodeType.equals("1")) { // 条形码转换

            // Barcode of 200×70dp, padded on white. The label is pushed down 63dp, against 13dp in
            // the QR branch.
            Bitmap bitmap = BarcodeBitmapUtils.createBarcode(this, costBean.getApplyNo(), DensityUtils.dp2px(barcodeDialog.getContext(), 200), DensityUtils.dp2px(barcodeDialog.getContext(), 70), false);
            barcodeImage.setImageBitmap(bitmap);

            // 设置图片的左上右下的间距
            barcodeImage.setPadding(10, 10, 10, 10);
            // 设置图片的背景色
            barcodeImage.setBackgroundColor(Color.WHITE);

            barcodeNum.setPadding(0, DensityUtils.dp2px(barcodeDialog.getContext(), 63), 0, 0);
        } else { // 二维码转换
            try {
                // 150dp square QR code. A WriterException leaves the image empty, but the dialog
                // is still shown.
                Bitmap bitmap = QrCodeEncoder.encode(costBean.getApplyNo(), DensityUtils.dp2px(barcodeDialog.getContext(), 150));
                barcodeImage.setImageBitmap(bitmap);

                // 清除图片的左上右下的间距
                barcodeImage.setPadding(0, 0, 0, 0);
                // 设置图片的背景色
                barcodeImage.setBackgroundColor(Color.TRANSPARENT);

                barcodeNum.setPadding(0, DensityUtils.dp2px(barcodeDialog.getContext(), 13), 0, 0);

            } catch (WriterException e) {
                e.printStackTrace();
            }
        }

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                barcodeDialog.dismiss();
            }
        });

        barcodeDialog.setContentView(barcodeView);
        // Not cancellable, so the close button is the only way out.
        barcodeDialog.setCancelable(false);
        barcodeDialog.show();
    }

    /**
     * 调用第三方支付
     */
    private void launchThirdPartyPay() {

        // An empty trade number, for example from a 50011 response without data, shows a toast
        // instead of launching.
        if (TextUtils.isEmpty(tradeNo)) {
            ToastLogger.showToast(this, "该单交易异常，请到其他途径进行缴费");
        } else {
            String appId = ServerConfig.getInstance().getAppId();

            // Passes the app id and trade number together with this app's package name and this
            // activity's class name.
            com.sdk.arouse.ArouseSdk.launchPay(this, appId, tradeNo, getPackageName(), getLocalClassName());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Android calls onNewIntent before onResume, so replacing the intent lets onResume read
        // the new payment result extras.
        setIntent(intent);
    }

    /**
     * Called by the adapter when a part-pay selection changes. It sums subCost of the checked
     * items; for example, 12.5 and 30 checked gives 42.5 in the footer.
     */
    @Override
    public void onLoginChecked() {
        // 计算当前选中的分项支付金额
        if (costList != null) {
            double total = 0L;
            for (CostBean costBean : costList) {
                if (costBean.isCheckPartPay()) {
                    total += costBean.getSubCost();
                }
            }
            partPayMoneyText.setText(StringUtils2.formatMoney(total));
        }
    }


}
