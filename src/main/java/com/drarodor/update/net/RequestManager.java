package com.drarodor.update.net;

/**
 * 请求管理类
 * 
 */
public class RequestManager {
	/**
	 * At most one task is tracked; each send replaces it.
	 */
	private AsyncSocketTask task = null;

	public RequestManager() {
	}

	/**
	 * 请求数据，会取消之前的请求
	 * 
	 * @param service
	 *            请求的服务
	 * @param method
	 *            方法
	 * @param args
	 *            请求的数据，或者key
	 * @param callback
	 *            回调
	 * @param requestCode
	 *            请求码
	 */
	public void send(String service, String method, String args,
			AsyncSocketTask.Callback callback, int requestCode) {
		// 取消之前的所有请求
		if (task != null) {
			// The old task's callback is cleared, so a late result from it is dropped and only the
			// newest request is delivered.
			task.cancelRequest(true);
		}
		// 开启新的请求任务
		task = new AsyncSocketTask();
		task.start(service, method, args, callback, requestCode);
	}
	
	/**
	 * 取消请求，停止AsyncTask服务
	 */
	public void cancel() {
		if (task != null) {
			task.cancelRequest(true);
			// Reset to null so isBusy reports false afterwards.
			task = null;
		}
	}

	/**
	 * 是否繁忙
	 * 
	 * @return
	 */
	public boolean isBusy() {
		return ((task != null) ? task.isBusy() : false);
	}

}
