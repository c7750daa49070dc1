package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Intent;
import android.os.Bundle;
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
    private static final int REQUEST_FETCH_DETAIL = 1;
    private static final int REQUEST_QUERY_PAY = 2;
    private static final int REQUEST_UPLOAD_PAY = 3;
    private static final int REQUEST_UPLOAD_DATA = 4;

    private ListView detailListView;

    String activityTitle; //标题
    private String appointmentNumber; //预约单号
    private String resDate; //预约日期
    private String transactNo; //交易流水号
    String hosId;
    String hosName; //医院名称
    private String hosPatientId; //院方就诊患者ID
    private int platOrderId; //结算交易号
    private String payState; //支付状态
    String costTypeName; //费用类别名称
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

    double totalCost; //总费用
    String visitNumber;
    JSONArray extendArray;
    String extraInfo;

    LinearLayout listHeadLayout;
    TextView itemNameText;
    TextView itemCostText;
    List<CostBean> costItems = new ArrayList<>();
    CostAdapter settlementAdapter;

    ImageView qrCodeImage; //二维码
    Button payNowButton;
    Button cancelPayButton;

    boolean requesting = false;

    final LoadingDialog requestHelper = new LoadingDialog();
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
        detailListView.addFooterView(footerView);

        settlementAdapter = new CostAdapter(this, costItems);
        detailListView.setAdapter(settlementAdapter);
    }

    //---网络请求START---//

    /**
     * 获取结算页面详情
     */
    private void fetchDetail() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showMessage(getString(R.string.no_network));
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
                requestHelper.show(this, "获取结算详情中...", requestCallback);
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
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showMessage(getString(R.string.no_network));
        } else {
            try {
                JSONObject object = new JSONObject();
                object.put("hosId", hosId);
                object.put("psnId", AppPrefs.getString("psnId", ""));
                object.put("typeFlag", "0");
                requestHelper.show(this, "正在查询中...", requestCallback);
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
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showMessage(getString(R.string.no_network));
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
                requestHelper.show(this, "上传收费信息中...", requestCallback);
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
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showMessage(getString(R.string.no_network));
        } else {
            try {
                JSONObject object = new JSONObject();
                object.put("hosId", hosId);
                object.put("platOrderId", platOrderId);
                requestHelper.show(this, "数据上传中...", requestCallback);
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
        if (msg != null) {
            new AlertDialogBuilder(this).builder().setTitle(title).setMsg(msg)
                    .setPositiveButton(positiveText, new RetryListener2(this))
                    .setCancelable(false).show();
        }
    }

    final void showConfirmAlert(String title, String msg, String positiveText) {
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
        if (requestCode == 57) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            } else if (resultCode == RESULT_CANCELED) {
                fetchDetail();
            }
        }
    }
}
