/*
 * Shows the signed-in user's physical exam reports as a list and opens a report's detail screen
 * when a row is tapped. onCreate binds the views, then queryReportList sends one request built
 * from the saved hospital id, ID card number and token. reportListCallback rebuilds the shared
 * reports list from the reply and switches between the list and the empty-state text. The adapter
 * and the callback both work on the same reports instance, so it is changed in place rather than
 * replaced. The loading dialog is shown before the request and dismissed either by the callback or
 * when the user cancels.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.adapter.PhysicalExamReportAdapter;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.PhysicalExamReportBean;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.storage.AppPrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的体检报告--列表
 */
public class PhysicalExamReportListActivity extends BaseActivity {
    /**
     * Passed with the request and echoed back to the callback; the reply is handled only when the
     * code matches this value.
     */
    private static final int REQUEST_CODE = 1;
    private ListView reportListView;
    private PhysicalExamReportAdapter reportAdapter;
    /**
     * Owned by this activity but also held by reportAdapter, so it must be cleared and refilled in
     * place; assigning a new list would leave the adapter showing stale rows.
     */
    private List<PhysicalExamReportBean> reports = new ArrayList<PhysicalExamReportBean>();
    private final LoadingDialog progressDialog = new LoadingDialog();
    private TextView emptyView;

    /**
     * 请求体检报告列表请求回调函数..
     */
    private final ResponseHandler.ResponseCallback reportListCallback = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String response, int requestCode) {
            // Unparsable replies skip all handling but still reach the dismiss at the end, so the
            // spinner never stays up.
            JSONObject jobj = JsonUtils.parseObject(response);
            if (jobj != null) {
                switch (requestCode) {
                    case REQUEST_CODE:
                        String code = JsonUtils.getString(jobj, "code");
                        if ("0".equals(code)) {
                            // Cleared only on a "0" reply, so a failed request leaves the previous
                            // rows on screen.
                            reports.clear();
                            JSONObject data = JsonUtils.getObject(jobj, "data");
                            if (data != null) {
                                JSONArray array = JsonUtils.getArray(data, "reportList");
                                // Items that come back null are skipped, so row positions follow
                                // the filtered list, not the raw JSON array.
                                if (array != null && array.length() > 0) {
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject item = JsonUtils.getObjectAt(array, i);
                                        if (item != null) {
                                            PhysicalExamReportBean report = new PhysicalExamReportBean();
                                            report.setReportId(JsonUtils.getString(item, "reportId"));
                                            report.setPackageCode(JsonUtils.getString(item, "packageCode"));
                                            report.setPackageName(JsonUtils.getString(item, "packageName"));
                                            report.setCheckupDate(JsonUtils.getString(item, "checkupDate"));
                                            reports.add(report);
                                        }

                                    }
                                }
                            }
                            // Runs even when data or reportList is missing; in that case the list
                            // is now empty and the empty view is shown below.
                            reportAdapter.notifyDataSetChanged();
                            if (reports != null && reports.size() > 0) {
                                reportListView.setVisibility(View.VISIBLE);
                                emptyView.setVisibility(View.GONE);
                            } else {
                                reportListView.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                            }

                        } else {
                            // On code "501" a new access code is requested; other failures show
                            // messageOut only when it is non-empty.
                            if ("501".equals(JsonUtils.getString(jobj, "code"))) {//失效访问码
                                getCaptcha();
                            } else {
                                String errorMsg = JsonUtils.getString(jobj, "messageOut");
                                if (errorMsg != null && !errorMsg.equals(""))
                                    alertMyDialog(errorMsg);
                            }
                        }
                        break;
                }
            }
            // Runs for every reply, whatever its code or request code.
            progressDialog.dismiss();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_physical_exam_report_list);
        setTitle("体检报告");
        initViews();
        // Fired once per creation; there is no refresh after returning from the detail screen.
        queryReportList();
    }

    /**
     * /初始化UI..
     */
    private void initViews() {
        emptyView = (TextView) findViewById(R.id.tv_nodata);
        reportListView = (ListView) findViewById(R.id.lv_physical_exam_report);
        // The adapter reads from reports directly, which is why the callback only needs
        // notifyDataSetChanged.
        reportAdapter = new PhysicalExamReportAdapter(this, reports);
        reportListView.setAdapter(reportAdapter);
        reportListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(PhysicalExamReportListActivity.this, PhysicalExamReportDetailActivity.class);
                // The list has no header, so position indexes reports directly; the detail screen
                // reads the id under the key "physicalExamReportId".
                intent.putExtra("physicalExamReportId", reports.get(position).getReportId());
                startActivity(intent);
            }
        });
    }

    /**
     * 请求体检报告列表..
     */
    private void queryReportList() {
        // Without a network only a toast is shown and no dialog is opened.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
        } else {
            try {
                JSONObject requestJson = new JSONObject();
                // Missing preferences are sent as empty strings rather than omitted.
                requestJson.put("hosId", AppPrefs.getString("hosId", ""));
                requestJson.put("cardId", AppPrefs.getString("idcard", ""));
                // The dialog is shown before sending so that dialogCancelListener can abort the
                // request that follows.
                progressDialog.show(PhysicalExamReportListActivity.this, "获取体检报告列表中...", dialogCancelListener);
                httpRequester.sendRequest("102501", requestJson.toString(), AppPrefs.getString("token", ""), reportListCallback, REQUEST_CODE);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * 取消加载时中断请求
     */
    private final LoadingDialog.LoadingCallback dialogCancelListener = new LoadingDialog.LoadingCallback() {
        @Override
        public void onCancel() {
            // Cancels the pending request first so the callback does not run after the dialog has
            // been dismissed.
            httpRequester.cancelRequest();
            progressDialog.dismiss();
        }
    };
}
