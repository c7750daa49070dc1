/*
 * Inflates the expert doctor layout and adds no title or behaviour of its own.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.os.Bundle;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;

/**
 * 专家医生界面
 */
public class ExpertDoctorActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expert_doctor);

    }

}
