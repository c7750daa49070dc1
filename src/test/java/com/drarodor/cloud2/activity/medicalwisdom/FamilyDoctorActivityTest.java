/*
 * Opens the home with Screens.home, taps the XT033 tile through Screens.tile, which returns the
 * started FamilyDoctorActivity, and checks that its title bar reads 家庭医生.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import static org.junit.Assert.assertEquals;

import com.drarodor.cloud2.Backend;
import com.drarodor.cloud2.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ed home's 家庭医生 tile (XT033) opens the static family-doctor page. */
@RunWith(RobolectricTestRunner.class)
public class FamilyDoctorActivityTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void homeTileOpensTheFamilyDoctorPage() {
        FamilyDoctorActivity page = Screens.tile(Screens.home(), "XT033", FamilyDoctorActivity.class);
        assertEquals("家庭医生", Screens.text(page, R.id.tv_titlebar));
    }
}
