/*
 * Shows the exam dates and half-day sessions available for one package and returns the one the
 * user picks to the caller. onCreate reads packageCode from the intent and binds the list to an
 * adapter over schemeList. querySchemes then posts the query, and responseCallback fills
 * schemeList from the reply and refreshes the adapter. The adapter reports a pick through
 * onSchemeSelected, which sends the scheme, ampm and ampmName back with RESULT_OK and closes the
 * screen.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.PhysicalSchemeBean;
import com.drarodor.cloud2.adapter.PhysicalTimeAdapter;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.ListUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler.ResponseCallback;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.view.MyListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhysicalChooseTimeActivity extends BaseActivity implements PhysicalTimeAdapter.OnSchemeSelectListener {
    /**
     * Request code matched in responseCallback to recognise the scheme query's reply.
     */
    private static final int REQUEST_CHOOSE_TIME = 0;

    private MyListView lv_choose_time;
    private String packageCode;
    private LinearLayout ll_listview_header;

    private PhysicalTimeAdapter adapter;

    private final LoadingDialog progressHelper = new LoadingDialog();
    protected HttpRequester requester = new HttpRequester();

    //体检方案
    private ArrayList<PhysicalSchemeBean> schemeList = ListUtils.newArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.physical_choose_time);
        setTitle("选择日期");
        packageCode = getIntent().getStringExtra("packageCode");
        initViews();
        querySchemes();
    }

    private void initViews() {
        lv_choose_time = (MyListView) findViewById(R.id.lv_choose_time);
        ll_listview_header = (LinearLayout) findViewById(R.id.ll_listview_header);
        // The back title view is stored in rightButton; it finishes without setting a result, so
        // the caller receives RESULT_CANCELED.
        rightButton = (Button) findViewById(R.id.iv_backtitle);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        // The adapter holds the same schemeList instance, so rows appended by responseCallback
        // appear after notifyDataSetChanged.
        adapter = new PhysicalTimeAdapter(this, schemeList, this);
        lv_choose_time.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void querySchemes() {

        // With no network nothing is requested, so the list stays empty and the header is never
        // revealed.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            alertMyDialog(getString(R.string.no_network));
            return;
        }
        JSONObject json = new JSONObject();
        try {
            // hosId defaults to null here; Android's JSONObject drops a key whose value is null,
            // so a missing hosId or packageCode is left out of the body.
            json.put("hosId", AppPrefs.getString("hosId", null));
            json.put("packageCode", packageCode);
            json.put("sysCode", AppPrefs.getString("sysCode", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The dialog's cancel callback aborts the request and closes the dialog.
        progressHelper.show(this, "正在查询中...", cancelCallback);
        requester.request("102412", json.toString(), AppPrefs.getString("token", null), responseCallback, REQUEST_CHOOSE_TIME);
    }

    ResponseCallback responseCallback = new ResponseCallback() {
        @Override
        public void onResponse(String result, int requestCode) {
            JSONObject json = JsonUtils.parseObject(result);
            progressHelper.dismiss();
            if (requestCode == REQUEST_CHOOSE_TIME) {

                if ("0".equals(JsonUtils.getString(json, "code"))) {
                    JSONObject data = JsonUtils.getJsonObject(json, "data");
                    JSONArray schemeArray = JsonUtils.getJsonArray(data, "schemeList");
                    // A missing or empty schemeList shows a no-data dialog instead of revealing
                    // the header.
                    if (null != schemeArray && schemeArray.length() > 0) {
                        for (int i = 0; i < schemeArray.length(); i++) {
                            JSONObject item = JsonUtils.getJsonObjectAt(schemeArray, i);
                            PhysicalSchemeBean schemeBean = new PhysicalSchemeBean();
                            String ampm = JsonUtils.getString(item, "ampm");
                            String ampmName = JsonUtils.getString(item, "ampmName");
                            String hosId = JsonUtils.getString(item, "hosId");
                            String hosName = JsonUtils.getString(item, "hosName");
                            String schDate = JsonUtils.getString(item,"schDate");
                            String numRemain = JsonUtils.getString(item,"numRemain");
                            schemeBean.setAmpm(ampm);
                            schemeBean.setAmpmName(ampmName);
                            schemeBean.setHosName(hosName);
                            schemeBean.setHosId(hosId);
                            schemeBean.setSchDate(schDate);
                            schemeBean.setNumRemain(numRemain);
                            // Rows are appended without clearing the list, which fits the single
                            // query made from onCreate.
                            schemeList.add(schemeBean);
                        }
                        // The column header is revealed only once at least one row has been added.
                        setViewVisiableBySynchronization(ll_listview_header);
                        adapter.notifyDataSetChanged();
                    } else {
                        alertMyDialog("暂无数据！");
                    }
                } else {
                    // Code 501 hands off to getCaptcha; any other failure shows messageOut, or a
                    // generic retry message when it is blank.
                    if ("501".equals(JsonUtils.getString(json, "code"))) {
                        getCaptcha();
                    } else {
                        String data = JsonUtils.getString(json, "messageOut");
                        if (StringUtils2.isNotBlank(data)) {
                            alertMyDialog(data);
                        } else {
                            alertMyDialog("网络不稳定，请稍后重试！");
                        }
                    }
                }
            }
        }
    };
    private final LoadingDialog.LoadingCallback cancelCallback = new LoadingDialog.LoadingCallback() {
        @Override
        public void onCancel() {
            // Cancels the pending request and closes the loading dialog together.
            requester.cancel();
            progressHelper.dismiss();
        }
    };

    @Override
    public void onSchemeSelected(String scheme, String ampm, String ampmName) {
        // The result extras use the keys scheme, ampm and ampmName, which the caller reads from
        // the returned intent.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("scheme",scheme);
        bundle.putString("ampm",ampm);
        bundle.putString("ampmName",ampmName);
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
