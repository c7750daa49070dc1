/*
 * Shows a settlement order's detail in a ListView whose header holds the cost type and total, and
 * whose footer holds the patient, order and disclaimer rows. onCreate loads the order keys from
 * AppPrefs, builds the list and requests the detail (102102). DetailResponseCallback2 fills the
 * views and keeps totalCost, extend and qrValue for later, then warns of a timed-out payment or
 * loads the disclaimer (10040401). The pay button uploads charge data (102105) and opens
 * ToPayWebActivity on success; the cancel button sends 102108. All requests share one
 * LoadingDialog and one response callback, and the REQUEST_* ids tell them apart.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.CostBean;
import com.drarodor.cloud2.adapter.CostAdapter;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.CommonCodes;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.common.ResponseHandler.ResponseCallback;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.view.AlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 结算详情
 */
public class ExamSettlementDetailTyActivity extends BaseActivity {
    /**
     * Each id is passed to httpRequester.request and handed back to
     * DetailResponseCallback2.onResponse, which branches on it to tell the four services apart.
     */
    private static final int REQUEST_FETCH_DETAIL = 1;
    private static final int REQUEST_QUERY_PAY = 2;
    private static final int REQUEST_UPLOAD_PAY = 3;
    private static final int REQUEST_UPLOAD_DATA = 4;

    private ListView detailListView;

    String activityTitle; //标题
    /**
     * These appointment and transaction keys are read from AppPrefs in onCreate and sent in both
     * the 102102 and 102105 bodies.
     */
    private String appointmentNumber; //预约单号
    private String resDate; //预约日期
    private String transactNo; //交易流水号
    String hosId;
    String hosName; //医院名称
    private String hosPatientId; //院方就诊患者ID
    /**
     * Read from AppPrefs with default 0. It is sent as a number in request bodies and as text in
     * the payment page's "orderId" extra.
     */
    private int platOrderId; //结算交易号
    /**
     * Each detail response overwrites it. When it is empty at request time, fetchDetail sends the
     * NOT code instead.
     */
    private String payState; //支付状态
    String costTypeName; //费用类别名称
    /**
     * Optional: it is added to the 102105 body only when non-empty.
     */
    private String paySeq; //支付流水号

    //就诊人信息
    TextView patNameText;
    TextView idCardText;
    TextView ageText;
    TextView hospitalNameText;
    TextView cardNumText;
    LinearLayout patNameLayout;
    private LinearLayout idCardLayout;
    LinearLayout ageLayout;
    LinearLayout hospitalNameLayout;
    LinearLayout cardNumLayout;

    //订单明细
    TextView payStateText;
    TextView createTimeText;
    TextView transactNumText;
    TextView invoiceNumText;
    LinearLayout transactNumLayout;
    LinearLayout invoiceNumLayout;

    TextView disclaimerText; //免责声明

    /**
     * Taken from the last detail response and sent back as "totalCost" by uploadPayInfo, so it
     * stays 0 until a detail load succeeds.
     */
    double totalCost; //总费用
    /**
     * Holds the response's "qrValue"; the QR page receives it as codeImageSource.
     */
    String visitNumber;
    /**
     * The response's "extend" array, sent back unchanged in the 102105 body; when it is null, an
     * empty array is sent instead.
     */
    JSONArray extendArray;
    String extraInfo;

    LinearLayout listHeadLayout;
    TextView itemNameText;
    TextView itemCostText;
    /**
     * Backing list for settlementAdapter. It is cleared and refilled in place on each load, so the
     * adapter keeps seeing the same list.
     */
    List<CostBean> costItems = new ArrayList<>();
    CostAdapter settlementAdapter;

    /**
     * Hidden in initViews and shown only when a detail response reports a paid order with a
     * non-empty qrValue.
     */
    ImageView qrCodeImage; //二维码
    Button payNowButton;
    Button cancelPayButton;

    boolean requesting = false;

