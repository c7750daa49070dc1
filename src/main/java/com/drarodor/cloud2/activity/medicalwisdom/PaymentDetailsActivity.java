/*
 * Shows the payment details for the hospital passed in the Intent, with a pay button that only
 * shows a toast. onCreate finds the views, reads hosId, attaches the adapter and sends one request
 * through this activity's own HttpRequester instance, apiClient. The reply is mapped to
 * PaymentDetail beans with fastjson and copied into detailItems, the list the adapter was built
 * with.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.adapter.PaymentDetailAdapter;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.PaymentDetail;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.DialogUtils;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.request2.AppConfigUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentDetailsActivity extends BaseActivity {

    private ListView detailListView;
    private Button payButton;
    private TextView hospitalNameText;
    private TextView totalFeeText;
    private String hosId;
    private ArrayList<PaymentDetail> detailItems;
    private PaymentDetailAdapter detailAdapter;
    /**
     * A requester owned by this screen, so cancelListener cancels this instance rather than the
     * inherited httpRequester.
     */
    private final HttpRequester apiClient = new HttpRequester();
    private final LoadingDialog loadingDialog = new LoadingDialog();
    /**
     * Tag sent with the request and checked in onResponse.
     */
    private static final int REQUEST_CODE = 51;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_details);

        setTitle("账单详情");
        findViews();
        initData();
        setListeners();
        loadPaymentDetails();
    }

    private void findViews() {
        detailListView = (ListView) findViewById(R.id.listview);
        payButton = (Button) findViewById(R.id.to_pay_button);
        hospitalNameText = (TextView) findViewById(R.id.hospital_name_text);
        totalFeeText = (TextView) findViewById(R.id.total_fee_text);
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // hosId stays null when the extra is absent, and putting null into the JSONObject then
            // leaves the key out of the request.
            hosId = intent.getStringExtra("hosId");
        }

        detailItems = new ArrayList<>();

        detailAdapter = new PaymentDetailAdapter(this, detailItems);
        // showDetails refills this same list instance rather than replacing it.
        detailListView.setAdapter(detailAdapter);
    }

    private void setListeners() {
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showToastNow("立即支付");
            }
        });
    }

    private void loadPaymentDetails() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
        } else {

            JSONObject json = new JSONObject();
            try {
                json.put("hosId", hosId);
                json.put("psnId", AppPrefs.getString("psnId", ""));
            } catch (JSONException e) {
                // A JSON error is only logged; the request is still sent with whatever fields were
                // already put.
                LogUtils.error(e.getMessage());
            }
            loadingDialog.show(this, "正在查询中...", cancelListener);
            // The token defaults to null here, unlike the empty-string default on the arrears
            // screens.
            apiClient.request("210105", json.toString(), AppPrefs.getString("token", null), responseCallback, REQUEST_CODE);
        }
    }

    ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {

        @Override
        public void onResponse(String response, int code) {
            JSONObject json = JsonUtils.parseObject(response);
            // The dialog closes before any parsing, so it closes even when the code does not
            // match.
            loadingDialog.dismiss();
            if (code == REQUEST_CODE) {
                // Any non-zero code, including "501", goes to the message dialog; this screen has
                // no captcha branch.
                if ("0".equals(JsonUtils.getString(json, "code"))) {
                    JSONObject data = JsonUtils.getJSONObject(json, "data");
                    if (data != null) {
                        JSONArray detailArray = JsonUtils.getJSONArray(data, "list");
                        if(detailArray != null) {
                            // fastjson maps each element of data.list onto a PaymentDetail bean.
                            ArrayList<PaymentDetail> list = (ArrayList<PaymentDetail>) JSON.parseArray(detailArray.toString(), PaymentDetail.class);
                            // An empty result returns early and leaves any rows already shown in
                            // place.
                            if (list == null || list.size() == 0) {
                                // 没有数据
                                return;
                            }
                            showDetails(list);
                        }
                    }
                } else {
                    String messageOut = JsonUtils.getString(json, "messageOut");
                    if(StringUtils2.isNotBlank(messageOut)) {
                        alertMyDialog(messageOut);
                    } else {
                        alertMyDialog("网络不稳定，请稍后重试！");
                    }
                }
            }
        }
    };

    LoadingDialog.LoadingCallback cancelListener = new LoadingDialog.LoadingCallback() {

        @Override
        public void onCancel() {
            apiClient.cancel(); // 取消网络请求
            loadingDialog.dismiss();
        }
    };

    private void showDetails(ArrayList<PaymentDetail> list) {
        // Repeats the empty check so that an empty list never clears the rows already shown.
        if (null == list || list.size() == 0) {
            return;
        }
        detailItems.clear();
        detailItems.addAll(list);
        detailAdapter.notifyDataSetChanged();
    }

    private void showNoCreditDialog() {
        DialogUtils.showDialog(this,
                AppConfigUtil.getConfig("app_name", this), "您无资格开通信用支付",
                "确定", finishClickListener);
    }

    private final View.OnClickListener finishClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
