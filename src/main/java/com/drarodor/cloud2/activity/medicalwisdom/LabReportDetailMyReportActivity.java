package com.drarodor.cloud2.activity.medicalwisdom;

import com.drarodor.cloud2.activity.base.BaseActivity;

/**
 * 检验检查报告
 * 
 */
public class LabReportDetailMyReportActivity extends BaseActivity {

}
