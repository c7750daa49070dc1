/*
 * Shows a large number that counts down once per second through a Handler; at zero the dialog
 * closes and then calls the finish listener. show(int) must be used to start it. Any dismissal
 * removes the pending tick, so closing early never reaches the listener.
 */
package com.drarodor.cloud2.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;

/**
 * 倒计时对话框，倒数结束后关闭并回调；中途取消则不回调
 */
public class CountdownDialog extends Dialog {

    private final Handler handler = new Handler();
    private final TextView countText;
    private OnCountdownFinishListener listener;
    private int remainSeconds;

    private final Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // Shows the current value, then decrements it. show(3) therefore displays 3, 2, 1 one
            // second apart and finishes about three seconds after showing, while show(0) finishes
            // at once.
            if (remainSeconds > 0) {
                countText.setText(String.valueOf(remainSeconds--));
                handler.postDelayed(this, 1000);
            } else {
                dismiss();
                if (listener != null) {
                    listener.onFinish();
                }
            }
        }
    };

    public interface OnCountdownFinishListener {
        void onFinish();
    }

    public CountdownDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        countText = new TextView(context);
        countText.setTextSize(36);
        countText.setGravity(Gravity.CENTER);
        countText.setPadding(padding * 2, padding, padding * 2, padding);
        setContentView(countText);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Without this, a dismissed dialog would keep ticking and still call onFinish.
                handler.removeCallbacks(countdownTask);
            }
        });
    }

    public void setOnFinishListener(OnCountdownFinishListener listener) {
        this.listener = listener;
    }

    public void show(int seconds) {
        remainSeconds = seconds;
        show();
        // Runs the first tick synchronously so the first number appears immediately.
        countdownTask.run();
    }
}
