/*
 * Keeps at most one indeterminate progress dialog per instance: show creates it on the first call
 * and later calls only change its text, until dismiss clears it. Cancelling with the back key runs
 * the stored callback and then dismisses.
 */
package com.drarodor.cloud2.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * progressdialog显示处理
 * 
 */
public class LoadingDialog {

	private ProgressDialog progressDialog = null;
	private LoadingCallback cancelCallback = null;

	public void show(Context c, String text) {
		show(c, text, null);
	}
	
	public void setMessage(String message){
		if(progressDialog != null)
		progressDialog.setMessage(message);
	}

	/**
	 * The callback is stored only when a new dialog is created, so one passed while a dialog is
	 * already showing is ignored. A null context does nothing.
	 */
	public void show(Context c, String text, LoadingCallback callback) {
		try {
			if (c != null) {
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(c);
					progressDialog.setIndeterminate(true);
					progressDialog.setCancelable(true);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.setMessage(text);
					this.cancelCallback = callback;
					progressDialog
							.setOnCancelListener(new DialogInterface.OnCancelListener() {

								@Override
								public void onCancel(DialogInterface dialog) {
									if (cancelCallback != null) {
										cancelCallback.onCancel();
									}
									// dismiss nulls the field so the next show builds a fresh
									// dialog.
									dismiss();
								}
							});
					progressDialog.show();
				} else if (progressDialog != null) {
					progressDialog.setMessage(text);
				}
			}
		} catch (Exception e) {
		}
	}

    public void dismiss() {
        try {
            if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
            }
        } catch (Exception e) {
        }
    }

	public static interface LoadingCallback {
		public void onCancel();
	}

}
