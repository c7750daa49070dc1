/*
 * Shows a patient's exam settlement orders in an unpaid tab and a paid tab, loading them page by
 * page from a server. On create it reads the settlement context from AppPrefs and queries the
 * patient's cards. The card response picks the default visit card, then starts the first list
 * load, either by checking the unpaid tab or, in history mode, by loading paid records directly.
 * Each list response flattens nested department entries into the shared medicalCosts list that the
 * adapter displays. The paging fields are reset before each fresh load. Tapping a row copies that
 * order to AppPrefs and opens the detail screen, whose result either switches to the paid tab or
 * reloads the list.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.adapter.MedicalCostAdapter;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.ExamSettlementOrderBean;
import com.drarodor.cloud2.activity.bean.VisitCardBean;
import com.drarodor.cloud2.common.CommonCodes;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.view.PaginationListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamSettlementListTyActivity extends BaseActivity implements PaginationListView.OnLoadMoreListener {

    /**
     * Identifiers passed to httpRequester.send and handed back to responseCallback, so one
     * callback can tell the list response from the card response.
     */
    private static final int REQUEST_LIST = 1;
    private static final int REQUEST_CARD = 2;

    private String activityTitle;
    /**
     * This and the following order fields up to paySeq are filled from the tapped row in
     * onItemClick and written to AppPrefs by openDetail. hosId and hosName start from AppPrefs and
     * are replaced only by non-blank row values.
     */
    private int platOrderId;
    private String tradeType;
    private String visitNo;
    private String costTypeName;
    private String hosId;
    private String hosName;
    private String paySeq;
    private String clinicPayType;
    private String appointmentNumber;
    private String resDate;
    private String transactNo;
    private String hosPatientId;
    /**
     * Default card found by the card query. It stays null when no card has defaultFlag "1", or
     * when the last default card belongs to a different hospital. requestList sends it only when
     * IF_MEDI_CARD_SHOW is "0".
     */
    private VisitCardBean visitCard;

    private RadioGroup radioGroup;
    private RadioButton rbUnPay;
    private TextView noDataText;
    private PaginationListView listView;
    private ImageView imageView;

    private String patientName;
    private String idCard;

    /**
     * PaymentStatus code sent with every list request. The tab listener or history mode sets it,
     * so it is null until one of them runs.
     */
    private String payState;
    private MedicalCostAdapter adapter;

    /**
     * Same list instance the adapter was built with. Responses mutate it in place (clear, then
     * add) rather than reassigning it, so notifyDataSetChanged sees the new rows.
     */
    private List<ExamSettlementOrderBean> medicalCosts = new ArrayList<>();

    private final LoadingDialog loadingDialog = new LoadingDialog();

    /**
     * Paging cursor: lastDate echoes the value from the previous response, and
     * currentPage/totalPages drive onLoadMore. Every fresh load resets them to "", 1 and 1.
     */
    private String lastDate = "";
    private int currentPage = 1;
    private int totalPages = 1;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_settlement_list_ty);

        activityTitle = getIntent().getStringExtra("activityTitle");
        if (StringUtils2.isNotBlank(activityTitle)) {
            setTitle(activityTitle);
        }
        // The settlement context comes from AppPrefs rather than intent extras. openDetail writes
        // several of the same keys back, including hosId, hosName and settlementClinicPayType.
        clinicPayType = AppPrefs.getString("settlementClinicPayType", "");
        appointmentNumber = AppPrefs.getString("settlementAppointmentNumber", "");
        resDate = AppPrefs.getString("settlementResDate", "");
        transactNo = AppPrefs.getString("settlementTransactNo", "");
        hosPatientId = AppPrefs.getString("settlementHosPatientId", "");
        hosId = AppPrefs.getString("hosId", "");
        hosName = AppPrefs.getString("hosName", "");
        patientName = AppPrefs.getString("settlementName", "");
        // The generic idcard preference serves as the default when no settlement-specific ID card
        // is stored.
        idCard = AppPrefs.getString("settlementIdCard", AppPrefs.getString("idcard", ""));
        // initViews must run before requestCard, because the card response checks a radio button
        // and touches listView and noDataText.
        initViews();
        requestCard();
    }

    private void initViews() {
        radioGroup = (RadioGroup) findViewById(R.id.rg_view);
        rbUnPay = (RadioButton) findViewById(R.id.rb_un_pay);
        noDataText = (TextView) findViewById(R.id.tv_nodata);
        noDataText.setText("您暂无未付费信息!");
        listView = (PaginationListView) findViewById(R.id.lv_exam_settlement);
        adapter = new MedicalCostAdapter(this, medicalCosts);
        listView.setAdapter(adapter);
        listView.setOnLoadListener(this);
        // Starts in the "all shown" state. Each list response recomputes this from the pager's
        // totalPages.
        listView.setIsShowAll(true);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup group, final int checkedId) {
                switch (checkedId) {
                    // Switching tabs hides the list, resets paging and requests page 1 for the
                    // chosen status. A programmatic setChecked from the card response or
                    // onActivityResult also lands here.
                    case R.id.rb_un_pay:
                        listView.setVisibility(View.GONE);
                        noDataText.setText("您暂无未付费信息!");
                        noDataText.setVisibility(View.GONE);
                        payState = CommonCodes.PaymentStatus.NOT.getCode();
                        lastDate = "";
                        currentPage = 1;
                        totalPages = 1;
                        requestList();
                        break;
                    case R.id.rb_has_pay:
                        listView.setVisibility(View.GONE);
                        noDataText.setText("您暂无已付费信息!");
                        noDataText.setVisibility(View.GONE);
                        payState = CommonCodes.PaymentStatus.YES.getCode();
                        lastDate = "";
                        currentPage = 1;
                        totalPages = 1;
                        requestList();
                        break;
                    default:
                        break;
                }
            }
        });
        // The tabs are hidden only when clinicPayType equals the HISTORY code. An empty value
        // counts as not history.
        radioGroup.setVisibility(TextUtils.isEmpty(clinicPayType) || !clinicPayType.equals(CommonCodes.PaymentPeriod.HISTORY.getCode()) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoadMore() {
        // For example, with currentPage 1 and totalPages 3 this requests page 2. At page 3 of 3 it
        // only ends the footer loading state.
        if (currentPage < totalPages) {
            currentPage++;
            requestList();
        } else {
            listView.loadComplete();
        }
    }

    private void requestList() {
        if (!NetworkUtils.isConnected(this)) {
            showToast(getString(R.string.no_network));
        } else {
            try {
                final JSONObject requestBody = new JSONObject();
                requestBody.put("hosId", hosId);
                requestBody.put("appointmentNumber", appointmentNumber);
                requestBody.put("resDate", resDate);
                requestBody.put("transactNo", transactNo);
                requestBody.put("hosPatientId", hosPatientId);
                requestBody.put("source", "2");
                requestBody.put("psnId", AppPrefs.getString("psnId", ""));
                requestBody.put("idCard", idCard);
                requestBody.put("patName", patientName);

                // Card details are sent only when the hospital-scoped IF_MEDI_CARD_SHOW flag is
                // exactly "0" and a default card was found. Otherwise the NO_CARD code goes out
                // with empty name and number.
                String mediCardShow = AppPrefs.getScopedString("IF_MEDI_CARD_SHOW", hosId, "");
                if (StringUtils2.isNotBlank(mediCardShow) && mediCardShow.equals("0") && visitCard != null) {
                    requestBody.put("cardType", visitCard.getCardType());
                    requestBody.put("cardTypeName", visitCard.getCardTypeName());
                    requestBody.put("cardNumber", visitCard.getCardNum());
                } else {
                    requestBody.put("cardType", CommonCodes.CardType.NO_CARD.getCode());
                    requestBody.put("cardTypeName", "");
                    requestBody.put("cardNumber", "");
                }
                // An empty clinicPayType is sent as the NOW period code.
                requestBody.put("clinicPayType", TextUtils.isEmpty(clinicPayType) ? CommonCodes.PaymentPeriod.NOW.getCode() : clinicPayType);
                requestBody.put("payState", payState);
                requestBody.put("currentPage", currentPage);
                // Fixed page size of 15 rows. The server's pager.totalPages is read against this.
                requestBody.put("pageSize", 15);
                requestBody.put("lastDate", lastDate);

                loadingDialog.show(this, "获取结算列表中...", loadingCallback);
                // The response arrives in responseCallback tagged REQUEST_LIST. Cancelling the
                // loading dialog cancels this request through loadingCallback.
                httpRequester.send("102101", requestBody.toString(), AppPrefs.getString("token", ""), responseCallback, REQUEST_LIST);
            } catch (final JSONException ignore) {
            }
        }
    }

    private void requestCard() {
        if (!NetworkUtils.isConnected(this)) {
            showToast(getString(R.string.no_network));
        } else {
            final JSONObject requestBody = new JSONObject();
            try {
                requestBody.put("psnId", AppPrefs.getString("psnId", ""));
                // With org.json, putting a null value removes the key, so a missing sysCode leaves
                // the field out of the body instead of sending null.
                requestBody.put("sysCode", AppPrefs.getString("sysCode", null));
                loadingDialog.show(this, "查询中...", loadingCallback);
                httpRequester.send("100203", requestBody.toString(), AppPrefs.getString("token", ""), responseCallback, REQUEST_CARD);
            } catch (final JSONException ignore) {
            }
        }
    }

    /**
     * Passes the chosen order to the detail screen through AppPrefs; only the title travels as an
     * intent extra. Request code 0x3a is matched in onActivityResult.
     */
    private void openDetail(String payState) {
        final Intent intent = new Intent(this, ExamSettlementDetailNewActivity.class);
        AppPrefs.putInt("settlementPlatOrderId", platOrderId);
        AppPrefs.putString("settlementPayState", payState);
        AppPrefs.putString("settlementVisitNo", visitNo);
        AppPrefs.putString("settlementCostTypeName", costTypeName);
        AppPrefs.putString("settlementPaySeq", paySeq);
        AppPrefs.putString("settlementTradeType", tradeType);
        // hosId and hosName may by now hold the tapped row's values. Writing them back changes
        // what later screens read under these keys.
        AppPrefs.putString("hosName", hosName);
        AppPrefs.putString("hosId", hosId);
        AppPrefs.putString("settlementClinicPayType", clinicPayType);
        intent.putExtra("activityTitle", activityTitle);
        startActivityForResult(intent, 0x3a);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // RESULT_OK checks the second child, the paid tab, whose listener reloads the paid list.
        // RESULT_CANCELED reloads the current tab from page 1 with the existing payState. The
        // child index relies on the layout's button order.
        if (requestCode == 0x3a && resultCode == RESULT_OK) {
            ((RadioButton) radioGroup.getChildAt(1)).setChecked(true);
        } else if (requestCode == 0x3a && resultCode == RESULT_CANCELED) {
            noDataText.setVisibility(View.GONE);
            lastDate = "";
            currentPage = 1;
            totalPages = 1;
            requestList();
        }
    }

    private final ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(final String responseText, final int identifier) {
            // The result is checked for null only in the list branch.
            final JSONObject jsonRoot = JsonUtils.parseObject(responseText);
            if (identifier == REQUEST_LIST) {
                if (jsonRoot != null) {
                    if ("0".equals(JsonUtils.getString(jsonRoot, "code"))) {
                        // Clearing only for page 1 means a fresh load replaces the rows, while
                        // later pages append to them.
                        if (currentPage == 1) {
                            medicalCosts.clear();
                        }

                        JSONObject data = JsonUtils.getJsonObject(jsonRoot, "data");
                        if (data != null) {
                            JSONObject pager = JsonUtils.getJsonObject(data, "pager");
                            if (pager != null) {
                                // More pages remain while currentPage < totalPages, so the footer
                                // stays active. For example, page 2 of 2 sets show-all to true.
                                totalPages = JsonUtils.getInt(pager, "totalPages");
                                if (currentPage < totalPages) {
                                    listView.setIsShowAll(false);
                                } else {
                                    listView.setIsShowAll(true);
                                }
                            }
                            JSONObject result = JsonUtils.getJsonObject(data, "result");
                            if (result != null) {
                                // Saved so the next page request sends it back as lastDate.
                                lastDate = JsonUtils.getString(result, "lastDate");
                                JSONArray medicalCostList = JsonUtils.getJsonArray(result, "medicalCostList");
                                if (medicalCostList != null && medicalCostList.length() > 0) {
                                    // Each cost entry's difDeptList is flattened into one row per
                                    // department entry. For example, two costs holding 3 and 1
                                    // departments give 4 rows.
                                    for (int i = 0; i < medicalCostList.length(); i++) {
                                        JSONObject medicalCost = JsonUtils.getJsonObject(medicalCostList, i);
                                        if (medicalCost != null) {
                                            JSONArray difDeptList = JsonUtils.getJsonArray(medicalCost, "difDeptList");
                                            if (difDeptList != null && difDeptList.length() > 0) {
                                                for (int j = 0; j < difDeptList.length(); j++) {
                                                    JSONObject difDept = JsonUtils.getJsonObject(difDeptList, j);
                                                    if (difDept != null) {
                                                        ExamSettlementOrderBean medicalCostBean = new ExamSettlementOrderBean();
                                                        medicalCostBean.setPlatOrderId(JsonUtils.getInt(difDept, "platOrderId"));
                                                        medicalCostBean.setTradeType(JsonUtils.getString(difDept, "tradeType"));
                                                        medicalCostBean.setVisitNo(JsonUtils.getString(difDept, "visitNo"));
                                                        medicalCostBean.setVisitDate(JsonUtils.getString(difDept, "visitDate"));
                                                        medicalCostBean.setDeptId(JsonUtils.getString(difDept, "deptId"));
                                                        medicalCostBean.setDeptName(JsonUtils.getString(difDept, "deptName"));
                                                        medicalCostBean.setCostTypeCode(JsonUtils.getString(difDept, "costTypeCode"));
                                                        medicalCostBean.setCostTypeName(JsonUtils.getString(difDept, "costTypeName"));
                                                        medicalCostBean.setTotalCost(JsonUtils.getString(difDept, "totalCost"));
                                                        medicalCostBean.setHosId(JsonUtils.getString(difDept, "hosId"));
                                                        medicalCostBean.setHosName(JsonUtils.getString(difDept, "hosName"));
                                                        medicalCostBean.setPaySeq(JsonUtils.getString(difDept, "paySeq"));
                                                        medicalCosts.add(medicalCostBean);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // Page 1 loads come from a tab switch, not from the footer, so only later
                        // pages need loadComplete to end the footer's loading state.
                        if (currentPage != 1) {
                            listView.loadComplete();
                        }
                    } else if ("501".equals(JsonUtils.getString(jsonRoot, "code"))) {
                        // Code 501 hands off to getCaptcha. Any other non-zero code shows
                        // messageOut when present.
                        getCaptcha();
                    } else {
                        final String messageOut = JsonUtils.getString(jsonRoot, "messageOut");
                        if (messageOut != null && !messageOut.equals("")) alertMyDialog(messageOut);
                    }

                    // Runs after success and error alike, so rows from earlier pages stay visible
                    // after a failed request. The click listener is re-attached on each response.
                    if (medicalCosts != null && medicalCosts.size() > 0) {
                        noDataText.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The row position indexes medicalCosts directly, so the list
                                // order must match the adapter's order.
                                ExamSettlementOrderBean bean = medicalCosts.get(position);
                                platOrderId = bean.getPlatOrderId();
                                tradeType = bean.getTradeType();
                                visitNo = bean.getVisitNo();
                                costTypeName = bean.getCostTypeName();
                                paySeq = bean.getPaySeq();
                                if (StringUtils2.isNotBlank(bean.getHosId())) {
                                    hosId = bean.getHosId();
                                }
                                if (StringUtils2.isNotBlank(bean.getHosName())) {
                                    hosName = bean.getHosName();
                                }
                                // The status passed to the detail screen follows the tab that is
                                // checked now, not the payState of the last request.
                                if (radioGroup.getCheckedRadioButtonId() == R.id.rb_un_pay) {
                                    openDetail(CommonCodes.PaymentStatus.NOT.getCode());
                                } else {
                                    openDetail(CommonCodes.PaymentStatus.YES.getCode());
                                }
                            }
                        });
                    } else {
                        noDataText.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                }
            } else if (identifier == REQUEST_CARD) {
                if ("0".equals(JsonUtils.getString(jsonRoot, "code"))) {
                    JSONObject data = JsonUtils.getJsonObject(jsonRoot, "data");
                    if (data != null) {
                        JSONArray cardList = JsonUtils.getJsonArray(data, "cardList");
                        if (cardList != null && cardList.length() > 0) {
                            // Every card is visited, and each default card overwrites visitCard.
                            // The last card with defaultFlag "1" therefore decides the result, and
                            // it becomes null if that card names another hospital.
                            for (int i = 0; i < cardList.length(); i++) {
                                try {
                                    JSONObject cardJsonObj = cardList.getJSONObject(i);
                                    String defaultFlag = JsonUtils.getString(cardJsonObj, "defaultFlag");
                                    if (defaultFlag != null && defaultFlag.equals("1")) {
                                        String cardHosId = JsonUtils.getString(cardJsonObj, "hosId");
                                        visitCard = TextUtils.isEmpty(cardHosId) || cardHosId.equals(hosId) ? new VisitCardBean(cardJsonObj) : null;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } else if ("501".equals(JsonUtils.getString(jsonRoot, "code"))) {
                    getCaptcha();
                } else {
                    final String messageOut = JsonUtils.getString(jsonRoot, "messageOut");
                    if (StringUtils2.isNotBlank(messageOut)) {
                        alertMyDialog(messageOut);
                    } else {
                        // A fallback message is used when the server gives no messageOut.
                        alertMyDialog("网络不稳定，请稍后重试！");
                    }
                }

                // The first list load starts here after the card query, whatever its outcome.
                // Outside history mode, checking the first tab fires the listener, which loads
                // unpaid records.
                if (TextUtils.isEmpty(clinicPayType) || !clinicPayType.equals(CommonCodes.PaymentPeriod.HISTORY.getCode())) {
                    ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
                } else {
                    // History mode has no tabs and loads the paid records directly
                    listView.setVisibility(View.GONE);
                    // History mode uses its own empty-state text and loads paid records from page
                    // 1.
                    noDataText.setText("您暂无历史付费信息!");
                    noDataText.setVisibility(View.GONE);
                    payState = CommonCodes.PaymentStatus.YES.getCode();
                    lastDate = "";
                    currentPage = 1;
                    totalPages = 1;
                    requestList();
                }
            }
            // Runs after both branches have been handled, including after requestList has shown
            // the list loading dialog.
            loadingDialog.dismiss();
        }
    };

    /**
     * Cancelling the loading dialog aborts the pending request, so no callback updates the list
     * for it.
     */
    private final LoadingDialog.LoadingCallback loadingCallback = new LoadingDialog.LoadingCallback() {
        @Override
        public void onCancel() {
            // Cancels through the shared httpRequester, which sends both the list and the card
            // requests.
            httpRequester.cancel();
            loadingDialog.dismiss();
        }
    };

}
