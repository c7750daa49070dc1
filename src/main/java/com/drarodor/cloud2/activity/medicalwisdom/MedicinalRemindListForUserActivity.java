/*
 * Lists the user's own medication reminders for the stored psnId. It adds an "add" button that
 * opens AddMedicinalRemindActivity, and a tap on an item opens the details screen for that item's
 * remindId. The list is rebuilt from MedicinalDbHelper on every resume, so added or edited
 * reminders appear on return. After each rebuild, app.refreshMedicinalReminders() is called.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.MedicinalRemindBean;
import com.drarodor.cloud2.adapter.MedicinalRemindAdapter2;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.storage.MedicinalDbHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户自设的用药提醒列表：新增提醒，点击查看、编辑提醒，可开关每条提醒
 */
public class MedicinalRemindListForUserActivity extends BaseActivity {
    private ListView remindListView;
    private TextView noDataText;
    /**
     * Shared with the adapter, so the click position indexes the same entries the adapter shows.
     */
    private final List<MedicinalRemindBean> remindList = new ArrayList<MedicinalRemindBean>();
    private MedicinalRemindAdapter2 remindAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medicinal_remind_list);
        setTitle("用药提醒");
        submitView = (TextView) findViewById(R.id.txt_submit);
        submitView.setText("新增");
        // The add button's visibility is left to setViewVisiableBySynchronization.
        setViewVisiableBySynchronization(submitView);
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MedicinalRemindListForUserActivity.this, AddMedicinalRemindActivity.class));
            }
        });
        remindListView = (ListView) findViewById(R.id.lv_medicinal_remind);
        noDataText = (TextView) findViewById(R.id.tv_nodata);
        remindAdapter = new MedicinalRemindAdapter2(this, remindList);
        remindListView.setAdapter(remindAdapter);
        remindListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MedicinalRemindListForUserActivity.this, MedicinalRemindDetailsForUserActivity.class);
                // Only the remindId is passed; the details screen gets the rest of the reminder
                // itself.
                intent.putExtra("remindId", remindList.get(position).getRemindId());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared and refilled in place so the adapter keeps the same list reference.
        remindList.clear();
        remindList.addAll(MedicinalDbHelper.getRemindList(this, AppPrefs.getString("psnId", "")));
        remindAdapter.notifyDataSetChanged();
        noDataText.setVisibility(remindList.isEmpty() ? View.VISIBLE : View.GONE);
        app.refreshMedicinalReminders();
    }
}
