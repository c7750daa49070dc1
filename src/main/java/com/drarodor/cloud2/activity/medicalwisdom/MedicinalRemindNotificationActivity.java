/*
 * Shows the reminders that are due, read from the local medicinal database for the stored psnId,
 * in a list. Tapping any row opens one of two reminder list screens. The choice follows the stored
 * reminder type, and no data from the tapped row is passed on.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.NotificationDetailBean;
import com.drarodor.cloud2.adapter.NotificationDetailAdapter;
import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.storage.MedicinalDbHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 用药提醒页面：
 * 用户查看用药提醒列表
 */
public class MedicinalRemindNotificationActivity extends BaseActivity {
    private ListView listView;
    /**
     * Shared with the adapter by reference, so it must be filled before initViews builds the
     * adapter.
     */
    private List<NotificationDetailBean> notificationList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_detail);
        setTitle("用药提醒");
        // Loaded before initViews, so the adapter sees the filled list without needing a refresh.
        loadDueNotifications();
        initViews();
    }

    private void loadDueNotifications() {
        // clear and addAll keep the same list object the adapter holds, rather than replacing it.
        notificationList.clear();
        List<NotificationDetailBean> list = MedicinalDbHelper.getDueNotifications(MedicinalRemindNotificationActivity.this,
                AppPrefs.getString("psnId", ""));
        notificationList.addAll(list);
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.list_view);
        NotificationDetailAdapter notificationAdapter = new NotificationDetailAdapter(this, notificationList);
        listView.setAdapter(notificationAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row position is ignored. The type is read as in the notes screen: global
                // under isTypeThree, otherwise scoped by hosId, with "0" as the default.
                String str = AppConfig.isTypeThree() ? AppPrefs.getString("MEDICAL_REMINDER_TYPE", "0")
                        : AppPrefs.getScopedString("MEDICAL_REMINDER_TYPE", AppPrefs.getString("hosId", ""), "0");

                if ("0".equals(str)) {
                    Intent medicinalIntent = new Intent(MedicinalRemindNotificationActivity.this, MedicinalRemindListActivity.class);
                    startActivity(medicinalIntent);
                } else {
                    Intent medicinalIntent1 = new Intent(MedicinalRemindNotificationActivity.this, MedicinalRemindListForUserActivity.class);
                    startActivity(medicinalIntent1);
                }
            }
        });
    }
}
