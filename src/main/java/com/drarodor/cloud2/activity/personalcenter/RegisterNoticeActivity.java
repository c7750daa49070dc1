/*
 * Displays a web page whose URL arrives in the "content" extra, titled by the "title" extra, with
 * JavaScript on and a progress bar that hides once loading completes. The clients are installed
 * only when the URL is non-blank; with no URL the page stays empty. onPause and onResume pass the
 * activity lifecycle on to the WebView through reflection.
 */
package com.drarodor.cloud2.activity.personalcenter;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.common.StringUtils2;

/**
 * 提示信息 webview页面
 */
public class RegisterNoticeActivity extends BaseActivity {
    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_notice_layout);

        webView = (WebView) findViewById(R.id.web_register_notice);
        progressBar = (ProgressBar) findViewById(R.id.progress);

        // The "content" extra carries the page URL, not page text.
        String url = getIntent().getStringExtra("content"); //网页URL
        String title = getIntent().getStringExtra("title"); //标题
        setTitle(title);

        webView.setVerticalScrollBarEnabled(false); //隐藏滚动条

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); //JS弹出窗口
        //支持内容重新布局
        webSettings.setUseWideViewPort(true);
        // Together with setUseWideViewPort, this zooms out so a wide page layout fits the screen
        // width.
        webSettings.setLoadWithOverviewMode(true);

        if (StringUtils2.isNotBlank(url)) {
            // Loading starts before the clients are attached on the following lines.
            webView.loadUrl(url);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning true after loadUrl keeps every followed link inside this WebView
                    // instead of handing it to another app.
                    view.loadUrl(url);
                    return true;
                }
            });//直接在webview打开网页
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    progressBar.setProgress(newProgress);
                    // The bar is hidden once progress reaches 100 and is not made visible again
                    // for later loads in this view.
                    if (newProgress == 100) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });  //显示进度条
        }

        // rightButton is not declared in this class, so it comes from the base class; here it
        // closes the page.
        rightButton = (Button) findViewById(R.id.iv_backtitle);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 页面暂停时通过反射暂停WebView
     */
    @Override
    protected void onPause() {
        super.onPause();
        // WebView.onPause is looked up and invoked by reflection; any failure is only printed, and
        // the activity pause still completes.
        try {
            webView.getClass()
                    .getMethod("onPause")
                    .invoke(webView, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 页面恢复时通过反射恢复WebView
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Mirrors onPause, resuming the WebView the same way and printing any exception.
        try {
            webView.getClass()
                    .getMethod("onResume")
                    .invoke(webView, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
