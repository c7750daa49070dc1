/*
 * Collects an ID-card number as the user name, checks that it is not blank and is a valid ID
 * according to IdCardUtils, and then opens FindPasswordActivity with it in the "userName" extra.
 */
package com.drarodor.cloud2.activity.personalcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.common.IdCardUtils;
import com.drarodor.cloud2.common.StringUtils2;

public class UserRegisterActivity extends BaseActivity {
	private Button registerButton = null;//注册按钮
	private EditText idCardInput;//身份证号
	private String userName;//用户名
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_register);
		// 初始化
		initView();
	}
	/**
	 * 初始化控件
	 */
	private void initView() {
		registerButton = (Button) findViewById(R.id.btn_register);
		idCardInput = (EditText) findViewById(R.id.et_idcard);
		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// userName keeps the raw text while both checks use the trimmed text, so
				// surrounding spaces pass validation and are sent on unchanged.
				userName = idCardInput.getText().toString();
				if (StringUtils2.isEmpty(idCardInput.getText().toString().trim())) {
					alertMyDialog("请输入用户名");
				} else if (!IdCardUtils.isValidIdCard(idCardInput
						.getText().toString().trim())) {
					alertMyDialog("您输入的不是有效的身份证号");
				} else {
					Intent intent = new Intent(UserRegisterActivity.this,
							FindPasswordActivity.class);
					intent.putExtra("userName", userName);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The title is set in onResume, so it is set again each time the screen comes back to the
		// front.
		setTitle("输入用户名");
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
