/*
 * Drives the Jh region home screen against a stub backend and checks that tapping each tile starts
 * the screen its module code maps to. The test serves a module list, and openJhHome authorises a
 * user and builds the activity. taps then collects one click action per tile in the order the home
 * lays them out, so the index of a tap lines up with the served MODULES row, and Modules.check
 * compares each tap with its row. A second test serves web tiles and checks the URLs passed to the
 * web screens, including a token appended after login.
 */
package com.drarodor.cloud2.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AdapterView;

import com.drarodor.cloud2.Backend;
import com.drarodor.cloud2.Modules;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.medicalwisdom.AreamReportActivity;
import com.drarodor.cloud2.activity.medicalwisdom.CheckReserveActivity;
import com.drarodor.cloud2.activity.medicalwisdom.ChooseHospitalActivity;
import com.drarodor.cloud2.activity.medicalwisdom.ClinicReportActivity;
import com.drarodor.cloud2.activity.medicalwisdom.CommenActivity;
import com.drarodor.cloud2.activity.medicalwisdom.CreditPayActivity;
import com.drarodor.cloud2.activity.medicalwisdom.DoctorDepartmentActivity;
import com.drarodor.cloud2.activity.medicalwisdom.ExamSettlementListEdActivity;
import com.drarodor.cloud2.activity.medicalwisdom.HospitalInformationActivity;
import com.drarodor.cloud2.activity.medicalwisdom.HospitalSericeActivity;
import com.drarodor.cloud2.activity.medicalwisdom.HospitalizationBillActivity;
import com.drarodor.cloud2.activity.medicalwisdom.HospitalizationInfoActivity;
import com.drarodor.cloud2.activity.medicalwisdom.IntelligenceTriageActivity;
import com.drarodor.cloud2.activity.medicalwisdom.JyzdHosWebActivity;
import com.drarodor.cloud2.activity.medicalwisdom.MyRegisterSingleActivity;
import com.drarodor.cloud2.activity.medicalwisdom.PhysicalExaminationNoticeActivity;
import com.drarodor.cloud2.activity.medicalwisdom.PhysicalOrderListActivity;
import com.drarodor.cloud2.activity.multiregion.JhAreaHomepageActivity;
import com.drarodor.cloud2.activity.multiregion.SelectDeptByAreaHosActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The region homes' tiles (here the Jh home's grids and list) open their screens through ServiceNavigator. */
@RunWith(RobolectricTestRunner.class)
public class ServiceNavigatorTest {
    /**
     * JUnit creates a new test instance for each method, so each test gets its own Backend, whose
     * server also serves the web page used below.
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
            {"ANDROIDXT031", CommenActivity.class, null},
            {"ANDROIDXT042", CheckReserveActivity.class},
            {"ANDROIDXT044", CreditPayActivity.class, CreditPayActivity.class},
    };

    /**
     * Authorisation comes before the build so that setup already sees it. Settling afterwards lets
     * the served module list reach the adapters before the tiles are counted.
     */
    private static JhAreaHomepageActivity openJhHome() {
        Modules.authorizeAs("1001023", "jh", "3");
        JhAreaHomepageActivity home = Robolectric.buildActivity(JhAreaHomepageActivity.class).setup().get();
        Backend.settle();
        return home;
    }

    /** The home's tiles in order: its two grids (3 and 6 tiles) and the list after them. */
    private static List<Runnable> taps(JhAreaHomepageActivity home) {
        List<Runnable> taps = new ArrayList<>();
        // The views are read in screen order, the two grids and then the list, which fixes the
        // index of each tap.
        for (int id : new int[] {R.id.gv_area_grid, R.id.gv_area_grid_two, R.id.lv_area_grid}) {
            AdapterView<?> view = home.findViewById(id);
            for (int i = 0; i < view.getAdapter().getCount(); i++) {
                // The tap clicks the item view the adapter returns, so it relies on the listener
                // the adapter sets on that view. An item-click listener on the AdapterView would
                // not be reached this way.
                taps.add(view.getAdapter().getView(i, null, view)::performClick);
            }
        }
        return taps;
    }

    @Test
    public void eachTileOpensTheScreenItsCodeNames() {
        // Every MODULES row is served as one module, in table order.
        Modules.serve(backend, "", Arrays.asList(MODULES));
        JhAreaHomepageActivity home = openJhHome();
        List<Runnable> taps = taps(home);
        // Equal counts keep the pairing sound: a dropped or extra tile would shift every later row
        // onto the wrong tap.
        assertEquals(MODULES.length, taps.size());
        for (int i = 0; i < MODULES.length; i++) {
            // Each tap is checked against the row at the same index.
            Modules.check(home, taps.get(i), MODULES[i]);
        }
    }

    @Test
    public void webTilesOpenTheirPage() {
        // The page already has a query string, so a token appended to it must join with &, which
        // the sign-in tile check below relies on.
        String page = backend.server.wwwUrl() + "jsp/news.htm?a=1";
        // Three web tiles are served in order, so the taps below use indexes 0 to 2.
        Modules.serveTiles(backend, "", Arrays.asList(Modules.tile("", "ANDROIDXT018", "2", page, "1"),
                Modules.tile("", "ANDROIDXT038", "2", page, "1"), Modules.tile("", "ANDROIDXT040", "2", page, "1")));
        JhAreaHomepageActivity home = openJhHome();
        List<Runnable> taps = taps(home);

        taps.get(0).run();
        // getNextStartedActivity takes the oldest recorded start off the queue, so each check uses
        // up exactly one started screen.
        Intent news = shadowOf(home).getNextStartedActivity();
        assertEquals(JyzdHosWebActivity.class, Modules.classOf(news));
        assertEquals(page, news.getStringExtra("link_url"));
        taps.get(1).run(); // 签约家医: for users only
        assertNull(Modules.loginFirst(home));
        // After loginFirst, the same tile opens CommenActivity with the page URL plus a token.
        taps.get(1).run();
        Intent sign = shadowOf(home).getNextStartedActivity();
        assertEquals(CommenActivity.class, Modules.classOf(sign));
        assertTrue(sign.getStringExtra("url"), sign.getStringExtra("url").startsWith(page + "&token="));
        // The third tile passes the page URL unchanged, with no token.
        taps.get(2).run();
        assertEquals(page, shadowOf(home).getNextStartedActivity().getStringExtra("url"));
    }
}
