/*
 * Shows a registration push notice in a dialog that cannot be cancelled. start() puts the order
 * id, hospital id and message text into intent extras and launches this activity. onCreate
 * rebuilds a GeiTuiMessage from those extras and builds the dialog. Close finishes the activity.
 * View details opens RegistrationDetailActivity with the order and hospital ids and flag "1", then
 * finishes.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.GeiTuiMessage;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.view.AlertDialogBuilder;

/**
 * 挂号消息的弹框
 * 
 */
public class RegisterMsgDialogActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);

        GeiTuiMessage msg = new GeiTuiMessage();
        msg.setHosId(getIntent().getStringExtra("hosId"));
        msg.setOrderId(getIntent().getStringExtra("orderId"));
        msg.setInfo(getIntent().getStringExtra("info"));
        showMessageDialog(msg);
    }

    /**
     * 挂号信息弹框 接收渠道发送过来的信息
     * 
     * @param context
     * @param orderId
     * @param hosId
     * @param info
     */
    public static void start(Context context, String orderId, String hosId, String info) {

        Intent intent = new Intent(context, RegisterMsgDialogActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("hosId", hosId);
        intent.putExtra("info", info);

        // FLAG_ACTIVITY_NEW_TASK lets the launch work when context is not an Activity, such as a
        // service or receiver delivering the push.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 弹出提示对话框
     * 
     * @param msg
     */
    private void showMessageDialog(GeiTuiMessage msg) {

        // The title comes from the app_name preference, or is empty when it is unset;
        // setCancelable(false) means only the two buttons close the dialog.
        new AlertDialogBuilder(this).builder().setTitle(AppPrefs.getString("app_name", ""))
                .setMessage(msg.getInfo()).setNegativeButton("关闭", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 关闭对话框
                        finish();
                    }
                }).setPositiveButton("查看详情", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The ids are read from the clicked view's tag, which must hold a
                        // GeiTuiMessage; msg is the object passed to setPositiveButton together
                        // with this listener.
                        GeiTuiMessage tag = (GeiTuiMessage) v.getTag();
                        Intent i = new Intent(RegisterMsgDialogActivity.this,
                                RegistrationDetailActivity.class);
                        i.putExtra("orderId", tag.getOrderId());
                        i.putExtra("hosId", tag.getHosId());
                        i.putExtra("flag", "1");
                        startActivity(i);
                        // 关闭对话框
                        finish();
                    }
                }, msg).setCancelable(false).show();
    }

}
