/*
 * Counts down a number of seconds on an Android Chronometer and shows what is left as minutes and
 * seconds. Every chronometer tick runs tickListener, which lowers remainingSeconds by one and
 * redraws the text through refreshText. When a tick finds the count at zero, it stops the clock
 * and calls the completion listener. initialSeconds keeps the last total so restart can run it
 * again.
 */
package com.drarodor.cloud2.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Chronometer;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 倒计时控件
 * 
 */
public class Anticlockwise extends Chronometer {
	/**
	 * Seconds still to count, lowered by one on each tick. It is kept at 0 or above once a tick
	 * has seen it.
	 */
	private long remainingSeconds;
	/**
	 * Last total set by startCountdown or setRemainingSeconds. restart reloads remainingSeconds
	 * from it.
	 */
	private long initialSeconds;
	private OnTimeCompleteListener completeListener;
	private SimpleDateFormat timeFormat;

	public Anticlockwise(Context context, AttributeSet attrs) {
		super(context, attrs);
		timeFormat = new SimpleDateFormat("mm分ss秒");
		setOnChronometerTickListener(tickListener);
	}

	public Anticlockwise(Context context) {

		super(context);
		timeFormat = new SimpleDateFormat("mm分ss秒");
		setOnChronometerTickListener(tickListener);
	}

	/**
	 * 开始计时
	 * 
	 * @param seconds
	 *            总时长（秒），-1 表示按上次设置的总时长重新开始
	 */
	public void startCountdown(long seconds) {
		if (seconds == -1) {
			remainingSeconds = initialSeconds;
		} else {
			remainingSeconds = seconds;
			initialSeconds = seconds;
		}
		start();
	}

	/**
	 * 重新倒计时
	 */
	public void restart() {
		startCountdown(-1);
	}

	/**
	 * 继续计时
	 */
	public void resume() {
		start();
	}

	/**
	 * 暂停计时
	 */
	public void pause() {
		stop();
	}

	public void setTimeFormat(String format) {
		timeFormat = new SimpleDateFormat(format);
	}

	/**
	 * 设置计时完成监听器
	 * 
	 * @param listener
	 */
	public void setOnTimeCompleteListener(OnTimeCompleteListener listener) {
		completeListener = listener;
	}

	/**
	 * 设置剩余时间
	 * 
	 * @param seconds
	 */
	public void setRemainingSeconds(long seconds) {
		// Sets both fields so a later restart returns to this value, and redraws at once without
		// starting the clock.
		remainingSeconds = seconds;
		initialSeconds = seconds;
		refreshText();
	}

	OnChronometerTickListener tickListener = new OnChronometerTickListener() {
		@Override
		public void onChronometerTick(Chronometer chronometer) {
			// A count seeded below zero is clamped to 0 and redrawn, with no stop and no callback.
			// Only an exact 0 completes: for 3 seconds the ticks go 3→2, 2→1, 1→0, and the fourth
			// tick stops the clock and notifies.
			if (remainingSeconds <= 0) {
				if (remainingSeconds == 0) {
					stop();
					if (completeListener != null) {
						completeListener.onTimeComplete();
					}
				}
				remainingSeconds = 0;
				refreshText();
			} else {
				remainingSeconds--;
				refreshText();
			}
		}
	};

	private void refreshText() {
		// Seconds become epoch milliseconds before formatting. In a whole-hour time zone, 125 s is
		// 125000 ms and shows as 02分05秒. The pattern has no hours, so counts of an hour or more
		// wrap.
		setText(timeFormat.format(new Date(remainingSeconds * 1000)));
	}

	/**
	 * 计时完成监听器
	 * 
	 */
	public interface OnTimeCompleteListener {
		/**
		 * 计时完成时回调
		 */
		public void onTimeComplete();
	}

}
