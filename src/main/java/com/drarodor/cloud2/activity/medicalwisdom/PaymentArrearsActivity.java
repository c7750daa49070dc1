/*
 * Lists a patient's overdue bills and lets each be opened or paid. On creation it first queries
 * the patient's visit cards and remembers the one flagged as default. Then, whatever that reply's
 * code, it queries the overdue bills for that card. Both replies arrive in the shared
 * responseCallback and are told apart by their tag. Bills are parsed into arrearsList, which backs
 * the adapter, and the screen switches between the list and a no-data label. Paying opens a web
 * payment page under request code 74; its result either swaps this screen for the history screen
 * or reruns the whole query chain.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.PaymentArrearsBean;
import com.drarodor.cloud2.adapter.PaymentArrearsPayAdapter;
import com.drarodor.cloud2.common.CommonCodes;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppPrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentArrearsActivity extends BaseActivity {
    /**
     * The adapter's data; each successful bill reply clears and refills it in place before the
     * adapter is notified.
     */
    private List <PaymentArrearsBean> arrearsList = new ArrayList<>();
    private PaymentArrearsPayAdapter arrearsAdapter;
    private ListView arrearsListView;
    private TextView noDataView;
    /**
     * The default visit card from the card query; null until that reply arrives, and left as it
     * was if no card carries the default flag.
     */
    private String cardNumber;
    private String cardType;
    public static final int REQUEST_PAYMENT = 68;
    private ImageView historyIcon;
    /**
     * Tags that let responseCallback tell which request a reply belongs to.
     */
    private static final int QUERY_TYPE_BILLS = 1;
    private static final int QUERY_TYPE_CARDS= 2;
    private final LoadingDialog progressHelper = new LoadingDialog();
    private static final int REQUEST_DETAIL = 51;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_arrears);
        setTitle("欠费缴费");
        initViews();
        queryVisitCards();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initViews() {
        historyIcon = (ImageView) findViewById(R.id.iv_img);
        noDataView = (TextView) findViewById(R.id.tv_nodata);
        arrearsListView = (ListView) findViewById(R.id.lv_payment);
        historyIcon.setImageResource(R.drawable.ic_history);
        historyIcon.setVisibility(View.VISIBLE);
        // Opens the history screen with the current default card, which may still be null if the
        // card query has not answered yet.
        historyIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PaymentArrearsActivity.this, PaymentArrearsHistoryActivity.class);
                intent.putExtra("visitCardNum", cardNumber);
                intent.putExtra("visitCardType", cardType);
                startActivity(intent);
            }
        });
        // The pay button opens the web payment page for that row's bill id, with the arrears
        // service type and the payment URL from scoped preferences.
        arrearsAdapter = new PaymentArrearsPayAdapter(this, arrearsList, new PaymentArrearsPayAdapter.OnPayClickListener() {
            @Override
            public void onPayClick(int position) {
                PaymentArrearsBean list = arrearsList.get(position);
                ToPayWebActivity.startPayForPayUrl(PaymentArrearsActivity.this, list.getBillId(), CommonCodes.ServiceType.PAYMENTARREARS.getCode(), AppPrefs.getScopedString("HRREN_PAYFOR_URL", "", ""), 74);
            }

        });
        arrearsListView.setAdapter(arrearsAdapter);
        // A row tap opens the bill detail screen and passes only the bill id.
        arrearsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PaymentArrearsBean list = arrearsList.get(position);
                Intent intent = new Intent(PaymentArrearsActivity.this, PaymentArrearsDetailActivity.class);
                intent.putExtra("paymentArrearsBillId",list.getBillId());
                startActivity(intent);
            }
        });
    }
    /**
     * First step of the query chain. Without a network it stops at a toast, and the bill query is
     * never reached, because only the card reply starts it.
     */
    private void queryVisitCards() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(this.getString(R.string.no_network));
            return;
        }
        try {
            JSONObject obj = new JSONObject();
            obj.put("psnId", AppPrefs.getString("psnId", ""));
            // Unlike psnId, a missing sysCode defaults to null, and org.json drops a key whose
            // value is null.
            obj.put("sysCode", AppPrefs.getString("sysCode", null));
            // The loading dialog is shown before sending; progressCallback lets the user cancel
            // the request.
            progressHelper.show(PaymentArrearsActivity.this, "查询中...", progressCallback);
            httpRequester.sendRequest("100203", obj.toString(), AppPrefs.getString("token", ""), responseCallback, QUERY_TYPE_CARDS);
        } catch (JSONException e) {
        }
    }

    private final ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String result, int tag) {
            JSONObject obj = JsonUtils.parse(result);
            // For the bill reply, a null parse result leaves the views as they are.
            if (tag == QUERY_TYPE_BILLS) {
                if (obj != null) {
                    if ("0".equals(JsonUtils.getString(obj, "code"))) {
                        // The list is cleared only on success, so an error reply keeps the old
                        // rows in arrearsList while the list view is hidden.
                        arrearsList.clear();
                        JSONObject attachObj = JsonUtils.getObject(obj, "data");
                        if (attachObj != null) {
                            JSONArray billArray = JsonUtils.getArray(attachObj, "tbpOverdueBillList");
                            // A missing data object or an empty bill array still reaches the
                            // notify and visibility steps below, so the no-data label appears.
                            if (billArray != null && billArray.length() > 0) {
                                for (int i = 0; i < billArray.length(); i++) {
                                    JSONObject materialObj = JsonUtils.getObjectAt(billArray, i);
                                    // Entries that are not JSON objects are skipped without
                                    // stopping the loop.
                                    if (materialObj != null) {
                                        PaymentArrearsBean paymentArrearsBean = new PaymentArrearsBean();
                                        // Money fields are read as double and narrowed to float.
                                        paymentArrearsBean.setAmountToPay((float) JsonUtils.getDouble(materialObj, "amountToPay"));
                                        paymentArrearsBean.setBillCost((float) JsonUtils.getDouble(materialObj, "billCost"));
                                        paymentArrearsBean.setBillDateTime(JsonUtils.getString(materialObj, "billDateTime"));
                                        paymentArrearsBean.setBillId(JsonUtils.getString(materialObj, "billId"));
                                        paymentArrearsBean.setBillOrgCode(JsonUtils.getString(materialObj, "billOrgCode"));
                                        paymentArrearsBean.setBillOrgName(JsonUtils.getString(materialObj, "billOrgName"));
                                        paymentArrearsBean.setLateFee((float) JsonUtils.getDouble(materialObj, "lateFee"));
                                        arrearsList.add(paymentArrearsBean);
                                    }
                                }
                            }
                        }
                        arrearsAdapter.notifyDataSetChanged();
                        // Exactly one of the list and the no-data label ends up visible.
                        if (arrearsList == null || arrearsList.size() <= 0) {
                            noDataView.setVisibility(View.VISIBLE);
                            arrearsListView.setVisibility(View.GONE);
                        } else {
                            noDataView.setVisibility(View.GONE);
                            arrearsListView.setVisibility(View.VISIBLE);
                        }
                    } else if ("501".equals(JsonUtils.getString(obj, "code"))) {
                        // Code "501" calls getCaptcha() and leaves both views unchanged.
                        getCaptcha();
                    } else {
                        String str = JsonUtils.getString(obj, "messageOut");
                        // Other codes show messageOut only when it is non-empty, then hide the
                        // list in favour of the no-data label.
                        if (str != null && !str.equals("")) {
                            alertMyDialog(str);
                        }
                        arrearsListView.setVisibility(View.GONE);
                        noDataView.setVisibility(View.VISIBLE);
                    }
                }
            } else if (tag == QUERY_TYPE_CARDS) {
                if ("0".equals(JsonUtils.getString(obj, "code"))) {
                    JSONObject attachObj = JsonUtils.getObject(obj, "data");
                    if (attachObj != null) {
                        JSONArray cardArray = JsonUtils.getArray(attachObj, "cardList");
                        if (cardArray != null && cardArray.length() > 0) {
                            for (int i = 0; i < cardArray.length(); i++) {
                                try {
                                    // An entry that is not an object throws here; it is logged and
                                    // the loop moves on to the next card.
                                    JSONObject materialObj = cardArray.getJSONObject(i);
                                    String defaultFlag = JsonUtils.getString(materialObj, "defaultFlag");
                                    if (defaultFlag != null && defaultFlag.equals("1")) {
                                        cardNumber = JsonUtils.getString(materialObj, "cardNumber");
                                        cardType = JsonUtils.getString(materialObj, "cardType");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();

                                }
                            }
                        }
                    }

                } else if ("501".equals(JsonUtils.getString(obj, "code"))) {
                    getCaptcha();
                } else {
                    // Unlike the bill branch, a blank message falls back to a generic retry
                    // prompt.
                    String str = JsonUtils.getString(obj, "messageOut");
                    if (StringUtils2.isNotBlank(str)) {
                        alertMyDialog(str);
                    } else {
                        alertMyDialog("网络不稳定，请稍后重试！");
                    }
                }
                // This runs after every card reply, success or not, so bills are still queried,
                // with empty card fields if no default card was found.
                queryArrearsBills();
            }
            progressHelper.dismiss();
        }
    };
    /**
     * Cancelling the loading dialog aborts the pending request and closes the dialog.
     */
    private final LoadingDialog.LoadingCallback progressCallback = new LoadingDialog.LoadingCallback() {

        @Override
        public void onCancel() {
            httpRequester.cancel();
            progressHelper.dismiss();
        }
    };

    /**
     * Second step of the chain, called only from the card reply.
     */
    private void queryArrearsBills() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(this.getString(R.string.no_network));
            return;
        }
        JSONObject requestParams;
        try {
            requestParams = new JSONObject();
            requestParams.put("hosId", AppPrefs.getString("hosId", ""));
            requestParams.put("psnId", AppPrefs.getString("psnId", ""));
            requestParams.put("idCard", AppPrefs.getString("idcard", ""));
            requestParams.put("patName", AppPrefs.getString("name", ""));
            // Both card fields depend on cardNumber: with no card number, both are sent as empty
            // strings even if cardType is set.
            requestParams.put("cardType", TextUtils.isEmpty(cardNumber) ? "" : cardType);
            requestParams.put("cardNumber", TextUtils.isEmpty(cardNumber) ? "" : cardNumber);
        } catch (JSONException e) {
            // If the JSON cannot be built, nothing is sent and no loading dialog is shown.
            return;
        }
        progressHelper.show(PaymentArrearsActivity.this, "获取数据中...", progressCallback);
        httpRequester.sendRequest("120102", requestParams.toString(), AppPrefs.getString("token", ""), responseCallback, QUERY_TYPE_BILLS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 74 is the request code used when opening the payment page
        if (requestCode == 74) {
            // Result 75 from the payment page closes this screen and opens the arrears history;
            // finish() only schedules the close, so startActivity below still runs.
            if (resultCode == 75) {
                finish();
                Intent intent = new Intent(this, PaymentArrearsHistoryActivity.class);
                startActivity(intent);
            } else {
                // Any other result, including a cancelled payment, reruns the card and bill
                // queries so the list shows the current bills.
                queryVisitCards();
            }
        }

    }
}
