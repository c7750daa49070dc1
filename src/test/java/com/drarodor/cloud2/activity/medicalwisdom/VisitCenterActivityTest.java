/*
 * Drives the follow-up centre from the home tile through the outpatient questionnaire to a stored
 * answer. The home is built first so the hospital parameters are loaded, and the centre and the
 * questionnaire page are each built from the intent the previous screen started. Submission is
 * tried three times: with no department, with no answers, and then complete. The stored row is
 * compared with the department and choices that were picked.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.alibaba.fastjson.JSONArray;
import com.drarodor.cloud2.Backend;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.storage.AppPrefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 随访中心：入口按医院参数 FOLLOW_UP_QUESTION_TYPE 显示，门诊问卷来自服务端，选科室、答完必答题后提交存到服务端。 */
@RunWith(RobolectricTestRunner.class)
public class VisitCenterActivityTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void outpatientQuestionnaireIsAnsweredAndStored() {
        Backend.login();
        HomepageActivityGrid home = Robolectric.buildActivity(HomepageActivityGrid.class).setup().get(); // 首页载入医院参数
        Backend.settle();
        // handleFunction is called directly with code ANDROIDXT015 instead of tapping a tile; the
        // next line picks up the intent it started.
        home.handleFunction("ANDROIDXT015", "1", "", "就诊中心", "1");
        Activity center = Robolectric.buildActivity(VisitCenterActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // With the loaded parameters, the emergency entry is shown and the follow-up entry is
        // hidden.
        assertEquals(View.VISIBLE, center.findViewById(R.id.rl_emergency).getVisibility());
        assertEquals(View.GONE, center.findViewById(R.id.rl_click_follow_up).getVisibility());
        Screens.tap(center.findViewById(R.id.rl_outpatient));
        Activity page = Robolectric.buildActivity(VisitCenterDetailActivity.class, shadowOf(center).getNextStartedActivity()).setup().get();
        Backend.settle();
        Screens.tap(page.findViewById(R.id.txt_submit));
        assertEquals("请选择就诊科室", ShadowToast.getTextOfLatestToast());

        Screens.tap(page.findViewById(R.id.ll_choose_dept_name)); // 科室选择页记下所选科室后返回
        // The picker is started for a result, so it is read with getNextStartedActivityForResult
        // and not getNextStartedActivity.
        Intent picker = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(SelectDeptBySingleHosActivity.class.getName(), picker.getComponent().getClassName());
        // The picker is never run: the prefs it would leave are set here, and an OK result with no
        // data is delivered by hand, so the page must take the department from the prefs.
        AppPrefs.putString("departName", "骨科");
        AppPrefs.putString("deptid", "100201");
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK, null);
        Backend.settle();
        Screens.tap(page.findViewById(R.id.txt_submit));
        assertEquals("您还有未填写的选择项，请选择！", ShadowToast.getTextOfLatestToast());

        ExpandableListView questions = page.findViewById(R.id.elv_satisfaction_questionnaires);
        // Positions count the header rows as well; stored choice ids 1011 and 1022 confirm which
        // two choices were hit.
        questions.performItemClick(null, 2, 0); // 头部之后：第一题「非常满意」
        questions.performItemClick(null, 8, 0); // 第二题「满意」
        Screens.tap(page.findViewById(R.id.txt_submit));
        // The first row of questionnaireAnswer holds the submission: deptId comes from the prefs,
        // and recordList holds one record per answered question, in question order.
        com.alibaba.fastjson.JSONObject stored = backend.server.table("questionnaireAnswer").get(0);
        assertEquals("100201", stored.getString("deptId"));
        JSONArray records = stored.getJSONArray("recordList");
        assertEquals("1011", records.getJSONObject(0).getString("answerChoiceId"));
        assertEquals("1022", records.getJSONObject(1).getString("answerChoiceId"));
    }
}
