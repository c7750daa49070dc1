/*
 * Shows the settlement detail of one exam order and lets the user pay for it or cancel the
 * payment. The order id, hospital id, pay state and cost type come from AppPrefs, and every
 * onResume sends request 102102. Its reply fills the patient rows, the total, the pay status and
 * the cost item list, and then triggers request 10040401 for the disclaimer text. All four
 * requests share requestCallback, which tells the replies apart by the request id passed with each
 * call and dismisses the shared loading dialog at the end. Paying goes through the insurance
 * dialog, straight to the online pay page, or through 102105 first, depending on the config and
 * the loaded state. A successful 102108 cancel, or a pay result of RESULT_OK, closes the page.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.adapter.CostAdapter;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.CostBean;
import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.common.CommonCodes;
import com.drarodor.cloud2.common.DateUtils;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.request2.InsurancePayDialog;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.view.AlertDialogBuilder;
import com.drarodor.cloud2.view.NoScrollListView;
import com.drarodor.cloud2.view.ToastDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 结算详情页面
 */
public class ExamSettlementDetailXyActivity extends BaseActivity {

    /**
     * Request ids handed to httpRequester and echoed back to requestCallback as requestId; each
     * value selects one branch there, so the values must stay distinct.
     */
    private static final int LOAD_DETAIL = 1;//加载结算详情
    private static final int LOAD_DISCLAIMER = 2;//加载免责声明
    private static final int CHECK_PAY = 3;// 上传收费信息(102105)
    /**
     * uploadConfirmData passes the literal 4 instead of this name, so the two must keep the same
     * value for the 102108 reply to reach its branch.
     */
    private static final int UPLOAD_COSTS=4;         // 取消支付(102108)

    /**
     * Starts from the prefs value and is overwritten by a non-empty hosId in the 102102 reply;
     * later requests, the pay page and the hospital-scoped settings all read this field.
     */
    private String hosId;
    private String activityTitle;
    /**
     * Read from prefs with default 0; it is sent as a number in request bodies and turned into a
     * string for the pay page and the pay dialog.
     */
    private int platOrderId; //订单Id
    private TextView tvTotalPrice;
    private NoScrollListView lvCostItem;
    /**
     * Backs costAdapter; the 102102 reply clears and refills this same list, and the item click
     * reads it by position.
     */
    private List<CostBean> costList;
    private CostAdapter costAdapter;
    /**
     * Total taken from the 102102 reply and shown through StringUtils2.formatMoney.
     */
    private double totalCost;

    private TextView tvPatName;
    private TextView tvIdcard;
    private TextView tvAge;
    private TextView tvHospitalName;
    private TextView tvCardNum;
    private TextView tvPayState;
    private TextView tvCreateTime;
    private Button btnPayNow;
    private Button btnCancelPay;
    private TextView tvDisclaimer;

    private LinearLayout llPatName;
    private LinearLayout llIdcard;
    private LinearLayout llAge;
    private LinearLayout llHospitalName;
    private LinearLayout llCardNum;

    /**
     * Sent in 102102 and in the pay dialog query; the callback reads the reply's own payState into
     * a local of the same name, so this field keeps the prefs value.
     */
    private String payState;
    /**
     * Set only by the 102102 reply: true for the saved-but-unpaid state and false for the other
     * handled states; it decides whether paying skips the 102105 upload.
     */
    private boolean canCancel = false;//是否可以取消支付
    /**
     * Read from prefs and used only in the pay dialog query string.
     */
    private String costTypeName;  //费用类别

