/*
 * Lists the user's exam settlement orders grouped by visit, under an unpaid tab and a paid tab,
 * and opens a detail screen for a tapped order. onCreate reads the patient and hospital from
 * AppPrefs and first requests the resident's visit cards. When that reply arrives, the callback
 * picks a default card and checks the group's first radio button; the group's change listener then
 * resets paging and requests page one of the list. Both requests share listCallback, which tells
 * them apart by request code, and they also share the loading dialog. The paging fields are shared
 * by the radio listener, onLoadMore, the callback and onActivityResult, and the tapped order
 * reaches the detail screen through AppPrefs.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.adapter.MedicalCostAdapter;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.MedicaCostFatherBean;
import com.drarodor.cloud2.activity.bean.ExamSettlementOrderBean;
import com.drarodor.cloud2.activity.bean.VisitCardBean;
import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.CommonCodes;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.view.PaginationExpandListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 体检结算查询主页界面
 */
public class ExamSettlementListXyActivity extends BaseActivity implements PaginationExpandListView.OnLoadListener {

    /**
     * Request codes are passed to httpRequester and come back as requestCode in listCallback,
     * which picks its switch branch by them.
     */
    private static final int listRequest = 1;// 请求记录列表数据
    private static final int cardRequest = 2;// 请求居民就诊卡信息

    private PaginationExpandListView listView;
    private MedicalCostAdapter adapter;
    private RadioGroup statusGroup;
    private RadioButton unPayRadio;
    private TextView noDataView;
    /**
     * 结构 ：一级list（父类元素），二级list（子类元素）
     **/
    private List<MedicaCostFatherBean> groups = new ArrayList<>();
    /**
     * This list runs parallel to groups: children.get(i) holds the orders shown under
     * groups.get(i), and the child click handler indexes both lists with the same groupPosition.
     */
    private List<List<ExamSettlementOrderBean>> children = new ArrayList<>();// 查询记录
    private final LoadingDialog loadingDialog = new LoadingDialog();
    /**
     * This is sent with every page request and replaced from each successful response's result
     * object; it goes back to "" whenever paging restarts at page one.
     */
    private String lastDate = "";// 查询条件，上次操作日期
    /**
     * This is incremented only by onLoadMore, and is reset to 1 by a tab change or a cancelled
     * detail screen.
     */
    private int currentPage = 1;// 查询条件，当前页
    /**
     * This comes from the server's pager and is compared with currentPage to decide whether more
     * pages can be loaded.
     */
    private int totalPages = 1;// 总页数
    /**
     * This holds the CommonCodes.PaymentStatus code of the checked tab and is set only by the
     * radio group listener.
     */
    private String payState;// 查询条件，缴费状态
    private String patientName;// 就诊人姓名
    private String patientIdCard;// 身份证号码
    private String hosId;// 医院ID
    /**
     * This and the next three fields are filled by the child click handler and then copied into
     * AppPrefs by openDetail.
     */
    private int selectedPlatOrderId;// 选中的结算订单ID
    private String selectedHosId;// 选中的结算订单医院ID
    private String hosName;// 选中的结算订单医院名称
    private String selectedCostTypeName;// 选中的结算订单类型名称
    /**
     * This is the visit card flagged as default in the card reply, or null when that card belongs
     * to a different hospital; it is sent with list requests only when the card display flag
     * allows it.
     */
    private VisitCardBean defaultCard;
    private String activityTitle;// Activity传递过来的标题

