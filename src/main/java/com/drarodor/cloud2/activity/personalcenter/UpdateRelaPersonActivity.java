/*
 * Shows a patient's name, ID card number, phone, card type and card number, passed in as Intent
 * extras, as read-only text, and derives the displayed gender from the ID card number. setTitle is
 * overridden to wire the title bar: the back button gets BackClickListener, and the "保存" button
 * gets a listener that only finishes the screen and is hidden. setTitle looks views up, so
 * onCreate must call setContentView before it.
 */
package com.drarodor.cloud2.activity.personalcenter;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.medicalwisdom.BackClickListener;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.common.IdCardUtils;

public class UpdateRelaPersonActivity extends BaseActivity {

	private TextView usernameView;	// 姓名
	private TextView idCardView;	// 身份证号码
	private TextView phoneView;		// 手机号码
	private TextView cardNumberView;// 就诊卡号码
	private TextView cardTypeView;	// 就诊卡类型
	private TextView sexView;		// 性别

	private Button button;
	private Button backButton;
	private Button moreButton;

	@Override
	public void setTitle(String title) {
		// Finds views in the current layout, so this works only after setContentView; called
		// earlier, findViewById would return null.
		titleView = (TextView) findViewById(R.id.tv_titlebar);
		backButton = (Button) findViewById(R.id.iv_backtitle);
		moreButton = (Button) findViewById(R.id.btn_more);
		moreButton.setText("保存");
		// Labelled and given a listener, but hidden straight away.
		this.setViewGoneBySynchronization(moreButton);
		titleView.setText(title);
		backButton.setOnClickListener(new BackClickListener(this));
		moreButton.setOnClickListener(new SaveRelaClickListener(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_rela_person);
		this.setTitle("就诊人信息");
		initViews();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		// Any extra the caller left out is null here.
		String username = getIntent().getStringExtra("username");
		String useridcard = getIntent().getStringExtra("useridcard");
		String userphone = getIntent().getStringExtra("userphone");
		String usercardtype = getIntent().getStringExtra("usercardtype");
		String usercardnum = getIntent().getStringExtra("usercardnum");
		usernameView = (TextView) findViewById(R.id.username);
		idCardView = (TextView) findViewById(R.id.tv_idcard);
		phoneView = (TextView) findViewById(R.id.tv_phonenumber);
		cardTypeView = (TextView) findViewById(R.id.cardstype);
		cardNumberView = (TextView) findViewById(R.id.cardnumber);
		sexView = (TextView) findViewById(R.id.sex);

		usernameView.setText(username);
		idCardView.setText(useridcard);
		phoneView.setText(userphone);
		cardTypeView.setText(usercardtype);
		cardNumberView.setText(usercardnum);
		// Only "2" from IdCardUtils.getGender is shown as 女; any other result is shown as 男.
		String gender = IdCardUtils.getGender(useridcard).equals("2") ? "女"
				: "男";
		sexView.setText(gender);

	}

	/**
	 * 保存：本页只展示就诊人信息，没有可改的内容，保存即关闭本页
	 */
	static class SaveRelaClickListener implements View.OnClickListener {
		private final UpdateRelaPersonActivity activity;

		SaveRelaClickListener(UpdateRelaPersonActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Closes the screen without setting a result.
			activity.finish();
		}
	}

}
