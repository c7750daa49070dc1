/*
 * Shows a two-pane department picker: the left list holds department groups and the right list
 * holds the departments of the selected group, both filled from one request sent when the screen
 * opens. The response is parsed into fatherList and a parallel childLists whose entries share
 * indexes, plus a flat allChildBeans list that is handed to the search screen. Choosing a
 * right-hand department, or returning from search with RESULT_OK, opens
 * ExpertIntroductionActivity; a direct choice first stores the department's name and id in
 * AppPrefs.
 */
package com.drarodor.cloud2.activity.multiregion;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.adapter.DeptChildAdapter;
import com.drarodor.cloud2.adapter.DeptFatherAdapter;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.DeptChildBean;
import com.drarodor.cloud2.activity.bean.DeptFatherBean;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.storage.AppPrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据院区和医院选择科室
 */
public class SelectDeptByAreaHosActivity extends BaseActivity {

    private ListView leftListView, rightListView;
    private RelativeLayout searchLayout;

    private DeptFatherAdapter fatherAdapter;
    private DeptChildAdapter childAdapter;

    /**
     * Index i of childLists holds the departments of fatherList's entry i; the parser adds to both
     * lists in the same step, so a group with no departments still gets an empty child list.
     */
    private List<DeptFatherBean> fatherList = new ArrayList<>();
    private List<List<DeptChildBean>> childLists = new ArrayList<>();
    /**
     * Backing list of the right-hand adapter; it is refilled in place with clear and addAll, never
     * reassigned, and the adapter is notified after each refill.
     */
    private List<DeptChildBean> currentChildren = new ArrayList<>();
    /**
     * Every child department of every group, in response order; passed whole to the search screen.
     */
    private ArrayList<DeptChildBean> allChildBeans = new ArrayList<>();

    private static final int REQUEST_CODE = 12;

