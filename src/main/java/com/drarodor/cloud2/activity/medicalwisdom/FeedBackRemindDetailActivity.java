/*
 * Shows one feedback exchange: the user's question and the reply text come from intent extras. The
 * two time extras are parsed as numbers and formatted with DateUtils.formatDateTime into the two
 * header lines.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.os.Bundle;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.common.DateUtils;

import java.util.Date;

public class FeedBackRemindDetailActivity extends BaseActivity{
	private TextView questionTimeView;
	private TextView questionInfoView;
	private TextView answerTimeView;
	private TextView answerInfoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back_remind_detail);
		setTitle("回复详情");

		questionTimeView = (TextView) findViewById(R.id.question_time);
		questionInfoView = (TextView) findViewById(R.id.question_info);
		answerTimeView = (TextView) findViewById(R.id.answer_time);
		answerInfoView = (TextView) findViewById(R.id.answer_info);

		String content = getIntent().getStringExtra("content");
		String operateTime = getIntent().getStringExtra("operateTime");
		String userContent = getIntent().getStringExtra("userContent");
		String tsTime = getIntent().getStringExtra("ts_time");
		questionInfoView.setText(userContent);
		answerInfoView.setText(content);
		// operateTime and ts_time must be decimal number strings; Long.parseLong throws
		// NumberFormatException for null or non-digit text, and that would end onCreate.
		long questionMillis = Long.parseLong(operateTime);
		long answerMillis = Long.parseLong(tsTime);
		questionTimeView.setText("您于" + DateUtils.formatDateTime(questionMillis)
				+ "的反馈意见：");
		answerTimeView.setText("回复于" + DateUtils.formatDateTime(answerMillis) + "：");
	}

}
