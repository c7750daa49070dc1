/*
 * Shows the feedback-reply messages passed in the intent's "feedback_list" extra and marks the
 * user's stored replies as read. onCreate first updates the message table through DatabaseHelper,
 * setting read to "1" on rows matched by type "2" and by the logged-in user's psnId. It then binds
 * the passed list to a FeedBackRemindAdapter. The list shown is the one in the intent, not one
 * reloaded from the database.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.ContentValues;
import android.os.Bundle;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.adapter.FeedBackRemindAdapter;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.bean.GeiTuiMessage;
import com.drarodor.cloud2.common.DatabaseHelper;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.view.MyListView;

import java.util.ArrayList;
import java.util.Vector;

public class FeedBackRemindActivity extends BaseActivity{
	private MyListView feedbackListView;
	private FeedBackRemindAdapter adapter;
	private ArrayList<GeiTuiMessage> feedbackList;
	private DatabaseHelper messageDb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back_remind);
		setTitle("意见反馈回复");

		feedbackListView = (MyListView) findViewById(R.id.lv_feedback_list);
		messageDb = DatabaseHelper.getInstance(this);
		feedbackList = (ArrayList<GeiTuiMessage>) getIntent().getSerializableExtra("feedback_list");
		
		// 将当前用户的反馈回复消息标记为已读
		Vector<ContentValues> vector = new Vector<>();
		// The values vector holds one set of column changes, applied to the rows that match the
		// condition below.
		ContentValues values = new ContentValues();
		values.put("read", "1");
		vector.add(values);
		Vector vector1 = new Vector();
		// The one String array lines up by position with the column names passed to update: "2"
		// goes with "type" and the psnId goes with "psnID".
		vector1.add(new String[]{"2",AppPrefs.getString("psnId", "")});
		messageDb.update(DatabaseHelper.TABLE_NAME, vector, new String[]{"type","psnID"}, vector1);
		
		adapter = new FeedBackRemindAdapter(FeedBackRemindActivity.this, feedbackList);
		feedbackListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	

}
