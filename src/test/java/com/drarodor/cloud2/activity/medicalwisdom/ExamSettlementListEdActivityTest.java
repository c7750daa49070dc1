/*
 * Drives the default bill list opened by 门诊缴费, a bill's detail, the web cashier and a fee's item
 * detail against the Backend server tables. Each screen is reached with Pages.next from the one
 * before, and the cashier's result is handed back to the detail with receiveResult, after which
 * settle lets the detail load again. The first test depends on its order: the bill is marked paid
 * on the server between two identical results, so the server row is the only thing that differs
 * between the two loads.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.drarodor.cloud2.Backend;
import com.drarodor.cloud2.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 门诊缴费 from the ed home: the patient's unpaid bills, a bill's detail, paying through the web cashier (which never
 * pays by itself: the detail re-reads the bill), and the paid bill after the test's own markPaid.
 */
@RunWith(RobolectricTestRunner.class)
public class ExamSettlementListEdActivityTest {
    @Rule
    public Backend backend = new Backend();

    private static Activity openFirstBill(Activity list) {
        // Builds the first child of the first group through the adapter, clicks it, and returns
        // the screen that click started.
        ExpandableListView bills = list.findViewById(R.id.elv_exam_selectment);
        bills.getExpandableListAdapter().getChildView(0, 0, true, null, bills).performClick();
        return Pages.next(list);
    }

    private static void assertShows(List<String> texts, String... expected) {
        // The failure message is the whole text list, so a failed check shows what was on screen.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(expected)));
    }

    @Test
    public void billStaysUnpaidThroughTheCashierUntilMarkedPaid() {
        Activity list = Pages.settlementFromHome(backend);
        assertEquals(ExamSettlementListEdActivity.class, list.getClass());
        assertShows(Pages.texts(list), "门诊缴费", "门诊费用  126.50元", "门诊费用  58.00元");
        assertFalse(Pages.texts(list).contains("门诊费用  35.00元")); // 40003 is paid

        Activity detail = openFirstBill(list);
        assertShows(Pages.texts(detail), "126.50", "西药费", "检查费", "李明", "未付费", "MZ50002", "B40001");
        Screens.tap(detail.findViewById(R.id.btn_pay_now));
        // Tapping pay records a pay order for bill 40001 on the server before the cashier is
        // started.
        assertEquals("40001", backend.server.table("payOrder").get(0).getString("platOrderId"));
        Intent pay = shadowOf(detail).getNextStartedActivity();
        assertEquals(ToPayWebActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("40001", pay.getStringExtra("orderId"));

        Activity cashier = Pages.open(pay);
        // Backing out leaves the cashier's default result code, which is passed back unchanged
        // both times below.
        cashier.onBackPressed(); // closed without paying
        shadowOf(detail).receiveResult(pay, shadowOf(cashier).getResultCode(), null);
        Backend.settle();
        assertShows(Pages.texts(detail), "未付费");

        // Only the server row changes here; the second receiveResult sends the same intent and
        // code as the first.
        backend.server.markPaid("bill", "platOrderId", "40001");
        shadowOf(detail).receiveResult(pay, shadowOf(cashier).getResultCode(), null);
        Backend.settle();
        assertShows(Pages.texts(detail), "已付费", "缴费成功后请持此二维码至检查科室登记");
        Screens.tap(detail.findViewById(R.id.ll_top_qr_code));
        assertEquals("B40001", Pages.next(detail).getIntent().getStringExtra("codeImageSource"));

        ((RadioButton) list.findViewById(R.id.rb_has_pay)).setChecked(true);
        Backend.settle();
        assertShows(Pages.texts(list), "门诊费用  126.50元", "门诊费用  35.00元");
    }

    @Test
    public void feeWithItemsOpensThemAndTheirApplicationBarcode() {
        Activity detail = openFirstBill(Pages.settlementFromHome(backend));
        ListView fees = detail.findViewById(R.id.lv_settlement_detail);
        // performItemClick counts header views in its position, so the header count plus 1 reaches
        // the second fee row, 检查费.
        fees.performItemClick(null, fees.getHeaderViewsCount() + 1, 0); // 检查费
        Activity items = Pages.next(detail);
        assertEquals(ExamSettlementItemDetailActivity.class, items.getClass());
        assertShows(Pages.texts(items), "检查费", "40.00", "常规心电图检查", "30.00", "申请单号：SQ40001", "心电图材料费");

        ListView rows = items.findViewById(R.id.lv_settlement_item_detail);
        // The row right after the headers is the 常规心电图检查 item; its barcode icon opens a dialog
        // with the application number and item name.
        rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).findViewById(R.id.iv_barCode).performClick();
        assertShows(Pages.dialog(), "申请单号：SQ40001\n常规心电图检查");
    }
}
