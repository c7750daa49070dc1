/*
 * Drives the multi-region home screen under Robolectric against the Backend rule's fake server and
 * checks which screens it starts. Each test builds the home through openHome, which authorizes the
 * module context before the activity is created and settles pending work afterward, so views are
 * read only after the server's replies are applied. Clicks are simulated with performItemClick on
 * adapter views and the started intent is read from the shadow activity. The next screen is then
 * built from that intent, so the chain home, third-party list, web page is followed end to end.
 */
package com.drarodor.cloud2.activity.multiregion;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;

import com.drarodor.cloud2.Backend;
import com.drarodor.cloud2.Modules;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.medicalwisdom.AreamReportActivity;
import com.drarodor.cloud2.activity.medicalwisdom.ChooseHospitalActivity;
import com.drarodor.cloud2.activity.medicalwisdom.ClinicReportActivity;
import com.drarodor.cloud2.activity.medicalwisdom.DoctorDepartmentActivity;
import com.drarodor.cloud2.activity.medicalwisdom.ExamSettlementListEdActivity;
import com.drarodor.cloud2.activity.medicalwisdom.HospitalInformationActivity;
import com.drarodor.cloud2.activity.medicalwisdom.HospitalSericeActivity;
import com.drarodor.cloud2.activity.medicalwisdom.HospitalizationBillActivity;
import com.drarodor.cloud2.activity.medicalwisdom.HospitalizationInfoActivity;
import com.drarodor.cloud2.activity.medicalwisdom.IntelligenceTriageActivity;
import com.drarodor.cloud2.activity.medicalwisdom.JyzdHosWebActivity;
import com.drarodor.cloud2.activity.medicalwisdom.MedicalCreditActivity;
import com.drarodor.cloud2.activity.medicalwisdom.MyRegisterSingleActivity;
import com.drarodor.cloud2.activity.medicalwisdom.PhysicalExaminationNoticeActivity;
import com.drarodor.cloud2.activity.medicalwisdom.PhysicalOrderListActivity;
import com.drarodor.cloud2.storage.AppPrefs;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Jyzd region home: its module grid opens the screens the codes name; a hospital opens its third-party services. */
@RunWith(RobolectricTestRunner.class)
public class JyzdAreaHomeActivityTest {
    /**
     * Gives each test a fresh fake backend whose server table and wwwUrl are used by the
     * assertions below.
     */
    @Rule
    public Backend backend = new Backend();

    /** Module code, the screen its tile opens, and for a module that needs login the screen opened after login. */
    private static final Object[][] MODULES = {
            {"ANDROIDXT001", ChooseHospitalActivity.class},
            {"ANDROIDXT002", IntelligenceTriageActivity.class},
            {"ANDROIDXT003", ChooseHospitalActivity.class},
            {"ANDROIDXT004", HospitalInformationActivity.class},
            {"ANDROIDXT005", ExamSettlementListEdActivity.class, ExamSettlementListEdActivity.class},
            {"ANDROIDXT006", null},
            {"ANDROIDXT007", HospitalizationInfoActivity.class},
            {"ANDROIDXT008", HospitalSericeActivity.class},
            {"ANDROIDXT009", SelectDeptByAreaHosActivity.class},
            {"ANDROIDXT010", ClinicReportActivity.class, ClinicReportActivity.class},
            {"ANDROIDXT012", ChooseHospitalActivity.class, ChooseHospitalActivity.class},
            {"ANDROIDXT013", MyRegisterSingleActivity.class, MyRegisterSingleActivity.class},
            {"ANDROIDXT014", AreamReportActivity.class, AreamReportActivity.class},
            {"ANDROIDXT015", ChooseHospitalActivity.class, ChooseHospitalActivity.class},
            {"ANDROIDXT018", HospitalInformationActivity.class},
            {"ANDROIDXT021", DoctorDepartmentActivity.class},
            {"ANDROIDXT024", MyRegisterSingleActivity.class, MyRegisterSingleActivity.class},
            {"ANDROIDXT025", HospitalInformationActivity.class},
            {"ANDROIDXT026", HospitalizationBillActivity.class, HospitalizationBillActivity.class},
            {"ANDROIDXT028", PhysicalExaminationNoticeActivity.class, PhysicalExaminationNoticeActivity.class},
            {"ANDROIDXT029", PhysicalOrderListActivity.class, PhysicalOrderListActivity.class},
            {"ANDROIDXT036", MedicalCreditActivity.class, MedicalCreditActivity.class},
    };

