/*
 * Fills a lab report detail screen from JSON that an earlier screen saved through AppDataStore,
 * then asks the server for notice text to show below it. Report fields are read once in onCreate,
 * and both timestamps pass through DateUtils.toIsoDateTime before display. The notice block starts
 * hidden and is shown only when the hint request (function "10040401", typeFlag "7") replies with
 * code "0" and non-blank content.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.os.Bundle;
import android.text.Html;
import android.widget.ListView;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.adapter.CheckReportItemAdapter;
import com.drarodor.cloud2.common.DateUtils;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppDataStore;
import com.drarodor.cloud2.storage.AppPrefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检验报告详情：显示检验报告列表页存下的报告（"reportInfo"）及检验报告须知
 */
public class CheckReportActivity extends BaseActivity {
    /**
     * Tags the notice query so onResponse can recognise its reply.
     */
    private static final int REQUEST_HINT = 1;

    private TextView hintContentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_report);
        setTitle("检验报告");
        hintContentView = (TextView) findViewById(R.id.tv_hint_content);
        // The report is read from local temporary storage, not the network, so this screen depends
        // on the report having been saved under that key before it opens.
        JSONObject report = AppDataStore.loadTmpJson18("reportInfo");
        ((TextView) findViewById(R.id.tv_check_project)).setText(JsonUtils.getString(report, "repName"));
        ((TextView) findViewById(R.id.tv_check_file)).setText(JsonUtils.getString(report, "specimen"));
        ((TextView) findViewById(R.id.tv_report_time)).setText(DateUtils.toIsoDateTime(JsonUtils.getString(report, "repTime")));
        ((TextView) findViewById(R.id.tv_check_time)).setText(DateUtils.toIsoDateTime(JsonUtils.getString(report, "regTime")));
        ((ListView) findViewById(R.id.ll_list)).setAdapter(new CheckReportItemAdapter(this, this));
        // Hidden first, so nothing shows if the notice request is skipped for lack of network,
        // fails, or returns empty content.
        setViewGoneBySynchronization(findViewById(R.id.ll_check_hint));
        loadHint();
    }

    /**
     * 查询检验报告须知
     */
    private void loadHint() {
        // When offline, only a toast appears and the notice stays hidden.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("hosId", AppPrefs.getString("hosId", ""));
            jsonObject.put("psnId", AppPrefs.getString("psnId", ""));
            jsonObject.put("typeFlag", "7");
            // hosId, psnId and the token come from AppPrefs and default to empty strings, so the
            // request is still sent when they are missing.
            httpRequester.request("10040401", jsonObject.toString(), AppPrefs.getString("token", ""), responseCallback, REQUEST_HINT);
        } catch (JSONException e) {
        }
    }

    private final ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String response, int requestCode) {
            JSONObject json = JsonUtils.parseObject(response);
            if (requestCode == REQUEST_HINT && "0".equals(JsonUtils.getString(json, "code"))) {
                String content = JsonUtils.getString(JsonUtils.getJSONObject(json, "data"), "content");
                // Blank content keeps the block hidden rather than showing an empty section.
                if (StringUtils2.isNotBlank(content)) {
                    setViewVisiableBySynchronization(findViewById(R.id.ll_check_hint));
                    // The content is rendered as HTML, so markup from the server appears as styled
                    // text.
                    hintContentView.setText(Html.fromHtml(content));
                }
            } else if (json != null && "501".equals(JsonUtils.getString(json, "code"))) {
                getCaptcha();
            }
        }
    };
}
