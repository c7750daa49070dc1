/*
 * Hosts the history view of exam registration. It reads the title from the intent and the hospital
 * ID from AppPrefs, then adds an ExamSettlementRegisterTyFragment built for the HISTORY payment
 * period into fl_settlement_register.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.widget.ImageView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.common.CommonCodes;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.fragment.ExamSettlementRegisterTyFragment;

/**
 * 体检登记 历史 记录
 */
public class ExamSettlementRegisterHistoryTyActivity extends BaseActivity {

    private String activityTitle;// Activity传递过来的标题
    private String hosId;// 医院ID
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_settlement_register_history_ty);
        activityTitle = getIntent().getStringExtra("activityTitle");
        if (StringUtils2.isNotEmpty(activityTitle)) {
            setTitle(activityTitle);
        }
        hosId = AppPrefs.getString("hosId", "");
        // After recreation the fragment manager restores the fragment itself, so adding it only
        // when there is no saved state keeps a second copy from stacking in the container.
        if (savedInstanceState == null) showFragment();
    }

    private void showFragment() {
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // The fragment receives the title, the hospital and the HISTORY period code; the fragment
        // does all the listing.
        ExamSettlementRegisterTyFragment fragment = ExamSettlementRegisterTyFragment.newInstance(
                activityTitle, hosId, CommonCodes.PaymentPeriod.HISTORY.getCode());
        if (!fragment.isAdded()) {
            transaction.add(R.id.fl_settlement_register, fragment);
        }
        transaction.show(fragment);
        transaction.commit();
    }
}
