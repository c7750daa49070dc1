/*
 * Shows the fee breakdown of one bill as an expandable list, with one group per fee type and one
 * child row per charged item, under a header that holds the bill total. onCreate reads the bill id
 * from the launching intent, builds the list and its adapters, then posts a detail request. The
 * response callback refills two index-aligned lists that the adapter was built on, sets the total
 * and expands the first group. A loading dialog is shown before the request and closed by the
 * callback or by the cancel listener, which also cancels the request.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.diegocarloslima.fgelv.lib.c;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.adapter.ArrearsBillExpandableAdapter;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.PaymentArrearsBillBean;
import com.drarodor.cloud2.activity.bean.PaymentArrearsBillTypeBean;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.storage.AppPrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentArrearsDetailActivity extends BaseActivity {
    private FloatingGroupExpandableListView billListView;
    private ArrearsBillExpandableAdapter billAdapter;
    private TextView totalCostTipText;
    private TextView totalCostText;
    /**
     * Group headers; entry i describes the children in billItemGroups entry i, so both lists must
     * be filled in step. These same list objects go to the adapter in initViews and are later
     * cleared and refilled in place rather than reassigned.
     */
    private List<PaymentArrearsBillTypeBean> billTypes = new ArrayList<>();
    private List<List<PaymentArrearsBillBean>> billItemGroups = new ArrayList<>();
    /**
     * Wrapper built from billAdapter in initViews and set on the list view; its group count is
     * checked before the first group is expanded.
     */
    private c expandableAdapter;
    private String billId;
    private final LoadingDialog loadingDialog = new LoadingDialog();
    /**
     * Sent with the request and compared in onResponse, so a callback carrying any other code
     * skips all parsing and only closes the dialog.
     */
    private static final int requestCode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_arrears_detail);

        Intent intent = getIntent();
        // If the extra is absent this is null, and org.json's put with a null value removes the
        // key, so the request then carries no billId.
        billId = intent.getStringExtra("paymentArrearsBillId");
        setTitle("费用明细");
        // initViews must run first: the response callback writes to totalCostText and notifies
        // billAdapter, both of which are created there.
        initViews();
        loadBillDetail();
    }

    private void initViews() {
        billListView = (FloatingGroupExpandableListView) findViewById(R.id.fgelv_payment);

        // Inflated against the list for its layout params but not attached, because addHeaderView
        // does the attaching; the header is added before the adapter is set below.
        final View header = getLayoutInflater().inflate(R.layout.ll_daily_expense_list_header, billListView, false);
        totalCostTipText = (TextView) header.findViewById(R.id.tv_bill_total_cost_tip);
        totalCostText = (TextView) header.findViewById(R.id.tv_bill_total_cost);
        billListView.addHeaderView(header);
        totalCostTipText.setText("费用金额");

        // Receives the field lists themselves, which is why later code mutates them in place and
        // then calls notifyDataSetChanged.
        billAdapter = new ArrearsBillExpandableAdapter(this, billTypes, billItemGroups);

        expandableAdapter = new c(billAdapter);
        billListView.setAdapter(expandableAdapter);
    }

    /**
     * Fills the lists with fixed figures in the same shape the response callback builds, sets a
     * fixed total, then applies the same first-group expansion rule.
     */
    private void loadSampleData() {
        billTypes.clear();
        billItemGroups.clear();

        this.totalCostText.setText("71.02");

        PaymentArrearsBillTypeBean billTypeItem1 = new PaymentArrearsBillTypeBean();
        billTypeItem1.setTypeName("注射费");
        billTypeItem1.setTotalAmountToPay("47.25");

        List<PaymentArrearsBillBean> billItems1 = new ArrayList<>();
        PaymentArrearsBillBean billItem1 = new PaymentArrearsBillBean();
        billItem1.setBillItemAmount("5");
        billItem1.setBillItemName("XXXXX");
        billItem1.setBillItemCost("11.35");
        billItem1.setBillItemUnit("支");
        billItem1.setBillItemUnitPrice("2.270");
        billItems1.add(billItem1);


        PaymentArrearsBillBean billItem6 = new PaymentArrearsBillBean();
        billItem6.setBillItemAmount("1");
        billItem6.setBillItemName("XXXXX1");
        billItem6.setBillItemCost("8.00");
        billItem6.setBillItemUnit("支");
        billItem6.setBillItemUnitPrice("8.000");
        billItems1.add(billItem6);

        PaymentArrearsBillBean billItem2 = new PaymentArrearsBillBean();
        billItem2.setBillItemAmount("1");
        billItem2.setBillItemName("XXXXX2");
        billItem2.setBillItemCost("20.00");
        billItem2.setBillItemUnit("支");
        billItem2.setBillItemUnitPrice("20.000");
        billItems1.add(billItem2);

        PaymentArrearsBillBean billItem3 = new PaymentArrearsBillBean();
        billItem3.setBillItemAmount("1");
        billItem3.setBillItemName("XXXXX3");
        billItem3.setBillItemCost("5.00");
        billItem3.setBillItemUnit("支");
        billItem3.setBillItemUnitPrice("5.000");
        billItems1.add(billItem3);

        PaymentArrearsBillBean billItem4 = new PaymentArrearsBillBean();
        billItem4.setBillItemAmount("1");
        billItem4.setBillItemName("XXXXX4");
        billItem4.setBillItemCost("3.00");
        billItem4.setBillItemUnit("支");
        billItem4.setBillItemUnitPrice("3.000");
        billItems1.add(billItem4);

        PaymentArrearsBillTypeBean billTypeItem2 = new PaymentArrearsBillTypeBean();
        billTypeItem2.setTypeName("西药费");
        billTypeItem2.setTotalAmountToPay("18.75");

        billItemGroups.add(billItems1);
        billTypes.add(billTypeItem2);

        List<PaymentArrearsBillBean> billItems2 = new ArrayList<>();
        PaymentArrearsBillBean billItem7 = new PaymentArrearsBillBean();
        billItem7.setBillItemAmount("1");
        billItem7.setBillItemName("XXXXX");
        billItem7.setBillItemCost("11.75");
        billItem7.setBillItemUnit("合");
        billItem7.setBillItemUnitPrice("11.750");
        billItems2.add(billItem7);

        PaymentArrearsBillBean billItem8 = new PaymentArrearsBillBean();
        billItem8.setBillItemAmount("1");
        billItem8.setBillItemName("XXXXXXXXXX");
        billItem8.setBillItemCost("7.00");
        billItem8.setBillItemUnit("合");
        billItem8.setBillItemUnitPrice("7.000");
        billItems2.add(billItem8);

        billItemGroups.add(billItems2);
        billTypes.add(billTypeItem2);

        // Notified only after both lists are refilled, so the adapter never sees a group without
        // its child list.
        billAdapter.notifyDataSetChanged();

        // Expands group 0 only when at least one group exists and its child list is non-empty; an
        // empty first group is left collapsed.
        if (billTypes != null && billItemGroups != null && billTypes.size() > 0 &&
                billItemGroups.size() > 0 && billItemGroups.get(0) != null && billItemGroups.get(0).size() > 0 &&
                expandableAdapter.getGroupCount() > 0) {
            billListView.expandGroup(0);
        }
    }

    private void loadBillDetail() {
        // With no network only a toast is shown; no dialog opens and no request is sent.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
        } else {

            JSONObject json = new JSONObject();
            try {
                // Stored values fall back to an empty string when absent, so these keys are always
                // present in the request body.
                json.put("hosId", AppPrefs.getString("hosId", ""));
                json.put("psnId", AppPrefs.getString("psnId", ""));
                json.put("idCard", AppPrefs.getString("idcard", ""));
                json.put("billId", billId);

                // If any put above throws, control jumps to the catch before this line, so neither
                // the dialog nor the request starts.
                loadingDialog.show(this, "获取数据中...", cancelListener);
                // The string is passed through as the request identifier along with the stored
                // token; requestCode is handed back as the code argument of onResponse.
                httpRequester.request("120103", json.toString(), AppPrefs.getString("token", ""), responseCallback, requestCode);
            } catch (JSONException e) {
            }
        }
    }

    private final ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {

        @Override
        public void onResponse(String response, int code) {
            JSONObject json = JsonUtils.parseObject(response);
            if (code == requestCode) {
                if (json != null) {
                    // "0" is the success code; only this branch touches the lists.
                    if ("0".equals(JsonUtils.getString(json, "code"))) {
                        JSONObject data = JsonUtils.getJSONObject(json, "data");
                        // Cleared before parsing so a repeated response replaces the old groups
                        // instead of appending to them.
                        billTypes.clear();
                        billItemGroups.clear(); // 清空原来数据

                        String totalAmountToPay = JsonUtils.getString(data, "totalAmountToPay");
                        // The header total is set from data before the null check on data.
                        PaymentArrearsDetailActivity.this.totalCostText.setText(totalAmountToPay);
                        if (data != null) {
                            JSONArray billTypeListJSONArray = JsonUtils.getJSONArray(data, "billTypeList");

                            if (billTypeListJSONArray != null && billTypeListJSONArray.length() > 0) {
                                // Each object entry yields one type bean and exactly one child
                                // list, even an empty one when billList is missing or empty.
                                // Entries that are not objects are skipped for both lists, keeping
                                // them aligned. Example: two types where the second has no
                                // billList give billTypes of size 2 and billItemGroups of
                                // [[items], []].
                                for (int i = 0; i < billTypeListJSONArray.length(); i++) {
                                    JSONObject billTypeJSONObject = JsonUtils.getJSONObject(billTypeListJSONArray, i);
                                    if (billTypeJSONObject != null) {
                                        PaymentArrearsBillTypeBean billType = new PaymentArrearsBillTypeBean();
                                        billType.setTypeCode(JsonUtils.getString(billTypeJSONObject, "typeCode"));
                                        billType.setTypeName(JsonUtils.getString(billTypeJSONObject, "typeName"));
                                        billType.setTotalAmountToPay(JsonUtils.getString(billTypeJSONObject, "totalAmountToPay"));
                                        billTypes.add(billType);

                                        JSONArray billItemListJSONArray = JsonUtils.getJSONArray(billTypeJSONObject, "billList");

                                        List<PaymentArrearsBillBean> billItemList = new ArrayList<>();
                                        if (billItemListJSONArray != null && billItemListJSONArray.length() > 0) {
                                            for (int j = 0; j < billItemListJSONArray.length(); j++) {
                                                JSONObject billItemJSONObject = JsonUtils.getJSONObject(billItemListJSONArray, j);
                                                if (billItemJSONObject != null) {
                                                    PaymentArrearsBillBean billItem = new PaymentArrearsBillBean();
                                                    billItem.setBillItemAmount(JsonUtils.getString(billItemJSONObject, "billItemAmount"));
                                                    billItem.setBillItemCost(JsonUtils.getString(billItemJSONObject, "billItemCost"));
                                                    billItem.setBillItemName(JsonUtils.getString(billItemJSONObject, "billItemName"));
                                                    billItem.setBillItemUnit(JsonUtils.getString(billItemJSONObject, "billItemUnit"));
                                                    billItem.setBillItemUnitPrice(JsonUtils.getString(billItemJSONObject, "billItemUnitPrice"));
                                                    // seriesNo is read here but not set by
                                                    // loadSampleData.
                                                    billItem.setSeriesNo(JsonUtils.getString(billItemJSONObject, "seriesNo"));
                                                    billItemList.add(billItem);
                                                }
                                            }
                                        }
                                        billItemGroups.add(billItemList);
                                    }
                                }
                            }
                        }
                        billAdapter.notifyDataSetChanged();

                        // Same rule as in loadSampleData: the first group opens only when it has
                        // children; with an empty first group or no groups at all the list stays
                        // collapsed.
                        if (billTypes != null && billItemGroups != null && billTypes.size() > 0 &&
                                billItemGroups.size() > 0 && billItemGroups.get(0) != null && billItemGroups.get(0).size() > 0 &&
                                expandableAdapter.getGroupCount() > 0) {
                            billListView.expandGroup(0);
                        }
                    } else if ("501".equals(JsonUtils.getString(json, "code"))) {
                        // Code "501" calls getCaptcha and leaves the lists and the total
                        // unchanged.
                        getCaptcha();
                    } else {
                        // Any other code shows messageOut in a dialog only when it is non-empty;
                        // otherwise nothing is shown and the previous data stays.
                        String messageOut = JsonUtils.getString(json, "messageOut");
                        if (messageOut != null && !messageOut.equals("")) {
                            alertMyDialog(messageOut);
                        }
                    }
                }
            }
            // Runs for every response, whatever its code or whether parsing returned an object, so
            // the dialog closes on success and on error alike.
            loadingDialog.dismiss(); //关闭进度条
        }
    };

    /**
     * Called when the user cancels the loading dialog; it stops the pending request so no callback
     * arrives later to refill the list.
     */
    private final LoadingDialog.LoadingCallback cancelListener = new LoadingDialog.LoadingCallback() {

        @Override
        public void onCancel() {
            // Cancelled before the dismiss so the request is stopped even though the dialog is
            // closing anyway.
            httpRequester.cancel(); // 取消网络请求
            loadingDialog.dismiss();
        }
    };
}
