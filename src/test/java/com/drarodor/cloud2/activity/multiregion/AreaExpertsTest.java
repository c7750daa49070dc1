/*
 * Follows the area build's expert path: pick a national department, see its experts across
 * hospitals, search by name within that department, and open an expert's details. The chosen
 * department is kept in the prefs under deptid, and a name search still stays inside it after
 * returning from a doctor's page. Every doctor list counts one pager footer, so an empty result
 * has a count of 1.
 */
package com.drarodor.cloud2.activity.multiregion;

import static com.drarodor.cloud2.Screens.next;
import static com.drarodor.cloud2.Screens.open;
import static com.drarodor.cloud2.Screens.row;
import static com.drarodor.cloud2.Screens.tapRow;
import static com.drarodor.cloud2.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.drarodor.cloud2.Backend;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.Screens;
import com.drarodor.cloud2.activity.medicalwisdom.SpecialDoctorInfoActivity;
import com.drarodor.cloud2.storage.AppPrefs;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Area builds' 名医推荐: experts of all hospitals by national department, and searched by name within it. */
@RunWith(RobolectricTestRunner.class)
public class AreaExpertsTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void expertsOfANationalDepartmentAcrossHospitals() {
        Backend.authorize();
        // type "3" is set before any screen opens; the area home test also authorizes with "3".
        AppPrefs.putString("type", "3");
        // The location permission is granted to the application before the department screen is
        // opened with an empty intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        SelectDeptByAreaHosActivity depts = open(SelectDeptByAreaHosActivity.class, new Intent());
        assertTrue(texts(depts).containsAll(List.of("内科", "外科", "妇产科", "儿科", "心血管内科", "消化内科")));
        tapRow(depts.findViewById(R.id.lv_right), 0);
        // Tapping row 0 of the right-hand list stores its department code, 03.01, as deptid.
        assertEquals("03.01", AppPrefs.getString("deptid", ""));

        ExpertIntroductionActivity experts = next(depts, ExpertIntroductionActivity.class);
        ListView doctors = experts.findViewById(R.id.lv_doctor);
        // One expert plus the pager footer gives a count of 2.
        assertEquals(1 + 1, doctors.getAdapter().getCount()); // and the pager footer
        assertTrue(texts(row(doctors, 0)).contains("王建国"));

        Screens.tap(experts.findViewById(R.id.img_backindex));
        SearchExpertActivity search = next(experts, SearchExpertActivity.class);
        EditText input = search.findViewById(R.id.et_search);
        Screens.type(input, "刘"); // 刘芳 is not of this department
        // The search runs on the keyboard's search action, not on typing, and each search is
        // followed by a settle before the list is read.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Backend.settle();
        assertEquals(1, ((ListView) search.findViewById(R.id.lv_doctor)).getAdapter().getCount()); // the pager footer only
        Screens.type(input, "王");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Backend.settle();
        assertTrue(texts(row(search.findViewById(R.id.lv_doctor), 0)).contains("王建国"));
        tapRow(search.findViewById(R.id.lv_doctor), 0); // 看过这位医生，回来再搜，仍在这个科室里搜
        // After coming back from the doctor's page, the search runs again with 王 still in the box
        // and still finds 王建国.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Backend.settle();
        assertTrue(texts(row(search.findViewById(R.id.lv_doctor), 0)).contains("王建国"));

        // doctors is the expert list captured earlier, so this tap opens the details from the
        // expert list screen, not from the search screen.
        tapRow(doctors, 0);
        assertTrue(texts(next(experts, SpecialDoctorInfoActivity.class)).containsAll(List.of("专家介绍", "王建国", "主任医师")));
    }
}
