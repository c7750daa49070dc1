/*
 * Shows one dialog for each locally stored message of type "7" for the current user and lets the
 * user either quit the app or return to login. showPendingMessages reads the matching rows through
 * DatabaseHelper and passes each one to showMessageDialog. Both buttons delete the stored rows for
 * the current psnId before acting. Quitting clears cached and login data and ends the process;
 * re-login blanks the ids and opens LoginActivity with the stored card and password.
 */
package com.drarodor.cloud2.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import com.drarodor.cloud2.activity.bean.GeiTuiMessage;
import com.drarodor.cloud2.activity.personalcenter.LoginActivity;
import com.drarodor.cloud2.storage.AppDataStore;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.view.AlertDialogBuilder;

public class ForcedLogoutHelper {

    public static void showPendingMessages(final Context context) {
        DatabaseHelper db = DatabaseHelper.getInstance(context);
        String[] fields = {"psnID", "type"};
        String[] args = {AppPrefs.getString("psnId", ""), "7"};
        // A null cursor means nothing is shown. Each row found opens its own dialog, so several
        // rows stack several dialogs.
        Cursor c = db.query(DatabaseHelper.TABLE_NAME, fields, args, null, "tstime");
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    GeiTuiMessage message = new GeiTuiMessage();
                    message.setType(c.getString(c.getColumnIndex("type")));
                    message.setInfo(c.getString(c.getColumnIndex("info")));
                    showMessageDialog(context, message);
                } while (c.moveToNext());
            }
            c.close();
        }
    }

    private static void showMessageDialog(final Context context, final GeiTuiMessage message) {
        new AlertDialogBuilder(context).build().setTitle(AppPrefs.getString("app_name", " ")).setMessage(message.getInfo())
                .setNegativeButton("退出", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DatabaseHelper db = DatabaseHelper.getInstance(context);
                        String[] fields = {"psnID", "type"};
                        String[] args = {AppPrefs.getString("psnId", ""), "7"};
                        // Deletes with the same field and value arrays that showPendingMessages
                        // uses for its query.
                        db.delete(DatabaseHelper.TABLE_NAME, fields, args);
                        AppDataStore.clearCache();
                        AppPrefs.clearLoginInfo();
                        AppPrefs.putBoolean("isFirst", false);
                        AppPrefs.putString("exitTime", String.valueOf(System.currentTimeMillis()));
                        AppPrefs.putString("token", null);
                        AppManager.getInstance().finishAll();
                        // After the activities are finished through AppManager, System.exit ends
                        // the process, so code after this line never runs.
                        System.exit(0);
                    }
                }).setPositiveButton("重新登录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatabaseHelper db = DatabaseHelper.getInstance(context);
                String[] fields = {"psnID", "type"};
                String[] args = {AppPrefs.getString("psnId", ""), "7"};
                db.delete(DatabaseHelper.TABLE_NAME, fields, args);
                // psnId is read above for the delete before it is blanked here; reversing the
                // order would delete by an empty id.
                AppPrefs.putString("psnId", "");
                AppPrefs.putString("herenId", "");
                // context must be an Activity, because it is cast to one both to start
                // LoginActivity and to finish itself.
                Intent i = new Intent(context, LoginActivity.class);
                AppPrefs.putString("0000", "1011");
                i.putExtra("card", AppPrefs.getString("idcard", ""));
                i.putExtra("password", AppPrefs.getString("password", ""));
                ((Activity) context).startActivity(i);
                ((Activity) context).finish();
            }
        }, message).setCancelable(false).show();
    }
}
