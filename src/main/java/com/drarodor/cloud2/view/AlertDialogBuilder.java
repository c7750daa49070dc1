/*
 * Builds a dialog entirely in code: a vertical layout with a hidden title, a message, and a row
 * holding negative and positive buttons that both start hidden. Setters fill in text, reveal only
 * the parts that are used, and return this so calls chain, and show displays the dialog. Each
 * button's click runs the caller's listener first and then dismisses the dialog.
 */
package com.drarodor.cloud2.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 提示对话框：标题、内容和一到两个按钮，点击按钮关闭对话框并回调监听器
 */
public class AlertDialogBuilder {

    private final Dialog dialog;
    private final TextView titleText;
    private final TextView messageText;
    private final Button negativeButton;
    private final Button positiveButton;

    public AlertDialogBuilder(Context context) {
        // Converts 16dp to pixels; at density 2.0 this gives 32px of padding.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        titleText = new TextView(context);
        titleText.setTextSize(18);
        titleText.setGravity(Gravity.CENTER);
        titleText.setVisibility(View.GONE);
        layout.addView(titleText);
        messageText = new TextView(context);
        messageText.setGravity(Gravity.CENTER);
        messageText.setPadding(0, padding, 0, padding);
        layout.addView(messageText);
        LinearLayout buttonLayout = new LinearLayout(context);
        layout.addView(buttonLayout);
        // Negative is added before positive, so it sits on the left. Each button has weight 1, so
        // two visible buttons split the row equally and a single one fills it.
        negativeButton = addButton(buttonLayout);
        positiveButton = addButton(buttonLayout);
        dialog = new Dialog(context);
        // Dialog requires window features to be requested before setContentView, hence this order.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
    }

    private static Button addButton(LinearLayout buttonLayout) {
        Button button = new Button(buttonLayout.getContext());
        button.setVisibility(View.GONE);
        buttonLayout.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    /**
     * builder and build only return this, so they can sit anywhere in a call chain.
     */
    public AlertDialogBuilder builder() {
        return this;
    }

    public AlertDialogBuilder build() {
        return this;
    }

    public AlertDialogBuilder setTitle(String title) {
        titleText.setText(title);
        // The title row stays hidden, taking no space, until this is called.
        titleText.setVisibility(View.VISIBLE);
        return this;
    }

    public AlertDialogBuilder setMessage(CharSequence message) {
        messageText.setText(message);
        return this;
    }

    public AlertDialogBuilder setMsg(String message) {
        return setMessage(message);
    }

    public AlertDialogBuilder setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public AlertDialogBuilder setPositiveButton(String text, View.OnClickListener listener) {
        return setButton(positiveButton, text, listener);
    }

    /**
     * tag 放在按钮上，监听器通过 v.getTag() 取得（如推送消息）
     */
    public AlertDialogBuilder setPositiveButton(String text, View.OnClickListener listener, Object tag) {
        positiveButton.setTag(tag);
        return setButton(positiveButton, text, listener);
    }

    public AlertDialogBuilder setNegativeButton(String text, View.OnClickListener listener) {
        return setButton(negativeButton, text, listener);
    }

    /**
     * Calling this again on the same button replaces its text and click handling. Dismissal
     * happens even when listener is null, so a button without a listener simply closes the dialog.
     */
    private AlertDialogBuilder setButton(Button button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener receives the button itself, which is how the tag set by the
                    // three-argument setPositiveButton reaches it.
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        return this;
    }

    public AlertDialogBuilder show() {
        dialog.show();
        return this;
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
