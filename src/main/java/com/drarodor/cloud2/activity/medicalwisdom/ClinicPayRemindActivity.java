/*
 * Shows the clinic payment reminder messages passed in through the clinicMessageList extra and
 * marks matching rows in the DatabaseHelper table as read on creation. The messages are rendered
 * by ClinicPayRemindAdapter in a MyListView, and onCreate starts no network request.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.ContentValues;
import android.os.Bundle;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.GeiTuiMessage;
import com.drarodor.cloud2.adapter.ClinicPayRemindAdapter;
import com.drarodor.cloud2.common.DatabaseHelper;
import com.drarodor.cloud2.common.LoadingDialog;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.view.MyListView;

import java.util.ArrayList;
import java.util.Vector;

/**
 * 门诊缴费提醒
 */
public class ClinicPayRemindActivity extends BaseActivity {
    /**
     * Static, so every instance of this screen shares one dialog.
     */
    private static final LoadingDialog loadingDialog = new LoadingDialog();
    private DatabaseHelper serviceHelper;
    private MyListView listView;
    private ClinicPayRemindAdapter adapter;
    private ArrayList<GeiTuiMessage> messages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtained before the update below, which needs it.
        serviceHelper = DatabaseHelper.getInstance(this);
        setContentView(R.layout.activity_register_remind);
        setTitle("门诊缴费提醒");

        listView = (MyListView) findViewById(R.id.lv_register_list);

        messages = (ArrayList<GeiTuiMessage>) getIntent().getSerializableExtra("clinicMessageList");

        // 更新[已读]字段
        Vector<ContentValues> vc = new Vector<ContentValues>();
        ContentValues cv = new ContentValues();
        cv.put("read", "1");// 1为已读
        vc.add(cv);
        // Each where-args array pairs with the column names type and psnID, so rows with type "11"
        // for the stored psnId are marked read; a missing psnId matches against "".
        Vector<String[]> ws = new Vector<String[]>();
        ws.add(new String[]{"11", AppPrefs.getString("psnId", "")});

        serviceHelper.update(DatabaseHelper.TABLE_NAME, vc, new String[]{"type", "psnID"}, ws);

        // The adapter gets the list straight from the Intent extra, with no copy or filtering
        // here.
        adapter = new ClinicPayRemindAdapter(this, messages);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }

    /**
     * Cancelling aborts httpRequester and closes the shared static dialog.
     */
    private final LoadingDialog.LoadingCallback loadingListener = new LoadingDialog.LoadingCallback() {
        @Override
        public void onCancel() {
            httpRequester.cancel();
            loadingDialog.dismiss();
        }
    };


}
