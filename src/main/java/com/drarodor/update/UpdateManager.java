/*
 * Checks a server for a newer APK and then offers or starts its download. init or initWithCacheDir
 * stores the settings, opens the preference store, saves the base URL and starts the chain. The
 * chain first requests a token, and a successful token reply triggers the version request. Both
 * replies go to the one responseHandler, which tells them apart by request code. The version reply
 * then either reports the result through UpdateDialogListener or shows an AlertDialog, depending
 * on useCallbackOnly. The dialog button and startDownload both hand apkUrl to ApkDownloader, and
 * UpdateCallback hears true when a download starts and false when the flow ends without one.
 */
package com.drarodor.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.widget.Toast;

import com.drarodor.progress.UpdateCallback;
import com.drarodor.progress.UpdateDialogListener;
import com.drarodor.progress.UpdateListeners;
import com.drarodor.support.ApkDownloader;
import com.drarodor.support.AppInfo;
import com.drarodor.cloud2.common.CryptoUtils;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.common.ByteCodec;
import com.drarodor.cloud2.storage.AppDataStore;
import com.drarodor.update.net.AsyncSocketTask;
import com.drarodor.update.net.PreferenceHelper;
import com.drarodor.cloud2.common.ServerApi;
import com.drarodor.update.net.RequestKeys;
import com.drarodor.update.net.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 更新管理器
 *
 */
public class UpdateManager {

	/**
	 * 默认的缓存路径，外部存储下的Demo/cache目录
	 */
	private static final String DEFAULT_CACHE_DIR = Environment
			.getExternalStorageDirectory() + "/Demo/cache/";
	/**
	 * 下载缓存地址
	 */
	private static String downloadDir;
	/**
	 * 自定义的cache目录
	 */
	private static String customCacheDir;

	/**
	 * Both request codes go through the same responseHandler, which branches on them. A token
	 * reply therefore always leads to requestVersion, and a version reply leads to the UI or
	 * callback handling.
	 */
	private static final int VERSION_REQUEST_CODE = 0x110;
	private static final int TOKEN_REQUEST_CODE = 0x111;

	private Activity activity;
	private String password;// 密码，由外面提供
	private String apkName;
	private String authCode;// 系统编码，由外面提供

	/**
	 * When true, an "update": "0" reply also shows a "latest version" toast; callback is notified
	 * either way.
	 */
	private boolean showLatestToast = false;
	/**
	 * When true, a found update goes only to updateListener and no dialog is built here, so
	 * setUpdateListener must have been called before the version reply arrives.
	 */
	private boolean useCallbackOnly = true;// 默认回调给外面
	private UpdateDialogListener updateListener;
	private UpdateCallback callback;
	private JSONObject extraParams;
	
	/**
	 * Cancelling through RequestManager clears the running task's callback, so responseHandler is
	 * not called for that request and the token-then-version chain stops there.
	 */
	private final UpdateListeners.CancelListener cancelListener = new UpdateListeners.CancelListener() {
		@Override
		public void onCancel2() {
			requestManager.cancel();
	}
	};

	/**
	 * 请求管理器
	 */
	protected RequestManager requestManager = new RequestManager();
	/**
	 * Set only from a version reply with "update" equal to "1" and a non-empty URL, and read by
	 * both download paths; it stays null until then.
	 */
	private String apkUrl = null;

	/**
	 * 初始化APP更新管理器
	 * @param activity 上下文
	 * @param password 密码，由外面提供
	 * @param apkName  apkName
	 * @param authCode 系统编码
	 * @param basicURL 基础地址
	 * @param showToast true 无新版本时，显示提示信息
	 * @param callbackOnly true调用UpdateDialogListener回调
	 * @param extraParams 额外参数 可能为null
	 */
	public void init(Activity activity, String password, String apkName,
					 String authCode, String basicURL, boolean showToast, boolean callbackOnly,
					 JSONObject extraParams) {
		this.activity = activity;
		this.password = password;
		this.apkName = apkName;
		this.authCode = authCode;
		// With apkName "shop" this gives "<external storage>/shop/cache/". The field is static, so
		// the last init call on any instance sets it for all of them; downloadDir is not assigned
		// on this path.
		customCacheDir =    Environment
				.getExternalStorageDirectory() +"/"+apkName+"/cache/";
		this.showLatestToast = showToast;
		useCallbackOnly = callbackOnly;
		this.extraParams = extraParams;
		// The preference store has to be opened before the put below, because SharedPrefStore
		// writes nothing and returns false until it is opened.
		PreferenceHelper.init(this.activity);
		PreferenceHelper.putString(PreferenceHelper.KEY_BASIC_URL, basicURL);
		// Hands ServerApi the Application object rather than the Activity.
		ServerApi.appContext = activity.getApplication();
		// Runs last so that every field used by the request and by its reply handling is already
		// set.
		requestToken();

	}

