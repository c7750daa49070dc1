/*
 * Runs server calls as RequestTask instances and keeps each started task in a list so that cancel
 * can reach all of them. Every public request method leads to start, which first drops tasks whose
 * status is FINISHED, then records the new task and starts it. start passes a code or path, a
 * body, the callback and the request id. The four-argument request and requestPath override
 * RequestTask.request to send a GET to the map address or a JSON POST instead of the default
 * server call; the other names are aliases.
 */
package com.drarodor.cloud2.common;

import android.os.AsyncTask;

import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.request.RequestTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 网络请求：每个请求由一个RequestTask执行，取消时取消所有未完成的请求
 */
public class HttpRequester {
    private final List<RequestTask> tasks = new ArrayList<RequestTask>();

    /**
     * 请求服务端功能号（token由ServerApi从AppPrefs读取，会话过期时自动重新获取）
     */
    public void request(String serviceCode, String jsonParams, String token, ResponseHandler.ResponseCallback callback, int requestId) {
        // Uses RequestTask's own request, with serviceCode and jsonParams as its two start
        // arguments.
        start(new RequestTask(), serviceCode, jsonParams, callback, requestId);
    }

    public void sendRequest(String serviceCode, String jsonParams, String token, ResponseHandler.ResponseCallback callback, int requestId) {
        request(serviceCode, jsonParams, token, callback, requestId);
    }

    public void send(String serviceCode, String jsonParams, String token, ResponseHandler.ResponseCallback callback, int requestId) {
        request(serviceCode, jsonParams, token, callback, requestId);
    }

    public void post(String serviceCode, String jsonParams, String token, ResponseHandler.ResponseCallback callback, int requestId) {
        request(serviceCode, jsonParams, token, callback, requestId);
    }

    /**
     * 百度地图接口（GET 地图地址+path?params）
     */
    public void request(String path, String params, ResponseHandler.ResponseCallback callback, int requestId) {
        start(new RequestTask() {
            @Override
            protected String request(String... args) {
                // args[0] is the path and args[1] the params string given to start. The URL is the
                // map base address, then the path, then "?" and the params exactly as passed, for
                // example a string joined by RequestUtils.buildParams.
                return ServerApi.httpGetString(AppConfig.getBaiduMapUrl(), args[0], "?" + args[1]);
            }
        }, path, params, callback, requestId);
    }

    /**
     * 支付平台接口（POST ServerConfig地址+path）
     */
    public void requestPath(int method, String path, String json, String header1, String header2, String header3,
                            ResponseHandler.ResponseCallback callback, int requestId) {
        start(new RequestTask() {
            @Override
            protected String request(String... args) {
                // args[0] is the path and args[1] the JSON body handed to start.
                return ServerApi.postJsonWithHeaders(args[0], args[1]);
            }
        }, path, json, callback, requestId);
    }

    private synchronized void start(RequestTask task, String url, String body, ResponseHandler.ResponseCallback callback, int requestId) {
        // Finished tasks are pruned here so the list does not grow with each request; unfinished
        // ones stay so that cancel can still stop them.
        Iterator<RequestTask> it = tasks.iterator();
        while (it.hasNext()) {
            if (it.next().getStatus() == AsyncTask.Status.FINISHED) {
                it.remove();
            }
        }
        // The task is added and started under the same lock as cancel, so a concurrent cancel
        // either sees this task or runs before it exists.
        tasks.add(task);
        task.start(url, body, callback, requestId);
    }

    public synchronized void cancel() {
        for (RequestTask task : tasks) {
            // Each listed task gets cancelRequest(true), then the list is emptied; requests
            // started afterwards are not affected.
            task.cancelRequest(true);
        }
        tasks.clear();
    }

    public void cancelRequest() {
        cancel();
    }

    public void cancelAll() {
        cancel();
    }

    public void cancelRequests() {
        cancel();
    }
}
