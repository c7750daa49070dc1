/*
 * Subclass that adds nothing to AlertDialogBuilder beyond forwarding the context.
 */
package com.drarodor.cloud2.view;

import android.content.Context;

/**
 * 提示对话框（同 AlertDialogBuilder）
 */
public class CustomAlertDialog extends AlertDialogBuilder {

    public CustomAlertDialog(Context context) {
        super(context);
    }
}
