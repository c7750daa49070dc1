/*
 * Opens the satisfaction screen from the 消化内科 row of my registrations, checks that a dissatisfied
 * rating needs a ticked reason, submits one and reads it from the "evaluation" table, then reopens
 * it to see the answer shown read-only. openFromList builds whatever the row's link started and
 * settles the backend, so the page's server calls finish before any assertion.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.drarodor.cloud2.Backend;
import com.drarodor.cloud2.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** 满意度评价：从我的挂号的已就诊一单打开，评价存到服务端，再打开时只读显示所选。 */
@RunWith(RobolectricTestRunner.class)
public class SatisfactionActivityTest {
    @Rule
    public Backend backend = new Backend();

    /** 我的挂号里消化内科（已就诊）一行的「满意度评价」打开的页面 */
    private static SatisfactionActivity openFromList(Activity list) {
        // The row is found by its department text through MyRegisterSingleActivityTest's helper.
        MyRegisterSingleActivityTest.row(list, "消化内科").findViewById(R.id.tv_satisfaction).performClick();
        SatisfactionActivity page = Robolectric.buildActivity(SatisfactionActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        Backend.settle();
        return page;
    }

    @Test
    public void evaluationIsStoredAndShownBack() {
        Backend.login();
        ActivityController<MyRegisterSingleActivity> list = MyRegisterSingleActivityTest.openFromHome();
        SatisfactionActivity page = openFromList(list.get());
        ((ListView) page.findViewById(R.id.lv_satisfaction_choice)).performItemClick(null, 3, 3); // 不满意
        Screens.tap(page.findViewById(R.id.txt_submit));
        // With that rating and no box ticked, submission is refused.
        assertEquals("你必须选择一项不满意的内容！", ShadowToast.getTextOfLatestToast());

        Screens.tap(page.findViewById(R.id.cb_choice2));
        Screens.type(page.findViewById(R.id.et_suggestion), "候诊时间太长");
        Screens.tap(page.findViewById(R.id.txt_submit));
        assertEquals("评价成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
        JSONObject stored = backend.server.table("evaluation").get(0);
        assertEquals("H50002", stored.getString("numId"));
        // The ticked reason is stored as rateUnsatisfy in the first entry of rateInfoList, with
        // the order's numId.
        assertEquals("4", stored.getJSONArray("rateInfoList").getJSONObject(0).getString("rateUnsatisfy"));

        // The list is paused and resumed, then settled, before the second open.
        list.pause().resume();
        Backend.settle();
        SatisfactionActivity again = openFromList(list.get());
        assertTrue(((CheckBox) again.findViewById(R.id.cb_choice2)).isChecked());
        assertEquals("候诊时间太长", ((EditText) again.findViewById(R.id.et_suggestion)).getText().toString());
        // The reopened page restores the box and suggestion and hides submit, so it can't be sent
        // twice.
        assertEquals(View.GONE, again.findViewById(R.id.txt_submit).getVisibility());
    }
}
