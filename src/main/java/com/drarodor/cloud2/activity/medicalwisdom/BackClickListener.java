/*
 * Click listener tied to one Activity given at construction; any click on a view it is set on
 * finishes that Activity.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.app.Activity;
import android.view.View;

/**
 * 返回按钮：关闭当前页面
 */
public class BackClickListener implements View.OnClickListener {

    private final Activity activity;

    public BackClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
