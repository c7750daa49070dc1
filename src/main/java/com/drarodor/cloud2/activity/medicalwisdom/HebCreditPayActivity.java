/*
 * Hosts a credit payment web page in a WebView and reacts to what that page does. onCreate builds
 * the request URL from intent extras, loads it, and wires a chrome client that shows progress and
 * opens script-created windows in a child WebView. PayWebClient closes the screen on the success
 * URL, and after each paygate page injects script that hands the page HTML to JsErrorBridge.
 * JsErrorBridge pulls out an exception message and shows a dialog that finishes the activity, or
 * otherwise hides the title and back views. Also holds a card payment request with its loading
 * dialog and callback, and a background page fetch that checks for an error before loading the
 * URL.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.common.CommonCodes;
import com.drarodor.cloud2.common.DialogUtils;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.view.BridgeWebViewClient;
import com.drarodor.cloud2.view.CustomAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function:信用支付
 */
public class HebCreditPayActivity extends BaseActivity {

    /**
     * Shown by submitSinCardPay and dismissed either by requestCallback or by loadingListener when
     * the user cancels.
     */
    private final LoadingDialog loadingDialog = new LoadingDialog();
    private BridgeWebViewClient webClient;
    private WebView webView;
    private ProgressBar progressBar;
    private View backView;
    private View titleLayout;
    private FrameLayout windowContainer;
    private WebView subWebView;
    /**
     * Tag passed to sendRequest and compared again in requestCallback, so only the payment
     * response gets the error-dialog handling.
     */
    private static int payRequestCode = 9;
    private String resType;
    private String orderId;
    private String sinCardNumber;
    /**
     * Starts as the service base URL plus "creditPay.do?" and is extended with query parameters by
     * appendPayParams.
     */
    private String linkUrl;
    private String hosId;
    private String extraText;
    private final HttpRequester requester = new HttpRequester();
    private ArrayList<String> urlHistory = new ArrayList<>();

