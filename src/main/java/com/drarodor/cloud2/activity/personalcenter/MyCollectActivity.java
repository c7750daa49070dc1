/*
 * Lists the user's collected doctors in pages of ten and loads the next page when the list is
 * scrolled to its end. onResume starts the first query only while the list is empty, so coming
 * back to the screen does not reload. Each response appends parsed CollectDocInfo items to
 * doctors, which the adapter shares, then refreshes the adapter and the empty message. currentPage
 * and hasMoreData are updated in the response and decide which page is asked for next and whether
 * scrolling starts another load.
 */
package com.drarodor.cloud2.activity.personalcenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.adapter.CollectDoctorAdapter;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.CollectDocInfo;
import com.drarodor.cloud2.common.ActivityCollector;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.storage.AppPrefs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏：只有一个医生收藏列表
 */
public class MyCollectActivity extends BaseActivity {
    /**
     * Request type tag echoed back to responseCallback to identify the doctor list response.
     */
    private final static int DOCTOR_LIST_REQUEST = 3;
    private final LoadingDialog loadingDialog = new LoadingDialog();
    protected HttpRequester apiClient = new HttpRequester();
    private ListView doctorListView = null;
    private CollectDoctorAdapter doctorAdapter = null;
    /**
     * Shared with doctorAdapter by reference, so appending here and then calling
     * notifyDataSetChanged is how new rows appear.
     */
    private final ArrayList<CollectDocInfo> doctors = new ArrayList<CollectDocInfo>();
    private int firstPage = 0;
    /**
     * Page number sent with each query; it starts at 1 and advances only after a full page.
     */
    private int currentPage = 0;
    private int nextPage = 0;
    /**
     * Index of the last visible row, kept current by onScroll and compared in
     * onScrollStateChanged.
     */
    private int lastVisibleIndex = 0;
    /**
     * True only when the last response held at least ten doctors; it gates the scroll-triggered
     * load.
     */
    private boolean hasMoreData = false;

