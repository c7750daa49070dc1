/*
 * Lists the person's past medical history entries. Users can add new entries, edit entries they
 * added themselves, and delete any entry after a confirmation dialog. onResume reloads the list
 * each time the screen becomes visible, so changes made on the add or update screens appear on
 * return. One responseCallback serves both the list request and the delete request, told apart by
 * LIST_REQUEST_CODE and DELETE_REQUEST_CODE, and a successful delete triggers a new list query.
 * selectedInfo carries the tapped entry from the list listeners to deletePastHistory and
 * openUpdatePage, and the list is sorted newest first with undated entries last.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.adapter.PastHistoryAdapter;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.PastHistroyQueryInfo;
import com.drarodor.cloud2.common.DateUtils;
import com.drarodor.cloud2.common.DialogUtils;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.JsonUtils;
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

public class PastHistoryActivity extends BaseActivity {

    /**
     * Passed to the adapter in onCreate; the callback clears, refills and sorts it before
     * notifyDataSetChanged.
     */
    private ArrayList<PastHistroyQueryInfo> historyList;
    /**
     * The two request codes route responses inside the single callback.
     */
    private static final int LIST_REQUEST_CODE = 1;
    private static final int DELETE_REQUEST_CODE = 2;
    private final LoadingDialog loadingDialog = new LoadingDialog();
    private TextView noDataView;
    private ListView listView;
    /**
     * Set by both click listeners before the dialog or the update page reads it; it stays null
     * until the first click.
     */
    PastHistroyQueryInfo selectedInfo;
    protected HttpRequester requestClient = new HttpRequester();

    private PastHistoryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_past_history);
        setTitle("既往史");
        // submitView is an inherited field, used here as the add button.
        submitView = (TextView) findViewById(R.id.txt_submit);
        submitView.setText("添加");
        setViewVisiableBySynchronization(submitView);
        noDataView = (TextView) findViewById(R.id.tv_nodata);
        listView = (ListView) findViewById(R.id.past_history_listview);
        historyList = new ArrayList<>();
        adapter = new PastHistoryAdapter(PastHistoryActivity.this, historyList);
        listView.setAdapter(adapter);

        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PastHistoryActivity.this, AddPastHistoryActivity.class);
                startActivity(intent);
            }
        });


        // A long press stores the entry and asks for confirmation. Returning true consumes the
        // event, so the short-click listener does not also run.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                selectedInfo = historyList.get(position);
                DialogUtils.showTwoButtonDialog(PastHistoryActivity.this, "提示 ", "是否删除既往史信息?", "否", "是", cancelClickListener, deleteClickListener);

                return true;
            }
        });
        // Only entries whose recordSource is exactly "个人添加" open the editor; a tap on any other
        // entry does nothing.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                selectedInfo = historyList.get(position);
                if (selectedInfo.getRecordSource().equals("个人添加")) {
                    openUpdatePage();
                }
            }
        });

    }

    /**
     * Reloading here covers both first display and the return from the add or update screens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        queryPastHistory();
    }

    /**
     * Without a network only a toast is shown and the current list stays. No loading dialog is
     * shown for this request.
     */
    private void queryPastHistory() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));

        } else {

            JSONObject jsonObject = new JSONObject();
            try {

                jsonObject.put("sysCode", AppPrefs.getString("sysCode", ""));
                jsonObject.put("psnId", AppPrefs.getString("psnId", ""));
                // Service 101505 is called with sysCode and psnId and returns the history array.
                requestClient.request("101505", jsonObject.toString(), AppPrefs.getString("token", ""),
                        responseCallback, LIST_REQUEST_CODE);
            } catch (JSONException e) {
                LogUtils.logError("获取数据失败" + e.getMessage());
            }

        }
    }

    private final ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String resultStr, int requestCode) {
            JSONObject resultObj = JsonUtils.parse(resultStr);
            if (requestCode == LIST_REQUEST_CODE) {

                if ("0".equals(JsonUtils.getString(resultObj, "code"))) {

                    // Cleared before parsing so a reload replaces the entries instead of appending
                    // to them.
                    if (historyList != null && historyList.size() > 0) {
                        historyList.clear();
                    }

                    // Entries sit directly under data as an array.
                    JSONArray dataArray = JsonUtils.getJsonArray(resultObj, "data");

                    if (dataArray != null && dataArray.length() > 0) {
                        int len = dataArray.length();
                        for (int i = 0; i < len; i++) {
                            try {
                                JSONObject eAppInfoObj = dataArray.getJSONObject(i);

                                PastHistroyQueryInfo info = new PastHistroyQueryInfo();

                                // ID
                                String id = JsonUtils.getString(eAppInfoObj, "id");
                                // 就诊日期
                                String diagnosesDate = JsonUtils.getString(eAppInfoObj, "diagnoseDate");
                                //疾病编码
                                String deptName = JsonUtils.getString(eAppInfoObj, "diseaseCode");
                                //疾病
                                String ampm = JsonUtils.getString(eAppInfoObj, "diseaseName");
                                //处置方式
                                String treatment = JsonUtils.getString(eAppInfoObj, "treatment");
                                // 数据来源
                                String recordSource = JsonUtils.getString(eAppInfoObj, "recordSource");

                                // The local deptName holds diseaseCode and ampm holds diseaseName;
                                // they are stored through setDiseaseCode and setDiseaseName.
                                info.setId(id);
                                info.setDiagnosesDate(diagnosesDate);
                                info.setRecordSource(recordSource);
                                info.setDiseaseCode(deptName);
                                info.setDiseaseName(ampm);
                                //描述
                                if (StringUtils2.isEmpty(treatment)) {
                                    // An empty treatment is stored as the placeholder 暂无描述, and
                                    // openUpdatePage later passes that placeholder as the
                                    // description.
                                    treatment = "暂无描述";
                                }
                                info.setTreatment(treatment);

                                historyList.add(info);
                            } catch (Exception e) {
                                // A failure on one element stops the loop; entries parsed before
                                // it are kept and shown.
                                e.getStackTrace();
                                break;
                            }
                        }
                    }

                    // Sorting runs after all entries are added, and only when there is at least
                    // one.
                    if (historyList != null && historyList.size() > 0) {
                        sortByDiagnoseDate(historyList);
                        setViewGoneBySynchronization(noDataView);
                        setViewVisiableBySynchronization(listView);
                    } else {

                        setViewVisiableBySynchronization(noDataView);
                        setViewGoneBySynchronization(listView);
                    }
                    adapter.notifyDataSetChanged();

                } else if ("501".equals(JsonUtils.getString(resultObj, "code"))) {
                    // Code "501" starts the inherited captcha flow; any other failure shows the
                    // server's message.
                    getCaptcha();
                } else {

                    alertMyDialog(JsonUtils.getString(resultObj, "message"));

                }
            }


            // This is not an else-if, but the two codes differ, so at most one block runs per
            // response.
            if (requestCode == DELETE_REQUEST_CODE) {
                if ("0".equals(JsonUtils.getString(resultObj, "code"))) {
                    alertMyDialog("当前项已经成功删除");
                    // After a successful delete the list is requested again, so the removed entry
                    // drops out.
                    queryPastHistory();

                } else if ("501".equals(JsonUtils.getString(resultObj, "code"))) {
                    getCaptcha();

                } else {
                    alertMyDialog(JsonUtils.getString(resultObj, "message"));

                }
            }

            // Dismissed for every response, including codes that neither block handles.
            loadingDialog.dismiss();

        }

    };

    private final View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            deletePastHistory();

        }
    };

    /**
     * No action on 否, so nothing is deleted.
     */
    private final View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {


        }
    };

    /**
     * Deletes selectedInfo by its id through service 101508; the reply comes back through
     * responseCallback with DELETE_REQUEST_CODE.
     */
    private void deletePastHistory() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
        } else {

            JSONObject jsonObject = new JSONObject();
            try {

                jsonObject.put("sysCode", AppPrefs.getString("sysCode", ""));
                jsonObject.put("id", selectedInfo.getId());
                requestClient.request("101508", jsonObject.toString(), AppPrefs.getString("token", ""),
                        responseCallback, DELETE_REQUEST_CODE);
            } catch (JSONException e) {
                LogUtils.logError("获取数据失败" + e.getMessage());
            }

        }
    }

    /**
     * Reads the selected entry's fields directly; the diagnose date is sent as "recordTime" and
     * the treatment as "description".
     */
    private void openUpdatePage() {

        Intent intent = new Intent(this, PastHistoryUpdateActivity.class);
        intent.putExtra("id", selectedInfo.id);
        intent.putExtra("diseaseName", selectedInfo.diseaseName);
        intent.putExtra("recordTime", selectedInfo.diagnosesDate);
        intent.putExtra("description", selectedInfo.treatment);
        startActivity(intent);


    }

    /**
     * Sorts in place with the newest diagnose date first and entries without a date at the end.
     */
    private void sortByDiagnoseDate(ArrayList<PastHistroyQueryInfo> resultList) {
        Collections.sort(resultList, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByDiagnoseDate((PastHistroyQueryInfo) o1, (PastHistroyQueryInfo) o2);
            }

            public int compareByDiagnoseDate(PastHistroyQueryInfo b1, PastHistroyQueryInfo b2) {

                boolean empty1 = StringUtils2.isEmpty(b1.getDiagnosesDate());
                boolean empty2 = StringUtils2.isEmpty(b2.getDiagnosesDate());
                if (!empty1 && !empty2) {
                    long time1 = DateUtils.parseIsoDateMillis(b1.getDiagnosesDate());
                    long time2 = DateUtils.parseIsoDateMillis(b2.getDiagnosesDate());
                    // For example, time1 100 and time2 200 returns 1, so b1 sorts after b2 and
                    // later dates come first.
                    return time1 < time2 ? 1 : (time1 > time2 ? -1 : 0);
                } else {
                    // Two empty dates compare equal; if only b1 is empty the result is 1, so it
                    // goes after b2.
                    return (empty1 == empty2) ? 0 : (empty1 ? 1 : -1);
                }
            }


        });

    }
}
