/*
 * Static helpers that show modal message and confirm dialogs, either with the platform
 * AlertDialog.Builder and DialogInterface listeners or with the app's AlertDialogBuilder and
 * CustomAlertDialog and View.OnClickListener callbacks. Every method except showAlert shows
 * nothing when message is null. The platform-based methods wrap their work in a catch-all, while
 * the custom-builder ones let exceptions propagate and mark their dialogs non-cancelable. Several
 * public overloads at the end only forward to showTwoButtonDialog or showInfoDialog, so a change
 * to those two changes all of them.
 */
package com.drarodor.cloud2.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.drarodor.cloud2.view.AlertDialogBuilder;
import com.drarodor.cloud2.view.CustomAlertDialog;

public class DialogUtils {

    /**
     * Shows an info-icon dialog with one OK button whose listener only dismisses it. Any exception
     * from building or showing is swallowed, so callers get no failure signal.
     */
    public static void showMessage(Context context, String title, String message) {
        try {
            if (message != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setIcon(android.R.drawable.ic_dialog_info);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialoginterface, int i) {
                        dialoginterface.dismiss();
                    }
                });
                builder.create();
                builder.show();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Like showMessage, but the caller's listener handles the OK click and receives the dialog
     * with DialogInterface.BUTTON_POSITIVE as which.
     */
    public static void showConfirm(Context context, String title, String message,
                                   android.content.DialogInterface.OnClickListener listener) {
        try {
            if (message != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setIcon(android.R.drawable.ic_dialog_info);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setPositiveButton(android.R.string.ok, listener);
                builder.create();
                builder.show();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Adds a Cancel button that only dismisses the dialog; the OK action stays with the caller's
     * listener, and exceptions are swallowed as above.
     */
    public static void showConfirmWithCancel(Context context, String title, String message,
                                   android.content.DialogInterface.OnClickListener listener) {
        try {
            if (message != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setIcon(android.R.drawable.ic_dialog_info);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setPositiveButton(android.R.string.ok, listener);
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                });
                builder.create();
                builder.show();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Builds through the app's AlertDialogBuilder with caller-supplied button texts and View click
     * handlers, and marks the dialog non-cancelable. Unlike the platform-based methods above, it
     * does not catch exceptions.
     */
    public static void showTwoButtonDialog(Context context, String title, String message, String negativeText, String positiveText
            , View.OnClickListener negativeClick, View.OnClickListener positiveClick) {
        if (message != null) {
            new AlertDialogBuilder(context).build().setTitle(title).setMessage(message).setNegativeButton(negativeText, negativeClick)
                    .setPositiveButton(positiveText, positiveClick)
                    .setCancelable(false).show();
        }
    }

    /**
     * Single-button variant of showTwoButtonDialog with the same non-cancelable setup.
     */
    public static void showDialog(Context context, String title, String message, String positiveText, View.OnClickListener positiveClick) {
        if (message != null) {
            new AlertDialogBuilder(context).build().setTitle(title).setMessage(message)
                    .setPositiveButton(positiveText, positiveClick)
                    .setCancelable(false).show();
        }
    }

    /**
     * Runs the same chain of calls as the five-argument showDialog, kept as a separate entry
     * point.
     */
    public static void showDialogAlt(Context context, String title, String message,
                                     String positiveText, View.OnClickListener positiveClick) {
        if (message != null) {
            new AlertDialogBuilder(context).build().setTitle(title).setMessage(message)
                    .setPositiveButton(positiveText, positiveClick)
                    .setCancelable(false).show();
        }
    }

    /**
     * Passes an empty click handler, so the positive button runs no caller code.
     */
    public static void showInfoDialog(Context context, String title, String message , String positiveText) {
        if (message != null) {
            new AlertDialogBuilder(context).build().setTitle(title).setMessage(message)
                    .setPositiveButton(positiveText, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            })
                    .setCancelable(false).show();
        }
    }

    /**
     * Uses CustomAlertDialog instead of AlertDialogBuilder and places its one fixed-text button in
     * the negative slot with an empty handler. It has no null check on msg.
     */
    public static void showAlert(Context context, String msg){
        new CustomAlertDialog(context).build().setMessage(msg).setNegativeButton("确定",new View.OnClickListener(){
            @Override
            public void onClick(View v) {

            }
        }).show();
    }

    /**
     * Shares its name with the three-argument showMessage, but routes to the custom-builder
     * showInfoDialog rather than the platform builder.
     */
    public static void showMessage(Context context, String title, String message, String positiveText) {
        showInfoDialog(context, title, message, positiveText);
    }

    /**
     * Forwards unchanged to showTwoButtonDialog, as the two overloads below also do.
     */
    public static void showConfirm(Context context, String title, String message, String negativeText, String positiveText
            , View.OnClickListener negativeClick, View.OnClickListener positiveClick) {
        showTwoButtonDialog(context, title, message, negativeText, positiveText, negativeClick, positiveClick);
    }

    public static void showDialog(Context context, String title, String message, String negativeText, String positiveText
            , View.OnClickListener negativeClick, View.OnClickListener positiveClick) {
        showTwoButtonDialog(context, title, message, negativeText, positiveText, negativeClick, positiveClick);
    }

    public static void showConfirmDialog(Context context, String title, String message, String negativeText, String positiveText
            , View.OnClickListener negativeClick, View.OnClickListener positiveClick) {
        showTwoButtonDialog(context, title, message, negativeText, positiveText, negativeClick, positiveClick);
    }
}
