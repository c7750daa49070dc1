/*
 * Shows a reminder dialog that cannot be cancelled, on an otherwise empty screen. Any dismissal of
 * the dialog finishes the activity. Confirming also opens one of two reminder list screens, chosen
 * by a stored reminder type.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.storage.AppPrefs;

public class MedicinalRemindDialogActivity extends BaseActivity
{
    private Dialog reminderDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);

        showRemindDialog();
    }

    public void showRemindDialog()
    {
        View view = LayoutInflater.from(this).inflate(R.layout.rl_medicinal_remind_notification_dialog,
                null);

        ((Button) view.findViewById(R.id.btn_ok)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Dismissing triggers the listener below, which finishes the activity, but the
                // list screen is still started before finish runs.
                reminderDialog.dismiss();

                // 根据配置的提醒类型跳转到对应的提醒列表
                String medicalReminderType;
                // Under the type-three config, the type comes from an unscoped preference;
                // otherwise it is scoped by the stored "hosId". Both default to "0", which opens
                // MedicinalRemindListActivity.
                if (AppConfig.isTypeThree())
                {
                    medicalReminderType = AppPrefs.getString("MEDICAL_REMINDER_TYPE", "0");
                }
                else
                {
                    medicalReminderType = AppPrefs.getScopedString("MEDICAL_REMINDER_TYPE",
                            AppPrefs.getString("hosId", ""), "0");
                }
                
                if ("0".equals(medicalReminderType))
                {
                    Intent intent = new Intent(MedicinalRemindDialogActivity.this,
                            MedicinalRemindListActivity.class);
                    startActivity(intent);
                }
                else
                {
                    Intent intent = new Intent(MedicinalRemindDialogActivity.this,
                            MedicinalRemindListForUserActivity.class);
                    startActivity(intent);
                }
                finish();
            }
        });

        ((Button) view.findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                reminderDialog.dismiss();
            }
        });
        reminderDialog = new Dialog(this, R.style.dialog_translate);
        reminderDialog.setContentView(view);
        reminderDialog.getWindow().setGravity(Gravity.CENTER);
        // Because the dialog cannot be cancelled, only its two buttons can close it.
        reminderDialog.setCancelable(false);
        reminderDialog.show();
        // Registered after show; since both buttons dismiss the dialog, either one ends up closing
        // this activity.
        reminderDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                finish();
            }
        });
    }

}
