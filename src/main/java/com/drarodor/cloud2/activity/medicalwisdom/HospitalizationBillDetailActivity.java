/*
 * Shows the itemized costs of one hospital stay as an expandable list. Groups are cost categories
 * and children are individual charges. A header holds the total, and a footer holds the prepaid
 * amount, balance and patient details. onCreate reads the bill type, hospital, day, patient name,
 * ID card and inpatient number from the Intent, builds the header, footer and adapters, then calls
 * loadBillDetail to post request 102202. billCallback refills fatherList and childList in place,
 * notifies costAdapter, and expands the first category when it has charges. The bill type decides
 * both the screen title and the costType parameter.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.adapter.DailyExpenseAdapter;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.DailyExpenseChildBean;
import com.drarodor.cloud2.activity.bean.DailyExpenseFatherBean;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.storage.AppPrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HospitalizationBillDetailActivity extends BaseActivity {
    public static final String EXTRA_BILL_DETAIL_TYPE = "billDetailType"; //费用类型"住院清单"、"日费用单"、"总计清单"
    /**
     * Intent extra keys. The patient name, ID card, card number and card type are read under
     * literal keys in onCreate.
     */
    public static final String EXTRA_HOS_ID = "hosId";
    public static final String EXTRA_COST_DAY = "costDay";

    private LinearLayout userNameLayout;
    private LinearLayout hospitalLayout;
    private LinearLayout hospitalNumLayout;
    private LinearLayout deptNameLayout;
    private LinearLayout admissionDateLayout;
    private LinearLayout checkDateLayout;
    private LinearLayout costTypeLayout;

    private TextView checkDateView;
    private TextView costTypeView;
    private DailyExpenseAdapter costAdapter;
    private WrapperExpandableListAdapter groupAdapter;
    private String billDetailType; //费用类型"住院清单"、"日费用单"、"总计清单"
    private String hosId;
    private String costDay;
    private String cardNum;
    private String cardType;
    private String userName;
    private String idCard;
    private FloatingGroupExpandableListView expandableListView;

    private TextView totalCostTip;
    private TextView totalCostView;
    private View totalLine;
    private TextView prepaidPaymentView;
    private TextView balanceView;
    private LinearLayout prepaidPaymentLayout;
    private LinearLayout balanceLayout;

    private TextView userNameView;
    private TextView hospitalView;
    private TextView hospitalNumView;
    private TextView deptNameView;
    private TextView admissionDateView;
    private TextView billTipView;

    /**
     * Parallel lists: childList.get(i) holds the charges of fatherList.get(i). billCallback adds
     * exactly one child list per category it adds, empty when there are no charges, so both sizes
     * stay equal.
     */
    private List<DailyExpenseFatherBean> fatherList = new ArrayList<>();
    private List<List<DailyExpenseChildBean>> childList = new ArrayList<>();

    /**
     * Request id checked in billCallback.
     */
    private final static int REQUEST_TYPE = 1;
    private final LoadingDialog loadingDialog = new LoadingDialog();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_expense_detail);
        billDetailType = getIntent().getStringExtra(EXTRA_BILL_DETAIL_TYPE);
        hosId = getIntent().getStringExtra(EXTRA_HOS_ID);
        costDay = getIntent().getStringExtra(EXTRA_COST_DAY);
        userName = getIntent().getStringExtra("userName");
        idCard = getIntent().getStringExtra("idCard");
        cardNum = getIntent().getStringExtra("hospitalizationBillCardNum");
        cardType = getIntent().getStringExtra("hospitalizationBillCardType");
        // A missing bill type falls back to the full inpatient list, for which loadBillDetail
        // sends no costType.
        if (StringUtils2.isBlank(billDetailType)) {
            billDetailType = "住院清单";
        }
        // The title is the bill type followed by a fixed suffix.
        setTitle(billDetailType + "明细");
        expandableListView = (FloatingGroupExpandableListView) findViewById(R.id.sample_activity_list);

        LayoutInflater inflater = getLayoutInflater();
        // Inflated against the list without attaching, then added through addHeaderView so it
        // scrolls with the rows.
        View header = inflater.inflate(R.layout.ll_daily_expense_list_header, expandableListView, false);
        totalCostTip = (TextView) header.findViewById(R.id.tv_bill_total_cost_tip);
        totalCostView = (TextView) header.findViewById(R.id.tv_bill_total_cost);
        expandableListView.addHeaderView(header);
        // Only the label is set here. The amount is filled in when the reply arrives.
        totalCostTip.setText("总费用");

        View footer = inflater.inflate(R.layout.ll_daily_expense_list_footer, expandableListView, false);
        totalLine = footer.findViewById(R.id.line_bill_money_top);
        prepaidPaymentView = (TextView) footer.findViewById(R.id.tv_prepaid_payment);
        balanceView = (TextView) footer.findViewById(R.id.tv_balance);
        prepaidPaymentLayout = (LinearLayout) footer.findViewById(R.id.ll_prepaid_payment);
        balanceLayout = (LinearLayout) footer.findViewById(R.id.ll_balance);

        userNameView = (TextView) footer.findViewById(R.id.tv_userName);
        hospitalView = (TextView) footer.findViewById(R.id.tv_hospital);
        hospitalNumView = (TextView) footer.findViewById(R.id.tv_hospital_num);
        deptNameView = (TextView) footer.findViewById(R.id.tv_dept_name);
        admissionDateView = (TextView) footer.findViewById(R.id.tv_admission_date);
        checkDateView = (TextView) footer.findViewById(R.id.tv_check_date);
        costTypeView = (TextView) footer.findViewById(R.id.tv_cost_type);

        userNameLayout = (LinearLayout) footer.findViewById(R.id.ll_userName);
        hospitalLayout = (LinearLayout) footer.findViewById(R.id.ll_hospital);
        hospitalNumLayout = (LinearLayout) footer.findViewById(R.id.ll_hospital_num);
        deptNameLayout = (LinearLayout) footer.findViewById(R.id.ll_dept_name);
        admissionDateLayout = (LinearLayout) footer.findViewById(R.id.ll_admission_date);
        checkDateLayout = (LinearLayout) footer.findViewById(R.id.ll_check_date);
        costTypeLayout = (LinearLayout) footer.findViewById(R.id.ll_cost_type);

        billTipView = (TextView) footer.findViewById(R.id.tv_bill_tip);
        // The footer carries the totals line, the payment rows and the patient details.
        expandableListView.addFooterView(footer);

        // The adapter is built over the same list instances that billCallback clears and refills.
        // That is why the callback changes them in place rather than assigning new lists.
        costAdapter = new DailyExpenseAdapter(this, fatherList, childList);
        // The list is given the wrapper, and billCallback reads the group count from it.
        groupAdapter = new WrapperExpandableListAdapter(costAdapter);
        expandableListView.setAdapter(groupAdapter);
        loadBillDetail(billDetailType);
    }

    private void loadBillDetail(String billType) {
        // Offline, a toast is shown and the list stays empty, with no loading dialog.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("sysCode", AppPrefs.getString("sysCode", ""));
            params.put("hosId", hosId);
            params.put("idCard", idCard);
            params.put("patName", userName);
            params.put("costDay", costDay);
            // The inpatient number typed on the search screen is sent as hospitalId.
            params.put("hospitalId", cardNum);
            // One page of up to 10000 rows is requested, so the whole bill comes back in one
            // response.
            params.put("pageSize", 10000);
            params.put("currentPage", 1);
            params.put("lastDate", "");
            // The daily bill sends costType "1" and the total bill sends "3". The default
            // inpatient list sends no costType.
            if ("日费用单".equals(billType)) {
                params.put("costType", "1");
            } else if ("总计清单".equals(billType)) {
                params.put("costType", "3");
            }
            // onCreate always defaults billDetailType, so the dialog is shown on each request,
            // with text built from the bill type.
            if (StringUtils2.isNotBlank(billType)) {
                loadingDialog.show(this, ("获取" + billType) + "中...", loadingCancelListener);
            }
            httpRequester.request("102202", params.toString(),
                    AppPrefs.getString("token", ""), billCallback, REQUEST_TYPE);
        } catch (JSONException e) {
        }
    }

    private final ResponseHandler.ResponseCallback billCallback = new ResponseHandler.ResponseCallback() {

        @Override
        public void onResponse(String result, int requestId) {
            JSONObject jsonObject = JsonUtils.parseObject(result);
            if (requestId == REQUEST_TYPE && jsonObject != null) {
                String code = JsonUtils.getString(jsonObject, "code");
                // Code "0" is success. Only this branch touches the lists.
                if ("0".equals(code)) {
                    JSONObject dataObject = JsonUtils.getJSONObject(jsonObject, "data");
                    //清空原有数据
                    fatherList.clear();
                    childList.clear();
                    // The lists were already cleared, so a success reply without data.result
                    // leaves them empty.
                    if (dataObject != null && JsonUtils.getJSONObject(dataObject, "result") != null) {
                        JSONObject resultObject = JsonUtils.getJSONObject(dataObject, "result");
                        String totalCost = JsonUtils.getString(resultObject, "totalCost");
                        String prepaidPayment = JsonUtils.getString(resultObject, "prepaidPayment");
                        String balance = JsonUtils.getString(resultObject, "balance");
                        String deptId = JsonUtils.getString(resultObject, "deptId"); //住院科室编码
                        String deptName = JsonUtils.getString(resultObject, "deptName"); //住院科室名称
                        String hospitalDate = JsonUtils.getString(resultObject, "hospitalDate");
                        String hosId = JsonUtils.getString(resultObject, "hosId");
                        String hosName = JsonUtils.getString(resultObject, "hosName");
                        String costTypeName = JsonUtils.getString(resultObject, "costTypeName"); //费用类型名称
                        String costTypeCode = JsonUtils.getString(resultObject, "costTypeCode"); //费用类型编码
                        String queryDate = JsonUtils.getString(resultObject, "queryDate"); //查询时间

                        // Each amount is written only when present; a missing one keeps the view's
                        // earlier text. Prepaid and balance get a currency-unit suffix, while the
                        // total does not.
                        if (StringUtils2.isNotBlank(totalCost)) {
                            totalCostView.setText(StringUtils2.formatMoney(Double.parseDouble(totalCost)));
                        }
                        if (StringUtils2.isNotBlank(prepaidPayment)) {
                            prepaidPaymentView.setText(StringUtils2.formatMoney(Double.parseDouble(prepaidPayment)) + "元");
                        }
                        if (StringUtils2.isNotBlank(balance)) {
                            balanceView.setText(StringUtils2.formatMoney(Double.parseDouble(balance)) + "元");
                        }
                        // The patient name comes from the Intent, not from the response.
                        userNameView.setText(userName);
                        // The hospital and inpatient-number rows collapse when blank. The
                        // department, admission date, cost type and query date rows stay visible
                        // and keep their earlier text.
                        if (StringUtils2.isNotBlank(hosName)) {
                            hospitalView.setText(hosName);
                            hospitalLayout.setVisibility(View.VISIBLE);
                        } else {
                            hospitalLayout.setVisibility(View.GONE);
                        }
                        // cardNum is the Intent value sent with the request, not a response field.
                        if (StringUtils2.isNotBlank(cardNum)) {
                            hospitalNumView.setText(cardNum);
                            hospitalNumLayout.setVisibility(View.VISIBLE);
                        } else {
                            hospitalNumLayout.setVisibility(View.GONE);
                        }
                        if (StringUtils2.isNotBlank(deptName)) {
                            deptNameView.setText(deptName);
                        }
                        if (StringUtils2.isNotBlank(hospitalDate)) {
                            admissionDateView.setText(hospitalDate);
                        }
                        if (StringUtils2.isNotBlank(costTypeName)) {
                            costTypeView.setText(costTypeName);
                        }
                        if (StringUtils2.isNotBlank(queryDate)) {
                            checkDateView.setText(queryDate);
                        }
                        JSONArray costList = JsonUtils.getJSONArray(resultObject, "costList");
                        // Each category becomes one group. For example, two categories with 3 and
                        // 0 charges give fatherList size 2 and childList of a 3-item list and an
                        // empty list.
                        if (costList != null && costList.length() > 0) {
                            for (int i = 0; i < costList.length(); i++) {
                                JSONObject costObject = JsonUtils.getObjectAt(costList, i);
                                // A null category entry adds neither a group nor a child list, so
                                // the two lists stay aligned.
                                if (costObject != null) {
                                    DailyExpenseFatherBean fatherBean = new DailyExpenseFatherBean();
                                    fatherBean.setCategory(JsonUtils.getString(costObject, "category")); //1级名称
                                    fatherBean.setCategoryCost(JsonUtils.getString(costObject, "categoryCost")); //1级总金额
                                    fatherList.add(fatherBean);
                                    JSONArray subCostList = JsonUtils.getJSONArray(costObject, "subCostList");
                                    if (subCostList != null && subCostList.length() > 0) {
                                        List<DailyExpenseChildBean> childBeanList = new ArrayList<>();
                                        for (int j = 0; j < subCostList.length(); j++) {
                                            JSONObject subObject = JsonUtils.getObjectAt(subCostList, j);
                                            // Null charge entries are skipped, so a group can have
                                            // fewer children than subCostList has elements.
                                            if (subObject != null) {
                                                DailyExpenseChildBean childBean = new DailyExpenseChildBean();
                                                childBean.setCostName(JsonUtils.getString(subObject, "costName"));
                                                childBean.setUnit(JsonUtils.getString(subObject, "unit"));
                                                childBean.setQuantity(JsonUtils.getString(subObject, "quantity"));
                                                childBean.setUnitPrice(JsonUtils.getString(subObject, "unitPrice")); //单价
                                                childBean.setValuationAmount(JsonUtils.getString(subObject, "valuationAmount")); //计价金额
                                                childBeanList.add(childBean);
                                            }
                                        }
                                        childList.add(childBeanList); //保存一级列表对应的所有子项列表
                                    } else {
                                        // The empty list keeps this category's index matched to
                                        // its child list.
                                        childList.add(new ArrayList<DailyExpenseChildBean>());
                                    }
                                }
                            }
                        }
                    }
                    // Notified even when nothing was parsed, so a successful empty reply clears
                    // rows shown before.
                    costAdapter.notifyDataSetChanged();
                    // The totals line shows only when the first category has at least one charge.
                    // For example, categories with [0, 4] charges hide it and leave all groups
                    // collapsed, while [2, 0] shows it and expands group 0.
                    if (fatherList == null || childList == null || fatherList.size() <= 0 || childList.size() <= 0 || childList.get(0) == null || childList.get(0).size() <= 0) {
                        totalLine.setVisibility(View.GONE);
                    } else {
                        totalLine.setVisibility(View.VISIBLE);
                        // The count comes from the wrapper the list holds, so expandGroup is only
                        // called when group 0 exists.
                        if (groupAdapter.getGroupCount() > 0) {
                            expandableListView.expandGroup(0);
                        }
                    }
                } else if ("501".equals(JsonUtils.getString(jsonObject, "code"))) {
                    // Code 501 calls getCaptcha instead of showing a message.
                    getCaptcha();
                } else {
                    String message = JsonUtils.getString(jsonObject, "messageOut");
                    if (message != null && !message.equals("")) {
                        alertMyDialog(message);
                    }
                }
            }
            // Runs for every reply, including unparsable ones and other request ids, so the dialog
            // is always dismissed.
            loadingDialog.dismiss();
        }
    };

    private final LoadingDialog.LoadingCallback loadingCancelListener = new LoadingDialog.LoadingCallback() {

        @Override
        public void onCancel() {
            // Cancels the pending bill request along with closing the dialog.
            httpRequester.cancel();
            loadingDialog.dismiss();
        }
    };
}
