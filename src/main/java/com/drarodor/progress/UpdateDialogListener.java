/*
 * Callback that reports whether an update was found, with a message.
 */
package com.drarodor.progress;

public interface UpdateDialogListener {	
	public void onUpdateFound(boolean result, String message);
}
