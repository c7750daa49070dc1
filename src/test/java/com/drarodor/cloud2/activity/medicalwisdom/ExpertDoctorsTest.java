/*
 * Robolectric tests of the expert pages reached from the department page. They cover finding an
 * expert by department or by name and saving them as a favourite, the weekday schedule tabs with
 * their expandable department lists, and the triage web page's booking bridge. Each test walks the
 * screens with the Screens helpers. It checks visible texts and the backend's tables rather than
 * the activities' fields.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import static com.drarodor.cloud2.Screens.next;
import static com.drarodor.cloud2.Screens.open;
import static com.drarodor.cloud2.Screens.row;
import static com.drarodor.cloud2.Screens.tap;
import static com.drarodor.cloud2.Screens.tapRow;
import static com.drarodor.cloud2.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TabHost;

import com.drarodor.cloud2.Backend;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.storage.AppDataStore;
import com.drarodor.cloud2.storage.AppPrefs;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

/** The hospital's experts: by department, by name, by weekday (专家排班), and the triage page's department to book. */
@RunWith(RobolectricTestRunner.class)
public class ExpertDoctorsTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * Logs in and opens the home before the department page, which every test here except the
     * triage one starts from.
     */
    private static DoctorDepartmentActivity doctorDepartment() {
        Backend.login();
        open(HomepageActivityGrid.class, new Intent());
        return open(DoctorDepartmentActivity.class, new Intent());
    }

    @Test
    public void anExpertFoundByDepartmentOrNameCanBeCollected() {
        DoctorDepartmentActivity home = doctorDepartment();
        tap(home, "专家介绍");
        DoctorIntroduceActivity depts = next(home, DoctorIntroduceActivity.class);
        tapRow(depts.findViewById(R.id.list2), 0); // 心血管内科
        SelectSpecialDoctorActivity doctors = next(depts, SelectSpecialDoctorActivity.class);
        row(doctors.findViewById(R.id.list2), 0).findViewById(R.id.doctor_memo).performClick();
        SpecialDoctorInfoActivity info = next(doctors, SpecialDoctorInfoActivity.class);
        assertTrue(texts(info).containsAll(List.of("王建国", "主任医师", "男")));
        Screens.tap(info.findViewById(R.id.save_doctor));
        // The saved favourite is checked in the backend's table by the psnId and collectContent
        // the save sent.
        assertTrue(backend.server.table("favourite").stream().anyMatch(
                f -> "10001".equals(f.getString("psnId")) && "D1001".equals(f.getString("collectContent"))));

        // Back on the department list, an empty name is refused with a toast before any search
        // page opens.
        Screens.tap(depts.findViewById(R.id.btn_search)); // nothing typed
        assertEquals("请输入医生名字!", ShadowToast.getTextOfLatestToast());
        Screens.type(depts.findViewById(R.id.et_special_name), "刘");
        Screens.tap(depts.findViewById(R.id.btn_search));
        SearchSepcialDocActivity found = next(depts, SearchSepcialDocActivity.class);
        tapRow(found.findViewById(R.id.list2), 0);
        assertTrue(texts(next(found, SpecialDoctorInfoActivity.class)).containsAll(List.of("刘芳", "副主任医师", "女")));
    }

    @Test
    public void expertSchedulesByWeekday() {
        DoctorDepartmentActivity home = doctorDepartment();
        tap(home, "专家排班");
        SpecialArrangementActivity week = next(home, SpecialArrangementActivity.class);
        assertTrue(texts(week).containsAll(List.of("周一", "周三", "周五")));
        TabHost tabs = week.getTabHost();
        Intent monday = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(shadowOf(tabs).getSpecByTag("tab0"))).getContentAsIntent(); // the tab's content, as TabHost starts it
        CommonArrangeActivity day = open(CommonArrangeActivity.class, monday);
        ExpandableListView depts = day.findViewById(R.id.expandableList);
        assertEquals(2, depts.getExpandableListAdapter().getGroupCount()); // 心血管内科 王建国, 骨科 陈志强
        depts.expandGroup(0);
        Backend.settle(); // the rows as the list lays them out
        // getChildAt counts only the views on screen, so a flat list position becomes a child
        // index by subtracting the first visible position. For example, flat position 1 with
        // position 0 first visible gives child 1, the group's first doctor row.
        int first = depts.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
        GridView doctors = depts.getChildAt(first - depts.getFirstVisiblePosition()).findViewById(R.id.listview_item_gridview);
        android.view.View doctor = doctors.getChildAt(0);
        // The exact ordered list pins the tile to one doctor and one session, with nothing else
        // shown.
        assertEquals(List.of("王建国", "上午"), texts(doctor));
        Screens.tap(doctor.findViewById(R.id.child_grid_itemlay));
        assertTrue(texts(next(day, SpecialDoctorInfoActivity.class)).containsAll(List.of("王建国", "主任医师")));
    }

    @Test
    public void aDepartmentWithoutDoctorsLeavesTheNextDepartmentOverItsOwnDoctors() throws Exception {
        DoctorDepartmentActivity home = doctorDepartment();
        tap(home, "专家排班");
        SpecialArrangementActivity week = next(home, SpecialArrangementActivity.class);
        // the stand-in groups its rows by department, so none comes empty: empty 心血管内科 in the kept reply
        String kept = "specialarrange" + AppPrefs.getString("hosId", null) + ".dat";
        JSONObject reply = AppDataStore.loadTmpJson(kept);
        reply.getJSONArray("list").getJSONObject(0).getJSONArray("list").getJSONObject(0).put("list", new JSONArray());
        AppDataStore.saveTmpJson20(reply, kept);
        Intent monday = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(shadowOf(week.getTabHost()).getSpecByTag("tab0"))).getContentAsIntent();
        ExpandableListView depts = open(CommonArrangeActivity.class, monday).findViewById(R.id.expandableList);
        assertEquals(2, depts.getExpandableListAdapter().getGroupCount()); // 心血管内科 (no doctors), 骨科 陈志强
        depts.expandGroup(1);
        Backend.settle();
        // With group 1 expanded, its header sits at header and its first child row at header + 1.
        // The header must show only the department name and the next row its own doctor, whatever
        // the emptied group 0 holds.
        int header = depts.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1));
        assertEquals(List.of("骨科"), texts(depts.getChildAt(header - depts.getFirstVisiblePosition())));
        GridView doctors = depts.getChildAt(header + 1 - depts.getFirstVisiblePosition()).findViewById(R.id.listview_item_gridview);
        assertEquals(List.of("陈志强", "下午"), texts(doctors.getChildAt(0)));
    }

    @Test
    public void theTriagePageBooksTheDepartmentItRecommends() throws Exception {
        Backend.authorize();
        open(HomepageActivityGrid.class, new Intent());
        IntelligenceTriageActivity triage = open(IntelligenceTriageActivity.class,
                new Intent().putExtra("url", AppConfig.getFindPartsUrl()).putExtra("title", "智能导诊"));
        WebView page = triage.findViewById(R.id.inteligencce_webview);
        assertEquals(AppConfig.getFindPartsUrl(), shadowOf(page).getLastLoadedUrl());
        // The bridge is held only as Object, so guahao is looked up and invoked by reflection,
        // with a department code and name as the page's link would pass them.
        Object js = shadowOf(page).getJavascriptInterface("androidJs"); // what the page's 消化内科 link calls
        js.getClass().getMethod("guahao", String.class, String.class).invoke(js, "100102", "消化内科");
        Backend.settle();
        YuyueNoticeActivity notice = next(triage, YuyueNoticeActivity.class);
        // Agreeing first and then tapping 预约挂号 leads to the doctors of the department the bridge
        // passed.
        Screens.tap(notice.findViewById(R.id.agree_lay));
        tap(notice, "预约挂号");
        FutureScheduleGroupByDoctorIdActivity doctors = next(notice, FutureScheduleGroupByDoctorIdActivity.class);
        assertTrue(texts(doctors).containsAll(List.of("消化内科", "刘芳")));
    }
}
