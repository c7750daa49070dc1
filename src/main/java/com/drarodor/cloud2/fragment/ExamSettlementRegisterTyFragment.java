/*
 * Lists the user's settlement records grouped by date in an expandable list and opens a detail
 * screen for a tapped record. onCreate takes title, hospital id and clinic pay type from the
 * arguments, and the ID card from preferences. onCreateView calls initViews, which resets paging
 * and calls loadData. loadData posts one query, and responseCallback rebuilds two parallel lists
 * before refreshing the adapter: dateGroups holds one header per date, and registerGroups holds
 * that date's records at the same index. A child tap copies the chosen record into preferences and
 * starts the detail activity, passing only the title as an intent extra.
 */
package com.drarodor.cloud2.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.adapter.SettlementAdapter;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.SettlementRegisterTyFatherBean;
import com.drarodor.cloud2.activity.bean.SettlementTyRegisterBean;
import com.drarodor.cloud2.activity.medicalwisdom.ExamSettlementListTyActivity;
import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.common.CommonCodes;
import com.drarodor.cloud2.common.DateUtils;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.view.PaginationExpandListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamSettlementRegisterTyFragment extends Fragment implements PaginationExpandListView.OnLoadListener {

    private static final String ACTIVITY_TITLE_KEY = "activityTitle";
    private static final String HOS_ID_KEY = "hosIdOrigin";
    private static final String CLINIC_PAY_TYPE_KEY = "clinicPayType";

    private static final int FIRST_PAGE = 1;

    /**
     * Static, so one requester is shared by every instance of this fragment; cancelling the
     * loading dialog goes through it too.
     */
    protected static HttpRequester requestSender = new HttpRequester();

    private PaginationExpandListView listView;

    private String settlementName;
    private String idCard;
    private String activityTitle;

    /**
     * Parallel with registerGroups: index i of each describes the same date. SettlementAdapter
     * receives both lists by reference, so they are cleared and refilled in place rather than
     * replaced.
     */
    private List<SettlementRegisterTyFatherBean> dateGroups = new ArrayList<>();
    private List<List<SettlementTyRegisterBean>> registerGroups = new ArrayList<>();
    private SettlementAdapter adapter;

    private String hosIdOrigin;
    private String clinicPayType;

    private TextView emptyView;

    private final LoadingDialog progressHelper = new LoadingDialog();

    /**
     * Paging state for onLoadMore. initViews sets both values to FIRST_PAGE, and this class raises
     * only currentPage.
     */
    private int currentPage = FIRST_PAGE;
    private int totalPages = FIRST_PAGE;

    public ExamSettlementRegisterTyFragment() {

    }


    public static ExamSettlementRegisterTyFragment newInstance(String activityTitle, String hosIdOrigin, String clinicPayType) {
        ExamSettlementRegisterTyFragment fragment = new ExamSettlementRegisterTyFragment();
        Bundle args = new Bundle();
        args.putString(ACTIVITY_TITLE_KEY, activityTitle);
        args.putString(HOS_ID_KEY, hosIdOrigin);
        args.putString(CLINIC_PAY_TYPE_KEY, clinicPayType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            activityTitle = getArguments().getString(ACTIVITY_TITLE_KEY);
            hosIdOrigin = getArguments().getString(HOS_ID_KEY);
            clinicPayType = getArguments().getString(CLINIC_PAY_TYPE_KEY);
        }
        settlementName = AppPrefs.getString("settlementName", "");
        // The ID card falls back from the settlement-specific preference to the general idcard
        // one, then to an empty string.
        idCard = AppPrefs.getString("settlementIdCard", AppPrefs.getString("idcard", ""));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exam_settlement_register_ty, container, false);

        initViews(view);

        return view;
    }

    private void initViews(View view) {
        emptyView = (TextView) view.findViewById(R.id.tv_nodata);
        emptyView.setText("您暂无结算信息!");

        listView = (PaginationExpandListView) view.findViewById(R.id.elv_exam_selectment);
        adapter = new SettlementAdapter(getActivity(), dateGroups, registerGroups);
        listView.setAdapter(adapter);
        listView.setOnLoadListener(this);
        listView.setIsShowAll(true);
        // Both the list and the empty view start hidden; responseCallback reveals one of them once
        // a successful reply arrives.
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);

        currentPage = FIRST_PAGE;
        totalPages = FIRST_PAGE;

        loadData();
    }

    @Override
    public void onLoadMore() {
        // A further page loads only while currentPage is below totalPages. With both at 1, as
        // initViews leaves them, the branch just calls loadComplete.
        if (currentPage < totalPages) {
            currentPage++;
            loadData();
        } else {
            listView.loadComplete();
        }
    }

    /**
     * Without a network, only a toast is shown. Otherwise it builds the request body, shows a
     * cancellable loading dialog and sends query 102106 with request type 1, which
     * responseCallback uses to recognise the reply. The page number is not part of the body.
     */
    private void loadData() {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                // In type-three mode the hospital id comes from the arguments, or is empty if none
                // was given; otherwise it is the stored hosId preference. For example, isTypeThree
                // true with hosIdOrigin null gives "", and isTypeThree false ignores hosIdOrigin
                // entirely.
                String hosId = AppConfig.isTypeThree()&&TextUtils.isEmpty(hosIdOrigin) ? "" : AppConfig.isTypeThree() ? hosIdOrigin : AppPrefs.getString("hosId", "");
                jsonObject.put("hosId", hosId);
                jsonObject.put("idCard", idCard);
                // An empty or null pay type from the arguments is replaced by the NOW
                // payment-period code.
                jsonObject.put("clinicPayType", TextUtils.isEmpty(clinicPayType) ? CommonCodes.PaymentPeriod.NOW.getCode() : clinicPayType);
                jsonObject.put("sysCode", AppPrefs.getString("sysCode", ""));
                progressHelper.show(getActivity(), "获取数据中...", progressListener);
                // request type 1: settlement query
                requestSender.send("102106", jsonObject.toString(), AppPrefs.getString("token", ""), responseCallback, 1);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Receives every reply for this fragment. Only type 1 with a parsable body is processed, and
     * the loading dialog is dismissed at the end whatever the type or outcome.
     */
    private final ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String rawData, int requestType) {
            JSONObject responseData = JsonUtils.parseObject(rawData);
            if (requestType == 1) {
                if (responseData != null) {

                    if ("0".equals(JsonUtils.getString(responseData, "code"))) {

                        // Each successful reply replaces the whole data set rather than appending
                        // to it.
                        dateGroups.clear();
                        registerGroups.clear();
                        listView.setIsShowAll(true);

                        JSONObject data = JsonUtils.getJSONObject(responseData, "data");
                        JSONArray dateList = null;

                        String scheduleDate;
                        if (data != null) {
                            dateList = JsonUtils.getJSONArray(data, "dateList");
                            if (dateList != null && dateList.length() > 0) {
                                for (int i = 0; i < dateList.length(); i++) {
                                    JSONObject dateJson = JsonUtils.getJSONObject(dateList, i);
                                    if (dateJson != null) {
                                        SettlementRegisterTyFatherBean scheduleDateBean = new SettlementRegisterTyFatherBean();
                                        scheduleDate = JsonUtils.getString(dateJson, "resDate");
                                        // If reformatting throws, the raw resDate string is kept,
                                        // so an unparsable date still gives a group header.
                                        try {
                                            scheduleDate = DateUtils.reformatDate(scheduleDate, DateUtils.isoDateFormat, DateUtils.compactDateFormat);
                                        } catch (Exception ignored) {

                                        }
                                        scheduleDateBean.setResDate(scheduleDate);
                                        scheduleDateBean.setHosId(JsonUtils.getString(dateJson, "hosId"));
                                        scheduleDateBean.setHosName(JsonUtils.getString(dateJson, "hosName"));
                                        scheduleDateBean.setHosPatientId(JsonUtils.getString(dateJson, "patientId"));
                                        dateGroups.add(scheduleDateBean);
                                        JSONArray scheduleJsonArray = JsonUtils.getJSONArray(dateJson, "resList");
                                        // A child list is added even when resList is missing or
                                        // empty, so registerGroups keeps exactly one entry per
                                        // header and the indexes stay aligned.
                                        List<SettlementTyRegisterBean> secondScheduleBeen = new ArrayList<>();
                                        if (scheduleJsonArray != null && scheduleJsonArray.length() > 0) {
                                            for (int i2 = 0; i2 < scheduleJsonArray.length(); i2++) {
                                                JSONObject scheduleJsonObject = JsonUtils.getJSONObject(scheduleJsonArray, i2);
                                                if (scheduleJsonObject != null) {
                                                    SettlementTyRegisterBean secondScheduleBean = new SettlementTyRegisterBean();
                                                    secondScheduleBean.setAppointmentNumber(JsonUtils.getString(scheduleJsonObject, "appointmentNumber"));
                                                    secondScheduleBean.setTransactNo(JsonUtils.getString(scheduleJsonObject, "transactNo"));
                                                    secondScheduleBean.setDeptName(JsonUtils.getString(scheduleJsonObject, "deptName"));
                                                    secondScheduleBean.setDeptCode(JsonUtils.getString(scheduleJsonObject, "deptCode"));
                                                    secondScheduleBean.setDocName(JsonUtils.getString(scheduleJsonObject, "docName"));
                                                    secondScheduleBeen.add(secondScheduleBean);
                                                }
                                            }
                                        }
                                        registerGroups.add(secondScheduleBeen);
                                    }
                                }

                            }
                        }
                        adapter.notifyDataSetChanged();

                        // Only a reply for a page after the first ends the list's loading state
                        // here.
                        if (currentPage != FIRST_PAGE) {
                            listView.loadComplete();
                        }
                        if (dateGroups != null && registerGroups != null) {
                            // Whether the list or the empty view shows depends only on the first
                            // date's record count. For example, dates with 0 then 3 records show
                            // the empty view, while 3 then 0 show the list.
                            if (dateGroups.size() > 0 && registerGroups.size() > 0) {
                                if (registerGroups.get(0) != null) {
                                    if (registerGroups.get(0).size() > 0) {

                                        emptyView.setVisibility(View.GONE);
                                        listView.setVisibility(View.VISIBLE);
                                        // Every date group is expanded, so all records are visible
                                        // without tapping headers.
                                        for (int i = 0; i < dateGroups.size(); i++) {
                                            listView.expandGroup(i);
                                        }
                                        // The listener is set again on each successful load. It
                                        // reads the lists at tap time, so it sees the current
                                        // data.
                                        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                                            @Override
                                            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                                                SettlementTyRegisterBean secondScheduleBean = registerGroups.get(groupPosition).get(childPosition);
                                                SettlementRegisterTyFatherBean scheduleDateBean = dateGroups.get(groupPosition);
                                                Intent intent = new Intent(getActivity(), ExamSettlementListTyActivity.class);
                                                // The detail screen receives the record through
                                                // these preferences. Writing hosId also changes the
                                                // value loadData reads outside type-three mode on
                                                // later queries.
                                                AppPrefs.putString("settlementAppointmentNumber", secondScheduleBean.getAppointmentNumber());
                                                AppPrefs.putString("hosId", scheduleDateBean.getHosId());
                                                // hosName is only overwritten with a non-blank name,
                                                // so an earlier stored name survives a blank one.
                                                if (!StringUtils2.isBlank(scheduleDateBean.getHosName())) {
                                                    AppPrefs.putString("hosName", scheduleDateBean.getHosName());
                                                }
                                                AppPrefs.putString("settlementHosPatientId", scheduleDateBean.getHosPatientId());
                                                AppPrefs.putString("settlementTransactNo", secondScheduleBean.getTransactNo());
                                                AppPrefs.putString("settlementResDate", scheduleDateBean.getResDate());
                                                AppPrefs.putString("settlementClinicPayType", clinicPayType);
                                                intent.putExtra("activityTitle", activityTitle);
                                                startActivity(intent);

                                                // Returning false leaves the click unconsumed.
                                                return false;
                                            }
                                        });
                                    } else {
                                        emptyView.setVisibility(View.VISIBLE);
                                        listView.setVisibility(View.GONE);
                                    }
                                } else {
                                    emptyView.setVisibility(View.VISIBLE);
                                    listView.setVisibility(View.GONE);
                                }

                            } else {
                                emptyView.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                            }
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        }

                    } else if ("501".equals(JsonUtils.getString(responseData, "code"))) {
                        // Code 501 hands off to BaseActivity.getCaptcha and shows nothing here.
                        BaseActivity.getCaptcha();
                    } else {
                        // Any other code shows the server's messageOut text, unless it is null or
                        // empty.
                        String msg = JsonUtils.getString(responseData, "messageOut");
                        if (msg != null && !msg.equals("")) {
                            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            progressHelper.dismiss();
        }
    };

    /**
     * Cancelling the loading dialog cancels the shared requester and then dismisses the dialog.
     */
    private final LoadingDialog.LoadingCallback progressListener = new LoadingDialog.LoadingCallback() {
        @Override
        public void onCancel() {
            requestSender.cancel();
            progressHelper.dismiss();
        }
    };
}
