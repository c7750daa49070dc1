/*
 * Gives one fling-and-poll interface over Scroller and OverScroller: create picks Scroller below
 * API 9 and OverScroller from API 9 on. Callers start motion with fling, then call
 * computeScrollOffset on each frame and read getCurrX and getCurrY while it returns true;
 * forceFinished stops the motion.
 */
package com.drarodor.cloud2.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.widget.OverScroller;
import android.widget.Scroller;

public abstract class ScrollerCompat {
	public static ScrollerCompat create(Context context) {
		return Build.VERSION.SDK_INT < 9 ? new ScrollerCompatImpl(context)
				: new OverScrollerCompatImpl(context);
	}
	public abstract void fling(int startX, int startY, int velocityX, int velocityY,
			int minX, int maxX, int minY, int maxY, int overX, int overY);
	public abstract boolean computeScrollOffset();
	public abstract int getCurrX();
	public abstract int getCurrY();
	public abstract void forceFinished(boolean finished);

	/**
	 * 小于android 2.3的使用的Scroller辅助类
	 * 
	 */
	private static class ScrollerCompatImpl extends ScrollerCompat {
		private Scroller scroller;

		public ScrollerCompatImpl(Context context) {
			scroller = new Scroller(context);
		}

		@Override
		public boolean computeScrollOffset() {
			return scroller.computeScrollOffset();
		}

		@Override
		public void fling(int startX, int startY, int velocityX,
				int velocityY, int minX, int maxX, int minY, int maxY,
				int overX, int overY) {
			// Scroller.fling takes no overscroll range, so overX and overY are dropped and motion
			// stops at the min and max bounds.
			scroller.fling(startX, startY, velocityX, velocityY, minX, maxX,
					minY, maxY);
		}

		@Override
		public void forceFinished(boolean finished) {
			scroller.forceFinished(finished);
		}

		@Override
		public int getCurrX() {
			return scroller.getCurrX();
		}

		@Override
		public int getCurrY() {
			return scroller.getCurrY();
		}

	}

	/**
	 * android2.3后的OverScroller
	 * 
	 */
	@TargetApi(9)
	private static class OverScrollerCompatImpl extends ScrollerCompat {
		private OverScroller overScroller;

		public OverScrollerCompatImpl(Context context) {
			overScroller = new OverScroller(context);
		}

		@Override
		public boolean computeScrollOffset() {
			return overScroller.computeScrollOffset();
		}

		@Override
		public void fling(int startX, int startY, int velocityX,
				int velocityY, int minX, int maxX, int minY, int maxY,
				int overX, int overY) {
			// overX and overY let the motion run past the bounds by that many pixels before
			// springing back.
			overScroller.fling(startX, startY, velocityX, velocityY, minX, maxX,
					minY, maxY, overX, overY);
		}

		@Override
		public void forceFinished(boolean finished) {
			overScroller.forceFinished(finished);
		}

		@Override
		public int getCurrX() {
			return overScroller.getCurrX();
		}

		@Override
		public int getCurrY() {
			return overScroller.getCurrY();
		}
	}
}
