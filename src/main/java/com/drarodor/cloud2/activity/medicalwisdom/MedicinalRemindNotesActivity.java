/*
 * Shows a consent notice passed in by the launching screen, and on agreement posts a consent
 * record to the server. The notice body and its type arrive as intent extras in onCreate, and
 * loadNotesContent renders the body in the WebView as inline HTML or as an address. Tapping agree
 * sends the request through httpRequester with CONSENT_REQUEST_CODE, and the answer comes back to
 * requestCallback. A "0" code opens one of two reminder list screens, chosen by the stored
 * reminder type, and closes this one. Tapping decline only closes the screen.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.common.DateUtils;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppPrefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用药提醒须知页面：
 * 用户查看须知，同意权限
 */
public class MedicinalRemindNotesActivity extends BaseActivity {
    private WebView webView;
    private Button btnUnAgree;
    private Button btnAgree;
    /**
     * Extra keys for the notice body and its type; MedicinalServiceActivity fills them using the
     * same literal strings.
     */
    public static final String CONTENT_KEY = "medicinalRemindNotesContent";
    public static final String MIME_TYPE_KEY = "medicinalRemindNotesMimeType";
    private String mimeType;
    private String content;
    /**
     * Sent with the consent request and checked in the callback, so only that response is acted
     * on.
     */
    private static final int CONSENT_REQUEST_CODE = 2;

    private final LoadingDialog progressDialogHelper = new LoadingDialog();

    /**
     * Responses that carry another request code, or that fail to parse as JSON, skip every branch
     * but still reach the dismiss at the end.
     */
    private final ResponseHandler.ResponseCallback requestCallback = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String response, int requestCode) {
            JSONObject jsonObject = JsonUtils.parseObject(response);
            if (requestCode == CONSENT_REQUEST_CODE && jsonObject != null) {
                if ("0".equals(JsonUtils.getString(jsonObject, "code"))) {
                    // Under isTypeThree the reminder type is one global value; otherwise it is
                    // scoped by the stored hosId. A missing value defaults to "0", which opens
                    // MedicinalRemindListActivity.
                    String str = AppConfig.isTypeThree() ? AppPrefs.getString("MEDICAL_REMINDER_TYPE", "0")
                            : AppPrefs.getScopedString("MEDICAL_REMINDER_TYPE", AppPrefs.getString("hosId", ""), "0");
                    if ("0".equals(str)) {
                        Intent medicinalIntent = new Intent(MedicinalRemindNotesActivity.this, MedicinalRemindListActivity.class);
                        startActivity(medicinalIntent);
                    } else {
                        Intent medicinalIntent1 = new Intent(MedicinalRemindNotesActivity.this, MedicinalRemindListForUserActivity.class);
                        startActivity(medicinalIntent1);
                    }
                    // Finishing here means Back from the list screen does not return to the notice
                    // already agreed to.
                    MedicinalRemindNotesActivity.this.finish();
                } else if ("501".equals(JsonUtils.getString(jsonObject, "code"))) {
                    // getCaptcha is inherited from BaseActivity, and the loading dialog is still
                    // dismissed below.
                    getCaptcha();
                } else {
                    String messageOut = JsonUtils.getString(jsonObject, "messageOut");
                    // A missing or empty messageOut shows nothing, so the user only sees the
                    // loading dialog close.
                    if (messageOut != null && !messageOut.equals("")) {
                        alertMyDialog(messageOut);
                    }
                }
            }
            progressDialogHelper.dismiss();
        }
    };

    /**
     * Cancelling the loading dialog also cancels the in-flight consent request.
     */
    private final LoadingDialog.LoadingCallback dialogCallback = new LoadingDialog.LoadingCallback() {
        @Override
        public void onCancel() {
            httpRequester.cancel();
            progressDialogHelper.dismiss();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medicinal_remind_notes);
        setTitle("用药提醒须知");
        // Either extra may be null; loadNotesContent then loads nothing.
        mimeType = getIntent().getStringExtra(MedicinalRemindNotesActivity.MIME_TYPE_KEY);
        content = getIntent().getStringExtra(MedicinalRemindNotesActivity.CONTENT_KEY);
        initViews();
        loadNotesContent();
    }

    private void initViews() {
        webView = (WebView) findViewById(R.id.webView_medicinal_remind_notes);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 在当前WebView中打开链接
                view.loadUrl(url);
                return true;
            }
        });
        // Declining sends nothing to the server, so no consent is recorded.
        btnUnAgree = (Button) findViewById(R.id.btn_un_agree);
        btnAgree = (Button) findViewById(R.id.btn_agree);

        btnUnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MedicinalRemindNotesActivity.this.finish();
            }
        });
        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitConsent();
            }
        });
    }

    private void loadNotesContent() {
        // Type "1" means the content is HTML markup, rendered with no base URL. Any type other
        // than "1" or "2", or blank content, leaves the WebView empty.
        if (StringUtils2.isNotBlank(mimeType) && mimeType.equals("1") && StringUtils2.isNotBlank(content)) {
            webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        } else if (StringUtils2.isNotBlank(mimeType) && mimeType.equals("2") && StringUtils2.isNotBlank(content)) {
            // Type "2" means the content is an address to load.
            webView.loadUrl(content);
        }
    }

    private void submitConsent() {
        // With no network only a toast appears, and neither the dialog nor the request starts.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
            return;
        }
        // If a put throws, the empty catch skips both the dialog and the request, so the tap has
        // no effect.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("psnId", AppPrefs.getString("psnId", ""));
            jsonObject.put("consentType", "2");
            jsonObject.put("appName", AppPrefs.getString("app_name", ""));
            jsonObject.put("consentCode", "");
            jsonObject.put("consentVersion", "");
            jsonObject.put("signLocation", "1");
            jsonObject.put("signDate", DateUtils.formatNowGmt8(DateUtils.slashDateTimeSecFormat));
            // The dialog is shown before the request so its cancel callback can stop the request.
            progressDialogHelper.show(MedicinalRemindNotesActivity.this, "数据上传中...", dialogCallback);
            httpRequester.request("10022901", jsonObject.toString(), AppPrefs.getString("token", ""), requestCallback, CONSENT_REQUEST_CODE);
        } catch (JSONException ignored) {
        }
    }
}
