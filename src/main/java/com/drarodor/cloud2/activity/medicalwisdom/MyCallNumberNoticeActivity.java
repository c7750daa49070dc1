/*
 * Shows a hospital's usage notice in a WebView ahead of the queue screen. loadNotice posts request
 * 10040401 for hosId. responseCallback renders the returned HTML content or a fixed placeholder,
 * and on failure asks for a captcha or shows the server's message. Agreeing opens
 * MyCallNumberActivity with a title read from preferences and closes this page; disagreeing or
 * pressing back sets RESULT_CANCELED and closes it.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppPrefs;

import org.json.JSONObject;

public class MyCallNumberNoticeActivity extends BaseActivity {
    private String activityTitle;
    private Button agreeButton;
    private Button notAgreeButton;
    private WebView noticeWebView;
    /**
     * Request code matched by responseCallback; replies carrying any other code are ignored.
     */
    private static final int requestNotice = 6;
    private final LoadingDialog progressHelper = new LoadingDialog();
    static final String mimeType = "text/html";
    static final String encoding = "utf-8";
    /**
     * Read once, when the activity object is created.
     */
    private String hosId = AppPrefs.getString("hosId", "");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_appointment_notice);
        setTitle("\u4f7f\u7528\u987b\u77e5");
        initViews();
        loadActivityTitle();
        loadNotice();
    }

    private void loadActivityTitle() {
        if (getIntent() != null) {
            // The title is taken from the stored "activityTitle" preference, not from intent
            // extras, whenever an intent is present.
            activityTitle = AppPrefs.getString("activityTitle", "");
        }
    }

    private void initViews() {
        noticeWebView = (WebView) findViewById(R.id.web_check_appointment_notice);
        notAgreeButton = (Button) findViewById(R.id.btn_not_agree);
        agreeButton = (Button) findViewById(R.id.btn_agree);
        notAgreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyCallNumberNoticeActivity.this.setResult(RESULT_CANCELED);
                MyCallNumberNoticeActivity.this.finish();
            }
        });
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title is passed on as an extra, where MyCallNumberActivity falls back to its
                // default when it is empty.
                Intent intent = new Intent(MyCallNumberNoticeActivity.this, MyCallNumberActivity.class);
                intent.putExtra("activityTitle", activityTitle);
                startActivity(intent);
                // Finishing after the start removes this page, so going back from the queue screen
                // skips the notice.
                MyCallNumberNoticeActivity.this.finish();
            }
        });
        noticeWebView.setVerticalScrollBarEnabled(false);
        WebSettings webSettings = noticeWebView.getSettings();
        // JavaScript is enabled, and the wide-viewport, overview and single-column settings fit
        // server-supplied HTML to the screen width.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        rightButton = (Button) findViewById(R.id.iv_backtitle);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyCallNumberNoticeActivity.this.setResult(RESULT_CANCELED);
                MyCallNumberNoticeActivity.this.finish();
            }
        });
    }

    private void loadNotice() {
        // 判断网络连接
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
        } else {
            JSONObject parameter = new JSONObject();
            try {
                parameter.put("sysCode", AppPrefs.getString("sysCode", ""));
                // The fixed mapType and typeFlag values, together with the hospital id, select
                // which notice the server returns.
                parameter.put("mapType", "1");
                parameter.put("typeFlag", "27");
                parameter.put("hosId", hosId);
                httpRequester.sendRequest("10040401", parameter.toString(),
                        AppPrefs.getString("token", null),
                        this.responseCallback,
                        requestNotice);
            } catch (Exception e) {
                LogUtils.log(e.getMessage());
            }
        }
    }

    ResponseHandler.ResponseCallback responseCallback = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String response, int requestCode) {
            JSONObject obj = JsonUtils.parse(response);
            progressHelper.dismiss();
            // A body that does not parse leaves obj null and is ignored after the dialog is
            // closed.
            if (requestCode == requestNotice && obj != null) {
                if ("0".equals(JsonUtils.getString(obj, "code"))) {
                    JSONObject data = JsonUtils.getJSONObject(obj, "data");
                    if (data != null) {
                        String content = JsonUtils.getString(data, "content");
                        if (StringUtils2.isNotEmpty(content)) {
                            // The content is loaded as utf-8 HTML with no base URL. An empty
                            // content field shows a fixed placeholder instead.
                            noticeWebView.loadDataWithBaseURL(null, content, mimeType, encoding, null);
                        } else {
                            noticeWebView.loadDataWithBaseURL(null, "\u6682\u65e0", mimeType, encoding, null);
                        }
                    }
                } else {
                    // Code "501" asks for a captcha. Any other failure shows the server's
                    // messageOut, or a fixed network message when that is empty.
                    if ("501".equals(JsonUtils.getString(obj, "code"))) {
                        getCaptcha();
                    } else {
                        String messageOut = JsonUtils.getString(obj, "messageOut");
                        if (StringUtils2.isNotEmpty(messageOut)) {
                            alertMyDialog(messageOut);
                        } else {
                            alertMyDialog("\u7f51\u7edc\u4e0d\u7a33\u5b9a\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\uff01");
                        }
                    }
                }
            }
        }
    };
}
