/*
 * Shows one help entry. The InformationBean passed as the helpBean extra supplies a title for the
 * text view and an HTML body, which is loaded into a WebView with JavaScript and DOM storage
 * turned on.
 */
package com.drarodor.cloud2.activity.personalcenter;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.InformationBean;

public class HelpForQuestionActivity extends BaseActivity {


    private WebView helpWebView;
    private InformationBean information;
    private TextView questionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_for_question);

        // The bean must be present in the intent, because showContent reads it straight away.
        information = getIntent().getParcelableExtra("helpBean");
        setTitle("帮助与反馈");

        initViews();
        showContent();

    }



    /**
     * 初始化问题标题与网页控件
     */
    private void initViews() {

        questionText = (TextView) findViewById(R.id.tv_question);

        helpWebView = (WebView) findViewById(R.id.wv_help_for_question);

        WebSettings webSettings = helpWebView.getSettings();
        // 设置支持Dom storage API
        webSettings.setDomStorageEnabled(true);
        webSettings.setBlockNetworkImage(false);

        webSettings.setJavaScriptEnabled(true);

        // setMixedContentMode exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // 设置WebViewClient
        helpWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Returning false lets the WebView load clicked links itself instead of handing
                // them to another app.
                return false;
            }
        });

    }

    private void showContent() {

        if (TextUtils.isEmpty(information.getTitle())) {
            questionText.setText("");
        } else {
            questionText.setText(information.getTitle());
        }


        // The body is loaded as UTF-8 HTML with no base URL, so relative links in it have nothing
        // to resolve against.
        helpWebView.loadDataWithBaseURL(null, information.getContent(), "text/html", "utf-8", null);
    }

}
