/*
 * Shows the check-appointment notice and reports the user's answer to whichever activity started
 * it for a result. The agree button finishes with RESULT_OK; the disagree button and the title-bar
 * back view both finish with RESULT_CANCELED.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;

/**
 * 检查预约须知：同意后返回 RESULT_OK，不同意或返回时为 RESULT_CANCELED
 */
public class CheckAppointmentNoticeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_appointment_notice);
        setTitle("检查预约须知");
        // One listener is shared so that both cancel paths return the same result.
        View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        };
        findViewById(R.id.btn_not_agree).setOnClickListener(cancelListener);
        // rightButton is inherited from BaseActivity. Here it is bound to the title-bar back view
        // and set to report a cancel before closing.
        rightButton = (Button) findViewById(R.id.iv_backtitle);
        rightButton.setOnClickListener(cancelListener);
        findViewById(R.id.btn_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
