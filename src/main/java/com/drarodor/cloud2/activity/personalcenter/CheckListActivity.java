/*
 * Shows a web page in a WebView, addressed by the stored ID card value, with a title-bar button
 * that closes the screen.
 */
package com.drarodor.cloud2.activity.personalcenter;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.storage.AppPrefs;

public class CheckListActivity extends BaseActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_list);
        // These fields are inherited from BaseActivity and are bound here to this layout's title
        // bar.
        titleView = (TextView) findViewById(R.id.tv_titlebar);
        rightButton = (Button) findViewById(R.id.iv_backtitle);
        setTitle("住院信息");

        webView = (WebView) findViewById(R.id.checklist_webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of opening an
        // external browser.
        webView.setWebViewClient(new WebViewClient());
        // The base URL comes from the cloud2.checklist.url system property, or the built-in
        // default, and the stored idcard value is appended as the sfzh query value.
        webView.loadUrl(System.getProperty("cloud2.checklist.url", "http://203.0.113.10:17246/Fyqd/Index?sfzh=") + AppPrefs.getString("idcard", ""));
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
