/*
 * Shows a two-pane department picker for the hospital whose id is in preferences: the left list
 * holds department groups and the right list holds the departments of the selected group. Groups
 * come from a temp cache keyed by hospital id, or from request "100505" when caching is disabled
 * or the cache is empty; the response is reordered by buildDeptList, cached, and its first group
 * is auto-selected. Tapping a department stores its name and id in preferences, then
 * proceedWithSelectedDept opens a notice screen, returns RESULT_OK to the caller, or starts
 * registration with a function code picked from the stored sign. A search screen can supply the
 * department instead, through onActivityResult. When sign is the elastic-clinic code, the group
 * list is hidden and a button leads to visit cards once the user is logged in.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.adapter.JsonDeptAdapter2;
import com.drarodor.cloud2.adapter.JsonDeptListAdapter;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.personalcenter.LoginActivity;
import com.drarodor.cloud2.activity.personalcenter.VisitCardListActivity;
import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.CommonCodes;
import com.drarodor.cloud2.storage.AppDataStore;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.request2.ActivityIntentFactory;
import com.drarodor.cloud2.view.CustomAlertDialog;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectDeptBySingleHosActivity extends BaseActivity {
    private ListView deptListView;
    private ListView subDeptListView;
    /**
     * Assigned in loadDepartments as "departs" + hosId + ".dat" and shared by the adapter tag, the
     * cache reads and the cache write in responseCallback, so it must be set before any of them
     * run.
     */
    private String cacheKey;
    private final LoadingDialog loadingDialog = new LoadingDialog();
    protected HttpRequester requester = new HttpRequester();
    private final int startPage = 1;
    private JsonDeptListAdapter deptAdapter;
    private JsonDeptAdapter2 subDeptAdapter;
    /**
     * Set true in onCreate; once the first group has been auto-selected it is cleared unless
     * caching is disabled, so later loads only redraw the group list.
     */
    private boolean autoSelectFirst = false;
    /**
     * Departments of the group currently selected on the left; replaced on each group click and
     * indexed by position in subDeptClickListener.
     */
    private JSONArray deptList;
    private RelativeLayout searchLayout;
    private String cachedDeptName = null;
    private String fromWhere = null;
    private Button elasticButton;
    /**
     * Registration type code read from preferences in onCreate; it chooses the elastic-clinic
     * layout and the functionCode passed on to registration.
     */
    private String sign = "";
    private View noDataLayout;
    private View dataLayout;
    private View elasticLayout;

    /**
     * The tapped position indexes deptList directly, so the right adapter must show that same
     * array; if no group has been selected yet, or the position holds no object, the tap does
     * nothing.
     */
    private final AdapterView.OnItemClickListener subDeptClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (deptList != null) {
                JSONObject parentDeptJson = JsonUtils.getObjectAt(deptList, position);
                if (parentDeptJson != null) {
                    String deptName = JsonUtils.getString(parentDeptJson, "deptName");
                    String deptid = JsonUtils.getString(parentDeptJson, "deptId");
                    // These two keys are what the doctor list screen reads as its title and
                    // department id.
                    AppPrefs.putString("departName", deptName);
                    AppPrefs.putString("deptid", deptid);
                    proceedWithSelectedDept();
                }
            }

        }
    };

    private final AdapterView.OnItemClickListener deptClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A null or empty group list makes the tap a no-op, leaving the highlighted group and
            // the right pane unchanged.
            JSONArray dataList = JsonUtils.getArray(AppDataStore.loadCacheJson(cacheKey), "dataList");
            if (dataList != null && dataList.length() > 0) {
                deptAdapter.setTag(cacheKey);
                deptAdapter.setSelectedPosition(position);
                deptAdapter.notifyDataSetChanged();
                JSONObject dataJson = JsonUtils.getObjectAt(dataList, position);
                // For example, tapping the third group shows the "deptlist" array of dataList
                // entry 2 in the right pane.
                deptList = JsonUtils.getArray(dataJson, "deptlist");
                subDeptAdapter.setDepts(deptList);
                subDeptAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_department);
        deptListView = (ListView) findViewById(R.id.list1);
        subDeptListView = (ListView) findViewById(R.id.list2);
        searchLayout = (RelativeLayout) findViewById(R.id.main_search_lay);
        noDataLayout = findViewById(R.id.no_elastic_layout);
        dataLayout = findViewById(R.id.data_layout);
        elasticLayout = findViewById(R.id.elastic_layout);
        sign = AppPrefs.getString("sign", null);

        // Callers may pass the origin under "fromWhere" or "formWhere"; the second key is read
        // only when the first is missing or empty.
        fromWhere = getIntent().getStringExtra("fromWhere");
        if (TextUtils.isEmpty(fromWhere)) {
            fromWhere = getIntent().getStringExtra("formWhere");
        }
        deptAdapter = new JsonDeptListAdapter(this);
        deptListView.setAdapter(deptAdapter);
        subDeptAdapter = new JsonDeptAdapter2(this);
        subDeptListView.setAdapter(subDeptAdapter);
        deptListView.setOnItemClickListener(deptClickListener);
        subDeptListView.setOnItemClickListener(subDeptClickListener);
        // Set before loadDepartments runs at the end of onCreate, so the first group's departments
        // appear in the right pane without a tap.
        autoSelectFirst = true;

        rightButton = (Button) findViewById(R.id.iv_backtitle);
        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SelectDeptBySingleHosActivity.this.finish();
            }
        });
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectDeptBySingleHosActivity.this, SearchDepartActivity.class);
                // Only the visitCenterDetail origin is forwarded, under the key "formWhere"; the
                // search result comes back with request code 12.
                if (!TextUtils.isEmpty(fromWhere) && fromWhere.equals("visitCenterDetail")) {
                    intent.putExtra("formWhere", fromWhere);
                }
                startActivityForResult(intent, 12);
            }
        });

        elasticButton = (Button) findViewById(R.id.btn_elastic_clinic);
        // In elastic-clinic mode the group list is hidden and replaced by a button; the right list
        // still shows the departments of the first group.
        if (CommonCodes.RegistrationType.ELASTIC_CLINIC.getCode().equals(sign)) {
            deptListView.setVisibility(View.GONE);
            elasticLayout.setVisibility(View.VISIBLE);
            subDeptListView.setDividerHeight(1);
            elasticButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Logged-in users open the visit card list with sign passed as "signType";
                    // others see an alert whose button stores a preference value and opens the
                    // login screen.
                    if (AppPrefs.isLoggedIn()) {
                        Intent intent = new Intent(SelectDeptBySingleHosActivity.this, VisitCardListActivity.class);
                        intent.putExtra("signType", sign);
                        startActivity(intent);
                    } else {
                        new CustomAlertDialog(SelectDeptBySingleHosActivity.this).build().setMessage("请登录！").setNegativeButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AppPrefs.putString("0000", "1024");
                                Intent intent = new Intent(SelectDeptBySingleHosActivity.this, LoginActivity.class);
                                startActivity(intent);
                            }
                        }).show();
                    }
                }
            });
        } else {
            deptListView.setVisibility(View.VISIBLE);
            elasticLayout.setVisibility(View.GONE);
        }


        setTitle("选择科室");
        loadDepartments();
    }

    /**
     * With caching disabled it always queries the server; otherwise a cached group list fills both
     * panes and a miss falls back to the query. For example, hosId "12" gives the key
     * "departs12.dat".
     */
    private void loadDepartments() {
        cacheKey = "departs" + AppPrefs.getString("hosId", "") + ".dat";
        if (AppConfig.isCacheDisabled()) {
            queryDepartments();
        } else {
            deptAdapter.setTag(cacheKey);
            JSONArray dataList = JsonUtils.getArray(AppDataStore.loadTmpJson(cacheKey), "dataList");
            if (dataList != null) {
                if (autoSelectFirst) {
                    deptAdapter.setTag(cacheKey);
                    deptAdapter.setSelectedPosition(0);
                    deptAdapter.notifyDataSetChanged();
                    JSONObject dataJson = JsonUtils.getObjectAt(dataList, 0);
                    deptList = JsonUtils.getArray(dataJson, "deptlist");
                    subDeptAdapter.setDepts(deptList);
                    showSubDepartments();
                    if (!AppConfig.isCacheDisabled()) {
                        autoSelectFirst = false;
                    }

                } else {
                    // Without auto-select only the group list is redrawn; the right pane keeps
                    // whatever departments it already shows.
                    deptAdapter.notifyDataSetChanged();
                }
            } else {
                queryDepartments();
            }
        }
    }


    /**
     * Chooses by origin: "1" opens the notice screen marked as coming from "area",
     * "visitCenterDetail" returns RESULT_OK and closes, and any other value, including null,
     * starts registration for a result with request code 54.
     */
    private void proceedWithSelectedDept() {
        if (StringUtils2.isNotBlank(fromWhere) && fromWhere.equals("1")) {
            Intent intent = new Intent(SelectDeptBySingleHosActivity.this, YuyueNoticeActivity.class);
            intent.putExtra("fromWhere", "area");
            startActivity(intent);
        } else if (StringUtils2.isNotBlank(fromWhere) && fromWhere.equals("visitCenterDetail")) {
            setResult(RESULT_OK);
            finish();
        } else {
            Intent intent = ActivityIntentFactory.createRegistrationIntent(this);

            // Each known sign adds one functionCode; day registration and elastic clinic both send
            // "100703", and a sign matching none of the codes leaves functionCode unset.
            if (CommonCodes.RegistrationType.APPOINMENT_REGISTRATION.getCode().equals(sign)) {
                intent.putExtra("functionCode", "100701");
            }
            if (CommonCodes.RegistrationType.DAY_REGISTRATION.getCode().equals(sign)) {
                intent.putExtra("functionCode", "100703");
            }
            if (CommonCodes.RegistrationType.ELASTIC_CLINIC.getCode().equals(sign)) {
                intent.putExtra("functionCode", "100703");
            }
            if (CommonCodes.RegistrationType.REALTIME_REGISTRATION.getCode().equals(sign)) {
                intent.putExtra("functionCode", "100705");
            }
            if (CommonCodes.RegistrationType.APPOINMENT.getCode().equals(sign)) {
                intent.putExtra("functionCode", "100716");
            }

            startActivityForResult(intent, 54);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * A null or empty department list shows the no-data layout only in elastic-clinic mode and
     * otherwise leaves visibility as it is; a non-empty list shows the data layout and refreshes
     * the right adapter.
     */
    private void showSubDepartments() {
        if (deptList == null || deptList.length() == 0) {

            if (StringUtils2.isNotBlank(sign) && CommonCodes.RegistrationType.ELASTIC_CLINIC.getCode().equals(sign)) {
                noDataLayout.setVisibility(View.VISIBLE);
                dataLayout.setVisibility(View.GONE);
            }
        } else {
            noDataLayout.setVisibility(View.GONE);
            dataLayout.setVisibility(View.VISIBLE);
            subDeptAdapter.setDepts(deptList);
            subDeptAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
    }

    /**
     * Without a network it only shows a toast and leaves both panes as they were. The body carries
     * sysCode, hosId and the device id, plus resType "3" only in elastic-clinic mode; sign is read
     * again from preferences here instead of from the field.
     */
    private void queryDepartments() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
        } else {
            JSONObject json = new JSONObject();
            try {
                json.put("sysCode", AppPrefs.getString("sysCode", ""));
                json.put("hosId", AppPrefs.getString("hosId", ""));
                json.put("appImei", AppPrefs.getString("deviceId", ""));
                String sign = AppPrefs.getString("sign", null);
                if (StringUtils2.isNotBlank(sign) && CommonCodes.RegistrationType.ELASTIC_CLINIC.getCode().equals(sign)) {
                    json.put("resType", "3");
                }
                // The dialog is shown before the request so that cancelling it runs
                // loadingCallback, which cancels this request.
                loadingDialog.show(this, "正在查询中...", loadingCallback);
                requester.request("100505", json.toString(), AppPrefs.getString("token", null), responseCallback, 1);
            } catch (Exception e) {
                LogUtils.log(e.getMessage());
            }
        }
    }

    private final LoadingDialog.LoadingCallback loadingCallback = new LoadingDialog.LoadingCallback() {
        @Override
        public void onCancel() {
            requester.cancel();
            loadingDialog.dismiss();
        }
    };

    /**
     * Handles request code 1 from queryDepartments: code "0" replaces the cached group list, "501"
     * calls getCaptcha, and any other code shows messageOut when present. A response that does not
     * parse as JSON falls through to showSubDepartments, which shows the empty state in
     * elastic-clinic mode.
     */
    private final ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {

        @Override
        public void onResponse(String response, int requestCode) {

            if (requestCode == 1) {
                JSONObject json = JsonUtils.parseObject(response);
                if (json != null) {
                    if ("0".equals(JsonUtils.getString(json, "code"))) {
                        if (AppDataStore.loadTmpJson(cacheKey) != null) {
                            AppDataStore.saveTmpJson(null, cacheKey);
                        }

                        JSONObject dataJson = JsonUtils.getObject(json, "data");

                        if (dataJson != null) {
                            AppDataStore.saveTmpJson(buildDeptList(dataJson), cacheKey);

                            if (autoSelectFirst) {
                                // The list is rebuilt from dataJson rather than read back from the
                                // cache; index 0 of the reordered list is selected, so a blank or
                                // "其它" group is auto-selected only when it is the sole group.
                                JSONArray dataList = JsonUtils.getArray(buildDeptList(dataJson), "dataList");
                                deptAdapter.setTag(cacheKey);
                                deptAdapter.setSelectedPosition(0);
                                deptAdapter.notifyDataSetChanged();
                                JSONObject dataJson2 = JsonUtils.getObjectAt(dataList, 0);
                                deptList = JsonUtils.getArray(dataJson2, "deptlist");
                                showSubDepartments();
                                if (!AppConfig.isCacheDisabled()) {
                                    autoSelectFirst = false;
                                }

                            } else {
                                deptAdapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        if ("501".equals(JsonUtils.getString(json, "code"))) {
                            getCaptcha();
                        } else {
                            String messageOut = JsonUtils.getString(json, "messageOut");
                            if (!TextUtils.isEmpty(messageOut)) {
                                alertMyDialog(messageOut);
                            }
                        }
                    }
                } else {
                    showSubDepartments();
                }
            }
            // Dismissed after every response, whatever its request code or result.
            loadingDialog.dismiss();
        }

    };

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        loadingDialog.dismiss();
        super.onDestroy();
    }

    /**
     * From search (code 12), result 1 carries a department name and "deptHisCode", stored as the
     * name and id; RESULT_OK continues as if a department had been tapped. Separately, result 1
     * from any child, search included, sets result 1 here and finishes, passing it up to this
     * screen's caller.
     */
    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 12) {
            if (resultCode == 1) {
                AppPrefs.putString("departName", data.getStringExtra("deptName"));
                AppPrefs.putString("deptid", data.getStringExtra("deptHisCode"));
                finish();
            } else if (resultCode == RESULT_OK) {
                proceedWithSelectedDept();
            }
        }
        if (resultCode == 1) {
            setResult(1);
            finish();
        }
    }


    // Keeps the named departments in order and places the last blank or "其它" entry at the end.
    private JSONObject buildDeptList(JSONObject tmpJson) {
        // Groups with a non-blank name other than "其它" keep their order; of the remaining ones
        // only the last survives and is appended. Example: names "内科", "", "外科", "其它" give "内科",
        // "外科", "其它", and the blank group is dropped. If the input has no dataList, the loop
        // throws and the catch returns an object without dataList.
        JSONObject json = new JSONObject();
        JSONArray dataList = JsonUtils.getArray(tmpJson, "dataList");
        JSONArray dataList2 = new JSONArray();
        JSONObject tmpDeptJson = null;
        try {
            for (int i = 0; i < dataList.length(); i++) {
                JSONObject deptJson = JsonUtils.getObjectAt(dataList, i);
                String deptName = JsonUtils.getString(deptJson, "deptName");
                if (StringUtils2.isNotBlank(deptName) && !deptName.equals("其它")) {
                    dataList2.put(dataList2.length(), deptJson);
                } else {
                    tmpDeptJson = deptJson;
                }
            }
            if (tmpDeptJson != null) {
                dataList2.put(dataList2.length(), tmpDeptJson);
            }
            json.put("dataList", dataList2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public boolean onKeyDown(int keyCode,
                             KeyEvent event) {
        // The back key finishes the screen here and the event is still passed on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
