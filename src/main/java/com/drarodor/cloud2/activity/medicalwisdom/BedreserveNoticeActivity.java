/*
 * Lists bed-reservation reminder messages passed in the Intent and marks the stored ones as read.
 * On creation it sets read to "1" in the message table for rows matching type "21" and the stored
 * psnId, then binds the passed list to a BedNoticeAdapter.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.GeiTuiMessage;
import com.drarodor.cloud2.adapter.BedNoticeAdapter;
import com.drarodor.cloud2.common.DatabaseHelper;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.view.MyListView;

import java.util.ArrayList;
import java.util.Vector;

/**
 * 床位预约提醒
 */
public class BedreserveNoticeActivity extends BaseActivity {
    private ArrayList<GeiTuiMessage> bedMessage;
    private DatabaseHelper mDbHelper;
    private BedNoticeAdapter noticeAdapter;
    private MyListView noticeListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bed_rederve_notice);
        setTitle("床位预约提醒");
        noticeListView = (MyListView) findViewById(R.id.lv_feedback_list);
        mDbHelper = DatabaseHelper.getInstance(this);
        Intent intent = getIntent();
        // Unchecked cast of the "bedMessageList" extra; the adapter receives this list exactly as
        // passed.
        bedMessage = (ArrayList<GeiTuiMessage>) intent.getSerializableExtra("bedMessageList");

        //已阅读标识
        Vector<ContentValues> cvValues = new Vector<ContentValues>();
        ContentValues cvValue = new ContentValues();
        cvValue.put("read", "1");
        cvValues.add(cvValue);
        Vector<String[]> cvWheres = new Vector<String[]>();
        cvWheres.add(new String[]{"21", AppPrefs.getString("psnId", "")});
        // The where column names and each where value array are given in matching order: type
        // pairs with "21" and psnID with the stored psnId. The single ContentValues sits at the
        // same index as its where array.
        mDbHelper.update(
                DatabaseHelper.TABLE_MESSAGE,
                cvValues,
                new String[]{"type",
                        "psnID"
                }, cvWheres);

        noticeAdapter = new BedNoticeAdapter(this, bedMessage);
        noticeListView.setAdapter(noticeAdapter);
        // Refreshes the list once after the adapter is attached.
        noticeAdapter.notifyDataSetChanged();
    }
}
