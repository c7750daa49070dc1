/*
 * Shows the page named by the "url" extra in a WebView and closes the activity when navigation
 * reaches a URL containing the "sucessDo" extra. A custom bridge client registers a goBack handler
 * and loads every other link in the same view. The Back key walks the WebView history before
 * finishing.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.view.BridgeWebViewClient;

public class HebSinPayCommenActivity extends BaseActivity {

    private ProgressBar progressBar;
    private WebView webView;
    private BridgeWebViewClient webBridge;
    /**
     * The sucessDo extra in onCreate replaces this initial value.
     */
    private String successPage = ""; // 支付网关成功的页面， 通过这个控制是否关闭当前的webView

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_layout);

        progressBar = findViewById(R.id.progress);
        webView = findViewById(R.id.comment_webView);

        Intent intent = getIntent();
        String payUrl = intent.getStringExtra("url");
        successPage = intent.getStringExtra("sucessDo");

        WebSettings webSettings = webView.getSettings();
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAppCacheMaxSize(5242880L);
        webSettings.setAppCacheEnabled(true);
        webSettings.setJavaScriptEnabled(true);

        webSettings.setAllowFileAccess(true);  // 设置是否可以访问文件

        // 设置是否可以使用数据库，以及数据库存放到什么位置
        webSettings.setDatabaseEnabled(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setDatabasePath(this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());

        // 设置是否开启 DOM 存储;
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true); // 设置定位可用

        // 不混合安全和不安全的内容，设置 MIXED_CONTENT_NEVER_ALLOW，此模式Webview不允许安全来源的页面加载不安全的内容。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // 更新加载进度并监听窗口关闭
        webView.setWebChromeClient(new WebChromeClient() {
            // Only updates and hides the progress bar; no loading dialog is shown here.
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            };

            // WebView关闭的时候回调， 通常在JS中调用window.close()触发
            @Override
            public void onCloseWindow(WebView window) {
                Log.d("phs_", "onCloseWindow");
                super.onCloseWindow(window);
            }

        });

        webView.loadUrl(payUrl);
        webBridge = new CommentWebViewClient(webView);
        webBridge.enableLogging();

        webView.setWebViewClient(webBridge);
    }

    /**
     * Back steps through the WebView history. With no history left, it finishes the activity and
     * still passes the event to super; other keys go straight to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean ret = true;
        if(keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack() ){
            webView.goBack();
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK && !webView.canGoBack()) {
                this.finish();
            }
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    class CommentWebViewClient extends BridgeWebViewClient {

        /**
         * The default handler answers any message without a handler name with a fixed string;
         * goBack finishes the activity.
         */
        public CommentWebViewClient(WebView webView) {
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
            // WebView加载网页
            Log.i("phs_", "shouldOverrideUrlLoading = " + url);
            // Example: with successPage "creditPaySuc.do", a URL containing it closes the activity
            // unless it also contains "MerchantUrl". Returning true in both branches means every
            // other link is loaded by this view.
            if(url.contains(successPage ) && ! url.contains("MerchantUrl") ) {
                // 加载到支付成功页面时关闭当前页面，含"MerchantUrl"的地址除外
                finish();
            } else {
                view.loadUrl(url);
            }
            return true;
        }
    }

}