    /**
     * A single callback serves both requests, and the loading dialog is dismissed after every
     * branch.
     */
    private final ResponseHandler.ResponseCallback listCallback = new ResponseHandler.ResponseCallback() {

        @Override
        public void onResponse(String response, int requestCode) {
            // The list branch checks this for null before reading it.
            final JSONObject json = JsonUtils.parseObject(response);
            switch (requestCode) {
                case listRequest:
                    if (json != null) {
                        if ("0".equals(JsonUtils.getString(json, "code"))) {
                            // Page one replaces the whole list, while later pages are appended to
                            // the groups already shown.
                            if (currentPage == 1) {
                                groups.clear();
                                children.clear();
                            }
                            JSONObject data = JsonUtils.getJSONObject(json, "data");
                            if (data != null) {
                                JSONObject pager = JsonUtils.getJSONObject(data, "pager");
                                if (pager != null) {
                                    totalPages = JsonUtils.getInt(pager, "totalPages");
                                    // For example, with totalPages 3, pages 1 and 2 set isShowAll
                                    // to false so the list can offer load-more; page 3 sets it to
                                    // true.
                                    if (currentPage < totalPages) {
                                        listView.setIsShowAll(false);
                                    } else {
                                        listView.setIsShowAll(true);
                                    }
                                }
                                JSONObject result = JsonUtils.getJSONObject(data, "result");
                                if (result != null) {
                                    lastDate = JsonUtils.getString(result, "lastDate");
                                    JSONArray medicalCostList = JsonUtils.getJSONArray(result, "medicalCostList");
                                    // Each element of medicalCostList becomes one group header:
                                    // visit date, weekday and hospital.
                                    if (medicalCostList != null && medicalCostList.length() > 0) {
                                        for (int i = 0; i < medicalCostList.length(); i++) {
                                            JSONObject object = JsonUtils.getItem(medicalCostList, i);
                                            if (object != null) {
                                                MedicaCostFatherBean father = new MedicaCostFatherBean();
                                                father.setVisitDate(JsonUtils.getString(object, "visitDate"));
                                                father.setWeekday(JsonUtils.getString(object, "weekday"));
                                                father.setHosId(JsonUtils.getString(object, "hosId"));
                                                father.setHosName(JsonUtils.getString(object, "hosName"));
                                                groups.add(father);

                                                // The difDeptList entries of the same element become
                                                // that group's child orders.
                                                JSONArray childrenArray = JsonUtils.getJSONArray(object, "difDeptList");
                                                List<ExamSettlementOrderBean> childrenBeanList = new ArrayList<>();
                                                if (childrenArray != null && childrenArray.length() > 0) {
                                                    for (int j = 0; j < childrenArray.length(); j++) {
                                                        JSONObject object1 = JsonUtils.getItem(childrenArray, j);
                                                        if (object1 != null) {
                                                            ExamSettlementOrderBean bean = new ExamSettlementOrderBean();
                                                            bean.setPlatOrderId(JsonUtils.getInt(object1, "platOrderId"));
                                                            bean.setVisitNo(JsonUtils.getString(object1, "visitNo"));
                                                            bean.setVisitDate(JsonUtils.getString(object1, "visitDate"));
                                                            bean.setDeptId(JsonUtils.getString(object1, "deptId"));
                                                            bean.setDeptName(JsonUtils.getString(object1, "deptName"));
                                                            bean.setCostTypeCode(JsonUtils.getString(object1, "costTypeCode"));
                                                            bean.setCostTypeName(JsonUtils.getString(object1, "costTypeName"));
                                                            bean.setTotalCost(JsonUtils.getString(object1, "totalCost"));
                                                            bean.setHosId(JsonUtils.getString(object1, "hosId"));
                                                            bean.setHosName(JsonUtils.getString(object1, "hosName"));
                                                            childrenBeanList.add(bean);
                                                        }
                                                    }
                                                }
                                                // A child list is added for every parsed group, even
                                                // an empty one, so that index i in children always
                                                // matches index i in groups.
                                                children.add(childrenBeanList);
                                            }
                                        }
                                    }
                                }
                            }
                            // The adapter is notified only after both lists have been updated, so
                            // it never sees groups and children of different lengths.
                            adapter.notifyDataSetChanged();
                            // Only later pages come from the list's load-more, so loadComplete is
                            // called just for those pages.
                            if (currentPage != 1) {
                                listView.loadComplete();
                            }
                            // The empty view appears when there are no groups, or when the first
                            // group has no orders; the remaining groups are not checked.
                            if (groups == null || children == null || groups.size() <= 0 || children.size() <= 0 || children.get(0) == null || children.get(0).size() <= 0) {
                                noDataView.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                            } else {
                                noDataView.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                                // Every group is expanded, so each order is visible without
                                // tapping a header.
                                for (int i = 0; i < groups.size(); i++) {
                                    listView.expandGroup(i);
                                }
                                // The handler reads children and groups at click time, so it also
                                // covers rows appended by later pages.
                                listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                                    @Override
                                    public boolean onChildClick(ExpandableListView arg0, View arg1, int groupPosition, int childPosition, long arg4) {
                                        ExamSettlementOrderBean bean = children.get(groupPosition).get(childPosition);
                                        MedicaCostFatherBean father = groups.get(groupPosition);
                                        selectedPlatOrderId = bean.getPlatOrderId();
                                        selectedHosId = father.getHosId();
                                        hosName = father.getHosName();
                                        selectedCostTypeName = bean.getCostTypeName();
                                        // The pay state passed to the detail screen follows
                                        // whichever tab is checked at the moment of the click.
                                        if (statusGroup.getCheckedRadioButtonId() == R.id.rb_un_pay) {
                                            openDetail(CommonCodes.PaymentStatus.NOT.getCode());
                                        } else {
                                            openDetail(CommonCodes.PaymentStatus.YES.getCode());
                                        }
                                        // Returning false leaves the click unconsumed.
                                        return false;
                                    }
                                });
                            }
                        } else if ("501".equals(JsonUtils.getString(json, "code"))) {
                            // A "501" code is handed to getCaptcha, and no message is shown.
                            getCaptcha();
                        } else {
                            // For any other code, messageOut is shown only when it is non-empty;
                            // otherwise the request ends silently once the dialog is dismissed.
                            String strMsg = JsonUtils.getString(json, "messageOut");
                            if (strMsg != null && !strMsg.equals("")) {
                                alertMyDialog(strMsg);
                            }
                        }
                    }
                    break;
                case cardRequest:
                    if ("0".equals(JsonUtils.getString(json, "code"))) {
                        JSONObject data = JsonUtils.getJSONObject(json, "data");
                        if (data != null) {
                            JSONArray cardList = JsonUtils.getJSONArray(data, "cardList");
                            if (cardList != null && cardList.length() > 0) {
                                // Every card flagged "1" overwrites defaultCard, so the last
                                // default card in the array decides the result.
                                for (int i = 0; i < cardList.length(); i++) {
                                    try {
                                        JSONObject cardObject = cardList.getJSONObject(i);
                                        String defaultFlag = JsonUtils.getString(cardObject, "defaultFlag");
                                        if (defaultFlag != null && defaultFlag.equals("1")) {
                                            String cardHosId = JsonUtils.getString(cardObject, "hosId");
                                            // For example, with hosId "A", a default card whose
                                            // hosId is "" or "A" is kept, while one with "B"
                                            // clears defaultCard to null.
                                            if (TextUtils.isEmpty(cardHosId) || cardHosId.equals(hosId)) {
                                                defaultCard = new VisitCardBean(cardObject);
                                            } else {
                                                defaultCard = null;
                                            }
                                        }
                                    } catch (JSONException e) {
                                        // A malformed card entry is skipped and the loop moves on
                                        // to the next entry.
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    } else if ("501".equals(JsonUtils.getString(json, "code"))) {
                        getCaptcha();
                    } else {
                        String strMsg = JsonUtils.getString(json, "messageOut");
                        if (StringUtils2.isNotEmpty(strMsg)) {
                            alertMyDialog(strMsg);
                        } else {
                            // If the server gives no message, a generic "network unstable, try
                            // again later" alert is shown instead.
                            alertMyDialog("网络不稳定，请稍后重试！");
                        }
                    }
                    // 请求数据完成后，设置默认选中未缴费
                    ((RadioButton) statusGroup.getChildAt(0)).setChecked(true);
                    // No list request is made in this branch; the first one comes from the radio
                    // group listener reacting to the check above, and RadioGroup calls that
                    // listener only when the checked id changes.
                    break;
                default:
                    break;
            }
            // This runs for both request codes and on every outcome, so the dialog never stays
            // open after a reply.
            loadingDialog.dismiss();
        }
    };

    private final LoadingDialog.LoadingCallback loadingCallback = new LoadingDialog.LoadingCallback() {
        @Override
        public void onCancel() {
            // Cancelling the loading dialog also cancels the request in flight, so no callback
            // updates the list afterwards.
            httpRequester.cancel();
            loadingDialog.dismiss();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_settlement_list_xy);
        activityTitle = getIntent().getStringExtra("activityTitle");
        if (StringUtils2.isNotEmpty(activityTitle)) {
            setTitle(activityTitle);
        }
        patientName = AppPrefs.getString("settlementName", "");
        // If no settlement ID card is stored, the user's own "idcard" preference is used instead.
        patientIdCard = AppPrefs.getString("settlementIdCard", AppPrefs.getString("idcard", ""));
        hosId = AppPrefs.getString("hosId", "");
        // The views must exist before requestCardInfo, because its callback uses statusGroup and
        // the list views.
        initViews();
        requestCardInfo();
    }

    private void initViews() {
        statusGroup = (RadioGroup) findViewById(R.id.rg_view);
        unPayRadio = (RadioButton) findViewById(R.id.rb_un_pay);
        noDataView = (TextView) findViewById(R.id.tv_nodata);
        noDataView.setText("您暂无结算信息!");
        listView = (PaginationExpandListView) findViewById(R.id.elv_exam_selectment);
        // The adapter is built over the same groups and children fields that listCallback fills.
        adapter = new MedicalCostAdapter(this, groups, children);
        listView.setAdapter((ExpandableListAdapter) adapter);
        listView.setOnLoadListener(this);
        // Load-more stays off until the first list response reports more than one page.
        listView.setIsShowAll(true);
        statusGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Both tabs do the same steps except for payState: hide both views, restart paging
                // at page one and request the list.
                switch (checkedId) {
                    /**
                     * 未缴费
                     */
                    case R.id.rb_un_pay:
                        listView.setVisibility(View.GONE);
                        noDataView.setVisibility(View.GONE);
                        payState = CommonCodes.PaymentStatus.NOT.getCode();
                        lastDate = "";
                        currentPage = 1;
                        totalPages = 1;
                        requestSettlementList();
                        break;
                    /**
                     * 已缴费
                     */
                    case R.id.rb_has_pay:
                        listView.setVisibility(View.GONE);
                        noDataView.setVisibility(View.GONE);
                        payState = CommonCodes.PaymentStatus.YES.getCode();
                        lastDate = "";
                        currentPage = 1;
                        totalPages = 1;
                        requestSettlementList();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * For example, with currentPage 2 and totalPages 2, no request is sent and only the footer is
     * closed.
     */
    @Override
    public void onLoadMore() {
        if (currentPage < totalPages) {
            currentPage++;
            requestSettlementList();
        } else {
            listView.loadComplete();
        }
    }

    private void requestSettlementList() {
        if (!NetworkUtils.isConnected(this)) {
            showToast(getString(R.string.no_network));
            return;
        }
        try {
            JSONObject requestContent = new JSONObject();
            // In type-three mode, the hospital read at onCreate is sent. Otherwise, the "hosId"
            // preference is read at request time, and openDetail overwrites that preference with
            // the selected order's hospital.
            if (AppConfig.isTypeThree()) {
                if (StringUtils2.isNotEmpty(hosId)) {
                    requestContent.put("hosId", hosId);
                } else {
                    requestContent.put("hosId", "");
                }
            } else {
                requestContent.put("hosId", AppPrefs.getString("hosId", ""));
            }
            requestContent.put("psnId", AppPrefs.getString("psnId", ""));
            requestContent.put("idCard", patientIdCard);
            requestContent.put("patName", patientName);

            // The default card's type, name and number are sent only when the hospital-scoped flag
            // equals "0" and a default card was found. Otherwise, the no-card code is sent with an
            // empty name and number.
            String cardDisplayFlag = AppPrefs.getScopedString("IF_MEDI_CARD_SHOW", hosId, "");
            if (StringUtils2.isNotEmpty(cardDisplayFlag) && cardDisplayFlag.equals("0") && defaultCard != null) {
                requestContent.put("cardType", defaultCard.getCardType());
                requestContent.put("cardTypeName", defaultCard.getCardTypeName());
                requestContent.put("cardNumber", defaultCard.getCardNum());
            } else {
                requestContent.put("cardType", CommonCodes.CardType.NO_CARD.getCode());
                requestContent.put("cardTypeName", "");
                requestContent.put("cardNumber", "");
            }
            requestContent.put("payState", payState);
            requestContent.put("lastDate", lastDate);
            requestContent.put("currentPage", currentPage);
            // Each request asks for 15 records, for the page in currentPage, and includes lastDate
            // from the previous reply.
            requestContent.put("pageSize", 15);
            loadingDialog.show(ExamSettlementListXyActivity.this, "获取结算列表中", loadingCallback);
            // The reply arrives in listCallback under listRequest.
            httpRequester.request("102101", requestContent
                    .toString(), AppPrefs.getString("token", ""), listCallback, listRequest);
        } catch (JSONException e) {
        }
    }

    private void requestCardInfo() {
        if (!NetworkUtils.isConnected(this)) {
            showToast(getString(R.string.no_network));
            return;
        }

        JSONObject requestObject = new JSONObject();
        try {
            requestObject.put("psnId", AppPrefs.getString("psnId", ""));
            // sysCode defaults to null rather than "" when the preference is absent.
            requestObject.put("sysCode", AppPrefs.getString("sysCode", null));

            loadingDialog.show(this, "查询中...", loadingCallback);
            // The reply arrives in listCallback under cardRequest, and that branch starts the
            // first list load.
            httpRequester.request("100203", requestObject.toString(), AppPrefs.getString("token", ""), listCallback, cardRequest);

        } catch (JSONException e) {
        }
    }

    /**
     * The selection goes through shared AppPrefs keys rather than the intent, which replaces the
     * stored "hosId" for anything that reads it later; request code 58 is matched in
     * onActivityResult.
     */
    private void openDetail(String payState) {
        Intent intent = new Intent(ExamSettlementListXyActivity.this, ExamSettlementDetailXyActivity.class);
        AppPrefs.putInt("settlementPlatOrderId", selectedPlatOrderId);
        AppPrefs.putString("hosId", selectedHosId);
        AppPrefs.putString("hosName", hosName);
        AppPrefs.putString("settlementPayState", payState);
        AppPrefs.putString("settlementCostTypeName", selectedCostTypeName);
        intent.putExtra("activityTitle", activityTitle);
        startActivityForResult(intent, 58);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result of OK checks the group's second radio button, so the listener reloads that tab,
        // but only if a different button was checked before.
        if (requestCode == 58 && resultCode == RESULT_OK) {
            ((RadioButton) statusGroup.getChildAt(1)).setChecked(true);
        } else if (requestCode == 58 && resultCode == RESULT_CANCELED) {
            // When the detail screen is cancelled, page one of the current tab is requested again
            // with the same payState.
            noDataView.setVisibility(View.GONE);
            lastDate = "";
            currentPage = 1;
            totalPages = 1;
            requestSettlementList();
        }
    }
}
