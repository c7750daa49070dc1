/*
 * Connects page JavaScript to Java handlers. After every page load the injected script defines the
 * bridge object. Page calls are JSON-encoded and passed to postMessage, which hops to the main
 * thread and dispatches them by handler name. A handler answers through BridgeResponse, whose
 * callback evaluates JavaScript that invokes the page callback stored under the same callbackId.
 * Calls without a handler name go to the default handler.
 */
package com.drarodor.cloud2.view;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 网页与 App 的 JS 桥：页面加载完成后注入 window.WebViewJavascriptBridge，
 * 页面通过 callHandler(name, data, callback) / send(data, callback) 调用 App 注册的处理器，
 * 处理器通过 BridgeResponse.callback 把结果回传给页面的 callback
 */
public class BridgeWebViewClient extends WebViewClient {

    private static final String TAG = "BridgeWebViewClient";
    private static final String INTERFACE = "BridgeInterface";
    /**
     * The guard makes repeated injection into the same page a no-op. Callback ids are 'cb_' plus a
     * counter, e.g. cb_1 then cb_2, and each callback is deleted after its first response, so a
     * second response with the same id is ignored. The ready event tells page scripts that the
     * bridge now exists.
     */
    private static final String BRIDGE_JS = "javascript:(function(){if(window.WebViewJavascriptBridge)return;"
            + "var callbacks={},uniqueId=0;"
            + "function post(message,callback){if(callback){message.callbackId='cb_'+(++uniqueId);"
            + "callbacks[message.callbackId]=callback;}" + INTERFACE + ".postMessage(JSON.stringify(message));}"
            + "window.WebViewJavascriptBridge={init:function(){},"
            + "send:function(data,callback){post({data:data},callback);},"
            + "callHandler:function(name,data,callback){post({handlerName:name,data:data},callback);},"
            + "_handleResponse:function(id,data){var c=callbacks[id];if(c){delete callbacks[id];c(data);}}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');"
            + "document.dispatchEvent(e);})();";

    /**
     * Bound to the main looper, so dispatch and the loadUrl calls it triggers run on the UI
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final WebView webView;
    private final BridgeHandler defaultHandler;
    /**
     * Keyed by handler name; registering the same name again replaces the earlier handler.
     */
    private final Map<String, BridgeHandler> handlers = new HashMap<String, BridgeHandler>();
    private boolean logging;

    public interface BridgeHandler {
        void request(Object data, BridgeResponse response);
    }

    /**
     * 对页面一次调用的应答
     */
    public class BridgeResponse {
        private final String callbackId;

        BridgeResponse(String callbackId) {
            this.callbackId = callbackId;
        }

        public void callback(String data) {
            log("response " + callbackId + ": " + data);
            // Messages sent without a callback have no id, so the answer is only logged.
            if (callbackId != null) {
                // JSONObject.quote escapes both values into JavaScript string literals, so the
                // page callback always receives a string.
                webView.loadUrl("javascript:WebViewJavascriptBridge._handleResponse(" + JSONObject.quote(callbackId)
                        + "," + JSONObject.quote(data) + ");");
            }
        }
    }

    public BridgeWebViewClient(WebView webView, BridgeHandler defaultHandler) {
        this.webView = webView;
        this.defaultHandler = defaultHandler;
        // JavaScript must be enabled for the injected script to run. The interface object is this
        // client, whose only @JavascriptInterface method is postMessage.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, INTERFACE);
    }

    public void enableLogging() {
        logging = true;
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Runs after every finished load, so each new page gets the bridge again.
        view.loadUrl(BRIDGE_JS);
    }

    @JavascriptInterface
    public void postMessage(final String message) {
        // JS 接口在后台线程调用，切回主线程处理
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dispatch(message);
            }
        });
    }

    private void dispatch(String message) {
        log("request: " + message);
        try {
            JSONObject json = new JSONObject(message);
            // optString with a null fallback yields null only when the key is absent, and that is
            // what selects the default handler.
            String handlerName = json.optString("handlerName", null);
            // An unknown name does not fall back to the default handler; the call is dropped after
            // logging.
            BridgeHandler handler = handlerName == null ? defaultHandler : handlers.get(handlerName);
            if (handler == null) {
                log("no handler: " + handlerName);
                return;
            }
            // data may be any JSON value, or null when absent; a missing callbackId gives a
            // response that cannot reach the page.
            handler.request(json.opt("data"), new BridgeResponse(json.optString("callbackId", null)));
        } catch (JSONException e) {
            log("bad message: " + e.getMessage());
        }
    }

    private void log(String message) {
        if (logging) {
            Log.d(TAG, message);
        }
    }
}
