/*
 * Runs one JSON POST on an AsyncTask and hands the result string to a callback on the main thread.
 * start stores the callback and request type, then executes with url and body. request posts
 * through ServerApi in the background and turns the returned object into a string, or null if none
 * came back. deliverResult calls the callback at most once. An AsyncTask can execute only once, so
 * each request needs a new instance.
 */
package com.drarodor.cloud2.request;

import android.os.AsyncTask;

import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.common.ResponseHandler;
import com.drarodor.cloud2.common.ServerApi;

import org.json.JSONObject;

public class RequestTask extends AsyncTask<String, Void, String> {
    private static boolean debugEnabled = false;

    private ResponseHandler.ResponseCallback callback = null;

    private int requestType = 0;

    private boolean running = false;

    @Override
    protected String doInBackground(String... args) {
        return request(args);
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }

    public static void enableDebug() {
        debugEnabled = true;
    }

    protected String request(String... args) {
        running = true;

        String body;

        String url = args[0];
        body = args[1];

        String output = null;

        if (debugEnabled) {
        }

        if (running) {
            JSONObject json = ServerApi.postJsonObject(url, body);

            if (json != null) {
                output = json.toString();
            }
        }

        running = false;

        return output;
    }

    protected void deliverResult(String result) {
        try {
            // The lock pairs with cancelRequest: once that clears the callback, a late result is
            // dropped. Exceptions from the callback are logged, not rethrown.
            synchronized (this) {
                if (callback != null) {
                    callback.onResponse(result, requestType);
                    callback = null;
                }
            }
        } catch (Exception err) {
            LogUtils.error(err.toString());
        }
    }

    public void start(String url, String body, ResponseHandler.ResponseCallback callback, int requestType) {
        if (debugEnabled) {
        }

        this.callback = callback;
        this.requestType = requestType;
        execute(url, body);
    }

    public void cancelRequest(boolean mayInterruptIfRunning) {
        if (debugEnabled) {
        }

        synchronized (this) {
            callback = null;
            running = false;
        }
        super.cancel(mayInterruptIfRunning);
    }

    public boolean isRunning() {
        return running;
    }
}
