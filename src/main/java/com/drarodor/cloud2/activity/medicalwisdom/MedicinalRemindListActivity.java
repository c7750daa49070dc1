/*
 * Lists the hospital's medication reminders for the stored psnId, with each reminder switchable in
 * the adapter. The list is reloaded from MedicinalDbHelper on every resume, so changes made
 * elsewhere show up. After each reload, app.refreshMedicinalReminders() is called.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.MedicinalRemindBean;
import com.drarodor.cloud2.adapter.MedicinalRemindAdapter;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.storage.MedicinalDbHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 用药提醒列表（医院的用药提醒）：可开关每条提醒
 */
public class MedicinalRemindListActivity extends BaseActivity {
    private ListView remindListView;
    private TextView noDataText;
    /**
     * The same list object is shared with the adapter, so it is cleared and refilled in place
     * rather than replaced.
     */
    private final List<MedicinalRemindBean> remindList = new ArrayList<MedicinalRemindBean>();
    private MedicinalRemindAdapter remindAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medicinal_remind_list);
        setTitle("用药提醒");
        remindListView = (ListView) findViewById(R.id.lv_medicinal_remind);
        noDataText = (TextView) findViewById(R.id.tv_nodata);
        remindAdapter = new MedicinalRemindAdapter(this, remindList);
        remindListView.setAdapter(remindAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        remindList.clear();
        remindList.addAll(MedicinalDbHelper.getRemindList(this, AppPrefs.getString("psnId", "")));
        remindAdapter.notifyDataSetChanged();
        // The "no data" text shows only when the reload returned no reminders.
        noDataText.setVisibility(remindList.isEmpty() ? View.VISIBLE : View.GONE);
        app.refreshMedicinalReminders();
    }
}
