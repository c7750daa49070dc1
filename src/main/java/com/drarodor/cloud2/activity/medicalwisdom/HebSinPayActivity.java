/*
 * Hosts a hospital payment web page in a WebView for the register and clinic payment flows, and
 * picks the gateway address from the PAY_TYPE intent extra. onCreate either takes a ready payUrl
 * extra or builds one from the service base URL, a path chosen by type and query parameters; it
 * then sets up the WebView and loads the address. After each page finishes, PayWebViewClient
 * injects script that passes the page markup to ErrorInfoBridge. The bridge pulls out an exception
 * message or a messageOut JSON, shows an alert whose button closes the activity, and hides the
 * title bar on matching pages. Going to the success page for the chosen type finishes the
 * activity, and windows opened by script live in a second WebView inside windowContainer until
 * they are closed or a key is pressed.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Context;
import android.content.Intent;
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
import com.drarodor.cloud2.common.CommonCodes;
import com.drarodor.cloud2.common.DialogUtils;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.common.NetworkUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.auth.AppConfig;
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
 * 信用卡 ，社保卡支付， 包括挂号，门诊缴费
 */
public class HebSinPayActivity extends BaseActivity {

    /**
     * Shown while page progress is below 100 and hidden at 100.
     */
    private ProgressBar progressBar;
    private WebView webView; // 显示网页的WebView
    /**
     * Looked up near the end of onCreate; WebView callbacks come on the main thread after onCreate
     * returns, so the field is set before onCreateWindow can use it.
     */
    private FrameLayout windowContainer; // 弹出的window容器
    private String payType; // 支付类型

    /**
     * Clicking it finishes the activity; it is hidden when a popup opens or an exception message
     * is found.
     */
    private View backView;
    /**
     * Non-null only while a script-opened window is attached; onKeyDown and onCloseWindow test for
     * null to know whether one is showing.
     */
    private WebView popupWebView; // 用来作为新窗口的WebView
    private String hosId;

    private BridgeWebViewClient webBridge;

    /**
     * Receives payUrl once in onCreate and again on each navigation that shouldOverrideUrlLoading
     * lets through.
     */
    private ArrayList<String> urlHistory = new ArrayList<>();

    private String payUrl;

    /**
     * Each value ends in "?" or "&", so appendPayParams can add "sysCode=..." straight after it.
     */
    private String payUrlSuffix; // 支付接口路径
    /**
     * Matched as a substring of navigated URLs; stays null for BANK_CARD_PAY_TYPE, so that type
     * never auto-closes.
     */
    private String successPage; // 支付网关成功的页面， 通过这个控制是否关闭当前的webView

    private String orderId; // 订单号
    private String sinCardNumber;
    private String registerType; // 挂号类型

    /**
     * Passed with the pay request and checked in payResultCallback to pick out that request's
     * response.
     */
    private static int payRequestCode = 9;

    /**
     * Shared by page-load progress and submitSinCardPay; cancelling it runs loadingCallback.
     */
    private final LoadingDialog loadingDialog = new LoadingDialog();
    private final HttpRequester payRequester = new HttpRequester();
    private String payTitle; // 支付标题

