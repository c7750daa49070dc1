/*
 * Shows the detail of one examination settlement order and drives its payment. onCreate reads the
 * order keys from AppPrefs and requests the detail (service 102102). DetailResponseCallback fills
 * the patient, order and cost views, then either warns of a timed-out payment or fetches the
 * disclaimer (10040401). The pay button uploads charge info (102105) and, on success, opens
 * ToPayWebActivity for a result; the cancel button sends 102108. All four requests share one
 * LoadingDialog, one response callback and the inherited httpRequester, and the REQUEST_* ids tell
 * them apart.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.CostBean;
import com.drarodor.cloud2.adapter.CostAdapter;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.CommonCodes;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.common.ResponseHandler.ResponseCallback;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.view.AlertDialogBuilder;
import com.drarodor.cloud2.view.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查结算详情
 */
public class ExamSettlementDetailActivity extends BaseActivity {
    /**
     * Each id is passed to httpRequester.request and handed back to
     * DetailResponseCallback.onResponse, which branches on it to know which of the four services
     * answered.
     */
    private static final int REQUEST_FETCH_DETAIL = 1;
    private static final int REQUEST_QUERY_PAY = 2;
    private static final int REQUEST_UPLOAD_PAY = 3;
    private static final int REQUEST_SYNC_DATA = 4;

    private String activityTitle; //标题
    /**
     * Read from AppPrefs with default 0. It is sent as a number in the 102102 and 102105 bodies
     * and as text in the "orderId" extra for the payment page.
     */
    private int platOrderId; //结算交易号
    String hosId;
    /**
     * Starts as the stored value and is sent with 102102. Each detail response then overwrites it,
     * and it drives the status label and button visibility.
     */
    private String payState; //支付状态
    private String costTypeName; //费用类别名称

    TextView totalPriceText;
    /**
     * Parsed from the "totalCost" field of the detail response and shown formatted in
     * totalPriceText.
     */
    double totalAmount;
    NoScrollListView costListView;
    /**
     * Backing list owned by costAdapter. The response handler clears and refills it in place
     * before notifyDataSetChanged, so replacing it with a new list would leave the adapter on the
     * old one.
     */
    List<CostBean> costItems;
    CostAdapter costAdapter;

    //就诊人信息
    TextView patNameText;
    TextView idCardText;
    TextView ageText;
    TextView hospitalNameText;
    TextView cardNumText;
    LinearLayout patNameLayout;
    LinearLayout idCardLayout;
    LinearLayout ageLayout;
    LinearLayout hospitalNameLayout;
    LinearLayout cardNumLayout;

    //订单明细
    TextView payStateText;
    TextView createTimeText;

    Button payNowButton;
    Button cancelPayButton;

    TextView disclaimerText; //免责声明

    boolean resultPending = false;

    /**
     * Shared by all requests: each request shows it, onResponse dismisses it before parsing, and
     * cancelling it cancels the pending request through DetailRequestCallback.
     */
    final LoadingDialog loadingDialog = new LoadingDialog();
    private final ResponseCallback responseCallback = new DetailResponseCallback(this);
    private final LoadingDialog.LoadingCallback requestCallback = new DetailRequestCallback(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_settlement_detail);

        activityTitle = getIntent().getStringExtra("activityTitle");
        if (StringUtils2.isNotEmpty(activityTitle)) {
            setTitle(activityTitle);
        }

        // Order keys come from AppPrefs, not from the Intent, so they must be stored before this
        // screen starts; missing keys fall back to 0 or the empty string.
        platOrderId = AppPrefs.getInt("settlementPlatOrderId", 0);
        hosId = AppPrefs.getString("settlementHosId", "");
        payState = AppPrefs.getString("settlementPayState", "");
        costTypeName = AppPrefs.getString("settlementCostTypeName", "");

        // initViews must run before fetchDetail and the listener setup below, because both the
        // response handler and setOnClickListener use the views it looks up.
        initViews();
        fetchDetail();

