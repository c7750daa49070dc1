/*
 * Tests the patient-entry screen that 门诊缴费 opens when IF_MEDI_SHOW is "0";
 * Pages.settlementFromHome is given the hospital parameters as name, value pairs and returns the
 * screen 门诊缴费 opens. The first test types the name, queries, and checks that the name is kept in
 * AppPrefs and the next screen lists the bills. The second removes the patient's cards and adds
 * IF_MEDI_CARD_SHOW to check that the query stops at a dialog.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.drarodor.cloud2.Backend;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.storage.AppPrefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 门诊缴费 at a hospital with medicare input (IF_MEDI_SHOW): the patient is entered first, then the bills are listed. */
@RunWith(RobolectricTestRunner.class)
public class ExamSettlementInputActivityTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void enteredPatientsBillsAreListed() {
        Activity input = Pages.settlementFromHome(backend, "IF_MEDI_SHOW", "0");
        assertEquals(ExamSettlementInputActivity.class, input.getClass());
        assertTrue(Pages.texts(input).contains("请输入就诊人信息查询待缴费用。"));
        // The ID number arrives pre-filled; only the name has to be typed.
        assertEquals("420202199003071510", ((EditText) input.findViewById(R.id.tv_idcard)).getText().toString());
        Screens.type(input.findViewById(R.id.tv_username), "李明");
        Screens.tap(input.findViewById(R.id.btn_looknow));

        Activity list = Pages.next(input);
        assertEquals(ExamSettlementListEdActivity.class, list.getClass());
        assertEquals("李明", AppPrefs.getString("settlementName", ""));
        assertTrue(Pages.texts(list).contains("门诊费用  126.50元"));
    }

    @Test
    public void cardIsAskedForWhereTheHospitalWantsOne() {
        // Deletes every card of person 10001 so none can be offered for selection.
        backend.server.table("card").removeIf(card -> "10001".equals(card.getString("psnId")));
        Activity input = Pages.settlementFromHome(backend, "IF_MEDI_SHOW", "0", "IF_MEDI_CARD_SHOW", "0");
        Screens.tap(input.findViewById(R.id.btn_looknow));
        assertTrue(Pages.dialog().toString(), Pages.dialog().contains("您好，请选择您的卡号！"));
        // No screen was started: the dialog takes the place of moving to the bill list.
        assertNull(shadowOf(input).getNextStartedActivity());
    }
}