    /**
     * Shared by all requests: each request shows it, onResponse dismisses it first, and cancelling
     * it cancels the pending request through DetailRequestCallback2.
     */
    final LoadingDialog loadingDialog = new LoadingDialog();
    private final ResponseCallback responseCallback = new DetailResponseCallback2(this);
    private final LoadingDialog.LoadingCallback requestCallback = new DetailRequestCallback2(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_settlement_detail_ty);
        activityTitle = getIntent().getStringExtra("activityTitle");
        if (StringUtils2.isNotEmpty(activityTitle)) {
            setTitle(activityTitle);
        }
        // All order keys come from AppPrefs, not from the Intent, so they must be stored before
        // this screen starts; missing keys fall back to the empty string or 0.
        appointmentNumber = AppPrefs.getString("settlementAppointmentNumber", "");
        resDate = AppPrefs.getString("settlementResDate", "");
        transactNo = AppPrefs.getString("settlementTransactNo", "");
        hosId = AppPrefs.getString("settlementHosId", "");
        hosName = AppPrefs.getString("settlementHosName", "");
        hosPatientId = AppPrefs.getString("settlementHosPatientId", "");
        platOrderId = AppPrefs.getInt("settlementPlatOrderId", 0);
        payState = AppPrefs.getString("settlementPayState", "");
        costTypeName = AppPrefs.getString("settlementCostTypeName", "");
        paySeq = AppPrefs.getString("settlementPaySeq", "");