    private View titleLayout; // 标题所在的布局， 针对信用卡支付请求成功后设置标题布局不可见
    private String cachedUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.heb_sin_pay_activity);

        Log.i("phs_", "onCreate==" + Thread.currentThread().getId());
        progressBar = findViewById(R.id.progress);
        webView = findViewById(R.id.comment_webView);

        Intent intent = getIntent();
        if (intent != null) {
            payType = intent.getStringExtra("PAY_TYPE");
            // Example: "Register_credit_pay" gives base URL + "creditPay.do?tradeType=1&", success
            // page creditPaySuc.do and the credit title. Sin-card register and clinic types share
            // mdcInsurPaySuc.do.
            if ("Register_sin_pay".equals(payType)) {
                payUrlSuffix = "mdcInsurPay.do?";
                successPage = "mdcInsurPaySuc.do";
                payTitle = "社保卡支付";
            } else if ("Register_credit_pay".equals(payType)) {
                payUrlSuffix = "creditPay.do?tradeType=1&";
                successPage = "creditPaySuc.do";
                payTitle = "信贷支付";
            } else if ("clinic_r_sin_pay".equals(payType)) {
                payUrlSuffix = "mdcInsurClicPay.do?";
                successPage = "mdcInsurPaySuc.do";
                payTitle = "社保卡支付";
            } else if ("clinic_credit_pay".equals(payType)) {
                payUrlSuffix = "creditPay.do?tradeType=2&";
                successPage = "creditPaySuc.do";
                payTitle = "信贷支付";
            }
        }

        // 银行卡支付直接使用传入的支付地址，其他支付方式拼接支付参数
        if ("BANK_CARD_PAY_TYPE".equals(payType)) {
            Intent intent2 = getIntent();
            if (intent2 != null) {
                payUrl = intent2.getStringExtra("payUrl");
            }
        } else {
            // Must come before appendPayParams, which appends to the value set here.
            payUrl = AppConfig.getServiceBaseUrl() + payUrlSuffix;
            appendPayParams();
        }


        WebSettings webSettings = webView.getSettings();
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // Together with setSupportMultipleWindows, lets window.open in the page reach
        // onCreateWindow below.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // 5242880 bytes is 5 × 1024 × 1024, a 5 MB app cache cap.
        webSettings.setAppCacheMaxSize(5242880L);
        webSettings.setAppCacheEnabled(true);
        webSettings.setJavaScriptEnabled(true);

        // 注册JS桥接，用于把页面内容回传到 app
        webView.addJavascriptInterface(new ErrorInfoBridge(), "java_obj");

        // 设置是否可以访问文件
        webSettings.setAllowFileAccess(true);

        // 设置是否可以使用数据库，以及数据库存放到什么位置
        webSettings.setDatabaseEnabled(true);
        webSettings.setBlockNetworkImage(false);
        // Stores WebView databases in the app's private "database" directory.
        webSettings.setDatabasePath(this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath());

        // 设置是否开启 DOM 存储;
        // 某些情况下DOM storage没有打开的时候，对web的操作可能不能正常执行，
        // 比如 localstorage的读写操作
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true); // 设置定位可用

        // 不混合安全和不安全的内容，设置 MIXED_CONTENT_NEVER_ALLOW，此模式Webview不允许安全来源的页面加载不安全的内容。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // 辅助WebView处理Javascript对话框，网站图标，网站标题等
        webView.setWebChromeClient(new WebChromeClient() {
            // Each progress value below 100 calls show again, and 100 dismisses the dialog.
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress != 100) {
                    progressBar.setVisibility(View.VISIBLE);
                    // 加载未完成时显示加载框
                    loadingDialog.show(HebSinPayActivity.this, "支付请求中...", loadingCallback);
                } else {
                    progressBar.setVisibility(View.GONE);
                    loadingDialog.dismiss();
                }
                progressBar.setProgress(newProgress);
            };

            // 监听当前页打开新窗口
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, final Message resultMsg) {
                Log.d("phs_", "onCreateWindow");
                // The popup gets JavaScript and the same java_obj bridge, so injected error
                // reporting also works in it.
                popupWebView = new WebView(HebSinPayActivity.this);
                popupWebView.getSettings().setJavaScriptEnabled(true);
                popupWebView.addJavascriptInterface(new ErrorInfoBridge(), "java_obj");
                // Reusing this chrome client means nested window.open and window.close from the
                // popup come back through these same callbacks.
                popupWebView.setWebChromeClient(this);
                // 实例化新窗口的webviewclient对象
                popupWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Keeps every navigation inside the popup rather than handing it to the
                        // main view or a browser.
                        Log.d("OverrideUrlLoading", "newview=" + url);
                        // 重载加载的页面
                        popupWebView.loadUrl(url);
                        return true;
                    }

                    // 页面加载完成后调用此方法
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        Log.d("onPageFinished", "newview=" + url);
                        super.onPageFinished(view, url);
                    }
                });
                windowContainer.addView(popupWebView);
                backView.setVisibility(View.GONE);
                // 将WebView设置到WebTransport中
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(popupWebView);
                // 在发送resultMsg消息之前， 一定要调用setWebView
                resultMsg.sendToTarget();
                // Returning true tells WebView that a window was created.
                return true;
            }

            // WebView关闭的时候回调， 通常在JS中调用window.close()触发
            @Override
            public void onCloseWindow(WebView view) {
                Log.d("phs_", "closewindow");
                super.onCloseWindow(view);
                // The back key may already have removed the popup and cleared the field, so a null
                // here means nothing is left to detach.
                if (popupWebView != null) {
                    backView.setVisibility(View.GONE);
                    windowContainer.removeView(popupWebView);
                    popupWebView = null;
                }
            }

        });

        // Created before loadUrl so the bridge handlers are registered before the first page runs.
        webBridge = new PayWebViewClient(webView);
        webBridge.enableLogging();
        webView.setWebViewClient(webBridge);
        webView.loadUrl(payUrl);

        // Stores payUrl, not the page URL, as the first entry.
        urlHistory.add(payUrl);

        windowContainer = (FrameLayout) findViewById(R.id.fl_web_activity);
        backView = findViewById(R.id.back_view);
        backView.setClickable(true);
        // The back view closes the whole activity instead of stepping back through WebView
        // history.
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleLayout = findViewById(R.id.ll_top_title);
        setTitle(payTitle);
    }

    /**
     * 读取支付参数并拼接到支付地址
     */
    private void appendPayParams() {
        if (getIntent() != null) {
            // Keeps orderId, hosId, sinCardNumber and registerType in fields, where
            // submitSinCardPay reads them.
            orderId = getIntent().getStringExtra("orderId");
            hosId = getIntent().getStringExtra("hosId");

            String psnId = getIntent().getStringExtra("psnId");
            String idCard = getIntent().getStringExtra("idCard");

            hosId = getIntent().getStringExtra("hosId");
            sinCardNumber = getIntent().getStringExtra("sinCardNumber");
            registerType = getIntent().getStringExtra("registerType");

            // Example: base + "mdcInsurPay.do?" +
            // "sysCode=S&psnId=P&hosId=H&idCard=I&orderId=O&medicalCardNum=M"; sysCode comes from
            // prefs with an empty default, and the other values are added exactly as given.
            payUrl = payUrl + "sysCode=" + AppPrefs.getString("sysCode", "")
                    + "&psnId=" + psnId
                    + "&hosId=" + hosId
                    + "&idCard=" + idCard
                    + "&orderId=" + orderId
                    + "&medicalCardNum=" + sinCardNumber;
            Log.i("phs_", "orderId = " + orderId);

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true (key consumed) when it closes a popup or goes back in history.
        boolean ret = true;
        // While a popup is open, any key, not only back, removes it first.
        if (popupWebView != null) {
            windowContainer.removeView(popupWebView);
            backView.setVisibility(View.GONE);
            popupWebView = null;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
        } else {
            // With no page history, back finishes the activity and also passes the key to the
            // superclass.
            if (keyCode == KeyEvent.KEYCODE_BACK && !webView.canGoBack()) {
                this.finish();
            }
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    /**
     * 通过JS 进行问题处理
     */
    final class ErrorInfoBridge {
        /**
         * Called by the script injected in onPageFinished on a bridge thread, not the main thread,
         * hence runOnUiThread below.
         */
        @JavascriptInterface
        public void showErrorInfo(final String html) {
            // 此处可通过字符串 html 来判断是否有错误信息输出来确定页面是否有请求错误
            // 然后来进行关闭图标和title布局是否显示
            // 此方法在 JS 桥接线程中调用，回到主线程处理界面
            runOnUiThread(new Runnable() {
                public void run() {
                    if (!TextUtils.isEmpty(html)) {
                        // The text comes from innerHTML, so tags in the page's text arrive escaped
                        // as &lt; and &gt;, and the escaped form is searched.
                        if (html.contains("&lt;_exceptionMessage&gt;") && html.contains("&lt;/_exceptionMessage&gt;")) {
                            // 隐藏返回按钮
                            backView.setVisibility(View.GONE);
                            // Example: the opening tag is 25 characters; if it starts at 10, the
                            // message begins at 35.
                            int start = html.indexOf("&lt;_exceptionMessage&gt;");
                            int invalidStatsCode = "&lt;_exceptionMessage&gt;".length();// 开始标签的长度
                            int end = html.indexOf("&lt;/_exceptionMessage&gt;");

                            // Shows the dialog only when at least one character lies between the
                            // tags; an end at 35 in the example shows nothing.
                            if (end > start + invalidStatsCode) {
                                String message = html.substring(start + invalidStatsCode, end);
                                DialogUtils.showDialogAlt(HebSinPayActivity.this,
                                        AppPrefs.getString("app_name", "提示"),
                                        message,
                                        "确定", finishListener);
                            }
                        } else if (html.contains("messageOut")) {
                            try {
                                // 页面内容由注入的 JS 包在 head 标签中，取出其中的 JSON
                                JSONObject response = new JSONObject(html.substring(html.indexOf("{"), html.lastIndexOf("}") + 1));
                                String messageOut = JsonUtils.getString(response, "messageOut");
                                DialogUtils.showDialogAlt(HebSinPayActivity.this,
                                        AppPrefs.getString("app_name", "提示"),
                                        messageOut,
                                        "确定", finishListener);
                            } catch (JSONException | IndexOutOfBoundsException e) {
                                e.printStackTrace();
                            }
                        }

                        // 针对前台页面的JS来处理相应的问题， 结合以上的提示处理
                        // 页面上结算成功后隐藏标题布局
                        if (html.contains("信贷") || html.contains("社保") || html.contains("信用")) {
                            Log.i("phs_", "showErrorInfo==" + Thread.currentThread().getId());

                            if (webView != null) {
                                // 通过 post 设置UI不可见
                                webView.postDelayed(new Runnable() {
                                    public void run() {
                                        titleLayout.setVisibility(View.GONE);
                                    }
                                }, 0);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * 自定义WebVIew客户端
     */
    class PayWebViewClient extends BridgeWebViewClient {

        public PayWebViewClient(WebView webView) {
            // The default handler answers any untargeted bridge message with a fixed string.
            super(webView, new BridgeHandler() {
                @Override
                public void request(Object data, BridgeResponse response) {
                    response.callback("Response for message from ObjC!");
                }
            });
            enableLogging();
            registerHandler("getDeviceId", new BridgeHandler() {

                @Override
                public void request(Object data, BridgeResponse response) {
                    Log.i("ToPayWebActivity", "getDeviceId被调用");
                    // Replies with JSON holding the stored deviceId, or an empty string when none
                    // is saved.
                    response.callback("{\"deviceId\": \"" + AppPrefs.getString("deviceId", "") + "\"}");
                }
            });
            registerHandler("goBack", new BridgeHandler() {

                @Override
                public void request(Object data, BridgeResponse response) {
                    // Lets the page close the activity through the bridge.
                    finish();
                }
            });
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // WebView加载网页
            Log.i("phs_", "shouldOverrideUrlLoading = " + url);
            // Example: "…/creditPaySuc.do?x" closes the activity, but the same URL holding
            // "MerchantUrl" is loaded normally.
            if (successPage != null && url.contains(successPage)
                    && !url.contains("MerchantUrl")) { // 加载到支付成功页面时关闭当前页面，含"MerchantUrl"的地址除外
                finish();
            } else {
                urlHistory.add(payUrl);
                view.loadUrl(url);
            }
            // True in both branches, so WebView never handles the navigation itself.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.i("phs_", "onPageFinished==" + Uri.parse(url).getPath());
            // 页面加载完成后调用的JS 方法， 将返回的内容通过JS 桥接方法传到 app 中， 再进行问题处理
            Log.i("phs_", "onPageFinished==" + Thread.currentThread().getId());
            // Sends the whole document markup wrapped in head tags to
            // ErrorInfoBridge.showErrorInfo through the java_obj interface registered in onCreate.
            view.loadUrl("javascript:window.java_obj.showErrorInfo('<head>'+document.documentElement.innerHTML+'</head>');");

            // 记录支付网关主页的加载次数
            if (url.contains("paygate/main")) {
                // Counts every finished load whose URL contains paygate/main, including reloads.
                pageCount++;
            }

            super.onPageFinished(view, url);
        }
    }

    private int pageCount;

    /**
     * Shared by every alert here, so confirming any message closes the activity.
     */
    private final View.OnClickListener finishListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    LoadingDialog.LoadingCallback loadingCallback = new LoadingDialog.LoadingCallback() {
        @Override
        public void onCancel() {
            // Stops any pending pay request before closing the dialog.
            payRequester.cancel();
            loadingDialog.dismiss();
        }
    };

    ResponseHandler.ResponseCallback payResultCallback = new ResponseHandler.ResponseCallback() {
        @Override
        public void onResponse(String response, int requestCode) {
            JSONObject responseObj = JsonUtils.parseObject(response);
            loadingDialog.dismiss();
            // Only responses tagged with payRequestCode are handled; code "0" leads to no action
            // here.
            if (requestCode == payRequestCode) {
                String code = JsonUtils.getString(responseObj, "code");
                if (!"0".equals(code)) {
                    String messageOut = JsonUtils.getString(responseObj, "messageOut");
                    // The alert cannot be cancelled, and its button's own listener does nothing.
                    new CustomAlertDialog(HebSinPayActivity.this)
                            .build()
                            .setCancelable(false)
                            .setMessage(messageOut)
                            .setNegativeButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }).show();
                }
            }
        }
    };

    /**
     * 网络可用时提交社保卡支付请求
     */
    private void submitSinCardPay() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.no_network));
        } else {
            // With org.json, put with a null value drops the key, so missing extras or a missing
            // sysCode are left out of the request.
            JSONObject requestData = new JSONObject();
            try {
                requestData.put("sysCode", AppPrefs.getString("sysCode", null));
                requestData.put("hosId", hosId);
                requestData.put("cardNumber", sinCardNumber);
                requestData.put("cardTypeName", "社保卡");
                requestData.put("orderId", orderId);
                requestData.put("resType", registerType);
                requestData.put("cardType", CommonCodes.CardType.SIN_CARD.getCode());
            } catch (JSONException e) {
                // The stack trace is printed and the request is still sent with the fields added
                // so far.
                e.printStackTrace();
            }

            loadingDialog.show(this, "社保卡支付中...", loadingCallback);
            // Sends with the stored token; the response comes back in payResultCallback with code
            // 9.
            payRequester.request("100734", requestData.toString(), AppPrefs.getString("token", null), payResultCallback, payRequestCode);
        }
    }

    /**
     * 后台请求url，返回内容含异常信息时弹窗提示，否则在WebView中加载该url
     */
    private void loadUrlAsync(final String url) {
        // doInBackground runs on a worker thread, and onPostExecute with showResult runs on the
        // main thread.
        AsyncTask task = new AsyncTask() {
            @Override
            protected void onPostExecute(Object o) {
                String result = (String) o;
                showResult(result);
            }

            @Override
            protected Object doInBackground(Object[] params) {
                return download((String) params[0]);
            }

            protected void showResult(String result) {
                // The raw HTTP body is read here, so unescaped tags are searched, unlike the
                // markup that reaches ErrorInfoBridge.
                if (result != null && result.contains("<_exceptionMessage>") && result.contains("</_exceptionMessage>")) {
                    int prefixLength = "<_exceptionMessage>".length();
                    int startIndex = result.indexOf("<_exceptionMessage>");
                    int endIndex = result.indexOf("</_exceptionMessage>");

                    String message = result.substring(startIndex + prefixLength, endIndex);
                    if (TextUtils.isEmpty(message)) {
                        message = "";
                    }

                    DialogUtils.showDialogAlt(HebSinPayActivity.this,
                            AppPrefs.getString("app_name", "提示"),
                            message,
                            "确定", finishListener);
                } else {
                    // A null result (non-200 or I/O error) or a body with no exception tags loads
                    // the same URL in the WebView.
                    webView.loadUrl(url);
                }
            }

            protected String download(String param) {
                // The task's argument is ignored; the url captured from loadUrlAsync is fetched.
                return fetchContent(url);
            }
        };
        // The "" argument only fills the params array.
        task.execute("");
    }

    private String fetchContent(String urlString) {
        String content = downloadText(urlString);
        return content;
    }


    /**
     * 获得http 请求，获得其返回值
     */
    public static String downloadText(String urlString) {
        HttpURLConnection connection;
        try {
            // Removes outer whitespace so the URL constructor does not get it.
            urlString = urlString.trim();
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            int code = connection.getResponseCode();
            // Only HTTP 200 reads a body; any other status or an IOException returns null.
            if (HttpURLConnection.HTTP_OK == code) {
                InputStream is = connection.getInputStream();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int length = 0;
                // Copies 1024-byte chunks until read returns -1 at end of stream, then decodes all
                // bytes as UTF-8.
                while (-1 != (length = is.read(buffer))) {
                    baos.write(buffer, 0, length);
                    baos.flush();
                }
                return baos.toString("utf-8");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


}
