/*
 * Chooses the activity classes that the registration flow opens and wraps them in explicit
 * Intents. Only the doctor schedule target varies, depending on AppConfig.isH301System(); the
 * department schedule target is always the same class.
 */
package com.drarodor.cloud2.request2;

import android.content.Context;
import android.content.Intent;

import com.drarodor.cloud2.activity.medicalwisdom.DoctorSchemeAndMemo;
import com.drarodor.cloud2.activity.medicalwisdom.DoctorSchemeAndMemoOf301;
import com.drarodor.cloud2.activity.medicalwisdom.FutureScheduleGroupByDoctorIdActivity;
import com.drarodor.cloud2.auth.AppConfig;

/**
 * 挂号流程中的跳转目标：科室排班页面和医生排班（详情）页面
 */
public class ActivityIntentFactory {

    /** 医生排班页面：301医院用其专用页面 */
    public static Class<?> getDoctorSchemeClass() {
        return AppConfig.isH301System() ? DoctorSchemeAndMemoOf301.class : DoctorSchemeAndMemo.class;
    }

    /** 科室排班页面，按调用方传入的 functionCode 查询排班 */
    public static Class<?> getRegisterTargetClass() {
        return FutureScheduleGroupByDoctorIdActivity.class;
    }

    public static Intent createDoctorSchemeIntent(Context context) {
        // The Intent carries no extras; callers add what the target needs, such as the
        // functionCode, before starting it.
        return new Intent(context, getDoctorSchemeClass());
    }

    public static Intent createRegistrationIntent(Context context) {
        return new Intent(context, getRegisterTargetClass());
    }
}
