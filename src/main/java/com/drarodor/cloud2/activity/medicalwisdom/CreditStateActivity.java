/*
 * Shows the outcome of opening credit care from two string extras and reports success back to its
 * caller. showSignResult picks the success or failure layout and sets signSucceeded. The title
 * button, the page button and system back all finish the screen, first setting result code 0x44
 * when the sign succeeded.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;

/**
 *信用就医开通结果页面
 */
public class CreditStateActivity extends BaseActivity {

	private View successLayout;
	private View failedLayout;
	private TextView failedResultText;
	private String failureMessage;
	private String resultFlag;
	/**
	 * True only when the success flag matched and no failure message was given; every exit path
	 * reads it to decide whether to set the result.
	 */
	private boolean signSucceeded;
	private Button backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credit_state);
		setTitle("开通信用就医");
		// Views must be bound first because showSignResult and setListeners both use them, and
		// rightButton is assigned in initViews.
		initViews();
		showSignResult();
		setListeners();
	}

	void setListeners() {
		rightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(signSucceeded){
					setResult(0x44);
					finish();
				}else{
					finish();
				}
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(signSucceeded){
					setResult(0x44);
					finish();
				}else{
					finish();
				}
			}
		});
	}

	void showSignResult() {
		Intent intent = getIntent();
		if(intent!=null){
			failureMessage = intent.getStringExtra("messageOut");
			resultFlag = intent.getStringExtra("message");
		}
		// The success layout is chosen only for the exact flag "成功".
		if(!TextUtils.isEmpty(resultFlag) && "成功".equals(resultFlag)){
			showSuccess();
			signSucceeded = true;
		}
		// Checked after the success flag, so a non-empty failure message wins: with both extras
		// set, the failure layout shows and signSucceeded ends false. With neither, no layout is
		// changed.
		if(!TextUtils.isEmpty(failureMessage)){
			showFailure(failureMessage);
			signSucceeded = false;
		}
	}

	void initViews() {
		successLayout = findViewById(R.id.sign_sucess_layout);
		failedLayout = findViewById(R.id.sign_failed_layout);
		failedResultText = (TextView) findViewById(R.id.failed_result_text);
		backButton = (Button) findViewById(R.id.back_button);
		rightButton = (Button)findViewById(R.id.iv_backtitle);
	}

	void showSuccess() {
		successLayout.setVisibility(View.VISIBLE);
		failedLayout.setVisibility(View.GONE);
	}

	void showFailure(String messageOut) {
		successLayout.setVisibility(View.GONE);
		failedLayout.setVisibility(View.VISIBLE);
		failedResultText.setText("失败原因："+messageOut);
	}

	@Override
	public void onBackPressed(){
		// System back follows the same rule as both buttons, setting 0x44 only after a success.
		if(signSucceeded){
			setResult(0x44);
			finish();
		}else{
			finish();
		}
	}
}