	/**
	 * 初始化APP更新管理器
	 * @param activity 上下文
	 * @param password 密码，由外面提供
	 * @param apkName  apkName
	 * @param authCode 系统编码，由外面提供
	 * @param customCacheDirs 自定义缓存地址
	 * @param basicURL 基础地址
	 * @param showToast true 无新版本时，显示提示信息
	 * @param useCallbackOnly true调用UpdateDialogListener回调
	 * @param extraParams 额外参数 可能为空
	 */
	public void initWithCacheDir(Activity activity, String password,
                                 String apkName, String authCode, String customCacheDirs,
                                 String basicURL, boolean showToast, boolean useCallbackOnly,
                                 JSONObject extraParams) {
		// On API 24 and above with an external storage root, downloads go to DEFAULT_CACHE_DIR;
		// otherwise, or below API 24, they go to AppDataStore's directory. Either way the value
		// must end in a separator, because the APK file name is appended to it directly.
		if (Build.VERSION.SDK_INT >= 24) {
			if (Environment.getExternalStorageDirectory() == null) {
				downloadDir = AppDataStore.getDownloadDir();
			} else {
				downloadDir  =   DEFAULT_CACHE_DIR;
			}
		}else{
			downloadDir = AppDataStore.getDownloadDir();
		}
		this.activity = activity;
		this.password = password;
		this.apkName = apkName;
		this.authCode = authCode;
		showLatestToast = showToast;
		// Stored as given; the download code only checks whether it is empty, and the file path
		// itself is built from downloadDir.
		customCacheDir = customCacheDirs;
		this.useCallbackOnly = useCallbackOnly;
		this.extraParams = extraParams;
		PreferenceHelper.init(this.activity);
		PreferenceHelper.putString(PreferenceHelper.KEY_BASIC_URL, basicURL);
		ServerApi.appContext = activity.getApplication();
		requestToken();

	}

	/**
	 * 请求token
	 */
	private void requestToken() {
		JSONObject params = new JSONObject();
		try {
			if (extraParams != null) {
				// When extraParams is given, the keys below are written into the caller's own
				// object. They remain in it, so the later version request also carries authCode
				// and password.
				params = extraParams;
			}
			params.put("authCode", authCode);
			// The password is hashed twice with CryptoUtils and the digest is encoded by ByteCodec
			// before sending.
			params.put("password", ByteCodec
					.encode(CryptoUtils.hash(CryptoUtils.hash(password))));
		}catch (Exception e){
			LogUtils.logError(e.getMessage());
		}
		// The JSON text goes in the method slot and args is null, since the token does not exist
		// yet.
		requestManager.send("100102", // 请求服务：token
				params.toString(), // 请求方法
				null, // 请求参数(JSON格式)
				responseHandler, // 响应会掉
				TOKEN_REQUEST_CODE); // 请求标识:请求token,请求成功后会根据这个参数继续触发请求数据

	}

