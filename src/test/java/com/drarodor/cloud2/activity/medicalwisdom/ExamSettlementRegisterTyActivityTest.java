/*
 * With CLINIC_MODE "2" and IF_HISTORY_PAYMENT_SHOW "0", 门诊缴费 opens the registration list, whose
 * iv_img leads to the history screen. billsOf50002 clicks the first child of the third group and
 * asserts the Ty bill list opened; it is reused on the history screen, which has the same
 * expandable list id. The test checks that the bill list shows both 未缴费 and 已缴费, that the history
 * shows the 35.00 bill without the 已缴费 label, and that a registration with no bills shows the
 * empty message.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.drarodor.cloud2.Backend;
import com.drarodor.cloud2.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 门诊缴费 at a Ty-mode hospital (CLINIC_MODE 2): the patient's registrations by date, the bills of one registration,
 * its detail; the history button lists the registrations again with their paid bills only.
 */
@RunWith(RobolectricTestRunner.class)
public class ExamSettlementRegisterTyActivityTest {
    @Rule
    public Backend backend = new Backend();

    private static void assertShows(List<String> texts, String... expected) {
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(expected)));
    }

    /** Opens the registration of order 50002 (消化内科, MZ50002), the third date. */
    private static Activity billsOf50002(Activity registrations) {
        // Group index 2 is the third date; the helper depends on registrations keeping this order
        // on both screens.
        Pages.clickChild(registrations.findViewById(R.id.elv_exam_selectment), 2, 0);
        Activity bills = Pages.next(registrations);
        assertEquals(ExamSettlementListTyActivity.class, bills.getClass());
        return bills;
    }

    @Test
    public void registrationsListTheirBills() {
        Activity registrations = Pages.settlementFromHome(backend, "CLINIC_MODE", "2", "IF_HISTORY_PAYMENT_SHOW", "0");
        assertEquals(ExamSettlementRegisterTyActivity.class, registrations.getClass());
        assertShows(Pages.texts(registrations), "心血管内科  王建国", "骨科  陈志强", "消化内科  刘芳");

        Activity bills = billsOf50002(registrations);
        assertShows(Pages.texts(bills), "未缴费", "已缴费", "心血管内科  门诊费用");
        assertTrue(Pages.texts(bills).stream().anyMatch(t -> t.endsWith("  126.50元")));
        ((ListView) bills.findViewById(R.id.lv_exam_settlement)).performItemClick(null, 0, 0);
        Activity detail = Pages.next(bills);
        assertEquals(ExamSettlementDetailNewActivity.class, detail.getClass());
        assertShows(Pages.texts(detail), "126.50", "未付费", "MZ50002");

        // History is opened from the registration screen, which stays open and is used again for
        // the last check.
        Screens.tap(registrations.findViewById(R.id.iv_img));
        Activity history = Pages.next(registrations);
        assertEquals(ExamSettlementRegisterHistoryTyActivity.class, history.getClass());
        List<String> paid = Pages.texts(billsOf50002(history));
        assertTrue(paid.toString(), paid.stream().anyMatch(t -> t.endsWith("  35.00元")) && !paid.contains("已缴费"));

        // Back on the registrations, group 0 opens a bill screen that shows only the empty
        // message.
        Pages.clickChild(registrations.findViewById(R.id.elv_exam_selectment), 0, 0); // 50001 (MZ50001) has no bills
        assertShows(Pages.texts(Pages.next(registrations)), "您暂无未付费信息!");
    }
}
