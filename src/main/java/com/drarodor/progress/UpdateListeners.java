/*
 * Wraps one indeterminate ProgressDialog. showDialog builds and shows it on the first call and
 * only replaces its message while it stays open. setMessage changes the text only while a dialog
 * exists. dismiss closes it and clears the reference, so the next showDialog builds a new one.
 * When the user cancels, the stored CancelListener runs first and then the dialog is dismissed.
 */
package com.drarodor.progress;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 功 能：进度
 **/
public class UpdateListeners {

	private ProgressDialog progressDialog = null;

	/**
	 * Set only when a new dialog is built, so a showDialog call made while a dialog is already
	 * open keeps the earlier listener.
	 */
	private CancelListener cancelCallback = null;

	public void showMessageDialog(Context context, String message) {
		showDialog(context, message, null);
	}

	public void setMessage(String message) {
		if (progressDialog != null) {
			progressDialog.setMessage(message);
		}
	}

	public void showDialog(Context context, String message, CancelListener cancelCallback) {
		try {
			if (context == null) {
				return;
			}

			if (progressDialog == null) {
				progressDialog = new ProgressDialog(context);
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(true);
				// The back key can cancel the dialog, but a tap outside it cannot.
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setMessage(message);
				this.cancelCallback = cancelCallback;
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (UpdateListeners.this.cancelCallback != null) {
							UpdateListeners.this.cancelCallback.onCancel2();
						}
						dismiss();
					}
				});
				progressDialog.show();
			} else {
				progressDialog.setMessage(message);
			}
		} catch (Exception e) {

		}
	}

	public void dismiss() {
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
				// A null reference is what marks that no dialog is open.
				progressDialog = null;
			}
		} catch (Exception e) {	}
	}

	public interface CancelListener {
		void onCancel2();
	}
}
