/*
 * Lists the user's chronic disease history records fetched from the server, newest diagnosis
 * first, and lets the user add, edit or delete them. The list is reloaded in onResume, so
 * returning from the add or edit screen shows fresh data. A tap or a long press stores the row in
 * selectedRecord. A tap opens the editor only for records the user added, while a long press asks
 * for confirmation before deleting. Query and delete share responseListener, which tells them
 * apart by QUERY_CODE and DELETE_CODE, and a successful delete triggers a new query.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.adapter.SlowHistoryAdapter;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.SlowHistoryQueryInfo;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.DialogUtils;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.DateUtils;
import com.drarodor.cloud2.storage.AppPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 慢病史列表
 *
 */

public class SlowHistoryActivity extends BaseActivity {

    private final static int QUERY_CODE = 1;
    private final static int DELETE_CODE = 2;
    /**
     * Closed at the end of every response, whatever its request code.
     */
    private final LoadingDialog loadingDialog = new LoadingDialog();

    protected HttpRequester requester = new HttpRequester();
    private TextView emptyView;
    private ListView historyListView;
    /**
     * Backing list shared with historyAdapter. It is cleared and refilled in place, so the adapter
     * always works on the same instance.
     */
    private ArrayList<SlowHistoryQueryInfo> historyList;
    /**
     * Row last tapped or long-pressed. deleteSlowHistory and openEditSlowHistory both read it, so
     * it must be set before either runs.
     */
    private SlowHistoryQueryInfo selectedRecord;
    private SlowHistoryAdapter historyAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slow_history);
        initViews();
    }

    private void initViews() {
        submitView = (TextView) findViewById(R.id.txt_submit);
        setViewVisiableBySynchronization(submitView);
        submitView.setText("添加");
        setTitle("慢病史");
        emptyView = (TextView) findViewById(R.id.tv_nodata);
        historyListView = (ListView) findViewById(R.id.slow_history_listview);
        // Created before the adapter so that both hold the same list object.
        historyList = new ArrayList<>();

        historyAdapter = new SlowHistoryAdapter(this, historyList);

        historyListView.setAdapter(historyAdapter);

        submitView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SlowHistoryActivity.this, AddSlowHistoryActivity.class);
                // No result is awaited; changes made on the add screen show up because onResume
                // queries again.
                startActivity(intent);
            }
        });

        historyListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so the plain item click does not also
                // fire.
                selectedRecord = SlowHistoryActivity.this.historyList.get(position);
                // The "否" button goes to cancelListener, which does nothing; "是" goes to
                // deleteConfirmListener, which deletes selectedRecord.
                DialogUtils.showTwoButtonDialog(SlowHistoryActivity.this, "提示 ", "是否删除慢病史信息?", "否", "是", cancelListener, deleteConfirmListener);
                return true;
            }
        });

        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedRecord = SlowHistoryActivity.this.historyList.get(position);
                String str = selectedRecord.getRecordSource();
                // Only records whose source is "个人添加" can be edited; taps on other rows are
                // ignored.
                if (str.equals("个人添加")) {
                    openEditSlowHistory();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Querying here rather than in onCreate refreshes the list every time the screen returns
        // to the foreground, including after adding or editing.
        querySlowHistory();
    }

    private void querySlowHistory() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("sysCode", AppPrefs.getString("sysCode", ""));
                jsonObject.put("psnId", AppPrefs.getString("psnId", ""));
                // The stored token goes with the request. If building the JSON fails, only a log
                // line is written and no request is sent.
                requester.request("101509", jsonObject.toString(), AppPrefs.getString("token", ""), responseListener, QUERY_CODE);
            } catch (JSONException e) {
                com.drarodor.cloud2.common.LogUtils.error("获取数据失败" + e.getMessage());
            }
        }
    }


    private final ResponseHandler.ResponseCallback responseListener = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String response, int code) {
            JSONObject JsonResponse = com.drarodor.cloud2.common.JsonUtils.parse(response);
            if (code == QUERY_CODE) {
                if ("0".equals(com.drarodor.cloud2.common.JsonUtils.getString(JsonResponse, "code"))) {
                    // Old rows are dropped only on a successful response, so a failed query leaves
                    // the previous list on screen.
                    if (null != historyList) {
                        if (historyList.size() > 0) {
                            historyList.clear();
                        }
                    }
                    JSONArray jsonArray = com.drarodor.cloud2.common.JsonUtils.getJSONArray(JsonResponse, "data");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        int length = jsonArray.length();
                        for (int i = 0; i < length; i++) {
                            try {
                                JSONObject jsonObj = jsonArray.getJSONObject(i);
                                SlowHistoryQueryInfo record = new SlowHistoryQueryInfo();
                                String id = com.drarodor.cloud2.common.JsonUtils.getString(jsonObj, "id");
                                String diagnoseDate = com.drarodor.cloud2.common.JsonUtils.getString(jsonObj, "diagnoseDate");
                                String diseaseCode = com.drarodor.cloud2.common.JsonUtils.getString(jsonObj, "diseaseCode");
                                String diseaseName = com.drarodor.cloud2.common.JsonUtils.getString(jsonObj, "diseaseName");
                                String description = com.drarodor.cloud2.common.JsonUtils.getString(jsonObj, "description");
                                String recordSource = com.drarodor.cloud2.common.JsonUtils.getString(jsonObj, "recordSource");
                                record.setId(id);
                                record.setDiseaseCode(diseaseCode);
                                record.setDiseaseName(diseaseName);
                                // Blank descriptions are stored as the placeholder "暂无描述", and
                                // that placeholder is also what the edit screen receives for such
                                // a record.
                                if (StringUtils2.isBlank(description)) {
                                    description = "暂无描述";
                                }
                                record.setDescription(description);
                                record.setRecordSource(recordSource);
                                record.setRecordTime(diagnoseDate);
                                historyList.add(record);
                            } catch (Exception e) {
                                e.getStackTrace();
                                break;
                            }
                        }
                    }
                    // Sorting happens before notifyDataSetChanged so the adapter draws the final
                    // order; an empty result shows the no-data view instead of the list.
                    if ((null != historyList) && historyList.size() > 0) {
                        sortByRecordTime(historyList);
                        setViewGoneBySynchronization(emptyView);
                        setViewVisiableBySynchronization(historyListView);
                    } else {
                        setViewVisiableBySynchronization(emptyView);
                        setViewGoneBySynchronization(historyListView);
                    }
                    historyAdapter.notifyDataSetChanged();

                }else if("501".equals(com.drarodor.cloud2.common.JsonUtils.getString(JsonResponse, "code"))){
                    BaseActivity.getCaptcha();
                }else {
                    alertMyDialog(com.drarodor.cloud2.common.JsonUtils.getString(JsonResponse, "message"));
                }
            }
            // A separate if rather than else-if, but the two codes differ, so at most one branch
            // runs.
            if (code == DELETE_CODE) {
                if ("0".equals(com.drarodor.cloud2.common.JsonUtils.getString(JsonResponse, "code"))) {
                    alertMyDialog("当前项已经成功删除");
                    // Reloads the list so the deleted row disappears; the local list is not edited
                    // directly.
                    querySlowHistory();
                }else if("501".equals(com.drarodor.cloud2.common.JsonUtils.getString(JsonResponse, "code"))){
                    BaseActivity.getCaptcha();
                }else {
                    alertMyDialog(com.drarodor.cloud2.common.JsonUtils.getString(JsonResponse, "message"));
                }
            }
            loadingDialog.dismiss();
        }
    };

    /**
     * Passes the record's fields as extras: the id goes under diseaseID and the record time under
     * diagnoseDate, the same key it was parsed from.
     */
    private void openEditSlowHistory() {              //编辑
        Intent intent = new Intent(this, EditSlowHistoryActivity.class);
        intent.putExtra("diseaseID", selectedRecord.getId());
        intent.putExtra("diagnoseDate", selectedRecord.getRecordTime());
        intent.putExtra("diseaseCode", selectedRecord.getDiseaseCode());
        intent.putExtra("diseaseName", selectedRecord.getDiseaseName());
        intent.putExtra("description", selectedRecord.getDescription());
        startActivity(intent);
    }

    private void deleteSlowHistory() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("sysCode", AppPrefs.getString("sysCode", ""));
                // Deletes by the id of selectedRecord, which is the row chosen by the long press.
                jsonObject.put("id", selectedRecord.getId());
                requester.request("101512", jsonObject.toString(), AppPrefs.getString("token", ""), responseListener, DELETE_CODE);
            } catch (JSONException e) {
                com.drarodor.cloud2.common.LogUtils.error("获取数据失败" + e.getMessage());
            }
        }
    }

    private final View.OnClickListener deleteConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            deleteSlowHistory();
        }
    };

    /**
     * Handler for the dialog's "否" button; it performs no action and leaves selectedRecord
     * unchanged.
     */
    private final View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * Sorts the list in place, newest record time first, with blank times placed last.
     */
    private void sortByRecordTime(ArrayList<SlowHistoryQueryInfo> queryInfos) {
        // The raw Comparator casts each element to SlowHistoryQueryInfo, the only type the list
        // holds.
        Collections.sort(queryInfos, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByRecordTime((SlowHistoryQueryInfo) o1, (SlowHistoryQueryInfo) o2);
            }

            public int compareByRecordTime(SlowHistoryQueryInfo oselInfoResult,
                                           SlowHistoryQueryInfo doctorResult) {
                boolean firstBlank = StringUtils2.isBlank(oselInfoResult.getRecordTime());
                boolean secondBlank = StringUtils2.isBlank(doctorResult.getRecordTime());
                if (firstBlank || secondBlank) {
                    // Two blank times compare equal. A blank first value returns 1 so it sorts
                    // after the other, and a blank second value returns -1.
                    return firstBlank == secondBlank ? 0 : (firstBlank ? 1 : -1);
                }
                // Later dates come first: if the first time parses to 1000 ms and the second to
                // 2000 ms, this returns 1 and the second record is placed ahead.
                if (DateUtils.parseIsoDateMillis(oselInfoResult.getRecordTime()) < DateUtils.parseIsoDateMillis(doctorResult.getRecordTime())) {
                    return 1;
                } else if (DateUtils.parseIsoDateMillis(oselInfoResult.getRecordTime()) > DateUtils.parseIsoDateMillis(doctorResult.getRecordTime())) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
    }
}
