/*
 * Declares the callback that HttpRequester hands to each RequestTask together with the caller's
 * request id.
 */
package com.drarodor.cloud2.common;

/**
 * 请求响应回调
 */
public class ResponseHandler {

    public interface ResponseCallback {
        void onResponse(String result, int requestId);
    }
}
