/*
 * Shows a department menu with a title-bar back button and two clickable rows. onClick routes each
 * click by view id: the rows open the expert introduction and expert scheduling screens, and back
 * reopens HomepageActivityGrid and closes this screen. initViews must run after setContentView
 * because its lookups need the inflated layout. It also resets the stored "categor" preference to
 * an empty string each time the screen is created.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.storage.AppPrefs;

public class DoctorDepartmentActivity extends BaseActivity implements
		OnClickListener {

	private Button backButton;
	private FrameLayout headTitleLayout;
	private RelativeLayout doctorIntroduceLayout;
	private RelativeLayout doctorSchedulingLayout;
	private TextView titleTextView;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.doctor_department);
		initViews();
	}

	private void initViews() {
		headTitleLayout = (FrameLayout) findViewById(R.id.head_title);
		// The back button and title are looked up inside the head_title layout rather than the
		// whole window, so their ids resolve within that header.
		backButton = (Button) headTitleLayout.findViewById(R.id.iv_backtitle);
		titleTextView = (TextView) headTitleLayout.findViewById(R.id.tv_titlebar);
		doctorIntroduceLayout = (RelativeLayout) findViewById(R.id.doctorintroduce);
		doctorSchedulingLayout = (RelativeLayout) findViewById(R.id.doctorScheduling);

//		左边标题
		titleTextView.setText("科室医生");

		backButton.setOnClickListener(this);
		doctorIntroduceLayout.setOnClickListener(this);
		doctorSchedulingLayout.setOnClickListener(this);
		AppPrefs.putString("categor", "");
	}

	@Override
	public void onClick(View v) {

			if (v.getId() == R.id.iv_backtitle) {

				Intent intent = new Intent(DoctorDepartmentActivity.this,
						HomepageActivityGrid.class);
				startActivity(intent);

				// Finishing after starting the home screen keeps this screen from staying on the
				// back stack beneath it.
				finish();

			} else if (v.getId() == R.id.doctorintroduce) {
				// 专家介绍
				Intent intent=new Intent(DoctorDepartmentActivity.this,DoctorIntroduceActivity.class);
				// The detail screens are started without finish, so pressing back on them returns
				// here.
				startActivity(intent);

			} else if (v.getId() == R.id.doctorScheduling) {
				// 专家排班
				Intent intent=new Intent(DoctorDepartmentActivity.this,SpecialArrangementActivity.class);
				startActivity(intent);
			}


	}
}
