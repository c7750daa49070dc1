/*
 * Department picker for registration. The left list holds first-level departments and the right
 * list holds the departments under the selected one. Both come from request "100505": an empty
 * upDeptCode fetches the first level, and a department code fetches that department's children.
 * The request code carries LEVEL_ONE or LEVEL_TWO, so the single responseCallback knows which list
 * it is filling. Results are stored in the DeptInfoOf301Hodler singleton, so data already loaded
 * is reused and the search screen can read it. Tapping a department saves its name and code to
 * preferences and starts registration with a functionCode chosen from the stored "sign".
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.adapter.DeptAdapter;
import com.drarodor.cloud2.adapter.DeptListAdapter;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.DeptInfoOf301;
import com.drarodor.cloud2.activity.bean.DeptInfoOf301Hodler;
import com.drarodor.cloud2.activity.bean.OneLevelDeptInfoOf301;
import com.drarodor.cloud2.common.CommonCodes;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.request2.ActivityIntentFactory;
import com.drarodor.cloud2.storage.AppPrefs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 301医院挂号选择科室：一级科室（100505，upDeptCode为空）与其下级科室（100505，upDeptCode为一级科室代码），
 * 科室数据存入 DeptInfoOf301Hodler 供科室搜索使用；选中科室后进入挂号
 */
public class SelectDeptBy301HosActivity extends BaseActivity {
    /**
     * Also used as request codes, so responseCallback receives them back as its level argument.
     */
    private static final int LEVEL_ONE = 1;
    private static final int LEVEL_TWO = 2;

    private ArrayList<OneLevelDeptInfoOf301> oneLevelDeptList;
    /**
     * Backing list of the right-hand adapter; it is refilled in place for each selected
     * first-level department.
     */
    private final ArrayList<DeptInfoOf301> deptList = new ArrayList<DeptInfoOf301>();
    private DeptListAdapter firstLevelAdapter;
    private DeptAdapter secondLevelAdapter;
    /**
     * Position of the last tapped first-level department, read when a LEVEL_TWO reply arrives to
     * decide where the results are stored.
     */
    private int selectedIndex;
    /**
     * Registration type from preferences. It picks resType in queryDepartments and functionCode in
     * startRegistration, and may be null.
     */
    private String sign;

