/*
 * Shows the third-party entries for the hospital whose id is stored in preferences, and opens the
 * chosen one in a web page. onCreate titles the screen from the stored alias and binds the adapter
 * to the shared thirdPartList. It then sends one request carrying the stored hosId and token.
 * responseCallback rebuilds that same list in place, refreshes the adapter and sets a click
 * handler that passes the row's alias and URL to JyzdHosWebActivity. The loading dialog is shown
 * before the request and dismissed when the callback ends, or by dismissListener, which also
 * cancels httpRequester.
 */
package com.drarodor.cloud2.activity.multiregion;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.adapter.ThirdPartAdapter;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.ThirdPartBean;
import com.drarodor.cloud2.activity.medicalwisdom.JyzdHosWebActivity;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppPrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JyzdThirdPartActivity extends BaseActivity {

    /**
     * Read from preferences with an empty default; the title is replaced only when this is not
     * blank, so the layout's own title stays otherwise.
     */
    private String hosAliasName;
    /**
     * Passed with the request and handed back to onResponse, which parses results only when the
     * flag equals this value.
     */
    private static final int REQUEST_THIRD_PART = 0x1;
    private ListView listView;
    /**
     * The same list instance is given to the adapter in initViews, so responses clear and refill
     * it rather than assign a new list, which the adapter would not see.
     */
    private List<ThirdPartBean> thirdPartList = new ArrayList<>();
    private ThirdPartAdapter thirdPartAdapter;
    private final LoadingDialog loadingDialog = new LoadingDialog();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jyzd_third_part);
        hosAliasName = AppPrefs.getString("hosAliasName", "");
        if (StringUtils2.isNotBlank(hosAliasName)) {
            setTitle(hosAliasName);
        }
        // Views and the adapter must exist before the request is sent, because the callback
        // updates listView and thirdPartAdapter.
        initViews();
        loadThirdPartyList();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.lv_third_part);
        thirdPartAdapter = new ThirdPartAdapter(JyzdThirdPartActivity.this,
                thirdPartList);
        listView.setAdapter(thirdPartAdapter);
    }

    private void loadThirdPartyList() {
        // Without a network only a toast is shown; no dialog opens and no request is sent.
        if (!NetworkUtils.isNetworkAvailable(JyzdThirdPartActivity.this)) {
            showToast(getString(R.string.no_network));
        } else {
            try {
                JSONObject json = new JSONObject();
                // The body is {"hosId": value}, with an empty string when no hosId is stored.
                json.put("hosId", AppPrefs.getString("hosId", ""));
                // The dialog is shown before the request so that cancelling it can reach
                // dismissListener, which cancels the request.
                loadingDialog.show(JyzdThirdPartActivity.this, "获取数据中...",
                        dismissListener);
                // The result arrives in responseCallback together with REQUEST_THIRD_PART as its
                // flag.
                httpRequester.request("300108", json.toString(),
                        AppPrefs.getString("token", ""),
                        responseCallback, REQUEST_THIRD_PART);
            } catch (JSONException e) {
            }
        }
    }

    private final ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {

        @Override
        public void onResponse(String response, int flag) {

            JSONObject json = JsonUtils.parseJsonObject(response);
            if (flag == REQUEST_THIRD_PART) {
                if (json != null) {
                    // Code "0" is success; putting the literal first means a missing code falls
                    // through to the else branch without throwing here.
                    if ("0".equals(JsonUtils.getString(json,
                            "code"))) {
                        JSONObject data = JsonUtils.getJsonObject(json, "data");
                        // Cleared before data is checked, so a success with no data object or an
                        // empty thirdPartyList leaves the list empty after the refresh.
                        thirdPartList.clear();
                        if (data != null) {
                            JSONArray jsonArray = JsonUtils.getJsonArray(data,
                                    "thirdPartyList");
                            if (jsonArray != null && jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject typeObj = JsonUtils
                                            .getJsonObject(jsonArray, i);
                                    // Indexes where getJsonObject returns null are skipped, so an
                                    // array of 3 with one such entry produces 2 rows.
                                    if (typeObj != null) {
                                        ThirdPartBean report = new ThirdPartBean();
                                        report.setId(JsonUtils.getString(typeObj,
                                                "id"));
                                        report.setName(JsonUtils.getString(
                                                typeObj, "name"));
                                        report.setAliasName(JsonUtils.getString(
                                                typeObj, "aliasName"));
                                        report.setTpPhoto(JsonUtils.getString(
                                                typeObj, "tpPhoto"));
                                        report.setRemarks(JsonUtils.getString(
                                                typeObj, "remarks"));
                                        report.setTpWechatUrl(JsonUtils
                                                .getString(typeObj,
                                                        "tpWechatUrl"));
                                        report.setHosId(JsonUtils.getString(
                                                typeObj, "hosId"));
                                        thirdPartList.add(report);
                                    }
                                }
                            }

                        }
                        // One refresh after the whole loop, rather than one per added row.
                        thirdPartAdapter.notifyDataSetChanged();
                        // Set again on every successful response and each call replaces the
                        // previous listener. position indexes thirdPartList directly, which is the
                        // list the adapter shows.
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                ThirdPartBean bean = thirdPartList.get(position);
                                Intent intent=new Intent(JyzdThirdPartActivity.this,JyzdHosWebActivity.class);
                                // JyzdHosWebActivity receives the alias as "link_title" and the
                                // entry's tpWechatUrl as "link_url".
                                intent.putExtra("link_title",bean.getAliasName());
                                intent.putExtra("link_url",bean.getTpWechatUrl());
                                startActivity(intent);
                            }
                        });
                    } else {
                        // Code "501" calls getCaptcha; any other code shows messageOut in a
                        // dialog, but only when it is non-empty.
                        if (JsonUtils.getString(json, "code").equals(
                                "501")) {
                            getCaptcha();
                        } else {
                            String msg = JsonUtils
                                    .getString(json, "messageOut");
                            if (msg != null && !msg.equals("")) {
                                alertMyDialog(msg);
                            }
                        }
                    }

                }
            }
            // Runs for every response, including null JSON and failure codes, so the dialog never
            // stays open after a reply.
            loadingDialog.dismiss();
        }
    };

    /**
     * Cancelling the loading dialog cancels the pending request, then dismisses the dialog.
     */
    private final LoadingDialog.LoadingCallback dismissListener = new LoadingDialog.LoadingCallback() {

        @Override
        public void onCancel() {
            httpRequester.cancel();
            loadingDialog.dismiss();
        }
    };
}
