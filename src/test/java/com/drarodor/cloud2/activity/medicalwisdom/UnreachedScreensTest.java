package com.drarodor.cloud2.activity.medicalwisdom;

import static com.drarodor.cloud2.Screens.next;
import static com.drarodor.cloud2.Screens.open;
import static com.drarodor.cloud2.Screens.tap;
import static com.drarodor.cloud2.Screens.texts;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.drarodor.cloud2.Backend;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.storage.AppPrefs;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Screens of the booking and doctor jobs that nothing in the program starts still open when launched directly. */
@RunWith(RobolectricTestRunner.class)
public class UnreachedScreensTest {
    @Rule
    public Backend backend = new Backend();

    private static void assertShows(Class<? extends android.app.Activity> page, Intent intent, String... texts) {
        List<String> shown = texts(open(page, intent));
        assertTrue(shown.toString(), shown.containsAll(List.of(texts)));
    }

    @Test
    public void theyOpenWithPlausibleExtras() {
        Backend.login();
        open(HomepageActivityGrid.class, new Intent());
        assertShows(ChooseHospitalForResultActivity.class, new Intent(), "选择医院", "鄂东医疗集团市中心医院", "鄂东医疗集团市妇幼保健院");
        assertShows(SelectDepartmentActivity.class, new Intent(), "内科", "外科", "心血管内科", "消化内科");
        assertShows(DoctorIntroduce301Activity.class, new Intent(), "选择专家所在科室", "心血管内科");
        assertFalse(open(ExpertDoctorActivity.class, new Intent()).isFinishing());

        // the doctor a department's schedule list leaves in the prefs (DoctorScheduleAdapter), 预约挂号
        AppPrefs.putString("sign", "1");
        AppPrefs.putString("docId", "D1001");
        AppPrefs.putString("doctorname", "王建国");
        AppPrefs.putString("deptid", "100101");
        AppPrefs.putString("departName", "心血管内科");
        assertShows(DoctorSchemeAndMemoOfType2.class, new Intent(), "心血管内科", "王建国", "专家门诊", "有号");
    }

    @Test
    public void theCurrentHospitalOnTheDepartmentListOpensTheHomepage() {
        Pages.home(backend);
        // the speed-dial setting that shows the current hospital above the departments (no home keeps it from the server)
        AppPrefs.putScopedString("IF_SPEED_DIAL", "1001", "0");
        SelectDepartmentActivity departments = open(SelectDepartmentActivity.class, new Intent());
        tap(departments, R.id.current_hos_layout);
        next(departments, HomepageActivityGrid.class);
    }
}