        initViews();
        fetchDetail();
    }

    private void initViews() {
        // The QR image starts hidden; only the detail response decides whether it becomes visible.
        qrCodeImage = (ImageView) findViewById(R.id.iv_img);

        qrCodeImage.setImageResource(R.drawable.ic_ibtn_qcode);
        qrCodeImage.setVisibility(View.GONE);
        qrCodeImage.setOnClickListener(new QrClickListener(this));
        payNowButton = (Button) findViewById(R.id.btn_pay_now);
        payNowButton.setOnClickListener(new PayClickListener2(this));
        cancelPayButton = (Button) findViewById(R.id.btn_cancel_pay);
        cancelPayButton.setOnClickListener(new CancelClickListener2(this));

        detailListView = (ListView) findViewById(R.id.lv_settlement_detail);
        LayoutInflater inflater = getLayoutInflater();
        // Inflating with the list as parent and attachToRoot false gives the header the list's
        // layout params without attaching it; addHeaderView does the attaching.
        View headerView = inflater.inflate(R.layout.ll_settlement_detail_ty_list_header, detailListView, false);
        itemNameText = (TextView) headerView.findViewById(R.id.tv_item_name);
        itemCostText = (TextView) headerView.findViewById(R.id.tv_item_cost);
        listHeadLayout = (LinearLayout) headerView.findViewById(R.id.ll_list_item_head);
        detailListView.addHeaderView(headerView);

        View footerView = inflater.inflate(R.layout.ll_settlement_detail_ty_list_footer, detailListView, false);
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
        transactNumLayout = (LinearLayout) footerView.findViewById(R.id.ll_transact_num);
        invoiceNumLayout = (LinearLayout) footerView.findViewById(R.id.ll_invoice_num);
        disclaimerText = (TextView) footerView.findViewById(R.id.tv_disclaimer);
        // Header and footer are added before setAdapter, which ListView required on older platform
        // versions. The footer holds the patient and order rows, so they scroll together with the
        // cost rows.
        detailListView.addFooterView(footerView);

        settlementAdapter = new CostAdapter(this, costItems);
        detailListView.setAdapter(settlementAdapter);
    }

    //---网络请求START---//

    /**
     * 获取结算页面详情
     */
    private void fetchDetail() {
        // Without network only a toast is shown. The body carries platOrderId, hosId, hosPatientId
        // and the appointment keys. An empty or null payState is sent as the NOT code, so the
        // first request always names a state. A JSONException while building the body skips the
        // request silently.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
        } else {
            try {
                JSONObject object = new JSONObject();
                object.put("platOrderId", platOrderId);
                object.put("hosId", hosId);
                object.put("payState", TextUtils.isEmpty(payState) ? CommonCodes.PaymentStatus.NOT.getCode() : payState);
                object.put("hosPatientId", hosPatientId);
                object.put("appointmentNumber", appointmentNumber);
                object.put("resDate", resDate);
                object.put("transactNo", transactNo);
                loadingDialog.show(this, "获取结算详情中...", requestCallback);
                httpRequester.request("102102", object.toString(), AppPrefs.getString("token", ""), responseCallback, REQUEST_FETCH_DETAIL);
            } catch (JSONException e) {
                //ignored
            }
        }
    }

    //---订单结果查询支付相关---//

    /**
     * 查询支付记录查询交易结果
     */
    final void queryPayRecord() {
        // Runs after a successful detail load unless the state is FAIL. Its reply only fills
        // disclaimerText.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
        } else {
            try {
                JSONObject object = new JSONObject();
                object.put("hosId", hosId);
                object.put("psnId", AppPrefs.getString("psnId", ""));
                object.put("typeFlag", "0");
                loadingDialog.show(this, "正在查询中...", requestCallback);
                httpRequester.request("10040401", object.toString(), AppPrefs.getString("token", ""), responseCallback, REQUEST_QUERY_PAY);
            } catch (JSONException e) {
                //ignored
            }
        }
    }

    //---订单结果查询支付相关---//

    /**
     * 上传缴费信息
     */
    final void uploadPayInfo() {
        // Sent by the pay button. The body echoes the detail just loaded (totalCost, extend)
        // together with the stored keys. visitNo is read from AppPrefs at send time, and extend
        // falls back to an empty array so the key is always present. A "0" reply leads to goToPay.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
        } else {
            try {
                JSONObject object = new JSONObject();
                object.put("hosId", hosId);
                object.put("cardId", AppPrefs.getString("idcard", ""));
                object.put("appointmentNumber", appointmentNumber);
                object.put("resDate", resDate);
                object.put("transactNo", transactNo);
                object.put("hosPatientId", hosPatientId);
                object.put("visitNo", AppPrefs.getString("settlementVisitNo", ""));
                object.put("totalCost", totalCost);
                object.put("platOrderId", platOrderId);
                object.put("extend", extendArray != null ? extendArray : new JSONArray());
                if (StringUtils2.isNotEmpty(paySeq)) {
                    object.put("paySeq", paySeq);
                }
                loadingDialog.show(this, "上传收费信息中...", requestCallback);
                httpRequester.request("102105", object.toString(), AppPrefs.getString("token", ""), responseCallback, REQUEST_UPLOAD_PAY);
            } catch (JSONException e) {
                //ignored
            }
        }
    }

    /**
     * 数据上传
     */
    final void uploadData() {
        // Sent by the cancel button, which is visible only in SAVED_UN_PAY state. A "0" reply
        // shows the closing dialog with the server message or "取消成功".
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
        } else {
            try {
                JSONObject object = new JSONObject();
                object.put("hosId", hosId);
                object.put("platOrderId", platOrderId);
                loadingDialog.show(this, "数据上传中...", requestCallback);
                httpRequester.request("102108", object.toString(), AppPrefs.getString("token", ""), responseCallback, REQUEST_UPLOAD_DATA);
            } catch (JSONException e) {
                //ignored
            }
        }
    }

    /**
     * 前往支付
     */
    final void goToPay() {
        // Opens the payment web page with request code 57, which onActivityResult matches. The URL
        // is the HRREN_PAYFOR_URL preference scoped by hosId, and the order id is passed as text.
        Intent intent = new Intent(this, ToPayWebActivity.class);
        intent.putExtra("hosId", hosId);
        intent.putExtra("payWebType", CommonCodes.ServiceType.EXAM_SETTLEMENT.getCode());
        String payAskUrl = AppPrefs.getScopedString("HRREN_PAYFOR_URL", hosId, "");
        intent.putExtra("payAskUrl", payAskUrl);
        intent.putExtra("orderId", String.valueOf(platOrderId));
        startActivityForResult(intent, 57);
    }

    //---网络请求END---//

    private void showAlert(String title, String msg, String positiveText) {
        // A null message shows nothing. The dialog cannot be cancelled, and its button
        // (RetryListener2) calls fetchDetail to reload the server state.
        if (msg != null) {
            new AlertDialogBuilder(this).builder().setTitle(title).setMsg(msg)
                    .setPositiveButton(positiveText, new RetryListener2(this))
                    .setCancelable(false).show();
        }
    }

    final void showConfirmAlert(String title, String msg, String positiveText) {
        // Same non-cancelable dialog, but its button (ConfirmListener2) finishes the page with
        // RESULT_CANCELED.
        if (msg != null) {
            new AlertDialogBuilder(this).builder().setTitle(title).setMsg(msg)
                    .setPositiveButton(positiveText, new ConfirmListener2(this))
                    .setCancelable(false).show();
        }
    }

    /**
     * 为非必填项赋值，必填项仅赋值，如果字段内容为空，则隐藏条目布局
     *
     * @param content 字段内容
     * @param view    字段值载体
     * @param layout  字段布局
     */
    private void setOptionalText(String content, TextView view, LinearLayout layout) {
        // Empty content clears the text so nothing stale remains, and hides the row. A null
        // layout, as for createTime, leaves visibility untouched.
        if (StringUtils2.isNotEmpty(content)) {
            view.setText(content);
            if (layout != null) {
                layout.setVisibility(View.VISIBLE);
            }
        } else {
            view.setText("");
            if (layout != null) {
                layout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 57 is the request code goToPay uses. RESULT_OK is passed on to this page's caller before
        // finishing. RESULT_CANCELED reloads the detail so the shown state matches the server.
        // Other result codes are ignored.
        if (requestCode == 57) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            } else if (resultCode == RESULT_CANCELED) {
                fetchDetail();
            }
        }
    }

    /**
     * 查看缴费二维码
     */
    static class QrClickListener implements View.OnClickListener {
        private final ExamSettlementDetailTyActivity activity;

        QrClickListener(ExamSettlementDetailTyActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Opens the QR code page with the stored qrValue and this page's title; no result is
            // expected back.
            Intent intent = new Intent(activity, ExamSettlementCodeImageActivity.class);
            intent.putExtra("codeImageSource", activity.visitNumber);
            intent.putExtra("activityTitle", activity.activityTitle);
            activity.startActivity(intent);
        }
    }

    /**
     * 立即支付：先上传收费信息
     */
    static class PayClickListener2 implements View.OnClickListener {
        private final ExamSettlementDetailTyActivity activity;

        PayClickListener2(ExamSettlementDetailTyActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.uploadPayInfo();
        }
    }

    /**
     * 取消支付
     */
    static class CancelClickListener2 implements View.OnClickListener {
        private final ExamSettlementDetailTyActivity activity;

        CancelClickListener2(ExamSettlementDetailTyActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.uploadData();
        }
    }

    /**
     * 确认提示后关闭页面，列表页重新查询
     */
    static class ConfirmListener2 implements View.OnClickListener {
        private final ExamSettlementDetailTyActivity activity;

        ConfirmListener2(ExamSettlementDetailTyActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.setResult(RESULT_CANCELED);
            activity.finish();
        }
    }

    /**
     * 重新获取结算详情，显示服务端的最新状态
     */
    static class RetryListener2 implements View.OnClickListener {
        private final ExamSettlementDetailTyActivity activity;

        RetryListener2(ExamSettlementDetailTyActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.fetchDetail();
        }
    }

    /**
     * 取消加载框时取消请求
     */
    static class DetailRequestCallback2 implements LoadingDialog.LoadingCallback {
        private final ExamSettlementDetailTyActivity activity;

        DetailRequestCallback2(ExamSettlementDetailTyActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCancel() {
            // Cancels the pending request through httpRequester, then closes the dialog.
            httpRequester.cancel();
            activity.loadingDialog.dismiss();
        }
    }

    /**
     * 结算详情（102102）、免责声明（10040401）、上传收费信息（102105）、取消支付（102108）的应答
     */
    static class DetailResponseCallback2 implements ResponseCallback {
        private final ExamSettlementDetailTyActivity activity;

        DetailResponseCallback2(ExamSettlementDetailTyActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(String result, int requestId) {
            ExamSettlementDetailTyActivity a = activity;
            // The dialog is dismissed before any branch runs, so every outcome, including the
            // captcha one, leaves it closed.
            a.loadingDialog.dismiss();
            JSONObject json = JsonUtils.parse(result);
            String code = JsonUtils.getString(json, "code");
            String messageOut = JsonUtils.getString(json, "messageOut");
            JSONObject data = JsonUtils.getObject(json, "data");
            // Code 501 calls getCaptcha and ends handling, whatever the request id. The 10040401
            // reply is tested before the "0" check, so the disclaimer is set whatever code it
            // returns; an empty "content" falls back to the exam_settlement_disclaimer_tip string,
            // otherwise the content is rendered as HTML.
            if ("501".equals(code)) {
                getCaptcha();
            } else if (requestId == REQUEST_QUERY_PAY) {
                String content = JsonUtils.getString(data, "content");
                a.disclaimerText.setText(StringUtils2.isNotEmpty(content) ? Html.fromHtml(content)
                        : a.getString(R.string.exam_settlement_disclaimer_tip));
            } else if (!"0".equals(code)) {
                // A failed detail load shows the dialog that closes the page. A failed upload or
                // cancel shows the dialog that reloads the detail. Both prefer the server message.
                if (requestId == REQUEST_FETCH_DETAIL) {
                    a.showConfirmAlert("提示", StringUtils2.isNotEmpty(messageOut) ? messageOut : "获取结算详情失败", "确定");
                } else {
                    a.showAlert("提示", StringUtils2.isNotEmpty(messageOut) ? messageOut : "操作失败，请稍后重试", "确定");
                }
            } else if (requestId == REQUEST_FETCH_DETAIL && data != null) {
                // totalCost, extend and qrValue are kept in fields because uploadPayInfo and the
                // QR button use them after this response.
                a.totalCost = JsonUtils.getDouble(data, "totalCost");
                a.hosName = JsonUtils.getString(data, "hosName");
                a.extendArray = JsonUtils.getArray(data, "extend");
                a.visitNumber = JsonUtils.getString(data, "qrValue");
                // The list header shows the cost type name read from AppPrefs next to the
                // formatted total.
                a.itemNameText.setText(a.costTypeName);
                a.itemCostText.setText(StringUtils2.formatMoney(a.totalCost));
                a.setOptionalText(JsonUtils.getString(data, "patName"), a.patNameText, a.patNameLayout);
                a.setOptionalText(JsonUtils.getString(data, "idCard"), a.idCardText, a.idCardLayout);
                a.setOptionalText(JsonUtils.getString(data, "age"), a.ageText, a.ageLayout);
                // The hospital row uses the hosName just stored, so an empty response value hides
                // the row.
                a.setOptionalText(a.hosName, a.hospitalNameText, a.hospitalNameLayout);
                String cardNumber = JsonUtils.getString(data, "cardNumber");
                String cardTypeName = JsonUtils.getString(data, "cardTypeName");
                // Number and type are joined only when both are present: "A1" with "就诊卡" gives
                // "A1(就诊卡)". With either empty only cardNumber is shown, and an empty number hides
                // the row.
                a.setOptionalText(StringUtils2.isEmpty(cardNumber) || StringUtils2.isEmpty(cardTypeName) ? cardNumber
                        : cardNumber + "(" + cardTypeName + ")", a.cardNumText, a.cardNumLayout);
                a.setOptionalText(JsonUtils.getString(data, "createTime"), a.createTimeText, null);
                // Transaction and invoice numbers get their own rows, each hidden when the
                // response has no value.
                a.setOptionalText(JsonUtils.getString(data, "transactNo"), a.transactNumText, a.transactNumLayout);
                a.setOptionalText(JsonUtils.getString(data, "invoiceNum"), a.invoiceNumText, a.invoiceNumLayout);
                a.payState = JsonUtils.getString(data, "payState");
                // NOT and SAVED_UN_PAY count as unpaid and get NOT's label in red with the pay
                // button shown. YES gets YES's label in gray. Any other value, empty included,
                // gets FAIL's label in gray with the pay button hidden. The cancel button appears
                // only for SAVED_UN_PAY.
                boolean unpaid = CommonCodes.PaymentStatus.NOT.getCode().equals(a.payState)
                        || CommonCodes.PaymentStatus.SAVED_UN_PAY.getCode().equals(a.payState);
                boolean paid = CommonCodes.PaymentStatus.YES.getCode().equals(a.payState);
                a.payStateText.setText(paid ? CommonCodes.PaymentStatus.YES.getLabel() : unpaid
                        ? CommonCodes.PaymentStatus.NOT.getLabel() : CommonCodes.PaymentStatus.FAIL.getLabel());
                a.payStateText.setTextColor(a.getResources().getColor(unpaid ? R.color.red_tv_pay_state : R.color.gray_settlement_tv_value));
                a.payNowButton.setVisibility(unpaid ? View.VISIBLE : View.GONE);
                a.cancelPayButton.setVisibility(CommonCodes.PaymentStatus.SAVED_UN_PAY.getCode().equals(a.payState) ? View.VISIBLE : View.GONE);
                // The QR button needs both conditions: a YES state with an empty qrValue keeps it
                // hidden, and so does an unpaid state with a qrValue.
                a.qrCodeImage.setVisibility(paid && StringUtils2.isNotEmpty(a.visitNumber) ? View.VISIBLE : View.GONE);
                a.costItems.clear();
                JSONArray costArray = JsonUtils.getArray(data, "costList");
                for (int i = 0; costArray != null && i < costArray.length(); i++) {
                    JSONObject costObject = JsonUtils.getArrayItem(costArray, i);
                    CostBean cost = new CostBean();
                    cost.setSubCostTypeCode(JsonUtils.getString(costObject, "subCostTypeCode"));
                    cost.setSubCostTypeName(JsonUtils.getString(costObject, "subCostTypeName"));
                    cost.setSubCost(JsonUtils.getDouble(costObject, "subCost"));
                    cost.setAmount(JsonUtils.getString(costObject, "amount"));
                    cost.setUnits(JsonUtils.getString(costObject, "units"));
                    cost.setApplyNo(JsonUtils.getString(costObject, "applyNo"));
                    a.costItems.add(cost);
                }
                // The cost column header is hidden when costList is missing or empty, so an empty
                // list shows no orphan header row.
                a.listHeadLayout.setVisibility(a.costItems.isEmpty() ? View.GONE : View.VISIBLE);
                a.settlementAdapter.notifyDataSetChanged();
                // A FAIL state ends with the closing dialog and skips the disclaimer request;
                // every other state goes on to queryPayRecord.
                if (CommonCodes.PaymentStatus.FAIL.getCode().equals(a.payState)) {
                    a.showConfirmAlert("提示", "支付超时，请重新支付", "确认");
                } else {
                    a.queryPayRecord();
                }
            } else if (requestId == REQUEST_UPLOAD_PAY) {
                // The payment page opens only after the charge upload succeeds.
                a.goToPay();
            } else if (requestId == REQUEST_UPLOAD_DATA) {
                // A successful cancel shows the closing dialog, which finishes the page with
                // RESULT_CANCELED.
                a.showConfirmAlert("提示", StringUtils2.isNotEmpty(messageOut) ? messageOut : "取消成功", "确定");
            }
        }
    }
}
