/*
 * Shows a discharge summary taken from the launching Intent's "summary" extra in a single text
 * view, with no network request; initViews must run before loadSummary so the view is bound.
 */
package com.drarodor.cloud2.activity.multiregion;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;

/**
 * 出院小结
 */
public class HospitalDischargeSummeryActivity extends BaseActivity {

	private String summary;
	private TextView summaryView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hospital_discharge_summery);
		setTitle(getString(R.string.actionbar_title_hospital_discharge_summery));
		initViews();
		loadSummary();
	}

	void initViews() {
		summaryView = (TextView) findViewById(R.id.discharge_summary_text);
	}

	void loadSummary() {
		Intent intent = getIntent();
		if (intent != null) {
			summary = intent.getStringExtra("summary");
			summaryView.setText(summary);
		}
	}

}
