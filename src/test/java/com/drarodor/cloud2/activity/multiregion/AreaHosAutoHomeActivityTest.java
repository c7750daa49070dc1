/*
 * Checks that AreaHosAutoHomeActivity turns a served module layout into one tile per row of
 * MODULES, and that clicking each tile goes where its row says. The steps match the
 * single-hospital home test, except that the user is authorized with "3" and the area home is
 * built. Several codes lead elsewhere in this build: 001, 003, 012 and 015 go to
 * ChooseHospitalActivity, and 009 goes to SelectDeptByAreaHosActivity.
 */
package com.drarodor.cloud2.activity.multiregion;

import static org.junit.Assert.assertEquals;

import android.widget.RelativeLayout;

import com.drarodor.cloud2.Backend;
import com.drarodor.cloud2.Modules;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.medicalwisdom.AreamReportActivity;
import com.drarodor.cloud2.activity.medicalwisdom.ChooseHospitalActivity;
import com.drarodor.cloud2.activity.medicalwisdom.ClinicReportActivity;
import com.drarodor.cloud2.activity.medicalwisdom.CommenActivity;
import com.drarodor.cloud2.activity.medicalwisdom.DoctorDepartmentActivity;
import com.drarodor.cloud2.activity.medicalwisdom.ExamSettlementListEdActivity;
import com.drarodor.cloud2.activity.medicalwisdom.HospitalInformationActivity;
import com.drarodor.cloud2.activity.medicalwisdom.HospitalSericeActivity;
import com.drarodor.cloud2.activity.medicalwisdom.HospitalizationBillActivity;
import com.drarodor.cloud2.activity.medicalwisdom.HospitalizationInfoActivity;
import com.drarodor.cloud2.activity.medicalwisdom.IntelligenceTriageActivity;
import com.drarodor.cloud2.activity.medicalwisdom.MedicalCreditActivity;
import com.drarodor.cloud2.activity.medicalwisdom.MyRegisterSingleActivity;
import com.drarodor.cloud2.activity.medicalwisdom.PhysicalExaminationNoticeActivity;
import com.drarodor.cloud2.activity.medicalwisdom.PhysicalOrderListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The tiles of the server-laid-out region home (h301 area build) open the screens their codes name. */
@RunWith(RobolectricTestRunner.class)
public class AreaHosAutoHomeActivityTest {
    /**
     * A new Backend for each test method; the layout rows are served through this instance.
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
            {"ANDROIDXT036", MedicalCreditActivity.class, MedicalCreditActivity.class},
    };

    @Test
    public void eachTileOpensTheScreenItsCodeNames() {
        // Rows are passed whole, so ANDROIDXT031 reaches Modules.check with an explicit null as
        // its third element, unlike the two-element rows.
        Modules.serveLayout(backend, MODULES);
        // The last argument, "3", matches the type set by the area expert test; the
        // single-hospital home uses "1".
        Modules.authorizeAs("1001001", "h301", "3");
        // Building the activity must come after the layout is served and the user is authorized,
        // because the home reads both.
        AreaHosAutoHomeActivity home = Robolectric.buildActivity(AreaHosAutoHomeActivity.class).setup().get();
        Backend.settle();
        RelativeLayout tiles = home.findViewById(R.id.rl_grid);
        // MODULES has 23 rows, so 23 tiles are expected; 018 and 025 both open
        // HospitalInformationActivity, so tiles can share a target and only their codes tell them
        // apart.
        assertEquals(MODULES.length, tiles.getChildCount());
        for (int i = 0; i < MODULES.length; i++) {
            // Child i is checked against row i, so the array order must match the drawn order.
            Modules.check(home, tiles.getChildAt(i)::performClick, MODULES[i]);
        }
    }
}
