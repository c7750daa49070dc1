/*
 * Runs one server call on a background thread and returns its result to a callback on the main
 * thread. doInBackground passes service, method and args to ServerApi.requestJsonObject and turns
 * the JSON object into text, or null when the call yields no object. onPostExecute hands that text
 * and the stored requestCode to the callback at most once. cancelRequest clears the callback under
 * the same lock, so a cancelled task reports nothing. Each instance can be started only once,
 * since AsyncTask rejects a second execute.
 */
package com.drarodor.update.net;

import android.os.AsyncTask;

import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.common.ServerApi;

import org.json.JSONObject;

/**
 * 异步任务请求服务器
 * 
 */
public class AsyncSocketTask extends AsyncTask<String, Object, String> {

	/**
	 * Set only by enableDebug; it turns on the info logs and has no effect on requests.
	 */
	private static boolean sUsingWeakRef = false;
	private Callback callback = null;
	private int requestCode = 0;
	private boolean busy = false;



	@Override
	protected String doInBackground(String... params) {

		return sendRequest(params);
	}

	@Override
	protected void onPostExecute(String result) {
		deliverResult(result);

	}

	public static void enableDebug() {
		sUsingWeakRef = true;
	}

	/**
	 * 发送请求
	 * 
	 * @param params
	 * @return
	 */
	protected String sendRequest(String... params) {
		busy = true;
		// 参数
		String service = params[0];
		String method = params[1];
		String args = params[2];
		String jsonStr = null;
		if (sUsingWeakRef) {
			// The three parameters are read by position, so start must always supply all of them.
			LogUtils.logInfo("doInBackground:" + "send:" + service + "====" + method);
		}
		if (busy) {
			JSONObject jsonOj = ServerApi.requestJsonObject(service, method,
					args);

			if (jsonOj != null) {
				jsonStr = jsonOj.toString();

			}
		}

		// Reset on every return path, so isBusy is false once the call finishes, whether it
		// produced a result or null.
		busy = false;

		return jsonStr;
	}

	/**
	 * 回调数据
	 * @param result
	 */
	protected void deliverResult(String result) {
		try {
			synchronized (AsyncSocketTask.this) {
				if (callback != null) {
					callback.onResult(result, requestCode);
					// Clearing the callback after the first delivery stops any later call from
					// reporting the result again.
					callback = null;
				}
			}

		} catch (Exception e) {
			// Any exception thrown by the callback is logged and does not leave this method.
			LogUtils.logError(e.toString());
		}
	}

	public void start(String service,String method, String args,Callback callback,int requestCode) {

		if (sUsingWeakRef) {
			LogUtils.logInfo("asyncTaskSocket:" + "startAsyncTask");
		}

		this.callback = callback;
		this.requestCode = requestCode;
		execute(service,method, args);
	}

	/**
	 * 取消请求，停止AsyncTask服务
	 * @param mayInterrupt if the thread executing this
	 *            task should be interrupted; otherwise, in-progress tasks are allowed
	 *            to complete
	 */
	public void cancelRequest(boolean mayInterrupt) {

		if (sUsingWeakRef) {
			LogUtils.logInfo("asyncTaskSocket:" + "cancelAsyncTask");
		}

		synchronized (AsyncSocketTask.this) {
			callback = null;
			busy = false;
		}
		// Once cancelled, AsyncTask calls onCancelled instead of onPostExecute, so deliverResult
		// is skipped even if the background call completes.
		super.cancel(mayInterrupt);
	}

	/**
	 * 获取异步服务状态
	 * @return true/false Occupied(占线)
	 */
	public boolean isBusy() {
		return busy;
	}

	/**
	 * 异步服务回调
	 */

	public interface Callback {
		void onResult(String data, int requestCode);
	}

}
