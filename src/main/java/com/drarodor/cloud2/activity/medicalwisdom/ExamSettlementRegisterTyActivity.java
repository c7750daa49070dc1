/*
 * Shows the current exam registration screen, which embeds an ExamSettlementRegisterTyFragment
 * built for the NOW payment period. A history icon appears only when the hospital-scoped
 * IF_HISTORY_PAYMENT_SHOW flag equals the SHOW code. Tapping the icon opens
 * ExamSettlementRegisterHistoryTyActivity with "历史" put in front of this screen's title.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.common.CommonCodes;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.fragment.ExamSettlementRegisterTyFragment;

/**
 * 体检登记
 */
public class ExamSettlementRegisterTyActivity extends BaseActivity {

    private ImageView historyButton;
    private String historyShowFlag;// 历史显示标记
    private String hosId;// 医院ID
    private String activityTitle;// Activity传递过来的标题

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_settlement_register_ty);
        activityTitle = getIntent().getStringExtra("activityTitle");
        if (StringUtils2.isNotEmpty(activityTitle)) {
            setTitle(activityTitle);
        }
        hosId = AppPrefs.getString("hosId", "");
        // The flag is read per hospital, so the icon can differ between hospitals; an empty result
        // hides it.
        historyShowFlag = AppPrefs.getScopedString("IF_HISTORY_PAYMENT_SHOW", hosId, "");
        initViews();
    }

    private void initViews() {
        historyButton = (ImageView) findViewById(R.id.iv_img);
        if (!TextUtils.isEmpty(historyShowFlag) && historyShowFlag.equals(CommonCodes.ShowHideMode.SHOW.getCode())) {
            historyButton.setImageResource(R.drawable.ic_history);
            historyButton.setVisibility(View.VISIBLE);
        } else {
            historyButton.setVisibility(View.GONE);
        }
        // The listener is attached even when the icon is GONE, but a GONE view receives no taps.
        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ExamSettlementRegisterTyActivity.this, ExamSettlementRegisterHistoryTyActivity.class);
                intent.putExtra("activityTitle", "历史" + activityTitle);
                startActivity(intent);
            }
        });
        FragmentManager manager = getFragmentManager();
        // If the container already holds a fragment, for example one restored after recreation,
        // setup stops here and no duplicate is added.
        if (manager.findFragmentById(R.id.fl_settlement_register) != null) {
            return;
        }
        FragmentTransaction transaction = manager.beginTransaction();
        ExamSettlementRegisterTyFragment fragment = ExamSettlementRegisterTyFragment.newInstance(
                activityTitle, hosId, CommonCodes.PaymentPeriod.NOW.getCode());
        if (!fragment.isAdded()) {
            transaction.add(R.id.fl_settlement_register, fragment);
        }
        transaction.show(fragment);
        transaction.commit();
    }
}