    /**
     * Tag sent with the department request and checked again in the response callback.
     */
    private final int requestType = 1;
    private final LoadingDialog loadingDialog = new LoadingDialog();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_dept_by_area_hos);
        setTitle("选择科室");

        leftListView = (ListView) findViewById(R.id.lv_left);
        rightListView = (ListView) findViewById(R.id.lv_right);
        searchLayout = (RelativeLayout) findViewById(R.id.rl_search);
        // The search screen receives the flattened list, so it has data only after a successful
        // response has been parsed.
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectDeptByAreaHosActivity.this, SearchDeptByAreaHosActivity.class);
                intent.putParcelableArrayListExtra("AreaHosDeptList", allChildBeans);
                startActivityForResult(intent, REQUEST_CODE);
            }
        });

        fatherAdapter = new DeptFatherAdapter(this, fatherList);
        leftListView.setAdapter(fatherAdapter);

        childAdapter = new DeptChildAdapter(this, currentChildren);
        rightListView.setAdapter(childAdapter);

        leftListView.setOnItemClickListener(fatherClickListener);
        rightListView.setOnItemClickListener(childClickListener);
        requestDeptList();
    }

    /**
     * 请求科室列表数据
     */
    private void requestDeptList() {
        // Without a network a toast is shown and nothing is requested, leaving both lists empty.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
            return;
        } else {
            JSONObject params = new JSONObject();
            try {
                params.put("hosId", "");
                // The dialog is shown before the request is sent so cancelListener can abort it;
                // the response callback dismisses it.
                loadingDialog.show(SelectDeptByAreaHosActivity.this, "获取数据中...", cancelListener);
                httpRequester.request("100510", params.toString(),
                        AppPrefs.getString("token", ""), responseCallback, requestType);
            } catch (JSONException e) {
            }
        }
    }

    private AdapterView.OnItemClickListener childClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            DeptChildBean bean = currentChildren.get(position);
            if (childLists != null) {
                // The chosen department is saved under departName and deptid before the next
                // screen opens, since its intent carries no extras.
                AppPrefs.putString("departName", bean.getDeptName());
                AppPrefs.putString("deptid", bean.getDeptId());
                openExpertIntroduction();
            }
        }
    };

    private AdapterView.OnItemClickListener fatherClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Marks the tapped group, then swaps the right list to childLists at the same index;
            // for example, tapping the third group shows childLists.get(2).
            fatherAdapter.setSelectedPosition(position);
            fatherAdapter.notifyDataSetChanged();
            currentChildren.clear();
            currentChildren.addAll(childLists.get(position));
            childAdapter.notifyDataSetChanged();
        }
    };

    /**
     * 接口返回数据请求结果回调处理类
     */
    private final ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String responseString, int requestType) {
            // Only responses tagged 1 are parsed, but the loading dialog is dismissed whatever the
            // tag.
            if (requestType == 1) {
                JSONObject responseJSONObject = JsonUtils.parseObject(responseString);
                if (responseJSONObject != null) {
                    // Code "0" means success; "501" calls getCaptcha; any other code shows
                    // messageOut if it is non-empty.
                    if ("0".equals(JsonUtils.getString(responseJSONObject, "code"))) {
                        JSONObject dataJSONObject = JsonUtils.getJsonObject(responseJSONObject, "data");
                        // All three lists are reset on each successful response so a repeated load
                        // does not append duplicates.
                        fatherList.clear();
                        childLists.clear();
                        allChildBeans.clear();
                        if (null != dataJSONObject) {
                            JSONArray dataList = JsonUtils.getJsonArray(dataJSONObject, "dataList");
                            if (dataList != null && dataList.length() > 0)
                                for (int i = 0; i < dataList.length(); i++) {
                                    // Entries that are not JSON objects are skipped, and then
                                    // neither a group nor a child list is added, which keeps the
                                    // two lists aligned.
                                    JSONObject dataOutJSONBean = JsonUtils.getJsonObjectAt(dataList, i);
                                    if (null != dataOutJSONBean) {
                                        DeptFatherBean deptFatherObj = new DeptFatherBean();
                                        deptFatherObj.setDeptCode(JsonUtils.getString(dataOutJSONBean, "deptCode"));
                                        deptFatherObj.setDeptName(JsonUtils.getString(dataOutJSONBean, "deptName"));
                                        fatherList.add(deptFatherObj);

                                        // 解析右侧数据
                                        JSONArray deptlist1 = JsonUtils.getJsonArray(dataOutJSONBean, "deptlist");
                                        List<DeptChildBean> childList = new ArrayList<>();
                                        if (deptlist1 != null && deptlist1.length() > 0) {
                                            for (int j = 0; j < deptlist1.length(); j++) {
                                                JSONObject obj = JsonUtils.getJsonObjectAt(deptlist1, j);
                                                if (obj != null) {
                                                    DeptChildBean childObj = new DeptChildBean();
                                                    childObj.setDeptId(JsonUtils.getString(obj, "deptId"));
                                                    childObj.setDeptName(JsonUtils.getString(obj, "deptName"));
                                                    allChildBeans.add(childObj);
                                                    childList.add(childObj);
                                                }
                                            }
                                        }
                                        // Added even when deptlist is missing or empty, so
                                        // childLists.get(i) exists for every group i.
                                        childLists.add(childList);
                                    }
                                }

                            // After parsing, the first group is selected and its departments are
                            // shown, just as a tap on row 0 would do.
                            if (fatherList != null && fatherList.size() > 0 && childLists != null && childLists.size() > 0) {
                                fatherAdapter.setSelectedPosition(0);
                                fatherAdapter.notifyDataSetChanged();
                                currentChildren.clear();
                                currentChildren.addAll(childLists.get(0));
                                childAdapter.notifyDataSetChanged();
                            }

                        }

                    } else if ("501".equals(JsonUtils.getString(responseJSONObject, "code"))) {
                        getCaptcha();
                    } else {
                        String resultMsg = JsonUtils.getString(responseJSONObject, "messageOut");
                        if (!TextUtils.isEmpty(resultMsg)) {
                            alertMyDialog(resultMsg);
                        }
                    }
                }
            }
            // Reached for every callback, including failed parses and error codes.
            loadingDialog.dismiss();
        }
    };

    @Override
    protected void onDestroy() {
        // Dismissed here so the dialog does not stay up after the activity is gone.
        loadingDialog.dismiss();
        super.onDestroy();
    }

    private final LoadingDialog.LoadingCallback cancelListener = new LoadingDialog.LoadingCallback() {
        @Override
        public void onCancel() {
            // Cancelling the dialog also aborts the pending request through the inherited
            // httpRequester.
            httpRequester.cancel();
            loadingDialog.dismiss();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The returned data intent is not read; only a successful result code opens the expert
        // screen.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            openExpertIntroduction();
        }
    }

    private void openExpertIntroduction() {
        Intent intent = new Intent(this, ExpertIntroductionActivity.class);
        startActivity(intent);
    }
}
