/*
 * Shows a notice fetched from the server in a WebView and lets the user into the purchase flow
 * only after they tick an agreement toggle. onCreate wires the views and then sends one query. The
 * response callback accepts only replies tagged with request code 1 and renders the returned HTML.
 * The agree row keeps its state in its view tag as "choose" or "un_choose", and onResume resets it
 * to unchecked. The purchase button opens PhysicalExaminationIndexActivity only when
 * isAgreementChecked accepts that tag.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppPrefs;

import org.json.JSONObject;

public class PhysicalExaminationNoticeActivity extends BaseActivity {
    protected HttpRequester httpRequest;
    private final LoadingDialog loadingDialog = new LoadingDialog();
    private WebView noticeWebView;
    private ImageView agreeImage;
    private LinearLayout agreeLayout;
    private Button purchaseButton;
    /**
     * Passed to loadDataWithBaseURL together with HTML_MIME_TYPE, so the server content is decoded
     * as UTF-8 HTML.
     */
    static final String UTF8_ENCODING = "utf-8";
    static final String HTML_MIME_TYPE = "text/html";
    /**
     * Must equal the literal 1 passed as the last argument of the request in queryNotice, because
     * onResponse ignores replies carrying any other code.
     */
    private static final int QUERY_REQUEST_CODE = 1;

    public PhysicalExaminationNoticeActivity() {
        this.httpRequest = new HttpRequester();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_physical_examination_notice);
        this.setTitle("体检套餐");
        // initViews must run before queryNotice, because the response callback writes into
        // noticeWebView.
        this.initViews();
        this.queryNotice();
    }

    private void initViews() {
        this.noticeWebView = (WebView) findViewById(R.id.notice_webview);
        agreeLayout = (LinearLayout) findViewById(R.id.agree_lay);
        agreeImage = (ImageView) findViewById(R.id.iv_examination_agree);
        purchaseButton = (Button) findViewById(R.id.btn_purchase_packages);
        agreeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onResume sets the tag before any click can arrive, so getTag is non-null here.
                // Each click flips between the two tag values and swaps the icon to match.
                if (view.getTag().equals("un_choose")) {
                    view.setTag("choose");
                    agreeImage.setBackgroundResource(R.drawable.ic_agree);
                } else {
                    view.setTag("un_choose");
                    agreeImage.setBackgroundResource(R.drawable.ic_un_agree);
                }
            }
        });
        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAgreementChecked()) {
                    Intent intent = new Intent();
                    intent.setClass(PhysicalExaminationNoticeActivity.this, PhysicalExaminationIndexActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resetting here runs on first display and on every return, such as back from the purchase
        // screen, so the user must agree again each time.
        this.agreeLayout.setTag("un_choose");
        this.agreeImage.setBackgroundResource(R.drawable.ic_un_agree);
    }


    /**
     * Returns false and shows a prompt only when the tag is exactly "un_choose"; any other tag
     * value counts as agreed.
     */
    public boolean isAgreementChecked() {
        boolean islogin = true;

        if ("un_choose".equals(this.agreeLayout.getTag())) {
            alertMyDialog("请阅读并同意声明");
            islogin = false;
        }
        return islogin;
    }

    private void queryNotice() {
        // With no network a toast is shown and neither the loading dialog nor a request is
        // started.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            this.showToast(getString(R.string.no_network));
        } else {
            JSONObject object = new JSONObject();
            try {
                // Missing preference values are sent as empty strings rather than omitted.
                object.put("sysCode", AppPrefs.getString("sysCode", ""));
                object.put("psnId", AppPrefs.getString("psnId", ""));
                object.put("hosId", AppPrefs.getString("hosId", ""));
                object.put("typeFlag", "3");

                // Cancelling this loading dialog runs loadingCancelListener, which cancels this
                // same httpRequest and dismisses the dialog.
                this.loadingDialog.show(this, "正在查询中...", this.loadingCancelListener);
                this.httpRequest.request("10040401", object.toString(), AppPrefs.getString("token", (String) null), this.requestCallback, 1);
            } catch (Exception e) {
                LogUtils.log(e.getMessage());
            }
        }

    }

    private final LoadingDialog.LoadingCallback loadingCancelListener = new LoadingDialog.LoadingCallback() {
        @Override
        public void onCancel() {
            PhysicalExaminationNoticeActivity.this.httpRequest.cancel();
            PhysicalExaminationNoticeActivity.this.loadingDialog.dismiss();
        }
    };

    ResponseHandler.ResponseCallback requestCallback = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String str, int usedata) {
            JSONObject response = JsonUtils.parse(str);
            // Dismissed before any checks, so the spinner closes even when the reply fails to
            // parse or has an unexpected code.
            PhysicalExaminationNoticeActivity.this.loadingDialog.dismiss();
            if (usedata == QUERY_REQUEST_CODE && (response != null)) {
                // On code "0" the "content" HTML is loaded with a null base URL in single-column
                // layout; a missing data object or empty content leaves the WebView unchanged.
                if ("0".equals(JsonUtils.getString(response, "code"))) {
                    JSONObject data = JsonUtils.getJSONObject(response, "data");
                    if (data != null) {
                        String notice = JsonUtils.getString(data, "content");
                        if (StringUtils2.isNotEmpty(notice)) {
                            PhysicalExaminationNoticeActivity.this.noticeWebView.getSettings()
                                    .setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                            if (StringUtils2.isNotEmpty(notice)) {
                                PhysicalExaminationNoticeActivity.this.noticeWebView.loadDataWithBaseURL(null, notice,
                                        HTML_MIME_TYPE, UTF8_ENCODING, null);
                            }
                        }
                    }
                } else {
                    // Code "501" calls BaseActivity.getCaptcha(). Any other non-zero code shows
                    // messageOut when it is present and otherwise does nothing.
                    if ("501".equals(JsonUtils.getString(response, "code"))) {
                        BaseActivity.getCaptcha();
                    } else {
                        String messageOut = JsonUtils.getString(response, "messageOut");
                        if (StringUtils2.isNotEmpty(messageOut)) {
                            alertMyDialog(messageOut);
                        }
                    }
                }
            }
        }
    };
}
