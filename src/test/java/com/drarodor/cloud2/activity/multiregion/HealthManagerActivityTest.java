/*
 * Covers the 我的健康 screen reached from the home's bottom tab: the stored record, the visit
 * timeline, the basic health survey, and the report lists with their detail pages. myHealth logs
 * in, builds the home, taps the tab and waits, then builds HealthManagerActivity from the intent
 * the home started; open checks that each such intent names the expected screen before building
 * it. texts walks the visible view tree depth first, so assertions see only what is on screen, in
 * layout order. Expected dates are computed from today: visits 20 and 200 days back, and a report
 * 199 days back.
 */
package com.drarodor.cloud2.activity.multiregion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.drarodor.cloud2.Backend;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.Screens;
import com.drarodor.cloud2.activity.medicalwisdom.EditBaseHealthSurveyActivity;
import com.drarodor.cloud2.activity.medicalwisdom.HealthCheckReportDetailActivity;
import com.drarodor.cloud2.activity.medicalwisdom.HealthInspectReportDetailActivity;
import com.drarodor.cloud2.activity.medicalwisdom.HomepageActivityGrid;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** 我的健康 (the home's bottom tab): the record of the seeded user, the visit timeline, the basic survey and the reports. */
@RunWith(RobolectricTestRunner.class)
public class HealthManagerActivityTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * Checking the intent's class name first means a wrong destination fails here, naming both
     * classes.
     */
    private static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        // Each screen returned has had one settle after setup, so callers read it with its data in
        // place.
        Backend.settle();
        return controller;
    }

    /** Logged in, on the ed home, 我的健康 tapped (the home opens it after a short delay). */
    private static ActivityController<HealthManagerActivity> myHealth() {
        Backend.login();
        Activity home = Robolectric.buildActivity(HomepageActivityGrid.class).setup().get();
        Backend.settle();
        // linear2 is the home's 我的健康 tab.
        Screens.tap(home.findViewById(R.id.linear2));
        // The delayed start is only queued on the main looper; idling it for 200 ms runs the
        // start, so getNextStartedActivity can return it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return open(HealthManagerActivity.class, shadowOf(home).getNextStartedActivity());
    }

    /**
     * Collects the trimmed, non-empty texts of visible TextViews, each parent before its children;
     * a hidden view skips its whole subtree, which is how the timeline check sees that 175cm is no
     * longer shown.
     */
    private static List<String> texts(View view, List<String> texts) {
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).length() > 0) {
                texts.add(((TextView) view).getText().toString().trim());
            }
            // The loop condition checks instanceof on every pass, so a view that is not a group
            // simply has no children to visit.
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
        return texts;
    }

    private static List<String> texts(Activity screen) {
        return texts(screen.getWindow().getDecorView(), new ArrayList<>());
    }

    private static void assertShows(List<String> texts, String... expected) {
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(expected)));
    }

    @Test
    public void showsTheRecordAndTheVisitTimeline() {
        HealthManagerActivity health = myHealth().get();
        // The ID card is shown with its middle digits masked, and height and weight get cm and kg
        // added to the numbers the survey shows as 175 and 70.
        assertShows(texts(health), "我的健康", "李明", "男", "42020219******1510", "175cm", "70kg", "A", "阳性", "急性阑尾炎",
                "过敏源:青霉素类抗生素", "原发性高血压", "苯磺酸氨氯地平片", "检验报告", "（1）", "检查报告");

        Screens.tap(health.findViewById(R.id.my_check));
        List<String> timeline = texts(health);
        // After switching to the timeline, record values such as 175cm are hidden, so texts leaves
        // them out.
        assertFalse(timeline.contains("175cm"));
        // Built from the clock, so the expected dates follow the stored visits whatever day the
        // test runs.
        String visit = LocalDate.now().minusDays(20).toString(), stay = LocalDate.now().minusDays(200).toString();
        // Eight texts from the first visit date: two entries of date, type, diagnosis and hospital
        // - department - doctor, with the 20-day visit before the 200-day stay.
        assertEquals(Arrays.asList(visit, "门诊", "慢性胃炎", "鄂东医疗集团市中心医院 - 消化内科 - 刘芳",
                stay, "住院", "原发性高血压", "鄂东医疗集团市中心医院 - 心血管内科 - 王建国"),
                timeline.subList(timeline.indexOf(visit), timeline.indexOf(visit) + 8));
    }

    @Test
    public void basicSurveyIsSavedAndShown() {
        ActivityController<HealthManagerActivity> health = myHealth();
        Screens.tap(health.get().findViewById(R.id.ll_basic_health));
        EditBaseHealthSurveyActivity survey = open(EditBaseHealthSurveyActivity.class,
                shadowOf(health.get()).getNextStartedActivity()).get();
        assertShows(texts(survey), "基础健康调查表", "175", "70", "A", "阳性");
        // Only the weight changes; height, blood type and the other fields keep their loaded
        // values.
        Screens.type(survey.findViewById(R.id.et_weight), "68");
        Screens.tap(survey.findViewById(R.id.txt_submit));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The server stores the bare number 68, while the record shows it as 68kg.
        assertEquals("68", backend.server.table("healthBase").get(0).getString("weight"));
        assertTrue(survey.isFinishing());

        // The record is read again after a pause and resume, and it must show the new 68kg next to
        // the unchanged 175cm.
        health.pause().resume();
        Backend.settle();
        assertShows(texts(health.get()), "175cm", "68kg");
    }

    @Test
    public void reportRowsOpenTheLabAndExamReports() {
        HealthManagerActivity health = myHealth().get();
        Screens.tap(health.findViewById(R.id.check_report));
        MyHealthInspectAndCheckActivity reports = open(MyHealthInspectAndCheckActivity.class,
                shadowOf(health).getNextStartedActivity()).get();
        assertShows(texts(reports), "我的报告", LocalDate.now().minusDays(199).toString(), "鄂东医疗集团市中心医院", "血脂四项");
        ExpandableListView labs = reports.findViewById(R.id.check_list);
        // getPackedPositionForChild(0, 0) names the first child of the first group, and
        // getFlatListPosition turns it into the list position that performItemClick expects; this
        // gives a usable position only while group 0 is expanded.
        labs.performItemClick(null, labs.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        assertShows(texts(open(HealthCheckReportDetailActivity.class, shadowOf(reports).getNextStartedActivity()).get()),
                "检验报告", "血脂四项", "总胆固醇", "6.3 ↑", "0-5.2", "mmol/L");

        // This tap switches the same reports screen to exams, whose rows are in inspect_list
        // rather than check_list.
        Screens.tap(reports.findViewById(R.id.my_inspect));
        assertShows(texts(reports), "心脏彩超");
        ExpandableListView exams = reports.findViewById(R.id.inspect_list);
        // The same packed-to-flat conversion picks the first exam of the first group.
        exams.performItemClick(null, exams.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        assertShows(texts(open(HealthInspectReportDetailActivity.class, shadowOf(reports).getNextStartedActivity()).get()),
                "检查报告", "心血管内科", "心脏彩超", "左室壁稍增厚，各瓣膜未见明显异常。", "控制血压，定期复查");
    }
}
