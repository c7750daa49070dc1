/*
 * Loads the medical credit service description from the server once, when the screen is created,
 * and renders it as HTML in a web view. queryIntroduction sends one request with a fixed typeId.
 * The response callback follows data.typeList[0].bulletin[0].content and loads that string into
 * the web view. Error codes either call getCaptcha (501) or show the server's messageOut text, and
 * the loading dialog is dismissed after every reply or on cancel.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.storage.AppPrefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 就医信用服务说明
 */
public class MedicalCreditIntroductionActivity extends BaseActivity {
    /**
     * The content type and charset passed to loadDataWithBaseURL along with the bulletin HTML.
     */
    private static final String MIME_TYPE = "text/html";
    private static final String ENCODING = "utf-8";
    // 请求类型
    private static final int QUERY_TYPE = 1;

    private WebView webView;
    private LoadingDialog loadingDialog = new LoadingDialog();
    protected HttpRequester apiClient = new HttpRequester();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medical_credit_introduction);
        setTitle(getString(R.string.title_activity_medical_credit_introduction));
        initViews();
        queryIntroduction();
    }

    private void initViews() {
        webView = (WebView) findViewById(R.id.web_introduction);
    }

    /**
     * A missing level anywhere on the data path, an empty array or empty content leaves the web
     * view blank and shows no message.
     */
    private final ResponseHandler.ResponseCallback responseListener = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String content, int type) {
            JSONObject jsonObject = JsonUtils.parseObject(content);
            if (type == QUERY_TYPE) {
                if (jsonObject != null) {
                    if ("0".equals(JsonUtils.getString(jsonObject, "code"))) {
                        JSONObject dataObject = JsonUtils.getObject(jsonObject, "data");
                        if (dataObject != null) {
                            JSONArray typeListJsonArray = JsonUtils.getArray(dataObject, "typeList");
                            if (typeListJsonArray != null && typeListJsonArray.length() > 0) {
                                // Only the first entry of typeList, and further down of bulletin,
                                // is read; any later entries are ignored.
                                JSONObject typeList = JsonUtils.getObjectAt(typeListJsonArray, 0);
                                if (typeList != null) {
                                    JSONArray bulletinJsonArray = JsonUtils.getArray(typeList, "bulletin");
                                    if (bulletinJsonArray != null && bulletinJsonArray.length() > 0) {
                                        JSONObject bulletinObject = JsonUtils.getObjectAt(bulletinJsonArray, 0);
                                        if (bulletinObject != null) {
                                            String bulletinContent = JsonUtils.getString(bulletinObject, "content");
                                            if (!TextUtils.isEmpty(bulletinContent)) {
                                                // Passing a null base URL and a null history URL
                                                // loads the HTML as standalone content decoded as
                                                // UTF-8.
                                                webView.loadDataWithBaseURL(null, bulletinContent, MIME_TYPE, ENCODING, null);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    else if ("501".equals(JsonUtils.getString(jsonObject, "code"))) {
                        getCaptcha();
                    }
                    else {
                        String message = JsonUtils.getString(jsonObject, "messageOut");
                        if (message != null && !message.equals("")) {
                            alertMyDialog(message);
                        }
                    }
                }
            }

            // Runs for every reply, including error codes and bodies that cannot be parsed.
            loadingDialog.dismiss();
        }
    };

    /**
     * Cancelling the dialog calls cancel on the requester and then closes the dialog.
     */
    private final LoadingDialog.LoadingCallback loadingCallback = new LoadingDialog.LoadingCallback() {
        @Override
        public void onCancel() {
            httpRequester.cancel();
            loadingDialog.dismiss();
        }
    };

    private void queryIntroduction() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
        }
        else {
            try {
                JSONObject param = new JSONObject();
                // The request carries only this fixed typeId plus the stored token; no ID card
                // number is sent, unlike the credit queries.
                param.put("typeId", 79);
                loadingDialog.show(this, "正在查询中...", loadingCallback);
                httpRequester.request("100401", param.toString(), AppPrefs.getString("token", ""),
                        responseListener, QUERY_TYPE);
            } catch (JSONException e) {
            }
        }
    }
}
