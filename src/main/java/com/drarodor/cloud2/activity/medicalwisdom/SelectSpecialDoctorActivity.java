/*
 * Lists the doctors of the department whose id the department picker stored in preferences, titled
 * with the stored department name. Each onResume looks for a cached doctor list and, only when
 * none is found and the network is up, sends request "100503" with the hospital and department
 * ids. A non-empty response list is saved to the temp cache; an empty or missing list detaches the
 * adapter and shows the no-data text. A result of 1 from any child screen closes this one.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.adapter.SpecialDoctorAdapter;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.ActivityCollector;
import com.drarodor.cloud2.storage.AppDataStore;
import com.drarodor.cloud2.storage.AppPrefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectSpecialDoctorActivity extends BaseActivity {
    private ListView doctorListView = null;
    private final LoadingDialog loadingDialog = new LoadingDialog();
    protected HttpRequester requester = new HttpRequester();
    private SpecialDoctorAdapter doctorAdapter = null;
    private final int startPage = 1;
    /**
     * Built once when the activity is constructed, so a department chosen later is not reflected;
     * for example hosId "12" and deptid "305" give "introduceh12d305.dat".
     */
    private final String cacheKey = "introduceh" + AppPrefs.getString("hosId", null) + "d" + AppPrefs.getString("deptid", null) +
            ".dat";
    private TextView noDataView;

    @Override
    protected void onResume() {
        super.onResume();

        String deptIds = AppPrefs.getString("deptid", null);
        // The alert only warns; the cache lookup and the query still run, sending a null deptId.
        if (deptIds == null) {
            alertMyDialog("您还没有选择科室");
        }
        // A cached list only refreshes the adapter and hides the no-data text; no request is sent.
        JSONArray docList = JsonUtils.getArray(AppDataStore.loadCacheJson(cacheKey), "docList");
        if (docList != null) {
            doctorAdapter.notifyDataSetChanged();
            noDataView.setVisibility(View.GONE);
        } else {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                showToast(getString(R.string.no_network));
            } else {
                queryDoctorList();
            }
        }
    }

    private void queryDoctorList() {
        JSONObject json = new JSONObject();
        try {
            json.put("hosId", AppPrefs.getString("hosId", null));
            json.put("deptId", AppPrefs.getString("deptid", null));

            // Cancelling the dialog runs loadingCallback, which cancels this request.
            loadingDialog.show(this, "正在查询医生列表中...", loadingCallback);
            requester.request("100503", json.toString(), AppPrefs.getString("token", ""), responseCallback, 1);
        } catch (JSONException e) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_special_doctor);
        ActivityCollector.add(this);
        initViews();
        setTitle(AppPrefs.getString("departName", ""));
        // initViews must run first, since it creates the adapter and finds the list view used
        // here.
        doctorListView.setAdapter(doctorAdapter);
    }

    private void initViews() {
        doctorAdapter = new SpecialDoctorAdapter(this);
        doctorListView = (ListView) findViewById(R.id.list2);
        noDataView = (TextView) findViewById(R.id.tv_nodata);
        noDataView.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelToast();
    }

    private final LoadingDialog.LoadingCallback loadingCallback = new LoadingDialog.LoadingCallback() {
        @Override
        public void onCancel() {
            requester.cancel();
            loadingDialog.dismiss();
        }
    };

    /**
     * Handles request code 1 only and dismisses the dialog before parsing. Code "501" calls
     * getCaptcha; other error codes show messageOut when present plus the no-data text. A response
     * that does not parse changes nothing on screen.
     */
    private final ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String response, int requestCode) {
            if (requestCode == 1) {
                loadingDialog.dismiss();
                JSONObject json = JsonUtils.parseObject(response);
                if (json != null) {
                    if ("0".equals(JsonUtils.getString(json, "code"))) {
                        JSONObject data = JsonUtils.getObject(json, "data");
                        if (data != null) {
                            JSONArray docList = JsonUtils.getArray(data, "docList");
                            if (docList != null && docList.length() > 0) {
                                AppDataStore.saveTmpJson(data, cacheKey);
                                doctorAdapter.notifyDataSetChanged();
                                noDataView.setVisibility(View.GONE);
                            } else {
                                // Detaching the adapter clears rows from an earlier load, so only
                                // the no-data text is visible.
                                doctorListView.setAdapter(null);
                                noDataView.setVisibility(View.VISIBLE);
                            }

                        } else {
                            doctorListView.setAdapter(null);
                            noDataView.setVisibility(View.VISIBLE);
                        }

                    } else {
                        if ("501".equals(JsonUtils.getString(json, "code"))) {
                            getCaptcha();
                        } else {
                            String messageOut = JsonUtils.getString(json, "messageOut");
                            if (!TextUtils.isEmpty(messageOut)) {
                                alertMyDialog(messageOut);
                            }
                            noDataView.setVisibility(View.VISIBLE);

                        }
                    }
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 1 closes this screen whatever the request code, carrying the close-chain from the
        // screens it started.
        if (resultCode == 1) {
            finish();
        }
    }
}
