/*
 * Shows a person's reports in two tabs, each an ExpandableListView: one for check (lab) reports
 * and one for inspect (pacs) reports. The "firstload" extra chooses the starting tab, and each tab
 * tap restyles both tabs and sends a fresh query with the stored psnId and sysCode.
 * responseCallback routes each reply by its request flag. On success it stores the whole response
 * through AppDataStore.saveTmpJson16, refreshes the matching adapter, expands every group and sets
 * a child listener that opens the detail screen. Other codes show the noDataView image for that
 * tab, except "501", which calls getCaptcha. One loadingDialog and one requestClient are shared by
 * all three requests, and dismissListener cancels whichever request is pending.
 */
package com.drarodor.cloud2.activity.multiregion;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.adapter.LabReportExpandableAdapter;
import com.drarodor.cloud2.adapter.PacsReportExpandableAdapter;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.medicalwisdom.HealthCheckReportDetailActivity;
import com.drarodor.cloud2.activity.medicalwisdom.HealthInspectReportDetailActivity;
import com.drarodor.cloud2.activity.medicalwisdom.InspectReportActivity;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppDataStore;
import com.drarodor.cloud2.storage.AppPrefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyHealthInspectAndCheckActivity extends BaseActivity {
    /**
     * The three flags (1, 2, 4) are distinct, so onResponse can tell which request a reply belongs
     * to.
     */
    private static final int REQUEST_CHECK = 0x1;
    private static final int REQUEST_INSPECT = 0x2;
    private static final int REQUEST_PACS_DETAIL = 0x4;
    private ExpandableListView checkList;
    private ExpandableListView inspectList;
    private TextView inspectTab;
    private TextView checkTab;
    private ImageView noDataView;
    /**
     * Both colours are resolved once in onCreate. The active tab gets white text on tab_choosed,
     * and the other gets titlebar_bg text on tab_default.
     */
    private int tabSelectedColor;
    private int tabNormalColor;
    /**
     * Only the exact value "check" starts on the check tab; null, blank or any other value starts
     * on the inspect tab.
     */
    private String firstLoad;
    private LinearLayout typeChooseLayout;
    private final LoadingDialog loadingDialog = new LoadingDialog();
    /**
     * This instance sends every request on this screen and is the one dismissListener cancels.
     */
    protected HttpRequester requestClient = new HttpRequester();
    private PacsReportExpandableAdapter inspectAdapter = null;// 检查适配器
    private LabReportExpandableAdapter checkAdapter = null;// 检验适配器
    private String reportType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_and_inspect);
        tabSelectedColor = getResources().getColor(R.color.white);
        tabNormalColor = this.getResources().getColor(R.color.titlebar_bg);
        // Must run before the branch below, which styles tabs and lists through the fields it
        // sets.
        initViews();
        firstLoad = getIntent().getStringExtra("firstload");
        if (StringUtils2.isNotBlank(firstLoad)
                && firstLoad.equals("check")) {
            setTitle("我的报告");
            typeChooseLayout.setVisibility(View.VISIBLE);
            inspectList.setVisibility(View.GONE);
            checkList.setVisibility(View.VISIBLE);
            checkTab.setBackgroundResource(R.drawable.tab_choosed);
            checkTab.setTextColor(tabSelectedColor);
            inspectTab.setBackgroundResource(R.drawable.tab_default);
            inspectTab.setTextColor(tabNormalColor);
            // The query hides both lists again until its reply arrives, so the visibility set just
            // above is only shown briefly.
            queryCheckReports();
        } else {
            setTitle("我的报告");
            typeChooseLayout.setVisibility(View.VISIBLE);
            checkList.setVisibility(View.GONE);
            inspectList.setVisibility(View.VISIBLE);
            inspectTab.setTextColor(tabSelectedColor);
            inspectTab.setBackgroundResource(R.drawable.tab_choosed);
            checkTab.setTextColor(tabNormalColor);
            checkTab.setBackgroundResource(R.drawable.tab_default);
            queryInspectReports();
        }
        // Listeners are attached after the first query is sent; its reply arrives later through
        // responseCallback.
        initListeners();
    }

    private void initListeners() {
        // Returning true consumes group taps, so groups cannot be collapsed; together with
        // expandAllGroups they stay open.
        checkList
                .setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                    @Override
                    public boolean onGroupClick(ExpandableListView parent,
                                                View v, int groupPosition, long id) {
                        return true;
                    }

                });
        inspectList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent,
                                        View v, int groupPosition, long id) {
                return true;
            }
        });

        // Fetches the tapped child from the stored "pacsList" data via getSubList, then sends
        // request "101002" whose body holds only sysCode, flagged REQUEST_PACS_DETAIL. A
        // successful showInspectReports replaces this listener with its own.
        inspectList
                .setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean onChildClick(ExpandableListView parent,
                                                View v, int groupPosition, int childPosition,
                                                long id) {

                        JSONArray jsonArray = getSubList(groupPosition,
                                "pacsList");
                        JSONObject child = (JSONObject) JsonUtils.getJsonObject(jsonArray, childPosition);
                        if (!NetworkUtils.isNetworkAvailable(MyHealthInspectAndCheckActivity.this)) {
                            showToast(getString(R.string.no_network));
                        } else {
                            try {
                                JSONObject json = new JSONObject();
                                json.put("sysCode", AppPrefs.getString("sysCode", ""));
                                loadingDialog.show(MyHealthInspectAndCheckActivity.this,
                                        "正在查询中...", dismissListener);
                                requestClient.request("101002", json.toString(), AppPrefs
                                        .getString("token", ""), responseCallback, REQUEST_PACS_DETAIL);
                            } catch (JSONException e) {
                            }
                        }
                        // Returning true marks the tap as handled.
                        return true;
                    }

                });

        // Each tap re-queries the server; results are not kept between tab switches.
        inspectTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                checkList.setVisibility(View.GONE);
                inspectList.setVisibility(View.VISIBLE);
                inspectTab.setTextColor(tabSelectedColor);
                inspectTab.setBackgroundResource(R.drawable.tab_choosed);
                checkTab.setTextColor(tabNormalColor);
                checkTab.setBackgroundResource(R.drawable.tab_default);
                queryInspectReports();

            }
        });


        checkTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                inspectList.setVisibility(View.GONE);
                checkList.setVisibility(View.VISIBLE);
                checkTab.setBackgroundResource(R.drawable.tab_choosed);
                checkTab.setTextColor(tabSelectedColor);
                inspectTab.setBackgroundResource(R.drawable.tab_default);
                inspectTab.setTextColor(tabNormalColor);
                queryCheckReports();
            }
        });

    }

    /**
     * Expands each index below the adapter's group count, so 3 groups expand 0, 1 and 2, and 0
     * groups expand none. It is called after the adapter is notified, so the count reflects the
     * new reply.
     */
    private void expandAllGroups(ExpandableListAdapter expandableAdapter,
                                 ExpandableListView expandableListView) {
        for (int i = 0; i < expandableAdapter.getGroupCount(); i++) {
            expandableListView.expandGroup(i);
        }
    }

    // 得到list
    private JSONArray parseList(String key) {
        // Reads the JSON stored under key through loadTmpJson18 and returns its "list" array.
        JSONObject data = AppDataStore.loadTmpJson18(key);
        return JsonUtils.getJsonArray(data, "list");
    }

    // 得到sublist
    private JSONArray getSubList(int i, String key) {
        JSONArray jsonArray = null;
        // parseList is evaluated twice. A null list gives a null result; otherwise element i's
        // "sublist" array is returned.
        if (parseList(key) != null) {
            JSONObject obj = JsonUtils.getJsonObject(parseList(key), i);
            jsonArray = JsonUtils.getJsonArray(obj, "sublist");
        }
        return jsonArray;
    }

    private void initViews() {
        // 检验
        checkList = (ExpandableListView) findViewById(R.id.check_list);
        // 检查
        inspectList = (ExpandableListView) findViewById(R.id.inspect_list);
        // Both adapters are built from a context alone; the data they show is not passed in here.
        inspectAdapter = new PacsReportExpandableAdapter(
                MyHealthInspectAndCheckActivity.this);
        checkAdapter = new LabReportExpandableAdapter(this);
        checkList.setAdapter(checkAdapter);
        inspectList.setAdapter(inspectAdapter);
        noDataView = (ImageView) findViewById(R.id.nodata);
        inspectTab = (TextView) findViewById(R.id.my_inspect);
        checkTab = (TextView) findViewById(R.id.my_check);
        typeChooseLayout = (LinearLayout) findViewById(R.id.ll_choose_report_type);
    }

    /**
     * Starts InspectReportActivity with no extras; it is only called after the detail data has
     * been saved as "pacsInfo".
     */
    private void openInspectReport() {
        Intent intent = new Intent();
        intent.setClass(MyHealthInspectAndCheckActivity.this, InspectReportActivity.class);
        startActivity(intent);
    }

    private void queryCheckReports() {
        // Without a network only a toast appears, and the lists and no-data image keep their
        // current state.
        if (!NetworkUtils.isNetworkAvailable(MyHealthInspectAndCheckActivity.this)) {
            showToast(getString(R.string.no_network));
        } else {
            // All three views are hidden while loading, so neither the old list nor the old
            // no-data image shows during the request.
            noDataView.setVisibility(View.GONE);
            inspectList.setVisibility(View.GONE);
            checkList.setVisibility(View.GONE);
            try {
                JSONObject json = new JSONObject();
                json.put("psnId", AppPrefs.getString("psnId", ""));
                json.put("sysCode", AppPrefs.getString("sysCode", ""));
                loadingDialog.show(MyHealthInspectAndCheckActivity.this,
                        "正在查询中...", dismissListener);
                // The check query uses "101532" with REQUEST_CHECK; the inspect query below is the
                // same body sent as "101533" with REQUEST_INSPECT.
                requestClient.request("101532", json.toString(), AppPrefs
                                .getString("token", ""),
                        responseCallback, REQUEST_CHECK);
            } catch (JSONException e) {
            }
        }
    }

    private void queryInspectReports() {
        if (!NetworkUtils.isNetworkAvailable(MyHealthInspectAndCheckActivity.this)) {
            showToast(getString(R.string.no_network));
        } else {
            noDataView.setVisibility(View.GONE);
            inspectList.setVisibility(View.GONE);
            checkList.setVisibility(View.GONE);
            try {
                JSONObject json = new JSONObject();
                json.put("psnId", AppPrefs.getString("psnId", ""));
                json.put("sysCode", AppPrefs.getString("sysCode", ""));
                loadingDialog.show(MyHealthInspectAndCheckActivity.this,
                        "正在查询中...", dismissListener);
                requestClient.request("101533", json.toString(), AppPrefs
                                .getString("token", ""),
                        responseCallback, REQUEST_INSPECT);
            } catch (JSONException e) {
            }
        }
    }

    // 显示检查报告
    private void showInspectReports(JSONObject reports) {
        // Only a reply whose "data" array is present and non-empty shows the list. A null reply, a
        // missing array or an empty array all show the no_check_report image.
        if (reports != null) {
            JSONArray jsonArray = JsonUtils.getJsonArray(reports, "data");
            if (jsonArray != null && jsonArray.length() > 0) {
                noDataView.setVisibility(View.GONE);
                inspectList.setVisibility(View.VISIBLE);
                checkList.setVisibility(View.GONE);
                // The whole reply object is stored under "healthPacsList", not just its data
                // array.
                AppDataStore.saveTmpJson16(reports, "healthPacsList");
                inspectAdapter.notifyDataSetChanged();
                // Replaces the listener set in initListeners. It reads the child from the adapter
                // and passes its examNo and healthEvnId to HealthInspectReportDetailActivity.
                inspectList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean onChildClick(ExpandableListView parent,
                                                View v, int groupPosition, int childPosition,
                                                long id) {

                        JSONObject child = (JSONObject) inspectAdapter.getChild(groupPosition, childPosition);
                        //跳转到详情页面
                        Intent intent = new Intent(MyHealthInspectAndCheckActivity.this,
                                HealthInspectReportDetailActivity.class);
                        intent.putExtra("examNo", JsonUtils.getString(child, "examNo"));
                        intent.putExtra("healthEvnId", JsonUtils.getString(child, "healthEvnId"));
                        startActivity(intent);
                        return false;
                    }

                });
            } else {
                noDataView.setBackgroundResource(R.drawable.no_check_report);
                noDataView.setVisibility(View.VISIBLE);
                inspectList.setVisibility(View.GONE);
                checkList.setVisibility(View.GONE);
            }
        } else {
            noDataView.setBackgroundResource(R.drawable.no_check_report);
            noDataView.setVisibility(View.VISIBLE);
            inspectList.setVisibility(View.GONE);
            checkList.setVisibility(View.GONE);
        }
    }

    // 显示检验报告
    private void showCheckReports(JSONObject reports) {
        // Follows the same rules as showInspectReports, but stores under "healthReportList" and
        // uses the no_testreport image.
        if (reports != null) {
            JSONArray jsonArray = JsonUtils.getJsonArray(reports, "data");
            if (jsonArray != null && jsonArray.length() > 0) {
                noDataView.setVisibility(View.GONE);
                inspectList.setVisibility(View.GONE);
                checkList.setVisibility(View.VISIBLE);
                AppDataStore.saveTmpJson16(reports, "healthReportList");
                checkAdapter.notifyDataSetChanged();
                checkList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean onChildClick(ExpandableListView parent,
                                                View v, int groupPosition, int childPosition,
                                                long id) {

                        // The child comes from the adapter, and its labTestNo, healthEvnId and
                        // labTestName are passed to HealthCheckReportDetailActivity.
                        JSONObject child = (JSONObject) checkAdapter.getChild(groupPosition, childPosition);
                        //跳转到详情页面
                        Intent intent = new Intent(MyHealthInspectAndCheckActivity.this,
                                HealthCheckReportDetailActivity.class);
                        intent.putExtra("labTestNo", JsonUtils.getString(child, "labTestNo"));
                        intent.putExtra("healthEvnId", JsonUtils.getString(child, "healthEvnId"));
                        intent.putExtra("labTestName", JsonUtils.getString(child, "labTestName"));
                        startActivity(intent);
                        return false;
                    }

                });

            } else {
                noDataView.setBackgroundResource(R.drawable.no_testreport);
                noDataView.setVisibility(View.VISIBLE);
                inspectList.setVisibility(View.GONE);
                checkList.setVisibility(View.GONE);
            }
        } else {
            noDataView.setBackgroundResource(R.drawable.no_testreport);
            noDataView.setVisibility(View.VISIBLE);
            inspectList.setVisibility(View.GONE);
            checkList.setVisibility(View.GONE);
        }
    }

    private final ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {

        @Override
        public void onResponse(String response, int flag) {

            // Parsed once, then routed by flag. A null result changes no views, so the lists stay
            // hidden from the query and only the dialog is dismissed.
            JSONObject json = JsonUtils.parseJsonObject(response);
            if (flag == REQUEST_CHECK) {
                if (json != null) {
                    if ("0".equals(JsonUtils.getString(json, "code"))) {
                        showCheckReports(json);
                        // Runs after showCheckReports has notified the adapter; when data was
                        // empty the group count decides whether anything expands.
                        expandAllGroups(checkAdapter, checkList);
                    } else {
                        // For "501" getCaptcha is called and the no-data image is not shown, so
                        // both lists stay hidden.
                        if ("501".equals(JsonUtils.getString(json, "code"))) {
                            getCaptcha();
                        } else {
                            noDataView.setBackgroundResource(R.drawable.no_testreport);
                            noDataView.setVisibility(View.VISIBLE);//显示数据为空界面
                            inspectList.setVisibility(View.GONE);//隐藏数据列表
                            checkList.setVisibility(View.GONE);//隐藏数据列表
                        }
                    }
                }
            } else if (flag == REQUEST_INSPECT) {
                if (json != null) {
                    if ("0".equals(JsonUtils.getString(json, "code"))) {
                        showInspectReports(json);
                        expandAllGroups(inspectAdapter, inspectList);
                    } else {
                        if ("501".equals(JsonUtils.getString(json, "code"))) {
                            getCaptcha();
                        } else {
                            // Any other failure code shows the inspect tab's empty image,
                            // no_check_report, and hides both lists.
                            noDataView.setBackgroundResource(R.drawable.no_check_report);
                            noDataView.setVisibility(View.VISIBLE);
                            inspectList.setVisibility(View.GONE);
                            checkList.setVisibility(View.GONE);
                        }
                    }
                }
            } else if (flag == REQUEST_PACS_DETAIL) {
                // Only code "0" with a "data" object stores it as "pacsInfo" through saveTmpJson15
                // and opens the report. Every other outcome gives no visible feedback apart from
                // closing the dialog.
                if (json != null) {
                    if ("0".equals(JsonUtils.getString(json, "code"))) {
                        JSONObject data = JsonUtils.getJsonObject(json, "data");
                        if (data != null) {
                            AppDataStore.saveTmpJson15(data, "pacsInfo");
                            openInspectReport();
                        }
                    }
                }
            }
            // Runs for every reply and flag, including unknown flags and null JSON.
            loadingDialog.dismiss();
        }
    };

    /**
     * Cancelling the dialog cancels the pending requestClient request, whichever of the three it
     * is, then closes the dialog.
     */
    private final LoadingDialog.LoadingCallback dismissListener = new LoadingDialog.LoadingCallback() {

        @Override
        public void onCancel() {
            requestClient.cancel();
            loadingDialog.dismiss();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }
}
