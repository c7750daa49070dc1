/*
 * Robolectric tests that follow the app's screens from choosing a hospital or department to the
 * doctor schedule list, using the Backend rule's data. Each step takes the screen its predecessor
 * started with next(), so the calls must keep the order in which the app navigates. The chosen
 * hospital travels through AppPrefs rather than through a result intent, and the search screen's
 * result has to be handed back to the hospital screen by hand.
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

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.drarodor.cloud2.Backend;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.storage.AppPrefs;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Choosing the hospital (area builds) and the department, by list or by search, on the way to the schedules. */
@RunWith(RobolectricTestRunner.class)
public class HospitalAndDepartmentChoiceTest {
    /**
     * JUnit applies the rule around every test method, and each method gets a new test object, so
     * each test gets its own Backend.
     */
    @Rule
    public Backend backend = new Backend();

    @Test
    public void aHospitalFoundByNameLeadsToItsDepartmentsAndSchedules() {
        Backend.authorize();
        // Stored before the hospital screen opens, so the screen can read it when it is created.
        AppPrefs.putString("type", "3");
        ChooseHospitalActivity hospitals = open(ChooseHospitalActivity.class, new Intent());
        assertTrue(texts(hospitals).containsAll(List.of("鄂东医疗集团市中心医院", "鄂东医疗集团市妇幼保健院")));
        Screens.tap(hospitals.findViewById(R.id.rl_search_hos));
        // Peeking leaves the intent queued, so next() below can still take it. The same intent is
        // needed later to deliver the search screen's result.
        Intent searchIntent = shadowOf(hospitals).peekNextStartedActivity();
        SearchHosBykeyWordsActivity search = next(hospitals, SearchHosBykeyWordsActivity.class);
        Screens.type(search.findViewById(R.id.et_search), "妇幼");
        ListView found = search.findViewById(R.id.lv_input_dept);
        assertEquals(1, found.getAdapter().getCount());
        assertTrue(texts(row(found, 0)).contains("鄂东医疗集团市妇幼保健院"));
        tapRow(found, 0);
        // The tap stores the chosen hospital's id in AppPrefs. The result sent back below carries
        // no data.
        assertEquals("1002", AppPrefs.getString("hosId", ""));
        // Robolectric never returns a result on its own. This hands RESULT_OK to the hospital
        // screen, which then opens the departments of the stored hospital.
        shadowOf(hospitals).receiveResult(searchIntent, Activity.RESULT_OK, null);

        SelectDeptBySingleHosActivity depts = next(hospitals, SelectDeptBySingleHosActivity.class);
        assertTrue(texts(depts).containsAll(List.of("妇产科", "儿科", "产科")));
        tapRow(depts.findViewById(R.id.list2), 0);
        YuyueNoticeActivity notice = next(depts, YuyueNoticeActivity.class);
        assertEquals("area", notice.getIntent().getStringExtra("fromWhere"));
        Screens.tap(notice.findViewById(R.id.agree_lay));
        tap(notice, "预约挂号");
        FutureScheduleGroupByDoctorIdActivity doctors = next(notice, FutureScheduleGroupByDoctorIdActivity.class);
        // The booking button gives this function code. The same-day button in the next test gives
        // 100703.
        assertEquals("100701", doctors.getIntent().getStringExtra("functionCode"));
        assertTrue(texts(doctors).containsAll(List.of("产科", "张丽华", "主任医师", "有号")));
    }

    @Test
    public void aDepartmentFoundByNameOrInitialsLeadsToItsSchedules() {
        Backend.authorize();
        open(HomepageActivityGrid.class, new Intent());
        YuyueNoticeActivity notice = open(YuyueNoticeActivity.class, new Intent());
        Screens.tap(notice.findViewById(R.id.agree_lay));
        tap(notice, "当日挂号");
        SelectDeptBySingleHosActivity depts = next(notice, SelectDeptBySingleHosActivity.class);
        Screens.tap(depts.findViewById(R.id.main_search_lay));
        SearchDepartActivity search = next(depts, SearchDepartActivity.class);
        EditText input = search.findViewById(R.id.search_input);
        Screens.type(input, "眼");
        // A lone 眼 matches no department, and the screen reports this in a toast.
        assertEquals("暂无匹配科室", ShadowToast.getTextOfLatestToast());
        // Editing the Editable in place triggers the same text watching as typing, so the initials
        // are searched and match one department.
        input.getText().replace(0, 1, "xhnk");
        ListView found = search.findViewById(R.id.list);
        assertEquals(1, found.getAdapter().getCount());
        assertTrue(texts(row(found, 0)).contains("消化内科"));
        tapRow(found, 0);

        // A department picked from search goes straight to the schedules, with no notice screen in
        // between.
        FutureScheduleGroupByDoctorIdActivity doctors = next(search, FutureScheduleGroupByDoctorIdActivity.class);
        assertEquals("100703", doctors.getIntent().getStringExtra("functionCode"));
        assertTrue(texts(doctors).containsAll(List.of("消化内科", "刘芳", "副主任医师", "有号")));
    }
}
