/*
 * Callback that reports a boolean outcome when an update's state changes.
 */
package com.drarodor.progress;

public interface UpdateCallback {
	public void onStateChanged(boolean result);
}