        payNowButton.setOnClickListener(new PayClickListener(this));
        cancelPayButton.setOnClickListener(new CancelClickListener(this));
    }

    private void initViews() {
        totalPriceText = (TextView) findViewById(R.id.tv_total_price);
        costListView = (NoScrollListView) findViewById(R.id.lv_cost_item);
        costItems = new ArrayList<>();
        costAdapter = new CostAdapter(this, costItems);
        costListView.setAdapter(costAdapter);

        patNameText = (TextView) findViewById(R.id.tv_pat_name);
        idCardText = (TextView) findViewById(R.id.tv_idcard);
        ageText = (TextView) findViewById(R.id.tv_age);
        hospitalNameText = (TextView) findViewById(R.id.tv_hospital_name);
        cardNumText = (TextView) findViewById(R.id.tv_card_num);

        patNameLayout = (LinearLayout) findViewById(R.id.ll_pat_name);
        idCardLayout = (LinearLayout) findViewById(R.id.ll_idcard);
        ageLayout = (LinearLayout) findViewById(R.id.ll_age);
        hospitalNameLayout = (LinearLayout) findViewById(R.id.ll_hospital_name);
        cardNumLayout = (LinearLayout) findViewById(R.id.ll_card_num);

        payStateText = (TextView) findViewById(R.id.tv_pay_state);
        createTimeText = (TextView) findViewById(R.id.tv_create_time);

        payNowButton = (Button) findViewById(R.id.btn_pay_now);
        cancelPayButton = (Button) findViewById(R.id.btn_cancel_pay);

        disclaimerText = (TextView) findViewById(R.id.tv_disclaimer);
    }

    /**
     * 前往支付
     */
    final void goToPay() {
        // Opens the payment web page for this order with request code 57, which onActivityResult
        // matches. The page URL is the HRREN_PAYFOR_URL preference scoped by hosId.
        Intent intent = new Intent(this, ToPayWebActivity.class);
        intent.putExtra("hosId", hosId);
        intent.putExtra("payWebType", CommonCodes.ServiceType.EXAM_SETTLEMENT.getCode());
        String payAskUrl = AppPrefs.getScopedString("HRREN_PAYFOR_URL", hosId, "");
        intent.putExtra("payAskUrl", payAskUrl);
        intent.putExtra("orderId", "" + platOrderId);
        startActivityForResult(intent, 57);
    }

    //---网络请求START---//

    /**
     * 获取结算页面详情
     */
    private void fetchDetail() {
        // Without network only a toast is shown and no dialog appears. Otherwise the body holds
        // platOrderId, hosId and the current payState; a JSONException while building it skips the
        // request silently.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
        } else {
            try {
                JSONObject object = new JSONObject();
                object.put("platOrderId", platOrderId);
                object.put("hosId", hosId);
                object.put("payState", payState);
                loadingDialog.show(this, "获取结算详情中", requestCallback);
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
        // Called after each successful detail load unless the state is FAIL. Its reply only fills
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
        // Sent by the pay button. A "0" reply leads to goToPay; any other code leads to
        // showConfirmAlert, whose button reloads the detail.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
        } else {
            try {
                JSONObject object = new JSONObject();
                object.put("hosId", hosId);
                object.put("cardId", AppPrefs.getString("idcard", ""));
                object.put("platOrderId", platOrderId);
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
    final void syncData() {
        // Sent by the cancel button, which is visible only in SAVED_UN_PAY state. A "0" reply goes
        // to showAlert with the server message or "取消成功", and its button closes the page.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
        } else {
            try {
                JSONObject object = new JSONObject();
                object.put("hosId", hosId);
                object.put("platOrderId", platOrderId);
                loadingDialog.show(this, "数据上传中...", requestCallback);
                httpRequester.request("102108", object.toString(), AppPrefs.getString("token", ""), responseCallback, REQUEST_SYNC_DATA);
            } catch (JSONException e) {
                //ignored
            }
        }
    }

    //---网络请求END---//

    private void showAlert(String title, String msg, String positiveText) {
        // A null message shows nothing. The dialog cannot be cancelled, so the user must press its
        // button, and that button (ConfirmListener) finishes the page with RESULT_CANCELED.
        if (msg != null) {
            new AlertDialogBuilder(this).builder().setTitle(title).setMsg(msg)
                    .setPositiveButton(positiveText, new ConfirmListener(this))
                    .setCancelable(false).show();
        }
    }

    final void showConfirmAlert(String title, String msg, String positiveText) {
        // Same non-cancelable dialog, but its button (RetryListener) calls fetchDetail to reload
        // the server state instead of closing the page.
        if (msg != null) {
            new AlertDialogBuilder(this).builder().setTitle(title).setMsg(msg)
                    .setPositiveButton(positiveText, new RetryListener(this))
                    .setCancelable(false).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 57 is the request code goToPay uses. RESULT_OK from the payment page is passed on to
        // this page's caller before finishing. RESULT_CANCELED reloads the detail so the shown pay
        // state matches the server. Other result codes are ignored.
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
     * 为非必填项赋值，必填项仅赋值，如果字段内容为空，则隐藏条目布局
     *
     * @param content 字段内容
     * @param view    字段值载体
     * @param layout  字段布局
     */
    private void setOptionalText(String content, TextView view, LinearLayout layout) {
        // StringUtils2.isNotEmpty decides the branch. Empty content clears the text so a value
        // from an earlier load does not linger, and a null layout (as for createTime) leaves
        // visibility untouched.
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

    /**
     * 立即支付：先上传收费信息
     */
    static class PayClickListener implements View.OnClickListener {
        private final ExamSettlementDetailActivity activity;

        PayClickListener(ExamSettlementDetailActivity activity) {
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
    static class CancelClickListener implements View.OnClickListener {
        private final ExamSettlementDetailActivity activity;

        CancelClickListener(ExamSettlementDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.syncData();
        }
    }

    /**
     * 确认提示后关闭页面，列表页重新查询
     */
    static class ConfirmListener implements View.OnClickListener {
        private final ExamSettlementDetailActivity activity;

        ConfirmListener(ExamSettlementDetailActivity activity) {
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
    static class RetryListener implements View.OnClickListener {
        private final ExamSettlementDetailActivity activity;

        RetryListener(ExamSettlementDetailActivity activity) {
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
    static class DetailRequestCallback implements LoadingDialog.LoadingCallback {
        private final ExamSettlementDetailActivity activity;

        DetailRequestCallback(ExamSettlementDetailActivity activity) {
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
    static class DetailResponseCallback implements ResponseCallback {
        private final ExamSettlementDetailActivity activity;

        DetailResponseCallback(ExamSettlementDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(String result, int requestId) {
            ExamSettlementDetailActivity a = activity;
            // The dialog is dismissed first on every response, so every branch below, including
            // the captcha one, runs with it closed.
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
                // A failed detail load gets the dialog that closes the page. A failed upload or
                // cancel gets the dialog that reloads the detail. Both show the server message
                // when there is one.
                if (requestId == REQUEST_FETCH_DETAIL) {
                    a.showAlert("提示", StringUtils2.isNotEmpty(messageOut) ? messageOut : "获取结算详情失败", "确定");
                } else {
                    a.showConfirmAlert("提示", StringUtils2.isNotEmpty(messageOut) ? messageOut : "操作失败，请稍后重试", "确定");
                }
            } else if (requestId == REQUEST_FETCH_DETAIL && data != null) {
                // Each optional field goes through setOptionalText, which hides its row when the
                // value is empty.
                a.totalAmount = JsonUtils.getDouble(data, "totalCost");
                a.totalPriceText.setText(StringUtils2.formatMoney(a.totalAmount));
                a.setOptionalText(JsonUtils.getString(data, "patName"), a.patNameText, a.patNameLayout);
                a.setOptionalText(JsonUtils.getString(data, "idCard"), a.idCardText, a.idCardLayout);
                a.setOptionalText(JsonUtils.getString(data, "age"), a.ageText, a.ageLayout);
                a.setOptionalText(JsonUtils.getString(data, "hosName"), a.hospitalNameText, a.hospitalNameLayout);
                String cardNumber = JsonUtils.getString(data, "cardNumber");
                String cardTypeName = JsonUtils.getString(data, "cardTypeName");
                // The card row shows number and type only when both are present: cardNumber "A1"
                // with cardTypeName "就诊卡" gives "A1(就诊卡)". If either is empty, cardNumber alone is
                // shown, and an empty number hides the row.
                a.setOptionalText(StringUtils2.isEmpty(cardNumber) || StringUtils2.isEmpty(cardTypeName) ? cardNumber
                        : cardNumber + "(" + cardTypeName + ")", a.cardNumText, a.cardNumLayout);
                a.setOptionalText(JsonUtils.getString(data, "createTime"), a.createTimeText, null);
                a.payState = JsonUtils.getString(data, "payState");
                // NOT and SAVED_UN_PAY count as unpaid and get NOT's label in red with the pay
                // button shown. YES gets YES's label in gray. Any other value, empty included,
                // gets FAIL's label in gray and hides the pay button. The cancel button appears
                // only for SAVED_UN_PAY.
                boolean unpaid = CommonCodes.PaymentStatus.NOT.getCode().equals(a.payState)
                        || CommonCodes.PaymentStatus.SAVED_UN_PAY.getCode().equals(a.payState);
                boolean paid = CommonCodes.PaymentStatus.YES.getCode().equals(a.payState);
                a.payStateText.setText(paid ? CommonCodes.PaymentStatus.YES.getLabel() : unpaid
                        ? CommonCodes.PaymentStatus.NOT.getLabel() : CommonCodes.PaymentStatus.FAIL.getLabel());
                a.payStateText.setTextColor(a.getResources().getColor(unpaid ? R.color.red_tv_pay_state : R.color.gray_settlement_tv_value));
                a.payNowButton.setVisibility(unpaid ? View.VISIBLE : View.GONE);
                a.cancelPayButton.setVisibility(CommonCodes.PaymentStatus.SAVED_UN_PAY.getCode().equals(a.payState) ? View.VISIBLE : View.GONE);
                // The list is rebuilt in place on every load, so a reload after returning from the
                // payment page does not duplicate rows. A missing costList leaves it empty.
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
                a.costAdapter.notifyDataSetChanged();
                // A FAIL state ends with the closing dialog and skips the disclaimer request;
                // every other state goes on to queryPayRecord.
                if (CommonCodes.PaymentStatus.FAIL.getCode().equals(a.payState)) {
                    a.showAlert("提示", "支付超时，请重新支付", "确认");
                } else {
                    a.queryPayRecord();
                }
            } else if (requestId == REQUEST_UPLOAD_PAY) {
                // The payment page opens only after the charge upload succeeds.
                a.goToPay();
            } else if (requestId == REQUEST_SYNC_DATA) {
                a.showAlert("提示", StringUtils2.isNotEmpty(messageOut) ? messageOut : "取消成功", "确定");
            }
        }
    }
}