	/**
	 * 请求版本
	 */
	private void requestVersion() {
		JSONObject params = new JSONObject();
		try {
			if (extraParams != null) {
				params = extraParams;
			}
			params.put("version", AppInfo.getVersionName(activity));
			params.put("apkName", this.apkName + ".apk");
			params.put("syscode", this.authCode);
			params.put("phoneType", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Passes the preference key "post_token" as args, not the token value, to name where the
		// token stored by the token reply is kept.
		requestManager.send("100104", // 请求服务：版本
				params.toString(), // 请求方法：
				"post_token", // 请求参数，此处传递token的key
				responseHandler, // 响应会掉
				VERSION_REQUEST_CODE); // 请求标识:请求服务端版本版本参数
	}



	/**
	 * 请求正文响应回调
	 */
	private final AsyncSocketTask.Callback responseHandler = new AsyncSocketTask.Callback() {

		@Override
		public void onResult(String data, int requestCode) {

			// Parsed once here and shared by both branches below.
			JSONObject root = JsonUtils.parseJsonObject(data);
			if (TOKEN_REQUEST_CODE == requestCode) {

				// Only a reply code of "0" counts as success; any other reply ends the flow with
				// onStateChanged(false) and no version request.
				if ("0".equals(JsonUtils.optString(root, RequestKeys.KEY_CODE))) {
					JSONObject token = JsonUtils.optJSONObject(root, "data");
					String post_token = JsonUtils.optString(token, "token");
					String timeout = JsonUtils.optString(token, "timeout");
					String connTime = JsonUtils.optString(token, "connTime");

					// The three values are kept in preferences under fixed keys, so they must be
					// stored before requestVersion runs.
					PreferenceHelper.putString(PreferenceHelper.KEY_POST_TOKEN,
							post_token);
					PreferenceHelper.putString(PreferenceHelper.KEY_TIMEOUT,
							timeout);
					PreferenceHelper.putString(PreferenceHelper.KEY_CONN_TIME,
							connTime);

					requestVersion();

				} else if (callback != null) {
					callback.onStateChanged(false);
				}

			} else if (VERSION_REQUEST_CODE == requestCode) {
				// A reply that does not parse returns here without notifying callback, so the
				// caller gets no end signal in that case.
				if(root == null){
					return ;
				}
				String code = JsonUtils.optString(root, RequestKeys.KEY_CODE);
				JSONObject datas = JsonUtils.optJSONObject(root, "data");
				if (code != null && code.equals("0") && datas != null) {
					LogUtils.logInfo("得到什么配置数据？？"+ root);
					String versionInfo = JsonUtils.optString(datas, "versionInfo");
					if (!TextUtils.isEmpty(versionInfo)) {
						try {
							// Strips HTML markup from the release notes; if conversion throws, the
							// raw text is kept.
							versionInfo = Html.fromHtml(versionInfo).toString();
						} catch (Exception e) {

						}
					}
					String apkUrl = JsonUtils.optString(datas, "url");
					String strForceUrl = JsonUtils.optString(datas,
							"forceUpdate");
					String update = JsonUtils.optString(datas, "update");
					// With "update" equal to "1" but an empty or missing URL, nothing is shown and
					// callback is not notified.
					if (update != null && "1".equals(update)) {
						if (apkUrl != null && !apkUrl.equals("")) {
							UpdateManager.this.apkUrl = apkUrl;
							// Only "forceUpdate" equal to "1" counts as a forced update; any other
							// value, including a missing one, is optional.
							if (strForceUrl != null
									&& strForceUrl.equals("1")) {
								if (useCallbackOnly) {
									updateListener.onUpdateFound(true,
											versionInfo);
								} else {
									Dialog dialog = new AlertDialog.Builder(
											activity)
											.setIcon(null)
											.setTitle("提示")
											.setMessage("发现新版本 " + versionInfo)
											.setPositiveButton("立即去更新",
													updateClickListener)
											.create();
									// The forced dialog has only the update button, and turning
									// off cancel stops Back or an outside touch from dismissing
									// it, so the user can only start the download.
									dialog.setCancelable(false);
									dialog.show();
								}
							} else {
								if (useCallbackOnly) {
									updateListener.onUpdateFound(false,
											versionInfo);
								} else {
									new AlertDialog.Builder(activity)
											.setIcon(null)
											.setTitle("提示")
											.setMessage("发现新版本 " + versionInfo)
											.setPositiveButton("立即去更新",
													updateClickListener)
											.setNeutralButton(
													"稍后再说",
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															// Choosing "later" ends the flow with false before
															// closing the dialog, just like the no-update and
															// error paths.
															if (callback != null) {
																callback.onStateChanged(false);
															}
															dialog.dismiss();
														}
													}).create()
											.show();
								}
							}

						}
					} else if (update != null && update.equals("0")) {
						if (showLatestToast) {
							Toast.makeText(activity, "当前已是最新版本",
									Toast.LENGTH_SHORT).show();
						}

						if (callback != null) {
							callback.onStateChanged(false);
						}
					}

				} else {// 这里处理错误的信息处理
					// Shows the server's "messageOut" text when it has any; otherwise it falls
					// back to a generic network message.
					String message = JsonUtils.optString(root, "messageOut");
					if (message != null && !message.equals("")) {
						Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(activity, "网络不稳定，请稍后重试！", Toast.LENGTH_SHORT).show();
					}

					if (callback != null) {
						callback.onStateChanged(false);
					}

				}

			}
		}

	};

	/**
	 * 弹框更新按钮的监听
	 */
	private final DialogInterface.OnClickListener updateClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (callback != null) {
				// Notifies callback before the download starts. The target path is downloadDir +
				// apkName + ".apk" on both branches; for example, "<external>/Demo/cache/" with
				// apkName "shop" gives "<external>/Demo/cache/shop.apk".
				callback.onStateChanged(true);
			}
			ApkDownloader d = new ApkDownloader();

			if (customCacheDir != null && !customCacheDir.equals(""))
				d.startDownload(activity, apkUrl, downloadDir+ apkName
						+ ".apk");
			else
				d.startDownload(activity, apkUrl,downloadDir + apkName
						+ ".apk");
		}
	};


	/**
	 * 可调用此方法自主下载最新APP
	 */
	public void startDownload() {
		// Lets the caller start the download itself, for example after updateListener reported a
		// found update. It relies on apkUrl set by a version reply and on downloadDir, and it
		// builds the same path as the dialog button.
		if (callback != null) {
			callback.onStateChanged(true);
		}
		ApkDownloader d = new ApkDownloader();

		if (customCacheDir != null && !customCacheDir.equals(""))
			d.startDownload(activity, apkUrl, downloadDir + apkName
					+ ".apk");
		else
			d.startDownload(activity, apkUrl,downloadDir + apkName
					+ ".apk");
	}

	/**
	 * 取消更新APP
	 */
	public void cancelUpdate(){
		// Only reports false to callback; no request or download is cancelled here.
		if(callback != null){
			callback.onStateChanged(false);
		}
	}

	/**
	 * 设置callback
	 * @param callback
	 */
	public void setCallback(UpdateCallback callback) {
		this.callback = callback;
	}


	/**
	 * 设置弹框监听
	 * @param updateListener
	 */
	public void setUpdateListener(UpdateDialogListener updateListener) {
		this.updateListener = updateListener;
	}

}
