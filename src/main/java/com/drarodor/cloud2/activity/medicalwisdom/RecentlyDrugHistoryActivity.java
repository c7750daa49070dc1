/*
 * Shows the signed-in person's recent drug list and lets them add, edit or delete entries. Each
 * onResume sends a query whose JSON reply is parsed in responseListener into drugList, sorted by
 * id from largest to smallest and shown through the adapter, with the empty-state text shown
 * instead when no rows remain. A long press stores the row in info and opens a yes/no dialog; its
 * confirm button sends a delete request, and a successful delete reply triggers a fresh query. A
 * tap also stores the row in info, but opens the edit screen only for personally added records.
 * Both requests share one callback and are told apart by their request codes.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.adapter.RecentDrugAdapter;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.RecentDrugListInfo;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.DialogUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 近期药物
 * 
 */
public class RecentlyDrugHistoryActivity extends BaseActivity {

    private TextView emptyView;
    private ListView listView;
    /**
     * The same list object is handed to the adapter in onCreate, so replies clear and refill it in
     * place and only notify the adapter.
     */
    private ArrayList<RecentDrugListInfo> drugList;
    private RecentDrugAdapter adapter;
    /**
     * Row chosen by the last tap or long press; deleteRecentDrug and openUpdateDrugHistory read
     * its id and fields, so it must be set before either runs.
     */
    private RecentDrugListInfo info;

