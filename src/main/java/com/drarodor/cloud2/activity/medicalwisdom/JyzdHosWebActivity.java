/*
 * Hosts a web page named by the link_url intent extra in a WebView and connects it to native back
 * navigation, image upload and device location. onCreate configures the WebView, loads the URL and
 * attaches clients; each finished page load decides whether the return-to-start button shows. File
 * inputs on the page go through one of two chooser helpers, which store a pending callback that
 * onActivityResult answers once. When page script calls getLocation on the bridge, the code checks
 * the coarse-location permission, starts the application's shared location manager and pushes the
 * first usable fix back into the page through setGPSPoint.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.application.RCApplication;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.service.BaiduLocationManager;

import java.lang.reflect.Method;

public class JyzdHosWebActivity extends BaseActivity {

    private WebView webView;
    private ProgressBar progressBar;
    private String linkTitle;
    private String linkUrl;
    private ImageButton backTitleButton;
    private ImageButton backSpaceButton;
    private ImageButton indexBackButton;
    private ImageButton indexSpaceButton;
    private static final int CHOOSER_REQUEST_CODE = 1;
    private static final int FILE_CHOOSER_REQUEST_CODE = 2;
    /**
     * Pending upload callback for the openFileChooser path, which expects one Uri; held until
     * onActivityResult answers it, then set back to null.
     */
    private ValueCallback<Uri> filePathCallback;
    /**
     * Pending upload callback for the onShowFileChooser path, which expects a Uri array; cleared
     * the same way once answered.
     */
    private ValueCallback<Uri[]> filePathCallbackLollipop;
    /**
     * Shares the value 1 with CHOOSER_REQUEST_CODE without clashing, because permission results
     * and activity results arrive through separate callbacks.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;
    /**
     * Written by locationListener and read by sendLocationToWeb; both stay 0 until a fix arrives
     * and are reset to 0 when a fix is rejected.
     */
    private double longitude;
    private double latitude;
    private BaiduLocationManager locationService;
    private boolean isLocationRequested = false;
    private String logTag = "JyzdHosWebActivity";
    /**
     * Set true after a fix passes the positive-coordinate check and false after one fails it.
     */
    private boolean isLocationValid = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jyzd_hos_web);
        // Runs first so locationService is set before page script can reach startLocating through
        // the bridge.
        initLocationService();
        linkTitle = getIntent().getStringExtra("link_title");
        this.setTitle(linkTitle);
        linkUrl = getIntent().getStringExtra("link_url");
        backTitleButton = (ImageButton) findViewById(R.id.ibtn_backtitle);
        backSpaceButton = (ImageButton) findViewById(R.id.ibtn_backSpace);
        indexBackButton = (ImageButton) findViewById(R.id.ibtn_indexBack);
        indexSpaceButton = (ImageButton) findViewById(R.id.ibtn_indexSpace);
        webView = (WebView) findViewById(R.id.site_view);
        webView.setVerticalScrollBarEnabled(false);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDatabaseEnabled(true);
        // The geolocation database is kept in the app's private directory named database.
        String dir = this.getApplicationContext()
                .getDir("database", Context.MODE_PRIVATE).getPath();
        webSettings.setGeolocationEnabled(true);
        webSettings.setGeolocationDatabasePath(dir);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webView.loadUrl(linkUrl);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) { // 重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器里
                return false;
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Any page other than the start URL shows the return-to-start button, and the
                // spacer becomes INVISIBLE so it keeps its space while hidden; on the start URL,
                // or with a blank URL, both are removed from layout.
                if (StringUtils2.isNotBlank(url) && !url.equals(linkUrl)) {
                    indexBackButton.setVisibility(View.VISIBLE);
                    indexSpaceButton.setVisibility(View.INVISIBLE);
                }
                else {
                    indexBackButton.setVisibility(View.GONE);
                    indexSpaceButton.setVisibility(View.GONE);
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // Hides the bar once a load reports 100 percent.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin,
                    GeolocationPermissions.Callback callback) {
                // Grants geolocation to every requesting origin; retain=false means the grant is
                // not remembered for later requests.
                callback.invoke(origin, true, false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            // These openFileChooser overloads carry no @Override; each one forwards to
            // openImageChooser, which answers with a single Uri.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                openImageChooser(uploadMsg);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                openImageChooser(uploadMsg);
            }

            @Override
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // Returning true tells the WebView the callback has been taken; onActivityResult
                // later answers it with one Uri or an empty array.
                openImageChooserLollipop(filePathCallback);
                return true;
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                openImageChooser(uploadMsg);
            }
        });

        // Page script reaches LocationBridge as outpatientRegistration, and its only exposed
        // method is getLocation.
        webView.addJavascriptInterface(new LocationBridge(), "outpatientRegistration");

        backTitleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackOrFinish();
            }
        });

        // Both buttons start hidden; onPageFinished sets their visibility after each page load.
        indexBackButton.setVisibility(View.GONE);
        indexSpaceButton.setVisibility(View.GONE);
        indexBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps straight to the first history entry: with current index 3 the offset is
                // -3, which lands on index 0. Nothing happens if the current URL already contains
                // index.htm or the jump is not possible.
                if (webView.getUrl() != null
                        && webView.canGoBackOrForward(-webView.copyBackForwardList().getCurrentIndex())
                        && !webView.getUrl().contains("index.htm")) {
                    webView.goBackOrForward(-webView.copyBackForwardList().getCurrentIndex());
                }
            }
        });
    }

    // 设置web控件监听回退按钮
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press event acts; repeat events from a held key fall through to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            goBackOrFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 网页可回退时回退，否则关闭页面
     */
    private void goBackOrFinish() {
        // Steps back one page while history exists, but a page whose URL contains index.htm closes
        // the activity instead of going further back.
        if (webView.getUrl() != null && webView.canGoBack()
                && !webView.getUrl().contains("index.htm")) {
            webView.goBack();
        }
        else {
            this.finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // WebView.onPause is looked up and called by reflection, as onResume is below; any
            // failure is only printed, so the activity lifecycle carries on.
            Method method = webView.getClass().getMethod("onPause");
            method.invoke(webView, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            Method method = webView.getClass().getMethod("onResume");
            method.invoke(webView, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // The location manager belongs to the application and outlives this activity, so the
        // listener is removed and locating stopped before the activity goes away.
        if (locationService != null) {
            locationService.unregisterListener(locationListener);
            locationService.stop();
        }
        super.onDestroy();
    }

    private void openImageChooser(ValueCallback<Uri> uploadMsg) {
        // Replaces any earlier pending callback; the request code routes the result to the
        // single-Uri branch of onActivityResult.
        filePathCallback = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "File Chooser"), FILE_CHOOSER_REQUEST_CODE);
    }

    private void openImageChooserLollipop(ValueCallback<Uri[]> filePathCallback) {
        filePathCallbackLollipop = filePathCallback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        // Wraps the image picker in an explicit ACTION_CHOOSER intent with a title; the result
        // comes back under CHOOSER_REQUEST_CODE.
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, intent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        startActivityForResult(chooserIntent, CHOOSER_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
            if (filePathCallback != null) {
                // A cancelled pick or missing data gives null, so the page still receives an
                // answer; clearing the field afterwards means each callback is answered only once.
                Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                filePathCallback.onReceiveValue(result);
                filePathCallback = null;
            }
        }
        else if (requestCode == CHOOSER_REQUEST_CODE) {
            if (filePathCallbackLollipop != null) {
                Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                // Nothing picked yields an empty array rather than null for the array callback.
                if (result != null) {
                    filePathCallbackLollipop.onReceiveValue(new Uri[]{result});
                }
                else {
                    filePathCallbackLollipop.onReceiveValue(new Uri[]{});
                }
                filePathCallbackLollipop = null;
            }
        }
    }

    private void initLocationService() {
        // Takes the application-wide manager and resets it to its default options for each new
        // instance of this activity.
        locationService = ((RCApplication)getApplication()).locationManager;
        locationService.setOption(locationService.getDefaultOption());
    }

    private void startLocating() {
        // The listener is registered before start so the first fix reaches locationListener.
        locationService.registerListener(locationListener);
        locationService.start();

    }

    private void requestLocationPermission() {
        // If the permission is already granted, locating starts at once; otherwise it waits for
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION},
                    LOCATION_PERMISSION_REQUEST_CODE);
        }
        else {
            startLocating();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String permissions[], int[] grantResults) {
        switch (requestCode) {
            case LOCATION_PERMISSION_REQUEST_CODE: {
                // An empty grantResults array counts as denied: only an error is logged, and the
                // page receives no coordinates.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startLocating();
                }
                else {
                    Log.e("获取定位", "失败:权限未打开");
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 把经纬度传给网页
     */
    private void sendLocationToWeb() {
        // Longitude goes first: longitude 116.4 and latitude 39.9 give
        // javascript:setGPSPoint(116.4,39.9). On API 19 and above the script runs through
        // evaluateJavascript and its return value is logged; older releases load it as a
        // javascript: URL.
        String webUrl = "javascript:setGPSPoint(" + longitude + "," + latitude + ")";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript(webUrl, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        logValue(value);
                    }

                    private void logValue(String value) {
                        Log.i(logTag, "onReceiveValue value=" + value);
                    }
                });
                Log.e(logTag, "坐标："+longitude +"," + latitude);
            }
            else {
                webView.loadUrl(webUrl);
                Log.e(logTag, "坐标："+longitude +"," + latitude);
            }
    }

    /**
     * 定位SDK监听函数
     */
    private BDLocationListener locationListener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {

            // 非空判断
            if (location != null) {
                // 服务端定位失败时不处理
                if (location.getLocType() == BDLocation.TypeServerError) {

                } else {
                    latitude = location.getLatitude(); // 纬度
                    longitude = location.getLongitude(); // 经度

                    // Only a fix with both coordinates strictly positive counts. The first such
                    // fix is sent and the manager is stopped, so each getLocation call yields at
                    // most one real position. Any other fix sends 0,0 and keeps the manager
                    // running, so a later positive fix can still follow.
                    if (latitude > 0 && longitude > 0) {
                        isLocationValid = true;
                        sendLocationToWeb();

                        if (locationService != null) {
                            if (locationListener != null) {
                                locationService.unregisterListener(locationListener);
                            }
                            locationService.stop();
                        }
                    } else {
                        isLocationValid = false;
                        latitude = 0.0;
                        longitude = 0;
                        sendLocationToWeb();
                    }
                }
            }
        }
    };

    /**
     * Page script calls getLocation here only to start the permission and locating chain;
     * coordinates come back asynchronously through setGPSPoint.
     */
    public class LocationBridge {

        @JavascriptInterface
        public void getLocation() {
            requestLocationPermission();
        }
    }
}
