/*
 * Forwards a camera auto-focus result to a Handler as a delayed message carrying the success flag,
 * at most once per setHandler call. onAutoFocus posts the stored message id after 1500 ms, then
 * clears the handler, so later callbacks only log until setHandler is called again.
 */
package com.drarodor.cloud2.zxing.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public final class AutoFocusCallbackHandler implements Camera.AutoFocusCallback {
	private static final String TAG = AutoFocusCallbackHandler.class.getSimpleName();
	private static final long FOCUS_DELAY_MS = 1500L;
	private Handler handler;
	private int messageId;

	public void setHandler(Handler handler, int message) {
		this.handler = handler;
		this.messageId = message;
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		if (this.handler != null) {
			Message msg = this.handler.obtainMessage(this.messageId, Boolean.valueOf(success));

			this.handler.sendMessageDelayed(msg, 1500L);

			this.handler = null;
		} else {
			Log.d(TAG, "Got auto-focus callback, but no handler for it");
		}
	}
}
