/*
 * Runs a Runnable on the view's next animation frame, an API 16 call.
 */
package com.drarodor.cloud2.common;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class AnimationCompat {
	public static void postOnAnimation(View view, Runnable runnable) {
		view.postOnAnimation(runnable);
	}
}