    /**
     * Authorization has to happen before setup(), because the activity's create and resume run
     * inside setup(); settle() then runs the requests the screen started, so the grid and hospital
     * list are filled when the caller looks.
     */
    private static JyzdAreaHomeActivity openHome() {
        Modules.authorizeAs("1001013", "jyzd", "3");
        JyzdAreaHomeActivity home = Robolectric.buildActivity(JyzdAreaHomeActivity.class).setup().get();
        Backend.settle();
        return home;
    }

    /**
     * Every row of MODULES is both served as a module and checked against the tile at the same
     * index.
     */
    @Test
    public void eachModuleOpensTheScreenItsCodeNames() {
        // The module list the home grid shows comes from these rows, so changing MODULES changes
        // both what the server returns and what is expected.
        Modules.serve(backend, "", Arrays.asList(MODULES));
        JyzdAreaHomeActivity home = openHome();
        AdapterView<?> grid = home.findViewById(R.id.gv_jyzd_area_grid);
        // The loop pairs grid position i with MODULES[i], so it relies on the grid holding exactly
        // one tile per row in the served order.
        assertEquals(MODULES.length, grid.getAdapter().getCount());
        for (int i = 0; i < MODULES.length; i++) {
            // A copy is needed because the lambda can only capture an effectively final local, and
            // i changes each pass.
            int position = i;
            Modules.check(home, () -> grid.performItemClick(null, position, position), MODULES[i]);
        }
    }

    /**
     * Follows one hospital from the home list to its third-party list and then to the web page of
     * its only service.
     */
    @Test
    public void aHospitalOpensItsThirdPartyServicesAndTheirPage() {
        JyzdAreaHomeActivity home = openHome();
        AdapterView<?> hospitals = home.findViewById(R.id.lv_hospital);
        hospitals.performItemClick(null, 1, 1); // 鄂东医疗集团市妇幼保健院
        Intent toThirdParty = shadowOf(home).getNextStartedActivity();
        // Picking a hospital also stores its id in AppPrefs, which the third-party screen is built
        // after.
        assertEquals(JyzdThirdPartActivity.class, Modules.classOf(toThirdParty));
        assertEquals("1002", AppPrefs.getString("hosId", ""));

        // The third-party screen is built from the exact intent the home started, so its extras
        // are kept.
        JyzdThirdPartActivity thirdParty = Robolectric.buildActivity(JyzdThirdPartActivity.class, toThirdParty).setup().get();
        Backend.settle();
        AdapterView<?> services = thirdParty.findViewById(R.id.lv_third_part);
        // The list is filled by the server after setup, which is why settle() runs before the
        // count is read.
        assertEquals(1, services.getAdapter().getCount()); // the server's third parties of that hospital
        services.performItemClick(null, 0, 0);
        Intent toWeb = shadowOf(thirdParty).getNextStartedActivity();
        assertEquals("妇幼服务号", toWeb.getStringExtra("link_title"));

        // The web page is opened from the intent the list item started, and the check is on the
        // URL its WebView last loaded.
        JyzdHosWebActivity web = Robolectric.buildActivity(JyzdHosWebActivity.class, toWeb).setup().get();
        assertEquals(backend.server.wwwUrl() + "jsp/news.htm",
                shadowOf((WebView) web.findViewById(R.id.site_view)).getLastLoadedUrl());
    }

    /**
     * With one area row gone one query fails, yet the loading view must be hidden and the data
     * view shown with the hospital list still filled.
     */
    @Test
    public void aFailedBannerQueryStillLoadsTheHospitals() {
        backend.server.table("area").removeIf(area -> "1001007".equals(area.getString("sysCode"))); // 300101 answers code 1
        JyzdAreaHomeActivity home = openHome();
        assertEquals(View.GONE, home.findViewById(R.id.rl_jyzd_loading).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.sv_jyzd_data).getVisibility());
        AdapterView<?> hospitals = home.findViewById(R.id.lv_hospital);
        assertEquals(2, hospitals.getAdapter().getCount()); // the region's two hospitals
    }
}
