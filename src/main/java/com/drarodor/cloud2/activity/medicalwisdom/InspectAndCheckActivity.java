/*
 * Shows a patient's two kinds of reports in two expandable lists under a pair of tabs, fetches
 * each list from the server, and opens a detail screen when an entry is tapped. onCreate reads the
 * query from the intent and picks the starting tab. Each load or tab click calls loadCheckReports
 * or loadInspectReports, which show the loading dialog and send a request tagged with a request
 * code. The shared responseCallback switches on that code. List replies are grouped by the first
 * eight characters of repTime, sorted, saved in AppDataStore and expanded, while detail replies
 * save a JSON object and start CheckReportActivity or InspectReportActivity. The fields repId,
 * regTime and repTime carry values from a tapped entry to its later detail reply.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.adapter.ReportExpandableAdapter;
import com.drarodor.cloud2.adapter.ReportExpandableAdapter2;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.JSONCompareOfReport;
import com.drarodor.cloud2.common.CommonCodes;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppDataStore;
import com.drarodor.cloud2.storage.AppPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InspectAndCheckActivity extends BaseActivity {
    /**
     * These values match the literal request codes used below: 1 tags the 101003 list from
     * loadCheckReports, 2 the 101001 list from loadInspectReports, 3 the 101004 detail for a
     * check-list child, and 4 the 101002 detail for a child of the other list.
     */
    private static final int REQ_CHECK_LIST = 2;
    private static final int REQ_PACS_INFO = 4;
    private static final int REQ_REPORT_DETAIL = 3;
    private static final int REQ_REPORT_LIST = 1;
    /**
     * Taken from the str_cardNum intent extra and sent under the key barCode; when it is blank,
     * reportNum is sent under that key instead.
     */
    private String barCode;
    private String cardNo;
    private LinearLayout llChooseReportType;
    private ExpandableListView mCheckListView;
    private ImageView mNoDataView;
    private TextView mTabMyCheckReport;
    private TextView mTabMyInspectReport;
    private String patientName;
    /**
     * regTime, repId and repTime are set from the tapped check-list child just before the 101004
     * request, and are read back when its code-3 reply builds reportInfo. A second tap before that
     * reply arrives overwrites the values the first reply will use.
     */
    private String regTime;
    private String repId;
    private String repTime;
    private String reportNum;
    private ExpandableListView reportListView;
    /**
     * Text colours for the selected and the unselected tab, read from resources in onCreate.
     */
    private int selectColor;
    private int unSelectedColor;
    /**
     * One dialog is shared by all four requests. It is shown before each request is sent and
     * dismissed when any reply arrives or the user cancels it.
     */
    private final LoadingDialog loadingDialog = new LoadingDialog();
    protected HttpRequester requester = new HttpRequester();
    private String firstLoad;
    private String startDate;
    private String endDate;
    private ReportExpandableAdapter reportExpandableAdapter = null;
    private ReportExpandableAdapter2 checkExpandableAdapter = null;
    /**
     * Cancelling the dialog calls cancelAll on the shared requester, which carries every list and
     * detail request, and then closes the dialog.
     */
    private final LoadingDialog.LoadingCallback loadingListener = new LoadingDialog.LoadingCallback() {
        @Override
        public void onCancel() {
            InspectAndCheckActivity.this.requester.cancelAll();
            InspectAndCheckActivity.this.loadingDialog.dismiss();
        }
    };
    /**
     * Dispatches every server reply by the request code it was sent with. A reply code of "0"
     * means success and "501" calls getCaptcha. A reply that parses to null leaves the views as
     * they were. The dialog is dismissed at the end for every code, including unknown ones.
     */
    private final ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String responseStr, int requestCode) {
            JSONObject result = JsonUtils.parseObject(responseStr);
            if (requestCode == 1) {
                if (result != null) {
                    if ("0".equals(JsonUtils.getString(result, "code"))) {
                        // Code 1 is the list from loadCheckReports. Its groups are expanded only
                        // after showReportList has saved the grouped list and notified the
                        // adapter.
                        InspectAndCheckActivity.this.showReportList(result, JsonUtils.getJSONObject(result, "data"));
                        InspectAndCheckActivity inspectAndCheckActivity = InspectAndCheckActivity.this;
                        inspectAndCheckActivity.expandAllGroups(inspectAndCheckActivity.checkExpandableAdapter, InspectAndCheckActivity.this.mCheckListView);
                    } else if ("501".equals(JsonUtils.getString(result, "code"))) {
                        BaseActivity.getCaptcha();
                    } else {
                        // Any other reply code shows this list's no-data image and hides both
                        // lists. In setVisibility, 0 is View.VISIBLE and 8 is View.GONE.
                        InspectAndCheckActivity.this.mNoDataView.setBackgroundResource(R.drawable.no_testreport);
                        InspectAndCheckActivity.this.mNoDataView.setVisibility(0);
                        InspectAndCheckActivity.this.reportListView.setVisibility(8);
                        InspectAndCheckActivity.this.mCheckListView.setVisibility(8);
                    }
                }
            } else if (requestCode == 2) {
                if (result != null) {
                    if ("0".equals(JsonUtils.getString(result, "code"))) {
                        // Code 2 is the list from loadInspectReports and is shown in
                        // reportListView. Its failure path uses the no_check_report image.
                        InspectAndCheckActivity.this.showInspectList(result, JsonUtils.getJSONObject(result, "data"));
                        InspectAndCheckActivity inspectAndCheckActivity2 = InspectAndCheckActivity.this;
                        inspectAndCheckActivity2.expandAllGroups(inspectAndCheckActivity2.reportExpandableAdapter, InspectAndCheckActivity.this.reportListView);
                    } else if ("501".equals(JsonUtils.getString(result, "code"))) {
                        BaseActivity.getCaptcha();
                    } else {
                        InspectAndCheckActivity.this.mNoDataView.setBackgroundResource(R.drawable.no_check_report);
                        InspectAndCheckActivity.this.mNoDataView.setVisibility(0);
                        InspectAndCheckActivity.this.reportListView.setVisibility(8);
                        InspectAndCheckActivity.this.mCheckListView.setVisibility(8);
                    }
                }
            } else if (requestCode == 3) {
                if (result != null) {
                    if ("0".equals(JsonUtils.getString(result, "code"))) {
                        // Code 3 is the detail for a tapped check-list child. The first entry of
                        // data.list gets repId and hisLabTestID from data.scheme, repName from
                        // that entry, specimen from data, and regTime and repTime from the values
                        // saved at tap time.
                        JSONObject data = JsonUtils.getJSONObject(result, "data");
                        JSONArray list = JsonUtils.getJSONArray(data, "list");
                        JSONObject scheme = JsonUtils.getJSONObject(data, "scheme");
                        if (list != null && list.length() > 0) {
                            try {
                                JSONObject item = list.getJSONObject(0);
                                String repId = JsonUtils.getString(scheme, "repId");
                                String labId = JsonUtils.getString(scheme, "hisLabTestID");
                                String repName = JsonUtils.getString(item, "repName");
                                String specimen = JsonUtils.getString(data, "specimen");
                                JSONObject reportObj = JsonUtils.getJSONObject(list, 0);
                                try {
                                    // The scheme's repId is used unless it is null, blank or the
                                    // literal text null. In those cases the repId remembered at
                                    // tap time takes its place.
                                    if (repId != null && StringUtils2.isNotBlank(repId) && !repId.equals("null")) {
                                        reportObj.put("repId", repId);
                                    } else {
                                        reportObj.put("repId", InspectAndCheckActivity.this.repId);
                                    }
                                    reportObj.put("regTime", InspectAndCheckActivity.this.regTime);
                                    reportObj.put("repTime", InspectAndCheckActivity.this.repTime);
                                    reportObj.put("repName", repName);
                                    reportObj.put("specimen", specimen);
                                    reportObj.put("hisLabTestID", labId);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // reportInfo is overwritten before CheckReportActivity starts. It
                                // holds the merged entry, or an empty object when the list is
                                // empty or its first entry can't be read, so the next screen does
                                // not pick up the report from an earlier tap.
                                AppDataStore.saveTmpJson(reportObj, "reportInfo");
                            } catch (JSONException e2) {
                                e2.printStackTrace();
                                AppDataStore.saveTmpJson(new JSONObject(), "reportInfo");
                            }
                        } else {
                            AppDataStore.saveTmpJson(new JSONObject(), "reportInfo");
                        }
                        InspectAndCheckActivity.this.startActivity(new Intent(InspectAndCheckActivity.this, CheckReportActivity.class));
                    } else if ("501".equals(JsonUtils.getString(result, "code"))) {
                        BaseActivity.getCaptcha();
                    } else {
                        // A failed detail lookup only shows an alert; reportInfo keeps its earlier
                        // content and no screen is opened.
                        InspectAndCheckActivity.this.alertMyDialog("暂无详情数据！");
                    }
                }
            } else if (requestCode == 4 && result != null && "0".equals(JsonUtils.getString(result, "code"))) {
                JSONObject data2 = JsonUtils.getJSONObject(result, "data");
                if (data2 != null) {
                    AppDataStore.saveTmpJson(data2, "pacsInfo");
                    InspectAndCheckActivity.this.startInspectReportActivity();
                }
            }
            InspectAndCheckActivity.this.loadingDialog.dismiss();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_and_inspect);
        this.selectColor = getResources().getColor(R.color.white);
        this.unSelectedColor = getResources().getColor(R.color.titlebar_bg);
        initViews();
        // The query comes from intent extras. Blank values are left out of the request bodies or
        // replaced with empty strings there.
        this.firstLoad = getIntent().getStringExtra("firstload");
        this.barCode = getIntent().getStringExtra("str_cardNum");
        this.reportNum = getIntent().getStringExtra("str_reportNum");
        this.cardNo = getIntent().getStringExtra("str_idCard");
        this.startDate = getIntent().getStringExtra("str_timeStart");
        this.endDate = getIntent().getStringExtra("str_timeEnd");
        this.patientName = getIntent().getStringExtra("str_userName");
        // IF_SHOW_EXAMING is read in a scope keyed by the current hosId. When it equals the HIDE
        // code, the tab bar is hidden and only the check list is loaded, so the other list can't
        // be reached.
        String ifShowExaming = AppPrefs.getScopedString("IF_SHOW_EXAMING", AppPrefs.getString("hosId", ""), "");
        if (StringUtils2.isNotBlank(ifShowExaming) && ifShowExaming.equals(CommonCodes.ShowHideVisibility.HIDE.getCode())) {
            setTitle("检验报告");
            this.llChooseReportType.setVisibility(8);
            this.reportListView.setVisibility(8);
            this.mCheckListView.setVisibility(0);
            loadCheckReports();
        } else if (StringUtils2.isNotBlank(this.firstLoad) && this.firstLoad.equals("examine")) {
            setTitle("我的报告");
            this.llChooseReportType.setVisibility(0);
            this.reportListView.setVisibility(8);
            this.mCheckListView.setVisibility(0);
            this.mTabMyCheckReport.setBackgroundResource(R.drawable.tab_choosed);
            this.mTabMyCheckReport.setTextColor(this.selectColor);
            this.mTabMyInspectReport.setBackgroundResource(R.drawable.tab_default);
            this.mTabMyInspectReport.setTextColor(this.unSelectedColor);
            loadCheckReports();
        } else {
            setTitle("我的报告");
            this.llChooseReportType.setVisibility(0);
            this.mCheckListView.setVisibility(8);
            this.reportListView.setVisibility(0);
            this.mTabMyInspectReport.setTextColor(this.selectColor);
            this.mTabMyInspectReport.setBackgroundResource(R.drawable.tab_choosed);
            this.mTabMyCheckReport.setTextColor(this.unSelectedColor);
            this.mTabMyCheckReport.setBackgroundResource(R.drawable.tab_default);
            loadInspectReports();
        }
        // Listeners are attached after the first load has started. The check list's child listener
        // is attached separately, in showReportList, once its data has arrived.
        setListeners();
    }

    private void setListeners() {
        // Returning true consumes the group click, so the platform's default expand and collapse
        // is skipped and the expansion done by expandAllGroups stays in place.
        this.mCheckListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        this.reportListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        this.reportListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The child is read from the pacsList store saved by showInspectList, so
                // groupPosition and childPosition index the grouped and sorted order written
                // there.
                JSONArray sublist = InspectAndCheckActivity.this.getSublist(groupPosition, "pacsList");
                JSONObject json = JsonUtils.getJSONObject(sublist, childPosition);
                // Without a network connection only a toast is shown; no dialog opens and no
                // request is sent.
                if (!NetworkUtils.isNetworkAvailable(InspectAndCheckActivity.this)) {
                    InspectAndCheckActivity inspectAndCheckActivity = InspectAndCheckActivity.this;
                    inspectAndCheckActivity.showToast(inspectAndCheckActivity.getString(R.string.no_network));
                } else {
                    try {
                        JSONObject requestBody = new JSONObject();
                        requestBody.put("appImei", AppPrefs.getString("deviceId", null));
                        requestBody.put("actNumber", JsonUtils.getString(json, "actNumber"));
                        requestBody.put("patName", InspectAndCheckActivity.this.patientName);
                        requestBody.put("hosId", AppPrefs.getString("hosId", ""));
                        requestBody.put("repId", JsonUtils.getString(json, "repId"));
                        requestBody.put("cardNo", InspectAndCheckActivity.this.cardNo);
                        requestBody.put("sysCode", AppPrefs.getString("sysCode", ""));
                        InspectAndCheckActivity.this.loadingDialog.show(InspectAndCheckActivity.this, "正在查询中...", InspectAndCheckActivity.this.loadingListener);
                        // Request code 4 routes the reply to the pacsInfo branch of
                        // responseCallback.
                        InspectAndCheckActivity.this.requester.request("101002", requestBody.toString(), AppPrefs.getString("token", ""), InspectAndCheckActivity.this.responseCallback, 4);
                    } catch (JSONException e) {
                    }
                }
                return true;
            }
        });
        // Switching tabs reloads the list from the server every time rather than reusing the
        // stored list.
        this.mTabMyInspectReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InspectAndCheckActivity.this.mCheckListView.setVisibility(8);
                InspectAndCheckActivity.this.reportListView.setVisibility(0);
                InspectAndCheckActivity.this.mTabMyInspectReport.setTextColor(InspectAndCheckActivity.this.selectColor);
                InspectAndCheckActivity.this.mTabMyInspectReport.setBackgroundResource(R.drawable.tab_choosed);
                InspectAndCheckActivity.this.mTabMyCheckReport.setTextColor(InspectAndCheckActivity.this.unSelectedColor);
                InspectAndCheckActivity.this.mTabMyCheckReport.setBackgroundResource(R.drawable.tab_default);
                InspectAndCheckActivity.this.loadInspectReports();
            }
        });
        this.mTabMyCheckReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InspectAndCheckActivity.this.reportListView.setVisibility(8);
                InspectAndCheckActivity.this.mCheckListView.setVisibility(0);
                InspectAndCheckActivity.this.mTabMyCheckReport.setBackgroundResource(R.drawable.tab_choosed);
                InspectAndCheckActivity.this.mTabMyCheckReport.setTextColor(InspectAndCheckActivity.this.selectColor);
                InspectAndCheckActivity.this.mTabMyInspectReport.setBackgroundResource(R.drawable.tab_default);
                InspectAndCheckActivity.this.mTabMyInspectReport.setTextColor(InspectAndCheckActivity.this.unSelectedColor);
                InspectAndCheckActivity.this.loadCheckReports();
            }
        });
    }

    /**
     * Expands every group the adapter reports; with zero groups the loop does nothing.
     */
    private void expandAllGroups(ExpandableListAdapter adpter, ExpandableListView listView) {
        for (int i = 0; i < adpter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
    }

    /**
     * Returns the list array of the JSON saved under the given AppDataStore key, as written by
     * showInspectList or showReportList.
     */
    private JSONArray loadList(String jsonTage) {
        JSONObject checkResultJson = AppDataStore.loadTmpJson(jsonTage);
        return JsonUtils.getJSONArray(checkResultJson, "list");
    }

    /**
     * Returns the sublist array of the group at nGroupPos, or null when nothing is stored under
     * the key.
     */
    private JSONArray getSublist(int nGroupPos, String jsonTage) {
        JSONArray jsonArray = loadList(jsonTage);
        if (jsonArray != null) {
            return JsonUtils.getJSONArray(JsonUtils.getJSONObject(jsonArray, nGroupPos), "sublist");
        }
        return null;
    }

    /**
     * Each list gets its adapter once, here; later loads only notify the adapters.
     */
    private void initViews() {
        this.mCheckListView = (ExpandableListView) findViewById(R.id.check_list);
        this.reportListView = (ExpandableListView) findViewById(R.id.inspect_list);
        this.reportExpandableAdapter = new ReportExpandableAdapter(this);
        this.checkExpandableAdapter = new ReportExpandableAdapter2(this);
        this.mCheckListView.setAdapter(this.checkExpandableAdapter);
        this.reportListView.setAdapter(this.reportExpandableAdapter);
        this.mNoDataView = (ImageView) findViewById(R.id.nodata);
        this.mTabMyInspectReport = (TextView) findViewById(R.id.my_inspect);
        this.mTabMyCheckReport = (TextView) findViewById(R.id.my_check);
        this.llChooseReportType = (LinearLayout) findViewById(R.id.ll_choose_report_type);
    }

    private void startInspectReportActivity() {
        Intent intent = new Intent();
        intent.setClass(this, InspectReportActivity.class);
        startActivity(intent);
    }

    /**
     * Hides the no-data image and both lists before sending, so only the reply decides what is
     * shown. With no network nothing is hidden and the current view stays as it was.
     */
    private void loadCheckReports() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
            return;
        }
        this.mNoDataView.setVisibility(8);
        this.reportListView.setVisibility(8);
        this.mCheckListView.setVisibility(8);
        try {
            JSONObject requestBody = new JSONObject();
            // Only page 1 is requested, with a page size of 1000, so entries past the first 1000
            // are not fetched.
            requestBody.put("psnId", AppPrefs.getString("psnId", ""));
            requestBody.put("page", "1");
            requestBody.put("pageSize", "1000");
            requestBody.put("appImei", AppPrefs.getString("deviceId", ""));
            requestBody.put("hosId", AppPrefs.getString("hosId", ""));
            requestBody.put("patName", this.patientName);
            if (StringUtils2.isNotBlank(this.cardNo)) {
                requestBody.put("cardNo", this.cardNo);
            }
            // barCode prefers the str_cardNum value and falls back to reportNum, sent under the
            // same key.
            if (StringUtils2.isNotBlank(this.barCode)) {
                requestBody.put("barCode", this.barCode);
            } else if (StringUtils2.isNotBlank(this.reportNum)) {
                requestBody.put("barCode", this.reportNum);
            }
            // Dates are sent only as a pair. If either one is blank, both go as empty strings, so
            // a start date with no end date sends no range at all.
            if (StringUtils2.isNotBlank(this.startDate) && StringUtils2.isNotBlank(this.endDate)) {
                requestBody.put("startDate", this.startDate);
                requestBody.put("endDate", this.endDate);
            } else {
                requestBody.put("startDate", "");
                requestBody.put("endDate", "");
            }
            // The dialog appears only after the body is complete. A JSONException from any put
            // skips both the dialog and the request.
            this.loadingDialog.show(this, "正在查询中...", this.loadingListener);
            this.requester.request("101003", requestBody.toString(), AppPrefs.getString("token", ""), this.responseCallback, 1);
        } catch (JSONException e) {
        }
    }

    /**
     * Builds the same body as loadCheckReports but sends it as 101001 with request code 2, so the
     * reply fills reportListView.
     */
    private void loadInspectReports() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
            return;
        }
        this.mNoDataView.setVisibility(8);
        this.reportListView.setVisibility(8);
        this.mCheckListView.setVisibility(8);
        try {
            JSONObject requestBody = new JSONObject();
            requestBody.put("psnId", AppPrefs.getString("psnId", ""));
            requestBody.put("page", "1");
            requestBody.put("pageSize", "1000");
            requestBody.put("appImei", AppPrefs.getString("deviceId", ""));
            requestBody.put("hosId", AppPrefs.getString("hosId", ""));
            requestBody.put("patName", this.patientName);
            if (StringUtils2.isNotBlank(this.cardNo)) {
                requestBody.put("cardNo", this.cardNo);
            }
            if (StringUtils2.isNotBlank(this.barCode)) {
                requestBody.put("barCode", this.barCode);
            } else if (StringUtils2.isNotBlank(this.reportNum)) {
                requestBody.put("barCode", this.reportNum);
            }
            if (StringUtils2.isNotBlank(this.startDate) && StringUtils2.isNotBlank(this.endDate)) {
                requestBody.put("startDate", this.startDate);
                requestBody.put("endDate", this.endDate);
            } else {
                requestBody.put("startDate", "");
                requestBody.put("endDate", "");
            }
            this.loadingDialog.show(this, "正在查询中...", this.loadingListener);
            this.requester.request("101001", requestBody.toString(), AppPrefs.getString("token", ""), this.responseCallback, 2);
        } catch (JSONException e) {
        }
    }

    /**
     * Fills reportListView from a code-2 reply. A non-empty data.list is grouped with
     * groupCheckByDate, sorted and saved as pacsList. A null data object or an empty list shows
     * the no_check_report image instead.
     */
    private void showInspectList(JSONObject jsonResult, JSONObject dataJson) {
        if (dataJson != null) {
            JSONArray jsonChildrenArr = JsonUtils.getJSONArray(dataJson, "list");
            if (jsonChildrenArr != null && jsonChildrenArr.length() > 0) {
                this.mNoDataView.setVisibility(8);
                this.reportListView.setVisibility(0);
                this.mCheckListView.setVisibility(8);
                JSONObject jsonTemp = sortReportList(groupCheckByDate(dataJson));
                AppDataStore.saveTmpJson(jsonTemp, "pacsList");
                this.reportExpandableAdapter.notifyDataSetChanged();
                return;
            }
            this.mNoDataView.setBackgroundResource(R.drawable.no_check_report);
            this.mNoDataView.setVisibility(0);
            this.reportListView.setVisibility(8);
            this.mCheckListView.setVisibility(8);
            return;
        }
        this.mNoDataView.setBackgroundResource(R.drawable.no_check_report);
        this.mNoDataView.setVisibility(0);
        this.reportListView.setVisibility(8);
        this.mCheckListView.setVisibility(8);
    }

    /**
     * Fills mCheckListView from a code-1 reply. Each report is split into its items with
     * groupInspectByDate, then sorted and saved as reportList. Otherwise the no_testreport image
     * is shown.
     */
    private void showReportList(JSONObject jsonResult, JSONObject dataJson) {
        if (dataJson != null) {
            JSONArray jsonChildrenArr = JsonUtils.getJSONArray(dataJson, "list");
            if (jsonChildrenArr != null && jsonChildrenArr.length() > 0) {
                this.mNoDataView.setVisibility(8);
                this.reportListView.setVisibility(8);
                this.mCheckListView.setVisibility(0);
                JSONObject jsonTemp = groupInspectByDate(dataJson);
                AppDataStore.saveTmpJson(sortReportList(jsonTemp), "reportList");
                this.checkExpandableAdapter.notifyDataSetChanged();
                // The child listener is attached again on every successful load, replacing the
                // previous one. Unlike the other list, the tapped child comes from the adapter
                // rather than from the store.
                this.mCheckListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                        JSONObject child = (JSONObject) InspectAndCheckActivity.this.checkExpandableAdapter.getChild(groupPosition, childPosition);
                        if (!NetworkUtils.isNetworkAvailable(InspectAndCheckActivity.this)) {
                            InspectAndCheckActivity inspectAndCheckActivity = InspectAndCheckActivity.this;
                            inspectAndCheckActivity.showToast(inspectAndCheckActivity.getString(R.string.no_network));
                        } else {
                            try {
                                JSONObject requestBody = new JSONObject();
                                requestBody.put("appImei", AppPrefs.getString("deviceId", null));
                                requestBody.put("actNumber", JsonUtils.getString(child, "actNumber"));
                                requestBody.put("repId", JsonUtils.getString(child, "repId"));
                                // repId, regTime and repTime are kept on the activity because the
                                // code-3 reply needs them to complete reportInfo.
                                InspectAndCheckActivity.this.repId = JsonUtils.getString(child, "repId");
                                requestBody.put("cardNo", InspectAndCheckActivity.this.cardNo);
                                requestBody.put("itemNo", JsonUtils.getString(child, "itemNo"));
                                requestBody.put("hosId", AppPrefs.getString("hosId", ""));
                                requestBody.put("sysCode", AppPrefs.getString("sysCode", ""));
                                requestBody.put("patName", InspectAndCheckActivity.this.patientName);
                                if (StringUtils2.isNotBlank(InspectAndCheckActivity.this.barCode)) {
                                    requestBody.put("barCode", InspectAndCheckActivity.this.barCode);
                                } else if (StringUtils2.isNotBlank(InspectAndCheckActivity.this.reportNum)) {
                                    requestBody.put("barCode", InspectAndCheckActivity.this.reportNum);
                                }
                                InspectAndCheckActivity.this.regTime = JsonUtils.getString(child, "regTime");
                                InspectAndCheckActivity.this.repTime = JsonUtils.getString(child, "repTime");
                                InspectAndCheckActivity.this.loadingDialog.show(InspectAndCheckActivity.this, "正在查询中...", InspectAndCheckActivity.this.loadingListener);
                                InspectAndCheckActivity.this.requester.request("101004", requestBody.toString(), AppPrefs.getString("token", ""), InspectAndCheckActivity.this.responseCallback, 3);
                            } catch (JSONException e) {
                            }
                        }
                        // Returning false leaves the click unconsumed, unlike the child listener
                        // of the other list.
                        return false;
                    }
                });
                return;
            }
            this.mNoDataView.setBackgroundResource(R.drawable.no_testreport);
            this.mNoDataView.setVisibility(0);
            this.reportListView.setVisibility(8);
            this.mCheckListView.setVisibility(8);
            return;
        }
        this.mNoDataView.setBackgroundResource(R.drawable.no_testreport);
        this.mNoDataView.setVisibility(0);
        this.reportListView.setVisibility(8);
        this.mCheckListView.setVisibility(8);
    }

    /**
     * Wraps each group in JSONCompareOfReport, sorts the wrappers by their comparison and returns
     * a new object whose list holds the groups in that order. The sort is needed because the
     * grouping methods collect keys in a HashSet, which has no defined iteration order.
     */
    private JSONObject sortReportList(JSONObject jsonTemp) {
        JSONObject list = new JSONObject();
        List<JSONObject> listJson = new ArrayList<>();
        List<JSONCompareOfReport> list2 = new ArrayList<>();
        JSONArray jsonArr = JsonUtils.getJSONArray(jsonTemp, "list");
        for (int i = 0; i < jsonArr.length(); i++) {
            JSONCompareOfReport jsonCompareOfReport = new JSONCompareOfReport();
            try {
                JSONObject jsonTemp2 = jsonArr.getJSONObject(i);
                jsonCompareOfReport.setJson(jsonTemp2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            list2.add(jsonCompareOfReport);
        }
        Collections.sort(list2);
        for (JSONCompareOfReport jsonCompareOfReport2 : list2) {
            listJson.add(jsonCompareOfReport2.getJson());
        }
        try {
            list.put("list", new JSONArray(listJson));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return list;
    }

    // Groups the items of every report by the first 8 characters of the report's repTime,
    // copying the report's fields onto each item.
    private JSONObject groupInspectByDate(JSONObject json) {
        // Each report's key is the first 8 characters of repTime. A null or shorter repTime gives
        // the empty key, so a repTime of 1234567 lands in the group keyed by an empty string.
        JSONObject listTemp = new JSONObject();
        JSONArray jsonArrDate = new JSONArray();
        Set<String> list = new HashSet<>();
        JSONArray jsonArrGroup = JsonUtils.getJSONArray(json, "list");
        // A missing or empty list returns an object with no list key.
        if (jsonArrGroup != null && jsonArrGroup.length() > 0) {
            for (int k = 0; k < jsonArrGroup.length(); k++) {
                JSONObject jsonTem = JsonUtils.getJSONObject(jsonArrGroup, k);
                String repTime = JsonUtils.getString(jsonTem, "repTime");
                String strTemp = (repTime == null || repTime.length() < 8) ? "" : repTime.substring(0, 8);
                if (!list.contains(strTemp)) {
                    list.add(strTemp);
                }
            }
            Log.i("报告日期列表:", list.toString());
            try {
                Iterator<String> it = list.iterator();
                // For each key every report is scanned again, so the work grows with the number of
                // keys times the number of reports. Reports whose own list is missing or empty add
                // nothing to any group.
                while (it.hasNext()) {
                    String strDate = it.next();
                    JSONObject object = new JSONObject();
                    object.put("repDate", strDate);
                    JSONArray jsonArray = new JSONArray();
                    for (int i = 0; i < jsonArrGroup.length(); i++) {
                        JSONObject jsonObject = JsonUtils.getJSONObject(jsonArrGroup, i);
                        String repTime2 = JsonUtils.getString(jsonObject, "repTime");
                        String strTemp2 = (repTime2 == null || repTime2.length() < 8) ? "" : repTime2.substring(0, 8);
                        JSONArray jsonArrChild = JsonUtils.getJSONArray(jsonObject, "list");
                        if (strDate.equals(strTemp2) && jsonArrChild != null && jsonArrChild.length() > 0) {
                            for (int m = 0; m < jsonArrChild.length(); m++) {
                                JSONObject jsonObject2 = JsonUtils.getJSONObject(jsonArrChild, m);
                                if (jsonObject2 != null) {
                                    // The report's fields are written into the child objects of
                                    // the parsed reply itself, so that data is changed in place. A
                                    // null child skips the copy but is still appended.
                                    jsonObject2.put("repId", JsonUtils.getString(jsonObject, "repId"));
                                    jsonObject2.put("specimen", JsonUtils.getString(jsonObject, "specimen"));
                                    jsonObject2.put("regTime", JsonUtils.getString(jsonObject, "regTime"));
                                    jsonObject2.put("repTime", JsonUtils.getString(jsonObject, "repTime"));
                                    jsonObject2.put("actNumber", JsonUtils.getString(jsonObject, "actNumber"));
                                    jsonObject2.put("sendTime", JsonUtils.getString(jsonObject, "sendTime"));
                                    jsonObject2.put("deptName", JsonUtils.getString(jsonObject, "deptName"));
                                    jsonObject2.put("docName", JsonUtils.getString(jsonObject, "docName"));
                                    jsonObject2.put("hosId", JsonUtils.getString(jsonObject, "hosId"));
                                    jsonObject2.put("hosName", JsonUtils.getString(jsonObject, "hosName"));
                                }
                                jsonArray.put(jsonArray.length(), jsonObject2);
                            }
                        }
                    }
                    object.put("sublist", jsonArray);
                    jsonArrDate.put(jsonArrDate.length(), object);
                }
                listTemp.put("list", jsonArrDate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return listTemp;
    }

    // Groups the reports by the first 8 characters of their repTime.
    private JSONObject groupCheckByDate(JSONObject json) {
        // Unlike groupInspectByDate, a repTime of 8 or fewer characters is used whole as its key,
        // so 1234567 forms its own group, and only a null repTime gives the empty key. Reports go
        // into sublist unchanged, without unpacking their items.
        JSONObject listTemp = new JSONObject();
        JSONArray jsonArrDate = new JSONArray();
        Set<String> list = new HashSet<>();
        JSONArray jsonArrGroup = JsonUtils.getJSONArray(json, "list");
        // jsonArrGroup is not checked for null here; showInspectList calls this method only after
        // confirming that data.list is non-empty.
        try {
            for (int k = 0; k < jsonArrGroup.length(); k++) {
                JSONObject jsonTem = JsonUtils.getJSONObject(jsonArrGroup, k);
                String repTime = JsonUtils.getString(jsonTem, "repTime");
                String strTemp = repTime == null ? "" : (repTime.length() <= 8 ? repTime : repTime.substring(0, 8));
                if (!list.contains(strTemp)) {
                    list.add(strTemp);
                }
            }
            Log.i("报告日期列表:", list.toString());
            Iterator<String> it = list.iterator();
            while (it.hasNext()) {
                String strDate = it.next();
                JSONObject object = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                object.put("repDate", strDate);
                for (int i = 0; i < jsonArrGroup.length(); i++) {
                    JSONObject jsonObject = JsonUtils.getJSONObject(jsonArrGroup, i);
                    String repTime2 = JsonUtils.getString(jsonObject, "repTime");
                    String strTemp2 = repTime2 == null ? "" : (repTime2.length() <= 8 ? repTime2 : repTime2.substring(0, 8));
                    if (strDate.equals(strTemp2)) {
                        jsonArray.put(jsonArray.length(), jsonObject);
                    }
                }
                object.put("sublist", jsonArray);
                jsonArrDate.put(jsonArrDate.length(), object);
            }
            listTemp.put("list", jsonArrDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listTemp;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
