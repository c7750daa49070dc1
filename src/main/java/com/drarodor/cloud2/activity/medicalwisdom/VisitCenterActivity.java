/*
 * Shows the follow-up entries that apply and opens VisitCenterDetailActivity for the one tapped.
 * initViews hides all five entries and must run before onCreate decides which to show. When the
 * "visitCenterListType" extra is 1, only the cardiology entry appears; otherwise a comma-separated
 * code list stored per hospital id decides which of the other four appear. Each entry passes its
 * own questionnaire type string to the detail screen.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.storage.AppPrefs;

/**
 * 随访中心：根据列表类型或医院配置的随访问卷类型显示对应入口。
 */
public class VisitCenterActivity extends BaseActivity {

    private RelativeLayout outpatientLayout;//门诊的就诊中心
    private RelativeLayout hospitalizationLayout;//住院的就诊中心
    private RelativeLayout emergencyLayout;//急诊
    private RelativeLayout heartHospitalizationLayout;//心内科就诊中心
    private RelativeLayout clickFollowUpLayout;//点击式随访
    private int listType;//当前就诊中心列表类型

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visit_center);
        setTitle("随访中心");
        // A missing extra gives 0, which takes the hospital-configured branch.
        listType = getIntent().getIntExtra("visitCenterListType", 0);
        initViews();
        if (listType == 1) {
            //显示心内科就诊中心
            heartHospitalizationLayout.setVisibility(View.VISIBLE);

        } else {
            //展示不是心内科的就诊中心
            String hosId = AppPrefs.getString("hosId", "");
            // Read under the current hosId scope, so each hospital keeps its own list. Example:
            // "1,3" shows outpatient and emergency and leaves the rest hidden.
            String questionType = AppPrefs.getScopedString("FOLLOW_UP_QUESTION_TYPE", hosId, "");
            if (!TextUtils.isEmpty(questionType)) {
                // Codes are matched exactly without trimming, so "1, 3" shows only outpatient
                // because " 3" matches no case. "4" falls to default, so the cardiology entry is
                // reachable only through listType 1.
                String[] split = questionType.split(",");
                if (split != null && split.length > 0) {
                    for (String item : split) {
                        switch (item){
                            case "1"://门诊
                                outpatientLayout.setVisibility(View.VISIBLE);
                                break;
                            case "2"://住院
                                hospitalizationLayout.setVisibility(View.VISIBLE);
                                break;
                            case "3"://急诊
                                emergencyLayout.setVisibility(View.VISIBLE);
                                break;
                            case "5"://点击式随访
                                clickFollowUpLayout.setVisibility(View.VISIBLE);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }

    private void initViews() {
        outpatientLayout = (RelativeLayout) findViewById(R.id.rl_outpatient);
        hospitalizationLayout = (RelativeLayout) findViewById(R.id.rl_hospitalization);
        emergencyLayout = (RelativeLayout) findViewById(R.id.rl_emergency);
        heartHospitalizationLayout = (RelativeLayout) findViewById(R.id.rl_heart_hospitalization);
        clickFollowUpLayout = (RelativeLayout) findViewById(R.id.rl_click_follow_up);

        // Hidden first so that only the entries switched on in onCreate stay visible.
        outpatientLayout.setVisibility(View.GONE);
        hospitalizationLayout.setVisibility(View.GONE);
        emergencyLayout.setVisibility(View.GONE);
        heartHospitalizationLayout.setVisibility(View.GONE);
        clickFollowUpLayout.setVisibility(View.GONE);

        // Type strings sent: outpatient "1", inpatient "2", emergency "3", cardiology "4",
        // click-based follow-up "5". Except for cardiology, these match the stored codes that
        // reveal each entry.
        hospitalizationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VisitCenterActivity.this, VisitCenterDetailActivity.class);
                intent.putExtra("satisfactionQuestionnairesType", "2");
                startActivity(intent);
            }
        });
        outpatientLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VisitCenterActivity.this, VisitCenterDetailActivity.class);
                intent.putExtra("satisfactionQuestionnairesType", "1");
                startActivity(intent);
            }
        });
        emergencyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VisitCenterActivity.this, VisitCenterDetailActivity.class);
                intent.putExtra("satisfactionQuestionnairesType", "3");
                startActivity(intent);
            }
        });
        heartHospitalizationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VisitCenterActivity.this, VisitCenterDetailActivity.class);
                intent.putExtra("satisfactionQuestionnairesType", "4");
                startActivity(intent);
            }
        });
        clickFollowUpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VisitCenterActivity.this, VisitCenterDetailActivity.class);
                intent.putExtra("satisfactionQuestionnairesType", "5");
                startActivity(intent);
            }
        });
    }
}
