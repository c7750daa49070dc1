/*
 * Inflates the family doctor layout, sets a fixed "家庭医生" title, and adds no other behaviour.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.os.Bundle;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;

/**
 * 家庭医生界面
 */

public class FamilyDoctorActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_doctor);
        setTitle("家庭医生");
    }

}
