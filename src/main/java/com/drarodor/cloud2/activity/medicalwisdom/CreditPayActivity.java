/*
 * Shows a user's credit-payment status and, once signed, either a credit-limit gauge or a list of
 * payments. onCreate binds views, attaches an empty adapter, wires listeners and sends the status
 * query. Both network queries go through one HttpRequester and one response callback, told apart
 * by the request tag. The status response is stored in creditInfo and decides which layout
 * appears, while checking the refund radio button sends the list query. Opening credit starts the
 * notice screen for a result, and any return from it repeats the status query so the layout
 * follows the new status.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.adapter.PaymentAdapter;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.CreditPayInfo;
import com.drarodor.cloud2.activity.bean.PaymentData;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.DialogUtils;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.DateUtils;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.request2.AppConfigUtil;
import com.drarodor.cloud2.view.CreditPayView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信用支付
 */
public class CreditPayActivity extends BaseActivity {
    private static final int DEFAULT_TIMEOUT_MS = 1000;
    private static final String UPDATE_TIME_UNKNOWN = "更新时间：未知";
    /**
     * Tags passed with each send and handed back to queryCallback, which branches on them; they
     * must stay distinct because both requests share that one callback.
     */
    private static final int REQUEST_QUERY_INFO = 0x33;
    private static final int REQUEST_QUERY_LIST = 0x55;

    private View noCreditLayout;
    private View creditPayLayout;
    private View creditLimitLayout;
    private View creditLayout;
    private CreditPayView creditPayView;
    private TextView creditLimitText;
    private Button openCreditButton;
    /**
     * Request code for the notice screen; onActivityResult matches only on this, so whatever
     * result code the notice screen returns is not read.
     */
    private int noticeRequestCode = 0x44;
    private View emptyView;
    private View listLayout;
    private ListView listView;
    /**
     * Last status parsed from the status query, null until the first successful response; it is
     * passed to the notice screen and read by showCreditState for the limit.
     */
    private CreditPayInfo creditInfo;
    private RadioGroup radioGroup;
    /**
     * Backing list owned by paymentAdapter; it is cleared and refilled in place with the adapter
     * notified, never replaced, so the adapter keeps seeing the same object.
     */
    private ArrayList<PaymentData> paymentList;
    private PaymentAdapter paymentAdapter;

    private final HttpRequester httpClient = new HttpRequester();
    private final LoadingDialog loadingDialog = new LoadingDialog();

