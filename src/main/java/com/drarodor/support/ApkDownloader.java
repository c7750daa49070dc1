/*
 * Downloads an APK on a background thread and checks that it has the running app's package name
 * and the same signing certificates as the installed app. If it passes, the system installer is
 * launched; otherwise an alert shows the failure text. startDownload shows the progress dialog and
 * runs the task once with the URL and target path. doInBackground streams the file to disk,
 * onProgressUpdate shows the size so far, and onPostExecute closes the dialog and then installs or
 * alerts. Cancelling the dialog cancels the task, so onCancelled runs instead of onPostExecute.
 */
package com.drarodor.support;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

import com.drarodor.progress.UpdateListeners;

/**
 * 功 能：下载Apk
 **/
public class ApkDownloader extends AsyncTask<String, Integer, String> {

	private static final int TIMEOUT_MS = 15000;	// 超时15秒

	private static final String MSG_UPDATING = "正在更新，请稍等...";
	private static final String MSG_DOWNLOADED = "正在更新，已下载";
	private static final String MSG_UPDATE_FAILED = "系统自动更新出错了，请重新打开App更新或至应用市场下载更新！";
	private static final String MSG_NETWORK_POOR = "系统自动更新出错了，当前网络信号不佳，请更换网络源！";

	/**
	 * External storage root with a trailing slash, computed once when the class loads.
	 */
	private static final String STORAGE_DIR = Environment.getExternalStorageDirectory() + "/";

	private Activity activity = null;
	private UpdateListeners progressHelper = new UpdateListeners();
	/**
	 * cancel(true) may interrupt the worker thread and makes AsyncTask call onCancelled rather
	 * than onPostExecute.
	 */
	private UpdateListeners.CancelListener cancelCallback = new UpdateListeners.CancelListener() {
		@Override
		public void onCancel2() {
			ApkDownloader.this.cancel(true);		// 取消AsyncTask下的异步任务
			ApkDownloader.this.progressHelper.dismiss();
		}
	};
	/**
	 * Text shown when no file is returned. It starts as the poor-network message and changes to
	 * the update-failed message only after a signature mismatch.
	 */
	private String errorMessage;

	/**
	 * Call this once per instance, because AsyncTask.execute throws if the task has already run. A
	 * null activity returns before any dialog or download starts.
	 */
	public void startDownload(Activity activity, String downloadUrl, String downloadFile) {
		if (activity == null) {
			return;
		}
		this.activity = activity;
		String message = MSG_UPDATING;
		progressHelper.showDialog(this.activity, message, cancelCallback);
		errorMessage = MSG_NETWORK_POOR;
		this.execute(downloadUrl, downloadFile);
	}

	@Override
	protected void onPreExecute() {
		// empty
	}

	/**
	 * Returns true only for HTTP 200 with a body whose byte count equals the declared
	 * Content-Length, or of any size when no length is sent (-1). For example, a declared 2048
	 * bytes with only 1500 read gives false. Timeouts and I/O errors also give false.
	 */
	private boolean downloadFile(final String downloadUrl, final String downloadFile) {
		boolean result = false;
		BasicHttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_MS);
		HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_MS);
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		HttpGet httpGet = new HttpGet(downloadUrl);
		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				HttpEntity httpEntity = httpResponse.getEntity();
				if (httpEntity != null) {
					long contentLength = httpEntity.getContentLength();
					InputStream fin = httpEntity.getContent();
					if (fin != null) {
						File file = new File(downloadFile);
						// Creates any missing parent directories of the target path before the
						// output stream opens it.
						File apkFile = new File(file.getParentFile().getPath());
						if (!apkFile.exists()) {
							apkFile.mkdirs();
						}
						FileOutputStream fout = new FileOutputStream(file);
						int count;
						byte[] buffer = new byte[1024];
						int curCount = 0;
						// Reads in chunks of up to 1024 bytes and stops at end of stream (-1).
						// Each chunk adds to curCount, which is published so the dialog shows the
						// running total.
						while ((count = fin.read(buffer)) > 0) {
							curCount += count;
							fout.write(buffer, 0, count);
							publishProgress(curCount);
						}
						if (curCount == contentLength || contentLength == (-1)) {
							fout.flush();
							if (fout != null) {
								fout.close();
							}
							result = true;
						}
					}
				}
			}
		} catch (SocketTimeoutException e) {
			errorMessage = MSG_NETWORK_POOR;
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected String doInBackground(final String... params) {
		String downloadUrl = params[0];
		String downloadFile = params[1];
		// A null return tells onPostExecute to show errorMessage instead of installing.
		boolean result = downloadFile(downloadUrl, downloadFile);
		if (!result) {
			return null;
		}
		// A file that fails the signature check is deleted so it cannot be installed later.
		if (!matchesInstalledSignature(downloadFile)) {
			errorMessage = MSG_UPDATE_FAILED;
			new File(downloadFile).delete();
			return null;
		}
		return downloadFile;
	}

	/**
	 * Fails if the archive has no signatures or its package name differs from the running app's.
	 * Otherwise it compares the archive's certificates with the installed package's. Any exception
	 * gives false.
	 */
	private boolean matchesInstalledSignature(String apkPath) {
		try {
			PackageManager pm = activity.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !activity.getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed == null || installed.signatures == null) {
				return false;
			}
			// Comparing sets ignores the order of certificates.
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// Integer division by 1000 truncates, so 1,536,000 bytes shows as 1536KB and anything
		// under 1000 bytes shows 0KB.
		String message = MSG_DOWNLOADED + (values[0] / 1000) + "KB";
		progressHelper.setMessage(message);
	}

	/**
	 * This runs on the UI thread after cancel, and the dialog is closed here because onPostExecute
	 * will not run.
	 */
	@Override
	protected void onCancelled() {
		super.onCancelled();
		progressHelper.dismiss();
	}

	@Override
	protected void onPostExecute(String downloadFile) {
		progressHelper.dismiss();
		if (downloadFile != null) {
			installApk(downloadFile);
		} else {
			new AlertDialog.Builder(this.activity).setIcon(null)
					.setTitle("提示")
					.setMessage(errorMessage)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).create().show();
		}
	}

	/**
	 * From API 24, exposing a file Uri to another app throws FileUriExposedException. So the path
	 * goes through FileProvider with the authority packageName plus ".fileProvider", which must
	 * match a declared provider, along with a read grant. Older versions pass a plain file Uri.
	 */
	private void installApk(String downloadFile) {
		Intent installIntent = new Intent(Intent.ACTION_VIEW);
		// Android N以上版本配置如下
		if (android.os.Build.VERSION.SDK_INT >= 24) {
			Log.d("-->最新apk下载完毕", "Android N及以上版本");
			installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			installIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

			Uri apkUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", new File(downloadFile));
			installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
		} else {
			installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			installIntent.setDataAndType(Uri.fromFile(new File(downloadFile)), "application/vnd.android.package-archive");
		}
		activity.startActivity(installIntent);
	}
}