    /**
     * Used as the button handler of both error dialogs, so confirming an error closes the payment
     * screen.
     */
    private final View.OnClickListener finishClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.heb_sin_pay_activity);

        Log.i("phs_", "onCreate==" + Thread.currentThread().getId());

        progressBar = (ProgressBar) findViewById(R.id.progress);
        webView = (WebView) findViewById(R.id.comment_webView);
        // Ends with "?" so appendPayParams can add name=value pairs directly after it.
        linkUrl = AppConfig.getServiceBaseUrl() + "creditPay.do?";


        WebSettings webSettings = webView.getSettings();
        webSettings.setPluginState(WebSettings.PluginState.ON);

        // Together with multiple-window support, this makes window.open and similar calls reach
        // onCreateWindow instead of being loaded in place.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        // 1024 * 1024 * 5 = 5,242,880 bytes of application cache.
        webSettings.setAppCacheMaxSize(1024 * 1024 * 5);
        webSettings.setAppCacheEnabled(true);


        //打开js支持
        webSettings.setJavaScriptEnabled(true);
        // The name "java_obj" must match the script injected in onPageFinished, which calls
        // window.java_obj.showErrorInfo.
        webView.addJavascriptInterface(new JsErrorBridge(), "java_obj");

        //设置可以访问文件
        webSettings.setAllowFileAccess(true);

        webSettings.setDatabaseEnabled(true);
        webSettings.setBlockNetworkImage(false);

        // getDir creates the directory if needed and keeps it private to the app.
        String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webSettings.setDatabasePath(dir);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        if (Build.VERSION.SDK_INT >= 21) {
            // From API 21 on, HTTP subresources on HTTPS pages are blocked; older versions keep
            // their default behaviour.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar stays visible for any value below 100 and is hidden once loading reports
                // 100.
                if (newProgress != 100) {
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
                progressBar.setProgress(newProgress);
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                Log.d("phs_", "onCreateWindow");
                subWebView = new WebView(HebCreditPayActivity.this);
                WebSettings webSettings = subWebView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                subWebView.setWebChromeClient(this);
                subWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Every link in the child window is loaded inside the child itself.
                        subWebView.loadUrl(url);
                        return true;
                    }
                });
                // Relies on windowContainer and backView, which onCreate assigns only after
                // starting the load.
                windowContainer.addView(subWebView);
                backView.setVisibility(View.GONE);
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(subWebView);
                resultMsg.sendToTarget();
                return true;
            }

            @Override
            public void onCloseWindow(WebView window) {
                Log.d("phs_", "closewindow");

                super.onCloseWindow(window);
                // Removes the child view but leaves subWebView set, so onKeyDown will still try to
                // remove it.
                if (subWebView != null) {
                    backView.setVisibility(View.GONE);
                    windowContainer.removeView(subWebView);
                }

            }

        });

        // Must run before loadUrl, because it appends the query string to linkUrl and stores
        // orderId, hosId and sinCardNumber.
        appendPayParams();
        webClient = new PayWebClient(webView);
        webClient.enableLogging();
        webView.setWebViewClient(webClient);
        webView.loadUrl(linkUrl);
        urlHistory.add(linkUrl);//添加第一个加载的url

        windowContainer = (FrameLayout) findViewById(R.id.fl_web_activity);

        backView = findViewById(R.id.back_view);
        backView.setClickable(true);

        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleLayout = findViewById(R.id.ll_top_title);

        setTitle("信贷支付");

    }

    /**
     * Reads the payment extras and appends six parameters as is. A missing extra becomes the text
     * "null" through string concatenation. For example sysCode "A" and psnId "7" give
     * "creditPay.do?sysCode=A&psnId=7&hosId=...".
     */
    private void appendPayParams() {

        if (getIntent() != null) {
            orderId = getIntent().getStringExtra("orderId");
            String sysCode = getIntent().getStringExtra("sysCode");
            String psnId = getIntent().getStringExtra("psnId");
            String idCard = getIntent().getStringExtra("idCard");
            hosId = getIntent().getStringExtra("hosId");
            sinCardNumber = getIntent().getStringExtra("sinCardNumber");
            linkUrl += "sysCode=" + sysCode +
                    "&psnId=" + psnId +
                    "&hosId=" + hosId +
                    "&idCard=" + idCard +
                    "&orderId=" + orderId +
                    "&medicalCardNum=" + sinCardNumber;
            Log.i("phs_", "orderId = " + orderId);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (subWebView != null) {
            windowContainer.removeView(subWebView);
            backView.setVisibility(View.GONE);
        }
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();//goBack()表示返回webView的上一页面
            return true;
        } else if ((keyCode == KeyEvent.KEYCODE_BACK) && !webView.canGoBack()) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Bridge client with a default handler that replies a fixed string, plus a "goBack" handler
     * through which page script can close the activity.
     */
    class PayWebClient extends BridgeWebViewClient {

        public PayWebClient(WebView webView) {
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
        public boolean shouldOverrideUrlLoading(final WebView view, String url) {
            Log.i("phs_", "shouldOverrideUrlLoading = " + url);
            if (url.contains("creditPaySuc.do") && !url.contains("MerchantUrl")) {
                finish();
            } else {
                urlHistory.add(linkUrl);
                view.loadUrl(url);
            }

            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.i("phs_", "onPageFinished==" + Uri.parse(url).getPath());
            Log.i("phs_", "onPageFinished==" + Thread.currentThread().getId());
            // Only paygate main pages are counted and inspected. The whole document HTML, wrapped
            // in a head tag, is passed to showErrorInfo.
            if (url.contains("paygate/main")) {
                pageLoadCount++;
                //把页面内容交给showErrorInfo检查异常信息
                view.loadUrl("javascript:window.java_obj.showErrorInfo('<head>'+document.documentElement.innerHTML+'</head>');");
            }
            // The superclass call keeps the bridge client's own page-finished handling.
            super.onPageFinished(view, url);
        }
    }

    final class JsErrorBridge {
        /**
         * innerHTML escapes < and > inside text, so the exception tags are searched for in their
         * &lt; and &gt; form.
         */
        @JavascriptInterface
        public void showErrorInfo(final String errorInfo) {
            // 此方法在 JS 桥接线程中调用，回到主线程处理界面
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(errorInfo)) {
                        if (errorInfo.contains("&lt;_exceptionMessage&gt;") && errorInfo.contains("&lt;/_exceptionMessage&gt;")) {
                            backView.setVisibility(View.GONE);
                            int startIndex = errorInfo.indexOf("&lt;_exceptionMessage&gt;");
                            // The escaped opening marker is 25 characters long, so for
                            // "&lt;_exceptionMessage&gt;Card expired&lt;/_exceptionMessage&gt;"
                            // the substring yields "Card expired".
                            int firstEnterIndex = startIndex + "&lt;_exceptionMessage&gt;".length();
                            int lastEnterIndex = errorInfo.indexOf("&lt;/_exceptionMessage&gt;");
                            // An empty message, or a closing marker found before the opening one,
                            // shows no dialog.
                            if (lastEnterIndex > firstEnterIndex) {
                                String errorInterString = errorInfo.substring(firstEnterIndex, lastEnterIndex);
                                DialogUtils.showDialogAlt(HebCreditPayActivity.this, AppPrefs.getString("app_name", "提示"),
                                        errorInterString, "确定", finishClickListener);
                            }
                        } else {
                            Log.i("phs_", "showErrorInfo==" + Thread.currentThread().getId());
                            // With no error, only the first two paygate loads hide the title bar
                            // and back view; later loads leave them as they are.
                            if (pageLoadCount <= 2) {
                                if (webView != null) {
                                    // Posting with zero delay runs the hide after the current
                                    // main-thread work.
                                    webView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            titleLayout.setVisibility(View.GONE);
                                        }
                                    }, 0);
                                }
                                backView.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            });
        }
    }


    /**
     * Cancelling the loading dialog also cancels the request that is in flight.
     */
    LoadingDialog.LoadingCallback loadingListener = new LoadingDialog.LoadingCallback() {

        @Override
        public void onCancel() {
            //关闭dialog时，取消网络请求
            requester.cancel();
            loadingDialog.dismiss();
        }
    };
    /**
     * Dismisses the loading dialog for any response. For the payment request, any code other than
     * "0" shows messageOut in a non-cancelable dialog, while "0" shows nothing.
     */
    ResponseHandler.ResponseCallback requestCallback = new ResponseHandler.ResponseCallback() {

        @Override
        public void onResponse(String response, int requestCode) {
            JSONObject jo = JsonUtils.parse(response);
            loadingDialog.dismiss();
            if (requestCode == payRequestCode) {
                String errorCode = JsonUtils.getString(jo, "code");
                if (!"0".equals(errorCode)) {
                    String errorInfo = JsonUtils.getString(jo, "messageOut");
                    CustomAlertDialog dialog = new CustomAlertDialog(HebCreditPayActivity.this);
                    dialog.builder().setCancelable(false).setMessage(errorInfo).setPositiveButton("确定", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
                }
            }
        }
    };
    /**
     * Counts finished paygate main pages. It is read and written only on the main thread, via
     * onPageFinished and the runOnUiThread block.
     */
    private int pageLoadCount;

    /**
     * Checks the network first, then builds the body; sysCode comes from preferences rather than
     * the intent. On a JSONException the trace is printed and the request still goes out with the
     * fields put so far.
     */
    private void submitSinCardPay() {
        if (!NetworkUtils.isConnected(this)) {
            showToast(getString(R.string.no_network));
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("sysCode", AppPrefs.getString("sysCode", null));//系统码
            json.put("hosId", hosId);
            json.put("cardNumber", sinCardNumber);
            json.put("cardTypeName", "社保卡");
            json.put("orderId", orderId);
            json.put("resType", resType);
            json.put("cardType", CommonCodes.CardType.SIN_CARD.getCode());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        loadingDialog.show(this, "社保卡支付中...", loadingListener);

        requester.sendRequest("100734", json.toString(), AppPrefs.getString("token", null),
                requestCallback, payRequestCode);


    }

    /**
     * Fetches the page text on a background thread and decides on the main thread in
     * onPostExecute. If the raw text holds an exception message, a dialog is shown whose button
     * finishes; otherwise the URL is loaded in the WebView.
     */
    private void loadUrlInBackground(String url) {
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                String result = fetchInBackground(params);
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                showResult(result);
            }

            protected void showResult(String result) {
                if (result != null && result.contains("<_exceptionMessage>") && result.contains("</_exceptionMessage>")) {
                    // The raw opening tag is 19 characters, so contentStart is the index just
                    // after it.
                    int startIndex = result.indexOf("<_exceptionMessage>");
                    int startTagLength = "<_exceptionMessage>".length();
                    int contentStart = startIndex + startTagLength;
                    int endIndex = result.indexOf("</_exceptionMessage>");
                    String errorInfo = result.substring(contentStart, endIndex);
                    if (TextUtils.isEmpty(errorInfo)) {
                        errorInfo = "";
                    }
                    DialogUtils.showDialogAlt(HebCreditPayActivity.this, AppPrefs.getString("app_name", "提示"),
                            errorInfo, "确定", finishClickListener);
                } else {
                    webView.loadUrl(url);
                }
            }

            protected String fetchInBackground(String... params) {
                // Uses the captured url parameter, so the "" passed to execute is not read.
                return fetchPage(url);
            }
        }.execute("");
    }

    private String fetchPage(String url) {
        return downloadText(url);
    }


    /**
     * Opens a connection to the trimmed URL and reads the body only on HTTP 200, in 1024-byte
     * chunks, decoding it as UTF-8. Any other status or an IOException returns null, which
     * showResult treats as no error and then loads the URL.
     */
    public static String downloadText(String url) {

        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url.trim()).openConnection();
            if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
                byte[] readBuffer = new byte[1024];
                InputStream is = conn.getInputStream();
                ByteArrayOutputStream bb = new ByteArrayOutputStream();
                while (true) {
                    int read = is.read(readBuffer);
                    if (-1 == read) {
                        break;
                    }
                    bb.write(readBuffer, 0, read);
                    bb.flush();
                }
                return (bb.toString("utf-8"));
            }

        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return (null);
    }

}