    private static final int SHORT_DELAY_MS = 300;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_pay);
        setTitle("信用支付");
        initViews();
        // Must follow initViews because it needs listView, and it puts the adapter in place before
        // any list response can arrive.
        initPaymentList();
        setListeners();
        queryCreditPayInfo();
    }

    private void initViews() {
        noCreditLayout = findViewById(R.id.no_credit_pay_layout);
        creditPayLayout = findViewById(R.id.credit_pay_layout);
        creditLimitLayout = findViewById(R.id.credit_pay_limit_layout);
        creditLayout = findViewById(R.id.credit_layout);
        radioGroup = (RadioGroup) findViewById(R.id.rg_view);
        creditPayView = (CreditPayView) findViewById(R.id.cdv_medical_credit);
        creditLimitText = (TextView) findViewById(R.id.credit_limit_text);
        openCreditButton = (Button) findViewById(R.id.to_open_credit_pay_button);
        emptyView = findViewById(R.id.tv_nodata);
        listLayout = findViewById(R.id.list_data_layout);
        listView = (ListView) findViewById(R.id.credit_pay_list);
    }

    private void initPaymentList() {
        paymentList = new ArrayList<PaymentData>();
        paymentAdapter = new PaymentAdapter(CreditPayActivity.this, paymentList);
        listView.setAdapter(paymentAdapter);
    }

    /**
     * Toggles between the no-data text and the list container; the two are always set opposite to
     * each other.
     */
    private void showEmptyState(boolean empty) {
        if (empty) {
            emptyView.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);
        }
    }

    private void updatePaymentList(ArrayList<PaymentData> data) {
        // Null or empty input returns without touching the list or the views, so callers with no
        // items must call showEmptyState(true) themselves, as queryCallback does.
        if (data == null || data.size() == 0) {
            return;
        }
        // Replaces rather than appends: a second query returning 3 items after one returning 5
        // leaves exactly 3 rows.
        paymentList.clear();
        paymentList.addAll(data);
        paymentAdapter.notifyDataSetChanged();
        showEmptyState(false);
    }

    private void showUpdateTime() {
        // Stamps the moment the limit was drawn on this device, taken from
        // DateUtils.currentDateTime, not a time from the server response.
        String updateTime = "更新于" + DateUtils.currentDateTime();
        creditLimitText.setText(updateTime);
    }

    private void setListeners() {
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup arg0, @IdRes int arg1) {
                // Checking the limit button shows the gauge panel; checking the refund button
                // shows the list panel and sends the list query each time it becomes checked;
                // other ids are ignored.
                switch (arg1) {
                    case R.id.credit_limit_button:
                        switchPanel(false);
                        break;
                    case R.id.refund_button:
                        switchPanel(true);
                        break;
                    default:
                        break;
                }
            }
        });
        openCreditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(CreditPayActivity.this, CreditPayNoticeActivity.class);
                // Without a prior successful status response the notice screen starts with no
                // info, and its agree button then does nothing.
                if (creditInfo != null) {
                    intent.putExtra("creditPayInfo", creditInfo);
                }
                startActivityForResult(intent, noticeRequestCode);
            }
        });
    }

    /**
     * Called only from handleCreditStatus after creditInfo has been assigned, so the field is
     * non-null here. True shows the signed layout, resets to the limit panel, draws the limit and
     * stamps the time; false shows the not-opened layout.
     */
    private void showCreditState(boolean isCredit) {
        if (isCredit) {
            creditLayout.setVisibility(View.VISIBLE);
            noCreditLayout.setVisibility(View.GONE);
            switchPanel(false);
            showCreditLimit(creditInfo.getCreditLimit());
            showUpdateTime();
        } else {
            creditLayout.setVisibility(View.GONE);
            noCreditLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 是否切换到欠费列表
     *
     * @param isRefund 是则切换到欠费列表，否则切换到信用额度
     */
    private void switchPanel(boolean isRefund) {
        // The two panels are always shown exclusively, and only the list side triggers a network
        // query.
        if (isRefund) {
            creditPayLayout.setVisibility(View.VISIBLE);
            creditLimitLayout.setVisibility(View.GONE);
            queryPaymentList();
        } else {
            creditPayLayout.setVisibility(View.GONE);
            creditLimitLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showCreditLimit(String creditLimit) {
        // A null or empty limit leaves the gauge untouched.
        if (TextUtils.isEmpty(creditLimit)) {
            return;
        }
        try {
            // The limit arrives as a string: "1200" becomes 1200, while "1200.50" or "abc" throws,
            // the catch swallows it and the gauge keeps whatever it showed before.
            int creditValue = Integer.parseInt(creditLimit);
            String[] scaleLimits = new String[]{"300", "900", "1500", "2100", "2700"};
            // Fixed inputs to the gauge: five tick labels from 300 to 2700, then -1, 3000 and the
            // parsed limit.
            creditPayView.setData(scaleLimits, -1, 3000, creditValue);
        } catch (Exception e) {
            // 额度不是数字时不显示
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        // Back closes the screen directly and reports the key as handled; every other key falls
        // through to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * 查询信用支付信息
     */
    private void queryCreditPayInfo() {
        // Offline only shows a toast, with nothing sent and no loading dialog. The identity fields
        // come from stored preferences defaulting to empty strings, and hosId is always sent
        // empty.
        if (NetworkUtils.isConnected(CreditPayActivity.this)) {
            JSONObject params = new JSONObject();
            try {
                params.put("hosId", "");
                params.put("psnId", AppPrefs.getString("psnId",""));
                params.put("name", AppPrefs.getString("name",""));
                params.put("idCard", AppPrefs.getString("idcard",""));
            } catch (JSONException e) {
                LogUtils.log(e.getMessage());
            }
            // The dialog is shown before sending so that a user cancel reaches loadingCallback,
            // which aborts the request on the shared client.
            loadingDialog.show(CreditPayActivity.this, "正在查询中...", loadingCallback);
            httpClient.send("210101", params.toString(), AppPrefs.getString("token",null), queryCallback, REQUEST_QUERY_INFO);
        } else {
            showToast(getString(R.string.no_network));
        }
    }

    /**
     * 查询支付列表
     */
    private void queryPaymentList() {
        // Same pattern as the status query, but with only psnId, a different service code and the
        // list tag.
        if (NetworkUtils.isConnected(CreditPayActivity.this)) {
            JSONObject params = new JSONObject();
            try {
                params.put("hosId", "");
                params.put("psnId", AppPrefs.getString("psnId",""));
            } catch (JSONException e) {
                LogUtils.log(e.getMessage());
            }
            loadingDialog.show(CreditPayActivity.this, "正在查询中...", loadingCallback);
            httpClient.send("210104", params.toString(), AppPrefs.getString("token",null), queryCallback, REQUEST_QUERY_LIST);
        } else {
            showToast(getString(R.string.no_network));
        }
    }

    /**
     * 查询请求响应回调
     */
    ResponseHandler.ResponseCallback queryCallback = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String jsonString, int tag) {
            // The dialog is dismissed before branching, so every response closes it whichever tag
            // it carries.
            JSONObject root = JsonUtils.parse(jsonString);
            loadingDialog.dismiss();
            if (tag == REQUEST_QUERY_INFO) {
                String code = JsonUtils.getString(root, "code");
                // Code "0" means success; a missing data object leaves creditInfo and the layout
                // unchanged.
                if ("0".equals(code)) {
                    JSONObject jsonObject = JsonUtils.getJsonObject(root, "data");
                    if (jsonObject != null) {
                        // fastjson maps the data object onto CreditPayInfo, and the field is
                        // replaced so the notice screen later receives the newest status.
                        creditInfo = JSON.parseObject(jsonObject.toString(), CreditPayInfo.class);
                        handleCreditStatus(creditInfo);
                    }
                } else {
                    // Non-zero codes show the server's messageOut, or a generic retry text when
                    // that is blank.
                    String messageOut = JsonUtils.getString(root, "messageOut");
                    if (StringUtils2.isNotBlank(messageOut)) {
                        alertMyDialog(messageOut);
                    } else {
                        alertMyDialog("网络不稳定，请稍后重试！");
                    }
                }
            } else if (tag == REQUEST_QUERY_LIST) {
                String code = JsonUtils.getString(root, "code");
                if ("0".equals(code)) {
                    JSONObject jsonObject = JsonUtils.getJsonObject(root, "data");
                    // A missing data object, a missing list or an empty array all end in the empty
                    // state; for example {"code":"0","data":{"list":[]}} shows the no-data view.
                    if (jsonObject != null) {
                        JSONArray jsonArray = JsonUtils.getJsonArray(jsonObject, "list");
                        if (jsonArray != null) {
                            ArrayList<PaymentData> billItems = (ArrayList<PaymentData>) JSON.parseArray(jsonArray.toString(), PaymentData.class);
                            if (billItems == null || billItems.size() == 0) {
                                showEmptyState(true);
                            } else {
                                updatePaymentList(billItems);
                            }
                        } else {
                            showEmptyState(true);
                        }
                    } else {
                        showEmptyState(true);
                    }
                } else {
                    String messageOut = JsonUtils.getString(root, "messageOut");
                    if (StringUtils2.isNotBlank(messageOut)) {
                        alertMyDialog(messageOut);
                    } else {
                        alertMyDialog("网络不稳定，请稍后重试！");
                    }
                }
            }
        }
    };
    /**
     * 加载提示框回调响应
     */
    LoadingDialog.LoadingCallback loadingCallback = new LoadingDialog.LoadingCallback() {
        @Override
        public void onCancel() {
            // Cancelling the dialog aborts whichever request is in flight on the shared client and
            // closes the dialog.
            httpClient.cancel();
            loadingDialog.dismiss();
        }
    };

    /**
     * Maps the status string to a screen: "0" shows a dialog whose button closes the activity, "1"
     * and "2" both show the not-opened layout, "3" the signed layout; any other value, or null
     * info, changes nothing.
     */
    private void handleCreditStatus(CreditPayInfo creditInfo) {
        if (creditInfo != null) {
            String creditStatus = creditInfo.getStatus();
            if ("0".equals(creditStatus)) {//无资格
                showNoQualificationDialog();
            } else if ("1".equals(creditStatus)) {//未绑定
                showCreditState(false);
            } else if ("2".equals(creditStatus)) {//未签约
                showCreditState(false);
            } else if ("3".equals(creditStatus)) {//已签约
                showCreditState(true);
            }
        }
    }

    private void showNoQualificationDialog() {
        // The dialog title comes from the app_name config, and its single button closes this
        // activity through finishClickListener.
        DialogUtils.showDialog(CreditPayActivity.this, AppConfigUtil.getConfig("app_name",
                CreditPayActivity.this), "您无资格开通信用支付", "确定", finishClickListener);
    }

    private final View.OnClickListener finishClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from the notice screen, signed or cancelled, fetches the status again so the
        // layout reflects what happened there.
        if (requestCode == noticeRequestCode) {
            queryCreditPayInfo();
        }
    }
}
