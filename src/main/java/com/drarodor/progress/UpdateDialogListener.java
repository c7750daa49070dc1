package com.drarodor.progress;

public interface UpdateDialogListener {	
	public void onCompleteWithMessage(boolean result, String message);
}
