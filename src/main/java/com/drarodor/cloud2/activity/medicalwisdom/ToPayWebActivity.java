/*
 * Web cashier for online payment. The four static starters differ only in which extras (orderId,
 * hosId, psnId, chargeAmount) they add to a common intent carrying payWebType and payAskUrl.
 * onCreate appends sysCode, hosId, psnId, payWebType, orderId and an optional chargeAmount to
 * payAskUrl and loads it in a WebView. The page can ask for the device id and ask to go back
 * through the bridge. Every exit (empty URL, page "goBack", back key with no history) goes through
 * finishPay, which sets a result code chosen by payWebType.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.view.BridgeWebViewClient;

/**
 * 网页收银台：挂号、诊间结算、体检套餐、欠费缴费、预交金充值、家庭医生签约的在线支付（医院参数 HRREN_PAYFOR_URL 的缴费网页）。
 * 是否已支付以服务端为准：收银台关闭后返回调用页重新查询订单状态的结果码
 */
public class ToPayWebActivity extends BaseActivity {

    // 按 CommonCodes.ServiceType 的 code 排列（挂号 45、诊间结算 57、体检套餐 66、欠费缴费 74、预交金充值 136、家庭医生签约 76 的调用页据此重新查询）
    private static final int[] RESULT_CODES = {48, RESULT_CANCELED, 67, RESULT_CANCELED, RESULT_CANCELED, 10};

    /**
     * Read again by finishPay, so it must be set before any path that can call it.
     */
    private WebView webView;
    private ProgressBar progressBar;
    private int payWebType;

    public static void startPayForOrder(Activity activity, String orderId, String hosId, int payWebType, String payAskUrl, int requestCode) {
        activity.startActivityForResult(payIntent(activity, payWebType, payAskUrl).putExtra("orderId", orderId).putExtra("hosId", hosId), requestCode);
    }

    public static void startPayForPsn(Activity activity, String orderId, String psnId, int payWebType, String payAskUrl, int requestCode) {
        activity.startActivityForResult(payIntent(activity, payWebType, payAskUrl).putExtra("orderId", orderId).putExtra("psnId", psnId), requestCode);
    }

    public static void startPayForPayUrl(Activity activity, String orderId, int payWebType, String payAskUrl, int requestCode) {
        activity.startActivityForResult(payIntent(activity, payWebType, payAskUrl).putExtra("orderId", orderId), requestCode);
    }

    public static void startChargePay(Activity activity, int payWebType, String chargeAmount, String payAskUrl, int requestCode) {
        activity.startActivityForResult(payIntent(activity, payWebType, payAskUrl).putExtra("chargeAmount", chargeAmount), requestCode);
    }

    /**
     * Shared base intent: payWebType and payAskUrl are always present, and the public starters add
     * the rest.
     */
    private static Intent payIntent(Activity activity, int payWebType, String payAskUrl) {
        return new Intent(activity, ToPayWebActivity.class).putExtra("payWebType", payWebType).putExtra("payAskUrl", payAskUrl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_layout);
        progressBar = findViewById(R.id.progress);
        webView = findViewById(R.id.comment_webView);

        Intent intent = getIntent();
        // A missing extra gives 0, the index finishPay then uses.
        payWebType = intent.getIntExtra("payWebType", 0);
        String payAskUrl = intent.getStringExtra("payAskUrl");
        // Hospitals without a pay URL close the cashier at once through finishPay, so the caller
        // still receives a result code.
        if (TextUtils.isEmpty(payAskUrl)) {
            showToast("该医院暂未开通在线支付");
            finishPay();
            return;
        }
        // Explicit extras win over preferences. startPayForOrder supplies hosId, startPayForPsn
        // supplies psnId, and the other starters fall back to the stored values.
        String hosId = intent.hasExtra("hosId") ? intent.getStringExtra("hosId") : AppPrefs.getString("hosId", "");
        String psnId = intent.hasExtra("psnId") ? intent.getStringExtra("psnId") : AppPrefs.getString("psnId", "");
        // The separator avoids doubled or missing delimiters. A URL ending in "?" or "&" gets
        // nothing, one already containing "?" gets "&", and a bare path gets "?". So "…/pay"
        // becomes "…/pay?sysCode=…" and "…/pay?a=1" becomes "…/pay?a=1&sysCode=…".
        String separator = payAskUrl.endsWith("?") || payAskUrl.endsWith("&") ? "" : payAskUrl.contains("?") ? "&" : "?";
        String payUrl = payAskUrl + separator + "sysCode=" + AppPrefs.getString("sysCode", "")
                + "&hosId=" + hosId
                + "&psnId=" + psnId
                + "&payWebType=" + payWebType
                + "&orderId=" + (intent.hasExtra("orderId") ? intent.getStringExtra("orderId") : "")
                + (intent.hasExtra("chargeAmount") ? "&chargeAmount=" + intent.getStringExtra("chargeAmount") : "");
        Log.i("phs_", "payUrl = " + payUrl);

        // DOM storage is turned on for the cashier page.
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar is hidden once loading reaches 100 and shown again for any later load.
                progressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
            }
        });
        BridgeWebViewClient webBridge = new BridgeWebViewClient(webView, null);
        webBridge.registerHandler("getDeviceId", new BridgeWebViewClient.BridgeHandler() {
            @Override
            public void request(Object data, BridgeWebViewClient.BridgeResponse response) {
                Log.i("ToPayWebActivity", "getDeviceId被调用");
                // The reply is a JSON object string with a single deviceId field read from
                // preferences.
                response.callback("{\"deviceId\": \"" + AppPrefs.getString("deviceId", "") + "\"}");
            }
        });
        webBridge.registerHandler("goBack", new BridgeWebViewClient.BridgeHandler() {
            @Override
            public void request(Object data, BridgeWebViewClient.BridgeResponse response) {
                // The page's own close action ends the cashier the same way as the back key, so
                // the caller always gets a result code.
                finishPay();
            }
        });
        webView.setWebViewClient(webBridge);
        webView.loadUrl(payUrl);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history. Only when there is none left does it close the
        // cashier through finishPay.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishPay();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 关闭收银台，调用页向服务端重新查询支付结果
     */
    private void finishPay() {
        // The result code is the RESULT_CODES entry at index payWebType.
        setResult(RESULT_CODES[payWebType]);
        finish();
    }
}