    private final LoadingDialog loadingDialog = new LoadingDialog();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_department);
        setTitle("选择科室");
        sign = AppPrefs.getString("sign", null);
        ListView firstLevelList = (ListView) findViewById(R.id.list1);
        ListView secondLevelList = (ListView) findViewById(R.id.list2);
        // The first-level list is taken from the singleton, so departments fetched earlier are
        // reused without a request.
        oneLevelDeptList = DeptInfoOf301Hodler.getInstance().getDeptInfoOf301();
        firstLevelAdapter = new DeptListAdapter(this, oneLevelDeptList);
        firstLevelList.setAdapter(firstLevelAdapter);
        secondLevelAdapter = new DeptAdapter(this, deptList);
        secondLevelList.setAdapter(secondLevelAdapter);
        firstLevelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectLevelOne(position);
            }
        });
        secondLevelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DeptInfoOf301 dept = deptList.get(position);
                // "departName" and "deptid" are written to preferences before the registration
                // screen starts.
                AppPrefs.putString("departName", dept.getDeptName());
                AppPrefs.putString("deptid", dept.getDeptCode());
                startRegistration();
            }
        });
        rightButton = (Button) findViewById(R.id.iv_backtitle);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.main_search_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SelectDeptBy301HosActivity.this, Search301DepartActivity.class));
            }
        });
        // On an empty cache the first level is fetched. Otherwise the first department is selected
        // at once, which uses its cached children or fetches them.
        if (oneLevelDeptList.isEmpty()) {
            queryDepartments("", LEVEL_ONE);
        } else {
            selectLevelOne(0);
        }
    }

    /**
     * 选中一级科室：已有下级科室时直接显示，否则查询
     */
    private void selectLevelOne(int position) {
        // Highlights the row, then shows cached children, or queries them when the cached list is
        // null or empty.
        selectedIndex = position;
        firstLevelAdapter.setSelectedPosition(position);
        firstLevelAdapter.notifyDataSetChanged();
        OneLevelDeptInfoOf301 oneLevelDept = oneLevelDeptList.get(position);
        if (oneLevelDept.getDeptlist() != null && oneLevelDept.getDeptlist().size() != 0) {
            deptList.clear();
            deptList.addAll(oneLevelDept.getDeptlist());
            secondLevelAdapter.notifyDataSetChanged();
        } else {
            queryDepartments(oneLevelDept.getDeptCode(), LEVEL_TWO);
        }
    }

    /**
     * 查询科室，upDeptCode 为空时查询一级科室
     */
    private void queryDepartments(String upDeptCode, int level) {
        // Without a network only a toast is shown, and the lists stay as they are.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("sysCode", AppPrefs.getString("sysCode", ""));
            json.put("hosId", AppPrefs.getString("hosId", ""));
            json.put("appImei", AppPrefs.getString("deviceId", ""));
            json.put("upDeptCode", upDeptCode);
            // resType is "3" when sign equals the ELASTIC_CLINIC code and "1" for any other value,
            // including null.
            json.put("resType", CommonCodes.RegistrationType.ELASTIC_CLINIC.getCode().equals(sign) ? "3" : "1");
            loadingDialog.show(this, "正在查询中...", loadingCallback);
            // level is passed as the request code and comes back unchanged to responseCallback.
            httpRequester.request("100505", json.toString(), AppPrefs.getString("token", null), responseCallback, level);
        } catch (JSONException e) {
        }
    }

    /**
     * Each matching if writes functionCode: "100701" for APPOINMENT_REGISTRATION, "100703" for
     * DAY_REGISTRATION and ELASTIC_CLINIC, "100705" for REALTIME_REGISTRATION, and "100716" for
     * APPOINMENT. If sign matches none of these, the intent starts with no functionCode.
     */
    private void startRegistration() {
        Intent intent = ActivityIntentFactory.createRegistrationIntent(this);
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
        startActivity(intent);
    }

    private final ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String response, int level) {
            // The dialog is closed before any early return, so an unparseable reply or a missing
            // dataList still clears it.
            loadingDialog.dismiss();
            JSONObject json = JsonUtils.parseObject(response);
            if (json == null) {
                return;
            }
            if ("0".equals(JsonUtils.getString(json, "code"))) {
                // The departments are read from data.dataList. If that array is missing, the reply
                // is ignored.
                JSONArray dataList = JsonUtils.getJSONArray(JsonUtils.getJSONObject(json, "data"), "dataList");
                if (dataList == null) {
                    return;
                }
                if (level == LEVEL_ONE) {
                    // The first-level list is saved in the singleton. If oneLevelDeptList is not
                    // empty, its first entry is then selected, which loads that department's
                    // children.
                    DeptInfoOf301Hodler.getInstance().setDeptInfoOf301(
                            (ArrayList<OneLevelDeptInfoOf301>) JSON.parseArray(dataList.toString(), OneLevelDeptInfoOf301.class));
                    firstLevelAdapter.notifyDataSetChanged();
                    if (!oneLevelDeptList.isEmpty()) {
                        selectLevelOne(0);
                    }
                } else {
                    ArrayList<DeptInfoOf301> depts = (ArrayList<DeptInfoOf301>) JSON.parseArray(dataList.toString(), DeptInfoOf301.class);
                    // The children are stored under selectedIndex in the singleton, so a later tap
                    // on the same department reuses them without a request.
                    DeptInfoOf301Hodler.getInstance().addDeptInfo(depts, selectedIndex);
                    deptList.clear();
                    deptList.addAll(depts);
                    secondLevelAdapter.notifyDataSetChanged();
                }
            } else if ("501".equals(JsonUtils.getString(json, "code"))) {
                getCaptcha();
            } else {
                String messageOut = JsonUtils.getString(json, "messageOut");
                // Error messages are shown only when not blank, so an error reply without text
                // fails silently.
                if (StringUtils2.isNotBlank(messageOut)) {
                    alertMyDialog(messageOut);
                }
            }
        }
    };

    /**
     * Cancelling the dialog aborts the pending request, so no reply updates the lists.
     */
    private final LoadingDialog.LoadingCallback loadingCallback = new LoadingDialog.LoadingCallback() {
        @Override
        public void onCancel() {
            httpRequester.cancel();
            loadingDialog.dismiss();
        }
    };
}
