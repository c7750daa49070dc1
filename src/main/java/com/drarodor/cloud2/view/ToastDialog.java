/*
 * A title-less dialog that shows one message and closes itself after a given number of seconds.
 * showToast sets the text, shows the dialog and posts dismissTask on the handler. However the
 * dialog is dismissed, the internal framework listener first removes any pending task and then
 * calls this class's own listener.
 */
package com.drarodor.cloud2.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Window;
import android.widget.TextView;

/**
 * 提示消息对话框，显示指定秒数后自动关闭
 */
public class ToastDialog extends Dialog {

    /**
     * Bound to the looper of the thread that builds the dialog, so construction must happen on a
     * looper thread such as the main one.
     */
    private final Handler handler = new Handler();
    private final TextView messageText;
    private OnDismissListener onDismissListener;

    private final Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            // A run that comes after the dialog was already closed does nothing.
            if (isShowing()) {
                dismiss();
            }
        }
    };

    public interface OnDismissListener {
        void onDismiss();
    }

    public ToastDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        messageText = new TextView(context);
        messageText.setPadding(padding, padding, padding, padding);
        setContentView(messageText);
        // The setOnDismissListener overload below takes this class's interface and only stores it,
        // leaving this framework listener in place.
        super.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                handler.removeCallbacks(dismissTask);
                if (onDismissListener != null) {
                    onDismissListener.onDismiss();
                }
            }
        });
    }

    public void setOnDismissListener(OnDismissListener listener) {
        this.onDismissListener = listener;
    }

    public void showToast(int seconds, String message) {
        messageText.setText(message);
        show();
        // Computed in long milliseconds, so 3 gives 3000. Calling again while showing queues a
        // second task; the earlier deadline closes the dialog, and the dismiss listener then
        // removes the other task.
        handler.postDelayed(dismissTask, seconds * 1000L);
    }
}
