/*
 * Shows the family-doctor signing agreement in a WebView and lets the user accept or decline it.
 * onCreate binds the views and wires the buttons, then showNotice puts a placeholder into the
 * WebView and queryNotice posts a request under REQUEST_CODE_NOTICE while a cancellable loading
 * dialog is shown. responseListener closes the dialog. On code "0" it replaces the placeholder
 * with the HTML content from the response's data node; on any other code it shows the server
 * message or a generic retry message. Declining or pressing the title button returns
 * RESULT_CANCELED, while agreeing opens SelectDocGroupActivity and closes this screen without
 * setting a result.
 */
package com.drarodor.cloud2.activity.familydoctor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.storage.AppPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class FamDocNoticeActivity extends BaseActivity {
    /**
     * Request code handed to HttpRequester and passed back to responseListener, whose switch
     * handles only this value.
     */
    private static final int REQUEST_CODE_NOTICE = 51;
    private TextView noticeText;
    private WebView webView;
    private Button notAgreeButton;
    private Button agreeButton;
    /**
     * 网页加载中窗口
     */
    private final LoadingDialog progressHelper = new LoadingDialog();
    /**
     * 网络请求工具
     */
    private final HttpRequester requestHelper = new HttpRequester();
    /***
     * 网页编码格式
     */
    static final String ENCODING_UTF8 = "utf-8";
    /**
     * 网页显示类型
     */
    static final String MIME_TYPE_HTML = "text/html";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fam_doc_notice);
        setTitle("家庭医生签约协议");
        // initViews must run before showNotice, because showNotice and the later response both
        // write into webView.
        initViews();
        showNotice();
    }

    private void initViews() {
        //公告展示
        noticeText = (TextView) findViewById(R.id.notice_text);
        webView = (WebView) findViewById(R.id.web_check_appointment_notice);
        notAgreeButton = (Button) findViewById(R.id.btn_not_agree);
        agreeButton = (Button) findViewById(R.id.btn_agree);
        notAgreeButton.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View v) {
                                                  // RESULT_CANCELED lets a caller that started this
                                                  // screen for a result tell a refusal apart from
                                                  // other outcomes.
                                                  setResult(RESULT_CANCELED);
                                                  finish();
                                              }
                                          }
        );
        agreeButton.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               // Agreeing moves on to choosing a doctor group, and
                                               // finish removes the notice so back navigation does
                                               // not return to it.
                                               Intent intent = new Intent(FamDocNoticeActivity.this, SelectDocGroupActivity.class);
                                               FamDocNoticeActivity.this.startActivity(intent);
                                               finish();
                                           }
                                       }
        );
        // 不显示滚动条
        webView.setVerticalScrollBarEnabled(false);
        WebSettings ws = webView.getSettings();
        // JavaScript is turned on for the loaded agreement HTML. Wide viewport with overview mode
        // fits the page width to the view, and SINGLE_COLUMN lays the text out in one column.
        ws.setJavaScriptEnabled(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // rightButton is an inherited field, bound here to the title-bar view iv_backtitle, and it
        // behaves exactly like the decline button.
        rightButton = (Button) findViewById(R.id.iv_backtitle);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private final View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };


    private void showNotice() {
        // The check is made on a constant non-empty string, so the placeholder "暂无" is always
        // loaded as HTML before the request, and it stays visible if the request fails or returns
        // no content.
        if (StringUtils2.isNotEmpty("暂无")) {
            webView.loadDataWithBaseURL(null, "暂无", MIME_TYPE_HTML, ENCODING_UTF8, null);
        }
        queryNotice();
    }


    private void queryNotice() {
        // 先检查网络状况
        if (!NetworkUtils.isNetworkAvailable(this)) {
            // With no network only a toast appears and the placeholder remains; no dialog was
            // opened, so nothing needs dismissing.
            showToast(getString(R.string.no_network));
        } else {
            try {
                JSONObject json = new JSONObject();
                // Hospital id, person id and token all come from AppPrefs, and a missing value is
                // sent as an empty string.
                json.put("hosId", AppPrefs.getString("hosId", ""));
                json.put("psnId", AppPrefs.getString("psnId", ""));
                json.put("typeFlag", "18");
            /* Dialog 正在加载 */
                progressHelper.show(this, "正在查询中...", dialogCallback);
                requestHelper.request("10040401", json.toString(), AppPrefs.getString(
                        "token", ""), responseListener, REQUEST_CODE_NOTICE);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * 访问服务器后的回调响应函数
     */
    ResponseHandler.ResponseCallback responseListener = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String jsonString, int requestCode) {
            //服务器返回的json结果
            JSONObject jsonData = JsonUtils.parse(jsonString);
            /* Dialog 关闭 */
            progressHelper.dismiss();
            switch (requestCode) {
                case REQUEST_CODE_NOTICE:
                    // 成功
                    if ("0".equals(JsonUtils.getString(jsonData, "code"))) {
                        //获取data节点
                        JSONObject dataObj = JsonUtils.getJSONObject(jsonData, "data");
                        if (dataObj != null) {
                            String content = JsonUtils.getString(dataObj, "content");
                            // Empty content or a missing data node leaves the placeholder in place
                            // without any message.
                            if (StringUtils2.isNotEmpty(content)) {
                                webView.loadDataWithBaseURL(null, content, MIME_TYPE_HTML, ENCODING_UTF8, null);
                            }
                        }
                    }
                    // 失败, 解析错误
                    else {
                        // The server's messageOut is preferred, and a fixed retry message is used
                        // only when it is empty.
                        String errMsg = JsonUtils.getString(jsonData, "messageOut");
                        if (StringUtils2.isNotEmpty(errMsg)) {
                            alertMyDialog(errMsg);
                        } else {
                            alertMyDialog("网络不稳定，请稍后重试！");
                        }
                    }
                    break;
            }
        }
    };
    /**
     * 通用对话框监听器
     */
    LoadingDialog.LoadingCallback dialogCallback = new LoadingDialog.LoadingCallback() {
        @Override
        public void onCancel() {
            // Cancels the pending request through requestHelper first, then closes the dialog.
            requestHelper.cancel();
            progressHelper.dismiss();
        }
    };
}