    /**
     * Request codes passed to apiClient.request and returned to onResponse, which uses them to
     * tell the query reply from the delete reply.
     */
    private static final int QUERY_REQUEST = 1; // 查询近期药物
    private static final int DELETE_REQUEST = 2; // 删除近期药物
    private final LoadingDialog loadingDialog = new LoadingDialog();
    protected HttpRequester apiClient = new HttpRequester();
    private final ResponseHandler.ResponseCallback responseListener = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String content, int requestCode) {
            // The reply is parsed once and the loading dialog is dismissed before either request
            // code is checked.
            JSONObject json = JsonUtils.parse(content);
            loadingDialog.dismiss();
            if (requestCode == QUERY_REQUEST) {
                // 判断返回的是0， 不是0做其他处理
                if ("0".equals(JsonUtils.getString(json, "code"))) {
                    // 查询成功之后清空之前的数据
                    if (drugList != null && drugList.size() > 0) {
                        // Clearing before refilling keeps repeated queries, one on every resume
                        // and one after each delete, from duplicating rows.
                        drugList.clear();
                    }
                    JSONArray array = JsonUtils.getArray(json, "data");
                    if (array != null && array.length() > 0) {
                        // Each element becomes one RecentDrugListInfo with its string fields
                        // copied by key name.
                        for (int i = 0, size = array.length(); i < size; i++) {
                            try {
                                JSONObject object = array.getJSONObject(i);
                                RecentDrugListInfo info = new RecentDrugListInfo();
                                info.setId(JsonUtils.getString(object, "id"));
                                info.setDrugName(JsonUtils.getString(object, "drugName"));
                                info.setStartTime(JsonUtils.getString(object, "startTime"));
                                info.setEndTime(JsonUtils.getString(object, "endTime"));
                                info.setTakeTimeCode(JsonUtils.getString(object, "takeTimeCode"));
                                info.setTakeTimeName(JsonUtils.getString(object, "takeTimeName"));
                                info.setTakeWayCode(JsonUtils.getString(object, "takeWayCode"));
                                info.setTakeWayName(JsonUtils.getString(object, "takeWayName"));
                                info.setFrequencyCode(JsonUtils.getString(object, "frequencyCode"));
                                info.setFrequencyName(JsonUtils.getString(object, "frequencyName"));
                                info.setAmount(JsonUtils.getString(object, "amount"));
                                info.setDrugDesc(JsonUtils.getString(object, "drugDesc"));
                                info.setRecordSource(JsonUtils.getString(object, "recordSource"));
                                drugList.add(info);
                            } catch (Exception ex) {
                                // If reading an element throws, the loop stops and the rows
                                // already added are kept and shown.
                                ex.getStackTrace();
                                break;
                            }
                        }
                    }
                    // 将数组进行降序排列显示
                    if (drugList != null && drugList.size() > 0) {
                        // A non-empty list is sorted, then the list is shown and the empty text
                        // hidden; otherwise the visibility is swapped the other way.
                        sortDescending(drugList);
                        // 显示listview
                        setViewGoneBySynchronization(emptyView);
                        setViewVisiableBySynchronization(listView);
                    } else {
                        // 隐藏listview
                        setViewVisiableBySynchronization(emptyView);
                        setViewGoneBySynchronization(listView);

                    }
                    // Notifying after both branches makes an emptied list redraw as well.
                    adapter.notifyDataSetChanged();
                } else if ("501".equals(JsonUtils.getString(json, "code"))) {
                    // Code "501" calls getCaptcha; any code other than "0" or "501" shows the
                    // server's message field in a dialog.
                    getCaptcha();
                } else {
                    alertMyDialog(JsonUtils.getString(json, "message"));
                }

            }

            // On a successful delete, a confirmation is shown and the list is queried again so the
            // removed row disappears.
            if (requestCode == DELETE_REQUEST) {
                if ("0".equals(JsonUtils.getString(json, "code"))) {
                    alertMyDialog("当前项已经成功删除");
                    queryRecentDrugs();
                } else if ("501".equals(JsonUtils.getString(json, "code"))) {
                    getCaptcha();
                } else {
                    alertMyDialog(JsonUtils.getString(json, "message"));
                }
            }

        }

    };
    /**
     * Confirm button of the delete dialog; it acts on whatever row info holds at that moment.
     */
    private final View.OnClickListener confirmDeleteListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            deleteRecentDrug();
        }
    };
    /**
     * The cancel button adds no action of its own.
     */
    private final View.OnClickListener cancelDeleteListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recently_drug_history);
        setTitle("近期药物");
        // 右上角显示
        submitView = (TextView) findViewById(R.id.txt_submit);
        submitView.setText("添加");
        setViewVisiableBySynchronization(submitView);
        submitView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(RecentlyDrugHistoryActivity.this, AddRecentlyDrugHistoryActivity.class);
                startActivity(intent);
            }
        });

        emptyView = (TextView) findViewById(R.id.tv_nodata);
        listView = (ListView) findViewById(R.id.recently_drug_listView);
        // The list and adapter are built once here; later queries only change the contents of
        // drugList.
        drugList = new ArrayList<RecentDrugListInfo>();
        adapter = new RecentDrugAdapter(RecentlyDrugHistoryActivity.this, drugList);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // listView长按事件
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so the item click listener does not also
                // fire for the same touch.
                info = drugList.get(position);
                DialogUtils.showTwoButtonDialog(RecentlyDrugHistoryActivity.this, "提示 ", "是否删除近期药物信息?", "否",
                        "是", cancelDeleteListener, confirmDeleteListener);
                return true;
            }
        });
        // listview点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                info = drugList.get(position);
                // Only rows whose recordSource equals the personal-add text open the editor; taps
                // on other rows do nothing.
                if (info.getRecordSource().equals("个人添加")) {
                    openUpdateDrugHistory();
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Querying on every resume picks up changes made in the add and edit screens when the user
        // comes back.
        queryRecentDrugs();
    }

    private void queryRecentDrugs() {
        // Without a network only a toast is shown and no request is sent.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
        } else {
            JSONObject requestJson = new JSONObject();
            try {
                // The query sends sysCode and psnId from preferences with the stored token, using
                // empty strings when they are unset.
                requestJson.put("sysCode", AppPrefs.getString("sysCode", ""));
                requestJson.put("psnId", AppPrefs.getString("psnId", ""));
                apiClient.request("101522", requestJson.toString(), AppPrefs.getString(
                        "token", ""), responseListener, QUERY_REQUEST);
            } catch (JSONException e) {
                LogUtils.error("获取数据失败" + e.getMessage());
            }

        }

    }

    /**
     * 请求删除的接口
     * 
     */
    private void deleteRecentDrug() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
        } else {
            JSONObject requestJson = new JSONObject();
            try {
                requestJson.put("sysCode", AppPrefs.getString("sysCode", ""));
                // The delete request sends only sysCode and the selected row's id.
                requestJson.put("id", info.getId());
                apiClient.request("101525", requestJson.toString(),
                        AppPrefs.getString("token", ""), responseListener, DELETE_REQUEST);
            } catch (JSONException e) {
                LogUtils.error("获取数据失败" + e.getMessage());
            }
        }
    }

    /**
     * 修改近期药物
     * 
     */
    private void openUpdateDrugHistory() {
        // Every field of info is passed as a string extra, so the edit screen can prefill its form
        // without another request.
        Intent intent = new Intent(this, UpdateRecentlyDrugHistoryActivity.class);
        intent.putExtra("id", info.getId());// id
        intent.putExtra("drugName", info.getDrugName()); // 药物名字
        intent.putExtra("startTime", info.getStartTime());
        intent.putExtra("endTime", info.getEndTime());
        intent.putExtra("takeTimeCode", info.getTakeTimeCode());
        intent.putExtra("takeTimeName", info.getTakeTimeName());
        intent.putExtra("takeWayCode", info.getTakeWayCode());
        intent.putExtra("takeWayName", info.getTakeWayName());
        intent.putExtra("frequencyCode", info.getFrequencyCode());
        intent.putExtra("frequencyName", info.getFrequencyName());
        intent.putExtra("amount", info.getAmount());
        intent.putExtra("drugDesc", info.getDrugDesc());
        intent.putExtra("takeWayName", info.getTakeWayName());
        startActivity(intent);
    }

    /**
     * 根据id进行降序排列
     * 
     * @param list
     */
    private void sortDescending(ArrayList<RecentDrugListInfo> list) {
        // The comparator returns 1 when the first id is numerically smaller, so larger ids come
        // first: ids "3" and "7" give 1, placing "7" ahead. Any other case, including a blank
        // second id, gives -1. When the second id is not blank, both ids must parse as int.
        Collections.sort(list, new Comparator<Object>() {
            @Override
            public int compare(Object object1, Object object2) {
                RecentDrugListInfo first = (RecentDrugListInfo) object1;
                RecentDrugListInfo second = (RecentDrugListInfo) object2;
                return compareById(first, second);
            }

            public int compareById(RecentDrugListInfo first, RecentDrugListInfo second) {
                return StringUtils2.isNotBlank(second.getId())
                        && Integer.parseInt(first.getId()) < Integer.parseInt(second.getId()) ? 1 : -1;
            }
        });

    }

}
