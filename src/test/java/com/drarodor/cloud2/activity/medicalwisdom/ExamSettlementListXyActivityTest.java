/*
 * One test that sets CLINIC_MODE to "1" so 门诊缴费 opens the Xy list, follows the first bill to its
 * Xy detail and taps pay. It checks that the started intent targets ToPayWebActivity, that a pay
 * order exists for bill 40001, and that the bill row's payState is still "1", because nothing here
 * completes the payment.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.drarodor.cloud2.Backend;
import com.drarodor.cloud2.R;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 门诊缴费 at a Xy-mode hospital (CLINIC_MODE 1): bills by visit date, a bill's detail and its payment through the cashier. */
@RunWith(RobolectricTestRunner.class)
public class ExamSettlementListXyActivityTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void billIsPaidThroughTheCashier() {
        Activity list = Pages.settlementFromHome(backend, "CLINIC_MODE", "1");
        assertEquals(ExamSettlementListXyActivity.class, list.getClass());
        // Only the amount at the end of a row's text is matched.
        assertTrue(Pages.texts(list).stream().anyMatch(t -> t.endsWith("  126.50元")));

        // Clicks child 0 of group 0 in the expandable bill list.
        Pages.clickChild(list.findViewById(R.id.elv_exam_selectment), 0, 0);
        Activity detail = Pages.next(list);
        assertEquals(ExamSettlementDetailXyActivity.class, detail.getClass());
        List<String> texts = Pages.texts(detail);
        assertTrue(texts.toString(), texts.containsAll(List.of("126.50", "西药费", "检查费", "李明", "未付费")));

        Screens.tap(detail.findViewById(R.id.btn_pay_now));
        Intent pay = shadowOf(detail).getNextStartedActivity();
        assertEquals(ToPayWebActivity.class.getName(), pay.getComponent().getClassName());
        // The pay order is written when pay is tapped, before the cashier has run.
        assertEquals("40001", backend.server.table("payOrder").get(0).getString("platOrderId"));
        assertEquals("1", backend.server.table("bill").get(0).getString("payState")); // still unpaid
    }
}
