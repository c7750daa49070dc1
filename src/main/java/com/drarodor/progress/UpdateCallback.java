package com.drarodor.progress;

public interface UpdateCallback {
	public void onComplete(boolean result);
}
