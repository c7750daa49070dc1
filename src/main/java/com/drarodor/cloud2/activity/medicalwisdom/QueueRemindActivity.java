/*
 * Shows a queue-call reminder built from a list of pushed messages passed in the intent. On
 * creation it first marks the stored messages of type "3" for the current person as read, then
 * shows the people-ahead count and the time from the first list item. Tapping the detail area
 * opens MyCallNumberActivity with no extras.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.GeiTuiMessage;
import com.drarodor.cloud2.common.DatabaseHelper;
import com.drarodor.cloud2.common.DateUtils;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppPrefs;

import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

/**
 * 排队叫号提醒界面
 *
 */
public class QueueRemindActivity extends BaseActivity {
    private TextView tipView, timeView;
    private RelativeLayout detailLayout;

    private ArrayList<GeiTuiMessage> queueList;
    private DatabaseHelper messageStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_queue_remind);
        setTitle("排队叫号提醒");
        //设置该页面已读   type ==3
        messageStore = DatabaseHelper.getInstance(this);
        tipView = (TextView) findViewById(R.id.queue_info);
        timeView = (TextView) findViewById(R.id.queue_time);
        detailLayout = (RelativeLayout) findViewById(R.id.queue_detail);
        // The extra may be absent; the null and empty checks below then skip filling the texts.
        queueList = (ArrayList<GeiTuiMessage>) getIntent().getSerializableExtra("queue_list");
        // This builds one update: read = "1" for rows whose type is "3" and whose psnID equals the
        // stored psnId, or "" when none is stored. The vectors pair one ContentValues with one
        // where-argument array for the column names given.
        Vector<ContentValues> contentValues = new Vector<ContentValues>();
        ContentValues readTag = new ContentValues();
        readTag.put("read", "1");
        contentValues.add(readTag);
        Vector<String[]> whereArgs = new Vector<String[]>();
        String[] whereArg = new String[]{"3", AppPrefs.getString("psnId", "")};
        whereArgs.add(whereArg);
        messageStore.update(DatabaseHelper.TABLE_MESSAGE, contentValues, new String[]{"type", "psnID"}, whereArgs);

        // Only the first message is read; any later ones are ignored.
        if (queueList != null && queueList.size() > 0) {

            //前面还有几人
            String preNo = queueList.get(0).getBeforeNum();
            if (StringUtils2.isNotBlank(preNo)) {
                tipView.setText("您好，你前面的就诊人数还有" + preNo + "人，请安排时间至相应就诊区就诊！");
            }
            // tsTime is parsed as epoch milliseconds for Date. A null or non-numeric value throws
            // NumberFormatException, which nothing in onCreate catches.
            long tsTime = Long.parseLong(queueList.get(0).getTsTime());
            timeView.setText(DateUtils.formatSlashDateTimeMinute(new Date(tsTime)));
        }


        detailLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The intent carries no extras, so the target screen gets nothing from this
                // reminder.
                Intent intent = new Intent(QueueRemindActivity.this, MyCallNumberActivity.class);
                startActivity(intent);

            }
        });


    }

}
