package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.drarodor.cloud2.view.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查结算详情
 */
public class ExamSettlementDetailActivity extends BaseActivity {
    private static final int REQUEST_FETCH_DETAIL = 1;
    private static final int REQUEST_QUERY_PAY = 2;
    private static final int REQUEST_UPLOAD_PAY = 3;
    private static final int REQUEST_SYNC_DATA = 4;

    private String activityTitle; //标题
    private int platOrderId; //结算交易号
    String hosId;
    private String payState; //支付状态
    private String costTypeName; //费用类别名称

    TextView totalPriceText;
    double totalAmount;
    NoScrollListView costListView;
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

    final LoadingDialog requestHelper = new LoadingDialog();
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

        platOrderId = AppPrefs.getInt("settlementPlatOrderId", 0);
        hosId = AppPrefs.getString("settlementHosId", "");
        payState = AppPrefs.getString("settlementPayState", "");
        costTypeName = AppPrefs.getString("settlementCostTypeName", "");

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
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showMessage(getString(R.string.no_network));
        } else {
            try {
                JSONObject object = new JSONObject();
                object.put("platOrderId", platOrderId);
                object.put("hosId", hosId);
                object.put("payState", payState);
                requestHelper.show(this, "获取结算详情中", requestCallback);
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
                object.put("platOrderId", platOrderId);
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
    final void syncData() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showMessage(getString(R.string.no_network));
        } else {
            try {
                JSONObject object = new JSONObject();
                object.put("hosId", hosId);
                object.put("platOrderId", platOrderId);
                requestHelper.show(this, "数据上传中...", requestCallback);
                httpRequester.request("102108", object.toString(), AppPrefs.getString("token", ""), responseCallback, REQUEST_SYNC_DATA);
            } catch (JSONException e) {
                //ignored
            }
        }
    }

    //---网络请求END---//

    private void showAlert(String title, String msg, String positiveText) {
        if (msg != null) {
            new AlertDialogBuilder(this).builder().setTitle(title).setMsg(msg)
                    .setPositiveButton(positiveText, new ConfirmListener(this))
                    .setCancelable(false).show();
        }
    }

    final void showConfirmAlert(String title, String msg, String positiveText) {
        if (msg != null) {
            new AlertDialogBuilder(this).builder().setTitle(title).setMsg(msg)
                    .setPositiveButton(positiveText, new RetryListener(this))
                    .setCancelable(false).show();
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
}
