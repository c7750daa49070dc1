/*
 * Shows a dialog that cannot be cancelled, carrying the text from the info extra and offering
 * either to quit or to log in again. start() puts that text in the intent and adds
 * FLAG_ACTIVITY_NEW_TASK so a non-activity context can launch it. Both buttons first delete the
 * stored row that matches the current psnId with type "7". Quitting then clears cached and login
 * data and ends the process. Logging in again blanks the stored ids and opens LoginActivity filled
 * in with the stored card number and password.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.GeiTuiMessage;
import com.drarodor.cloud2.activity.personalcenter.LoginActivity;
import com.drarodor.cloud2.common.AppManager;
import com.drarodor.cloud2.common.DatabaseHelper;
import com.drarodor.cloud2.storage.AppDataStore;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.view.AlertDialogBuilder;

/**
 * 登录信息弹出框
 */
public class LoginMsgDialogActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);
        // The text is wrapped in a GeiTuiMessage because the dialog builder takes that object for
        // the message and again with the positive button.
        GeiTuiMessage msg = new GeiTuiMessage();
        String info = getIntent().getStringExtra("info");
        msg.setInfo(info);
        showLogoutDialog(msg, this);
    }

    public static void start(Context context, String info) {
        Intent intent = new Intent(context, LoginMsgDialogActivity.class);
        intent.putExtra("info", info);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 显示登出对话框
     */
    private void showLogoutDialog(GeiTuiMessage msg, final Context context) {
        new AlertDialogBuilder(this)
                .builder()
                .setTitle(AppPrefs.getString("app_name", ""))
                .setMessage(msg.getInfo())
                .setNegativeButton("退出",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 从数据库删除psnId
                                DatabaseHelper.getInstance(context).delete(
                                        DatabaseHelper.TABLE_NAME,
                                        new String[]{"psnID", "type"},
                                        new String[]{AppPrefs.getString("psnId", ""), "7"});
                                AppDataStore.clearCache();
                                AppPrefs.clearLoginInfo();
                                AppPrefs.putBoolean("isFirst", false);
                                AppPrefs.putString("exitTime", String.valueOf(System.currentTimeMillis()));
                                AppPrefs.putString("token",null);
                                // 退出app
                                AppManager.getInstance().finishAllActivities();
                                // finishAllActivities closes the tracked activities first, and
                                // System.exit(0) then ends the process.
                                System.exit(0);

                            }
                        })
                .setPositiveButton("重新登录", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 从数据库删除psnId
                        DatabaseHelper.getInstance(context).delete(
                                DatabaseHelper.TABLE_NAME,
                                new String[]{"psnID", "type"},
                                new String[]{AppPrefs.getString("psnId", ""), "7"});

                        // The row delete above still needs the current psnId, so the ids are
                        // blanked only after it.
                        AppPrefs.putString("psnId", "");
                        AppPrefs.putString("herenId", "");

                        Intent intent = new Intent(LoginMsgDialogActivity.this, LoginActivity.class);
                        AppPrefs.putString("0000", "1011");
                        intent.putExtra("card", AppPrefs.getString("idcard", ""));
                        intent.putExtra("password",
                                AppPrefs.getString("password", ""));

                        startActivity(intent);
                        // Finishing removes this dialog activity, so going back from the login
                        // screen does not return to it.
                        LoginMsgDialogActivity.this.finish();
                    }
                }, msg).setCancelable(false).show();
    }
}