    private TextView emptyText = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_collect);
        setTitle("我的收藏");
        // Paired with ActivityCollector.removeLast in onDestroy.
        ActivityCollector.addActivity(this);
        doctorListView = (ListView) findViewById(R.id.lv_doctor);
        emptyText = (TextView) findViewById(R.id.tv_no_message);
        doctorAdapter = new CollectDoctorAdapter(this, doctors);
        doctorListView.setAdapter(doctorAdapter);
        doctorListView.setOnScrollListener(scrollListener);

        firstPage = 1;
        currentPage = 1;
        nextPage = 1;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only an empty list triggers a query, so returning from another screen keeps the pages
        // already loaded.
        if (doctors == null || doctors.isEmpty()) {
            queryCollectedDoctors();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void queryCollectedDoctors() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            alertMyDialog(getString(R.string.no_network));
        } else {
            try {
                JSONObject json = new JSONObject();
                json.put("sysCode", AppPrefs.getString("sysCode", null));
                json.put("psnId", AppPrefs.getString("psnId", null));
                json.put("collectType", "2");
                // page is sent as a string and pageSize as the number 10, which must agree with
                // the full-page check of 10 in the response.
                json.put("page", currentPage + "");
                json.put("pageSize", 10);
                loadingDialog.show(this, "正在查询医生收藏中...",
                        loadingCallback);
                apiClient.request("100602", json.toString(),
                        AppPrefs.getString("token", null),
                        responseCallback, DOCTOR_LIST_REQUEST);

            } catch (JSONException e) {
            }
        }
    }

    @Override
    protected void onDestroy() {
        ActivityCollector.removeLast();
        super.onDestroy();
    }

    private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            int itemsLastIndex = doctorAdapter.getCount() - 1;
            int lastIndex = itemsLastIndex;
            // A load starts only when scrolling stops with the last row visible and more data
            // expected; with 10 rows lastIndex is 9, and a view showing rows 3 to 9 gives 3 + 7 -
            // 1 = 9, a match.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                    && lastVisibleIndex == lastIndex && hasMoreData) {
                queryCollectedDoctors();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
        }
    };

    private final LoadingDialog.LoadingCallback loadingCallback = new LoadingDialog.LoadingCallback() {

        @Override
        public void onCancel() {
            // Cancelling the dialog also cancels the pending request through apiClient.
            apiClient.cancel();
            loadingDialog.dismiss();
        }
    };
    private final ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {

        @Override
        public void onResponse(String response, int requestType) {// 加载完成

            JSONObject obj = JsonUtils.toJSONObject(response);

            if (requestType == DOCTOR_LIST_REQUEST) {// 医生列表
                // A null parse result skips all parsing, but the empty message and the dialog are
                // still handled below.
                if (obj != null) {
                    String code = JsonUtils.getString(obj, "code");
                    if ("0".equals(code)) {
                        JSONObject data = JsonUtils.getJSONObject(obj, "data");
                        JSONArray dataArray = JsonUtils.getJSONArray(data, "doctorList");
                        // Items that are not JSON objects are skipped, so a full page of ten can
                        // add fewer than ten rows.
                        if (dataArray != null && dataArray.length() > 0) {
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject item_j = JsonUtils.getArrayItem(dataArray, i);
                                if (item_j != null) {
                                    String docId = JsonUtils.getString(item_j, "docId");
                                    String docName = JsonUtils.getString(item_j, "docName");
                                    String docTitle = JsonUtils.getString(item_j, "docTitle");
                                    String docphoto = JsonUtils.getString(item_j, "docPhoto");
                                    String collectId = JsonUtils.getString(item_j, "collectId");
                                    String hosName = JsonUtils.getString(item_j, "hosName");
                                    String hosId = JsonUtils.getString(item_j, "hosId");
                                    String depName = JsonUtils.getString(item_j, "deptName");
                                    String depId = JsonUtils.getString(item_j, "deptId");
                                    String goodat = JsonUtils.getString(item_j, "goodat");

                                    CollectDocInfo docInfo = new CollectDocInfo();
                                    docInfo.setCollectId(collectId);
                                    docInfo.setDocId(docId);
                                    docInfo.setDocName(docName);
                                    docInfo.setDocTitle(docTitle);
                                    docInfo.setHosName(hosName);
                                    docInfo.setHosId(hosId);
                                    docInfo.setDepName(depName);
                                    docInfo.setDepId(depId);
                                    docInfo.setDocphoto(docphoto);
                                    docInfo.setDocGood(goodat);

                                    doctors.add(docInfo);
                                }
                            }
                        }
                        // Ten or more items means another page may exist: a response of 10 moves
                        // currentPage from 1 to 2, while 7 stops further scroll loads. A missing
                        // array counts as no more data.
                        hasMoreData = dataArray != null && dataArray.length() >= 10;
                        if (hasMoreData) {
                            currentPage++;
                        }
                        // Rows are appended, never replaced, so each page adds to those already
                        // shown.
                        doctorAdapter.notifyDataSetChanged(); //刷新列表
                    } else if ("501".equals(JsonUtils.getString(obj, "code"))) {
                        getCaptcha();
                    }
                }
            } else {
                // This messageOut dialog only applies to responses tagged with a type other than
                // DOCTOR_LIST_REQUEST.
                String errMsg = JsonUtils.getString(obj, "messageOut");
                if (!TextUtils.isEmpty(errMsg)) {
                    alertMyDialog(errMsg);
                }
            }

            // Runs for every response, so the empty message reflects the whole list rather than
            // only the latest page.
            if (doctors != null && doctors.size() > 0) {
                emptyText.setVisibility(View.GONE);
            } else {
                emptyText.setText("您还没有收藏过医生");
                emptyText.setVisibility(View.VISIBLE);
            }

            // The dialog is dismissed last, after the list and the empty message are updated.
            loadingDialog.dismiss();
        }
    };
}
