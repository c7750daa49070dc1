/*
 * Checks that SingleHosAutoHomeActivity builds one tile per row of MODULES from a layout served
 * through the Backend rule, and that clicking each tile leads where that row says. The rows are
 * handed to Modules.serveLayout before the activity exists, and Modules.authorizeAs sets the user
 * and hospital h301 before the home is built. The loop pairs grid child i with MODULES[i], so the
 * order of the array must match the order in which the tiles are drawn.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import static org.junit.Assert.assertEquals;

import android.widget.RelativeLayout;

import com.drarodor.cloud2.Backend;
import com.drarodor.cloud2.Modules;
import com.drarodor.cloud2.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The tiles of the server-laid-out single-hospital home (h301) open the screens their codes name. */
@RunWith(RobolectricTestRunner.class)
public class SingleHosAutoHomeActivityTest {
    /**
     * A JUnit rule field gets a new instance for each test method, so every run starts from its
     * own Backend; the same instance is given to Modules.serveLayout.
     */
    @Rule
    public Backend backend = new Backend();

    /** Module code, the screen its tile opens, and for a module that needs login the screen opened after login. */
    private static final Object[][] MODULES = {
            {"ANDROIDXT001", YuyueNoticeActivity.class},
            {"ANDROIDXT002", IntelligenceTriageActivity.class},
            {"ANDROIDXT003", HospitalGuideActivity.class},
            {"ANDROIDXT004", HospitalInformationActivity.class},
            {"ANDROIDXT005", ExamSettlementListEdActivity.class, ExamSettlementListEdActivity.class},
            {"ANDROIDXT006", null},
            {"ANDROIDXT007", HospitalizationInfoActivity.class},
            {"ANDROIDXT008", HospitalSericeActivity.class},
            {"ANDROIDXT009", DoctorIntroduceActivity.class},
            {"ANDROIDXT010", ClinicReportActivity.class, ClinicReportActivity.class},
            {"ANDROIDXT012", MyCallNumberActivity.class, MyCallNumberActivity.class},
            {"ANDROIDXT013", MyRegisterSingleActivity.class, MyRegisterSingleActivity.class},
            {"ANDROIDXT014", AreamReportActivity.class, AreamReportActivity.class},
            {"ANDROIDXT015", VisitCenterActivity.class, VisitCenterActivity.class},
            {"ANDROIDXT017", JyzdHosWebActivity.class},
            {"ANDROIDXT018", JyzdHosWebActivity.class},
            {"ANDROIDXT019", CommenActivity.class},
            {"ANDROIDXT021", DoctorDepartmentActivity.class},
            {"ANDROIDXT024", MyRegisterSingleActivity.class, MyRegisterSingleActivity.class},
            {"ANDROIDXT026", HospitalizationBillActivity.class, HospitalizationBillActivity.class},
            {"ANDROIDXT027", MedicinalRemindListActivity.class, MedicinalRemindListActivity.class},
            {"ANDROIDXT028", PhysicalExaminationNoticeActivity.class, PhysicalExaminationNoticeActivity.class},
            {"ANDROIDXT029", PhysicalOrderListActivity.class, PhysicalOrderListActivity.class},
            {"ANDROIDXT030", PhysicalExamReportListActivity.class, PhysicalExamReportListActivity.class},
            {"ANDROIDXT032", MedicinalServiceActivity.class},
            {"ANDROIDXT033", FamilyDoctorActivity.class},
            {"ANDROIDXT036", MedicalCreditActivity.class, MedicalCreditActivity.class},
    };

    @Test
    public void eachTileOpensTheScreenItsCodeNames() {
        // Serving the layout has to come before building the activity, because the home is built
        // from whatever is served at that moment.
        Modules.serveLayout(backend, MODULES);
        // The arguments are passed as they stand; the area home test passes "3" as the last
        // argument where this one passes "1".
        Modules.authorizeAs("1001001", "h301", "1");
        // setup() takes the activity through create, start and resume and makes it visible.
        SingleHosAutoHomeActivity home = Robolectric.buildActivity(SingleHosAutoHomeActivity.class).setup().get();
        Backend.settle();
        // The grid is read only after Backend.settle, and its child count is then expected to
        // equal the row count.
        RelativeLayout tiles = home.findViewById(R.id.rl_grid);
        // MODULES has 27 rows, so exactly 27 tiles must be present, one per row.
        assertEquals(MODULES.length, tiles.getChildCount());
        for (int i = 0; i < MODULES.length; i++) {
            // The click is passed as a method reference rather than made here, so Modules.check
            // performs it itself, and it receives the whole row, including any third element
            // naming the screen after login.
            Modules.check(home, tiles.getChildAt(i)::performClick, MODULES[i]);
        }
    }
}
