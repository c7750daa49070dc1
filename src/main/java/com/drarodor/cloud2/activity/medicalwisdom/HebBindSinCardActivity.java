/*
 * Shows a web page whose address comes from the intent extra "url" and closes itself once that
 * page finishes. onCreate sets up the WebView's storage, scripting and progress display, then
 * installs BridgeWebClient. BridgeWebClient ends the activity on either of two triggers: a
 * navigation to a URL containing "mdcInsurBindCardSuc.do", or a "goBack" message from the page.
 * The back key first walks the WebView's history and closes the activity only when there is
 * nothing left to go back to.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.view.BridgeWebViewClient;

public class HebBindSinCardActivity extends BaseActivity {

    private BridgeWebViewClient bridge;
    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.heb_bind_sindcard_activity);

        progressBar = (ProgressBar) findViewById(R.id.progress);
        webView = (WebView) findViewById(R.id.comment_webView);
        // The extra is passed to loadUrl unchanged, with no check for null or an empty value.
        String linkUrl = getIntent().getStringExtra("url");


        WebSettings webSettings = webView.getSettings();
        webSettings.setPluginState(WebSettings.PluginState.ON);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);


        // 1024 * 1024 * 5 = 5,242,880 bytes, a 5 MB application cache limit.
        webSettings.setAppCacheMaxSize(1024 * 1024 * 5);
        webSettings.setAppCacheEnabled(true);


        //打开js支持
        webSettings.setJavaScriptEnabled(true);

        //设置可以访问文件
        webSettings.setAllowFileAccess(true);

        webSettings.setDatabaseEnabled(true);
        webSettings.setBlockNetworkImage(false);


        // getDir creates this app-private directory if it is absent, so the database path always
        // points to an existing folder.
        String dir = this.getApplicationContext().getDir("database",
                Context.MODE_PRIVATE).getPath();
        webSettings.setDatabasePath(dir);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        // setMixedContentMode exists only from API 21, so older devices skip this call.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Nothing here makes the bar visible again, so after the first load reaches 100
                // the bar stays hidden for later navigations.
                progressBar.setProgress(newProgress);
                if (newProgress == 100)
                    progressBar.setVisibility(View.GONE);
            }
        });
        webView.loadUrl(linkUrl);

        bridge = new BridgeWebClient(webView);
        bridge.enableLogging();
        webView.setWebViewClient(bridge);

        setTitle("绑定社保卡");

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When there is no history, finish() runs and the key event still goes on to the
        // superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();//goBack()表示返回webView的上一页面
            return true;
        } else if ((keyCode == KeyEvent.KEYCODE_BACK) && !webView.canGoBack()) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    class BridgeWebClient extends BridgeWebViewClient {

        public BridgeWebClient(WebView webView) {
            // This default handler answers every message that has no registered handler name with
            // a fixed string.
            super(webView, new BridgeHandler() {
                @Override
                public void request(Object data, BridgeResponse response) {
                    response.callback("Response for message from ObjC!");
                }
            });
            enableLogging();

            registerHandler("goBack", new BridgeHandler() {
                @Override
                public void request(Object data, BridgeResponse response) {
                    finish();
                }
            });
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            boolean isHandled = false;
            // The match is a substring test, so the marker can appear anywhere in the URL,
            // including its query string. That URL is not loaded.
            if (url.contains("mdcInsurBindCardSuc.do")) {
                isHandled = true;
                finish();
            } else {
                isHandled = super.shouldOverrideUrlLoading(view, url);

            }
            return isHandled;

        }
    }

}