    /**
     * One dialog shared by all four requests; requestCallback dismisses it once per reply, and
     * loadingCallback dismisses it on cancel.
     */
    private final LoadingDialog loadingDialog = new LoadingDialog();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_settlement_detail_xy);
        // Params are read before the title is set because the title comes from the intent extra.
        readOrderParams();
        if (StringUtils2.isNotEmpty(activityTitle)) {
            setTitle(activityTitle);
        }
        // Views must be bound before the listeners below are attached, because those listeners use
        // btnPayNow, btnCancelPay and lvCostItem.
        initViews();
        //重新支付
        btnPayNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With insurance pay on, the choice dialog decides. Otherwise a saved-unpaid order
                // (canCancel) goes straight to the pay page, and any other order first uploads its
                // charges with 102105, whose success then opens the pay page.
                if (AppConfig.isInsurancePayEnabled()) {
                    choosePayType();
                } else {
                    if (canCancel) {//可以取消支付
                        goToOnlinePay();
                    } else {//不可以取消支付

                        uploadCostInfo();
                    }
                }
            }
        });
        //取消支付
        btnCancelPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends 102108 directly; no confirmation step is shown before it.
                uploadConfirmData();
            }
        });

        //点击明细，跳转到项目详情
        lvCostItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes costList directly. listObject is non-empty only for items whose
                // reply entry had a non-empty nested costList, so other rows do nothing on click.
                CostBean costBean = costList.get(position);
                if (costBean != null) {
                    if (!TextUtils.isEmpty(costBean.getListObject())) {
                        Intent intent = new Intent();
                        intent.setClass(ExamSettlementDetailXyActivity.this, ExamSettlementItemDetailActivity.class);
                        intent.putExtra("activityTitle", activityTitle);
                        // The detail page gets the whole raw JSON of the clicked cost entry,
                        // nested list included.
                        intent.putExtra("examSettlementItemDetail", costBean.getListObject());
                        startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so the state is refreshed after returning from any page,
        // including the pay page.
        requestSettlementDetail();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Re-reads the values from getIntent() and prefs, then reloads the detail.
        readOrderParams();
        if (StringUtils2.isNotEmpty(activityTitle)) {
            setTitle(activityTitle);
        }
        requestSettlementDetail();
    }

    /**
     * 从 Intent 和本地配置读取订单参数
     */
    private void readOrderParams() {
        // Only the title comes from the intent; the order data come from prefs that must be
        // written before this page starts, with 0 or empty strings as fallbacks.
        activityTitle = getIntent().getStringExtra("activityTitle");
        platOrderId = AppPrefs.getInt("settlementPlatOrderId", 0);
        hosId = AppPrefs.getString("hosId", "");
        payState = AppPrefs.getString("settlementPayState", "");
        costTypeName = AppPrefs.getString("settlementCostTypeName", "");
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        tvTotalPrice = (TextView) findViewById(R.id.tv_total_price);
        lvCostItem = (NoScrollListView) findViewById(R.id.lv_cost_item);
        // The list is created empty and handed to the adapter; the 102102 reply fills it later.
        costList = new ArrayList<>();
        costAdapter = new CostAdapter(this, costList);
        lvCostItem.setAdapter(costAdapter);

        tvPatName = (TextView) findViewById(R.id.tv_pat_name);
        tvIdcard = (TextView) findViewById(R.id.tv_idcard);
        tvAge = (TextView) findViewById(R.id.tv_age);
        tvHospitalName = (TextView) findViewById(R.id.tv_hospital_name);
        tvCardNum = (TextView) findViewById(R.id.tv_card_num);
        llPatName = (LinearLayout) findViewById(R.id.ll_pat_name);
        llIdcard = (LinearLayout) findViewById(R.id.ll_idcard);
        llAge = (LinearLayout) findViewById(R.id.ll_age);
        llHospitalName = (LinearLayout) findViewById(R.id.ll_hospital_name);
        llCardNum = (LinearLayout) findViewById(R.id.ll_card_num);
        tvPayState = (TextView) findViewById(R.id.tv_pay_state);
        tvCreateTime = (TextView) findViewById(R.id.tv_create_time);
        btnPayNow = (Button) findViewById(R.id.btn_pay_now);
        btnCancelPay = (Button) findViewById(R.id.btn_cancel_pay);
        tvDisclaimer = (TextView) findViewById(R.id.tv_disclaimer);
    }

    /**
     * 跳转到在线支付页面
     */
    private void goToOnlinePay() {
        // The 57 passed last is the code onActivityResult checks to handle the pay page's outcome;
        // the order id is turned into a string by prefixing an empty string.
        ToPayWebActivity.startPayForOrder(this, "" + platOrderId, hosId, CommonCodes.ServiceType.EXAM_SETTLEMENT.getCode(),
                AppPrefs.getScopedString("HRREN_PAYFOR_URL", hosId, ""), 57);
    }

    /**
     * 弹出支付方式选择
     */
    private void choosePayType() {
        // Cancelling the dialog through its callback falls back to the online pay page. The query
        // is built by plain concatenation, e.g. order 12 and hospital h add
        // &platOrderIdStr=12&hosId=h.
        new InsurancePayDialog(this, "" + platOrderId, hosId, new InsurancePayDialog.PayCallback() {
            @Override
            public void onCancel() {
                goToOnlinePay();
            }
        }).showPayTypeDialog("CLINIC_PAY",
                "?method=002&idCard=" + AppPrefs.getString("idcard", "") + "&name=" + AppPrefs.getString("name", "")
                        + "&title=" + activityTitle + "&platOrderIdStr=" + platOrderId + "&hosId=" + hosId
                        + "&payState=" + payState + "&costTypeNameStr=" + costTypeName);
    }

    /**
     * 102102 获取结算详情
     */
    private void requestSettlementDetail() {
        // Without a connection only a toast is shown, and neither the request nor the loading
        // dialog starts; the other request methods follow the same pattern.
        if (!NetworkUtils.isConnected(this)) {
            showToast(getString(R.string.no_network));
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("platOrderId", platOrderId);
                jsonObject.put("hosId", hosId);
                jsonObject.put("payState", payState);//是否缴费
                // The dialog is shown before the request so that cancelling it can stop the
                // request through loadingCallback.
                loadingDialog.show(this, "获取结算详情中", loadingCallback);
                // The reply comes back in requestCallback with requestId LOAD_DETAIL.
                httpRequester.request("102102", jsonObject.toString(), AppPrefs.getString("token", ""), requestCallback, LOAD_DETAIL);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * 10040401 请求免责声明信息
     */
    private void requestDisclaimer() {
        if (!NetworkUtils.isConnected(this)) {
            showToast(getString(R.string.no_network));
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("hosId", hosId);
                jsonObject.put("psnId", AppPrefs.getString("psnId", ""));
                // typeFlag is sent as the string 0; the reply is routed by LOAD_DISCLAIMER.
                jsonObject.put("typeFlag", "0");
                loadingDialog.show(this, "正在查询中...", loadingCallback);
                httpRequester.request("10040401", jsonObject.toString(),
                        AppPrefs.getString("token", ""), requestCallback, LOAD_DISCLAIMER);
            } catch (JSONException e) {
            }
        }
    }
    /**
     * 102105 上传收费信息
     */
    private void uploadCostInfo() {
        if (!NetworkUtils.isConnected(this)) {
            showToast(getString(R.string.no_network));
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("hosId", hosId);
                // The card id sent is the stored idcard value.
                jsonObject.put("cardId", AppPrefs.getString("idcard", ""));
                jsonObject.put("platOrderId", platOrderId);
                loadingDialog.show(this, "上传收费信息中...", loadingCallback);
                // Only a success reply that carries a data object moves on to the pay page.
                httpRequester.request("102105", jsonObject.toString(),
                        AppPrefs.getString("token", ""), requestCallback, CHECK_PAY);
            } catch (JSONException e) {
            }
        }

    }

    /**
     * 102108 取消支付
     */
    private void uploadConfirmData() {
        if (!NetworkUtils.isConnected(this)) {
            showToast(getString(R.string.no_network));
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("hosId", hosId);
                jsonObject.put("platOrderId", platOrderId);
                loadingDialog.show(this, "数据上传中...", loadingCallback);
                // A successful reply shows a toast and then closes the page with RESULT_CANCELED.
                httpRequester.request("102108", jsonObject.toString(), AppPrefs.getString("token", ""), requestCallback, 4);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * A null message shows nothing; the button only closes the non-cancelable dialog.
     */
    private void showAlert(String title, String message, String btnText) {
        if (message != null) {
            new AlertDialogBuilder(this).builder().setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(btnText, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).setCancelable(false).show();
        }
    }
    /**
     * 显示提示信息并结束activity
     */
    private void showAlertAndFinish(String title, String message, String btnText) {
        // Works like showAlert, but the button sets RESULT_CANCELED and finishes; it is used when
        // the loaded order has failed.
        if (message != null) {
            new AlertDialogBuilder(this).builder().setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(btnText, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    }).setCancelable(false).show();
        }
    }

    /**
     * 请求回调
     */
    private final ResponseHandler.ResponseCallback requestCallback = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String response, int requestId) {
            // Each branch ignores a reply that JsonUtils.parse turns into null. Code 0 means
            // success, 501 calls getCaptcha, and any other code shows messageOut when it is
            // non-empty.
            JSONObject jsonObject = JsonUtils.parse(response);
            if (requestId == LOAD_DETAIL) {
                if (jsonObject != null) {
                    String code = JsonUtils.getString(jsonObject, "code");
                    if ("0".equals(code)) {//返回成功
                        JSONObject data = JsonUtils.getObject(jsonObject, "data");//data结构
                        // The list is cleared even when data is missing, so such a reply leaves an
                        // empty, hidden list.
                        costList.clear();
                        if (data != null) {
                            totalCost = JsonUtils.getDouble(data, "totalCost");//总金额
                            String patName = JsonUtils.getString(data, "patName");//患者姓名
                            String cardTypeCode = JsonUtils.getString(data, "cardType");
                            String cardTypeName = JsonUtils.getString(data, "cardTypeName");
                            String cardNumber = JsonUtils.getString(data, "cardNumber");
                            // This local shadows the field; only the UI and canCancel follow it,
                            // while the field keeps the prefs value.
                            String payState = JsonUtils.getString(data, "payState");//是否缴费
                            String createTime = JsonUtils.getString(data, "createTime");//创建时间
                            // hosId is updated before the scoped lookups of IF_SHOW_CLINIC_AGE and
                            // IF_SHOW_CLINIC_CANCEL below, so those lookups use the reply's
                            // hospital.
                            if (StringUtils2.isNotEmpty(JsonUtils.getString(data, "hosId"))) {
                                hosId = JsonUtils.getString(data, "hosId");
                            }
                            String hosName = JsonUtils.getString(data, "hosName");//医院名称
                            String age = JsonUtils.getString(data, "age");//年龄
                            tvTotalPrice.setText(StringUtils2.formatMoney(totalCost));
                            showTextOrHide(patName, tvPatName, llPatName);

                            // With no number the row is hidden. Otherwise the type name is added
                            // in brackets when present, e.g. number N and type T show N(T).
                            if (StringUtils2.isEmpty(cardNumber)) {
                                llCardNum.setVisibility(View.GONE);

                            } else {
                                llCardNum.setVisibility(View.VISIBLE);
                                if (StringUtils2.isEmpty(cardTypeName)) {//若卡类型名称为空
                                    tvCardNum.setText(cardNumber);
                                } else {
                                    tvCardNum.setText(cardNumber+"("+cardTypeName+")");
                                }
                            }

                            // Age is shown only when this hospital's setting equals the SHOW code;
                            // any other value, empty included, hides the row.
                            String ifShowClinicAge = AppPrefs.getScopedString("IF_SHOW_CLINIC_AGE", hosId, "");
                            if (ifShowClinicAge != null && ifShowClinicAge.equals(CommonCodes.ShowHideDisplay.SHOW.getCode())) {
                                showTextOrHide(age, tvAge, llAge);
                            } else {
                                llAge.setVisibility(View.GONE);
                            }

                            showTextOrHide(hosName, tvHospitalName, llHospitalName);
                            //身份证
                            showTextOrHide(AppPrefs.getString("idcard", ""), tvIdcard, llIdcard);
                            // createTime is reformatted from the slash format to the ISO format,
                            // and the raw string is shown if that throws. The time row has no
                            // layout, so an empty time leaves the view as it was.
                            if (StringUtils2.isNotEmpty(createTime)) {
                                try {
                                    createTime = DateUtils.reformatDate(createTime, DateUtils.slashDateTimeSecFormat, DateUtils.isoDateTimeFormat);
                                } catch (Exception e) {
                                    // 格式转换失败，仍用原时间显示
                                }
                                showTextOrHide(createTime, tvCreateTime, null);
                            }
                            // Four states are handled. Paid and failed hide both buttons, and
                            // unpaid shows pay only. Saved-unpaid shows pay, plus cancel if the
                            // hospital's IF_SHOW_CLINIC_CANCEL equals SHOW. Any other payState
                            // leaves the status text, buttons and canCancel as they were.
                            if (StringUtils2.isNotEmpty(payState) && payState.equals(CommonCodes.PaymentStatus.YES.getCode())) {
                                //已缴费
                                tvPayState.setText(CommonCodes.PaymentStatus.YES.getLabel());
                                tvPayState.setTextColor(getResources().getColor(R.color.gray_settlement_tv_value));
                                btnPayNow.setVisibility(View.GONE);
                                btnCancelPay.setVisibility(View.GONE);
                                canCancel = false;
                            } else if (StringUtils2.isNotEmpty(payState) && payState.equals(CommonCodes.PaymentStatus.NOT.getCode())) {
                                //待缴费
                                tvPayState.setText(CommonCodes.PaymentStatus.NOT.getLabel());
                                tvPayState.setTextColor(getResources().getColor(R.color.red_tv_pay_state));
                                btnPayNow.setVisibility(View.VISIBLE);
                                btnCancelPay.setVisibility(View.GONE);
                                canCancel = false;
                            } else if (StringUtils2.isNotEmpty(payState) && payState.equals(CommonCodes.PaymentStatus.SAVED_UN_PAY.getCode())) {
                                //待支付
                                tvPayState.setText(CommonCodes.PaymentStatus.NOT.getLabel());
                                tvPayState.setTextColor(getResources().getColor(R.color.red_tv_pay_state));
                                btnPayNow.setVisibility(View.VISIBLE);
                                String ifShowClinicCancel = AppPrefs.getScopedString("IF_SHOW_CLINIC_CANCEL", hosId, "");
                                if (StringUtils2.isNotEmpty(ifShowClinicCancel) && ifShowClinicCancel.equals(CommonCodes.ShowHideStatus.SHOW.getCode())) {
                                    btnCancelPay.setVisibility(View.VISIBLE);
                                } else {
                                    btnCancelPay.setVisibility(View.GONE);
                                }
                                canCancel = true;
                            } else if (StringUtils2.isNotEmpty(payState) && payState.equals(CommonCodes.PaymentStatus.FAIL.getCode())) {
                                //失败
                                tvPayState.setText(CommonCodes.PaymentStatus.FAIL.getLabel());
                                tvPayState.setTextColor(getResources().getColor(R.color.gray_settlement_tv_value));
                                btnPayNow.setVisibility(View.GONE);
                                btnCancelPay.setVisibility(View.GONE);
                                canCancel = false;
                                // A failed order shows a non-cancelable alert whose button closes
                                // the page with RESULT_CANCELED; the cost list below is still
                                // filled.
                                showAlertAndFinish("提示", "支付超时，请重新支付", "确认");
                            }
                            //明细
                            JSONArray costListArray = JsonUtils.getArray(data, "costList");
                            // Each array entry becomes one CostBean; items that come back null are
                            // skipped.
                            if (costListArray != null && costListArray.length() > 0) {
                                for (int i = 0; i < costListArray.length(); i++) {
                                    JSONObject costObject = JsonUtils.getArrayItem(costListArray, i);
                                    if (costObject != null) {
                                        CostBean costBean = new CostBean();
                                        costBean.setSubCostTypeCode(JsonUtils.getString(costObject, "subCostTypeCode"));
                                        costBean.setSubCostTypeName(JsonUtils.getString(costObject, "subCostTypeName"));
                                        costBean.setSubCost(JsonUtils.getDouble(costObject, "subCost"));
                                        JSONArray costTypeListArray = JsonUtils.getArray(costObject, "costList");
                                        // The entry's raw JSON is kept only when it has a
                                        // non-empty nested costList; the empty string marks a row
                                        // that the click handler ignores.
                                        if (costTypeListArray != null && costTypeListArray.length() > 0) {
                                            costBean.setListObject(costObject.toString());
                                        } else {
                                            costBean.setListObject("");
                                        }
                                        costList.add(costBean);
                                    }
                                }
                            }
                        }
                        // Runs even when data was null, so the emptied list is redrawn and hidden.
                        costAdapter.notifyDataSetChanged();
                        if (costList != null && costList.size() > 0) {
                            lvCostItem.setVisibility(View.VISIBLE);
                        } else {
                            lvCostItem.setVisibility(View.GONE);
                        }
                        // The disclaimer is requested only after a successful detail load.
                        requestDisclaimer();//获取免责声明
                    } else if ("501".equals(JsonUtils.getString(jsonObject, "code"))) {
                        getCaptcha();
                    } else {
                        String messageOut = JsonUtils.getString(jsonObject, "messageOut");
                        if (messageOut != null && !messageOut.equals("")) {
                            alertMyDialog(messageOut);
                        }
                    }
                }
            } else if (requestId == LOAD_DISCLAIMER) {
                if (jsonObject != null) {
                    String code = JsonUtils.getString(jsonObject, "code");
                    if ("0".equals(code)) {//返回成功
                        JSONObject data = JsonUtils.getObject(jsonObject, "data");//data结构
                        if (data != null) {
                            String content = JsonUtils.getString(data, "content");
                            if (StringUtils2.isNotEmpty(content)) {
                                // content is rendered as HTML; empty content or missing data falls
                                // back to the default tip string.
                                tvDisclaimer.setText(Html.fromHtml(content));
                            } else {
                                tvDisclaimer.setText(getString(R.string.exam_settlement_disclaimer_tip));
                            }
                        } else {
                            tvDisclaimer.setText(getString(R.string.exam_settlement_disclaimer_tip));
                        }
                    } else if ("501".equals(JsonUtils.getString(jsonObject, "code"))) {
                        getCaptcha();
                    } else {
                        String messageOut = JsonUtils.getString(jsonObject, "messageOut");
                        if (messageOut != null && !messageOut.equals("")) {
                            alertMyDialog(messageOut);
                        }
                    }
                }
            } else if (requestId == CHECK_PAY) {
                if (jsonObject != null) {
                    String code = JsonUtils.getString(jsonObject, "code");
                    // The pay page opens only when data is present; a success reply without data
                    // does nothing more.
                    if ("0".equals(code)) {
                        JSONObject data = JsonUtils.getObject(jsonObject, "data");//data结构
                        if (data != null) {
                            goToOnlinePay();
                        }
                    } else if ("501".equals(JsonUtils.getString(jsonObject, "code"))) {
                        getCaptcha();
                    } else {
                        String messageOut = JsonUtils.getString(jsonObject, "messageOut");
                        if (messageOut != null && !messageOut.equals("")) {
                            showAlert("提示", messageOut, "确定");
                        }
                    }
                }
            }else if (requestId == UPLOAD_COSTS) {//102108 取消支付
                if (jsonObject != null) {
                    // messageOut is read first because both the success toast and the error alert
                    // use it.
                    String messageOut = JsonUtils.getString(jsonObject, "messageOut");
                    String code = JsonUtils.getString(jsonObject, "code");
                    if ("0".equals(code)) {//返回成功
                        ToastDialog mToastDialog = new ToastDialog(ExamSettlementDetailXyActivity.this);
                        mToastDialog.setOnDismissListener(new ToastDialog.OnDismissListener() {

                            @Override
                            public void onDismiss() {
                                setResult(RESULT_CANCELED);
                                finish();
                            }
                        });
                        // When the toast is dismissed, the page closes with RESULT_CANCELED, so
                        // the caller sees a cancel.
                        mToastDialog.showToast(3, messageOut);
                    } else if ("501".equals(JsonUtils.getString(jsonObject, "code"))) {
                        getCaptcha();
                    } else {
                        if (messageOut != null && !messageOut.equals("")) {
                            showAlert("提示", messageOut, "确定");
                        }
                    }
                }
            }
            // Runs after every reply, whatever its id or code.
            loadingDialog.dismiss();
        }
    };

    /**
     * 加载框取消时取消请求
     */
    private final LoadingDialog.LoadingCallback loadingCallback = new LoadingDialog.LoadingCallback() {

        @Override
        public void onCancel() {
            // Cancelling the loading dialog cancels the pending request through httpRequester and
            // then closes the dialog.
            httpRequester.cancelRequest();// 取消请求
            loadingDialog.dismiss();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 57 is the code passed to startPayForOrder. A paid result passes RESULT_OK up and closes
        // the page, a cancel reloads the detail, and other result codes are ignored.
        if (requestCode == 57) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            } else if (resultCode == RESULT_CANCELED) {
                requestSettlementDetail();
            }
        }
    }

    /**
     * Non-empty text is set and its row shown; empty or null text is cleared and the row hidden. A
     * null layout means only the text is set or cleared.
     */
    private void showTextOrHide(String text, TextView tvView, LinearLayout llLayout) {
        if (StringUtils2.isNotEmpty(text)) {
            tvView.setText(text);
            if (llLayout != null) {
                llLayout.setVisibility(View.VISIBLE);
            }
        } else {
            tvView.setText("");
            if (llLayout != null) {
                llLayout.setVisibility(View.GONE);
            }
        }

    }

}
