/*
 * Checks medicare pre-settlement of the registration fee for order 50003. A type and disease are
 * chosen, HmylPayActivity shows the split fee, and the cashier is entered and left without paying.
 * The order then stays unpaid, and once it is marked paid it can't be settled again. The @Before
 * step logs in and loads the home so the hospital params are in place. choose() opens the
 * settlement page as the registration detail would, and order() reads orders back from the server
 * table. Any other order or bill of the patient already in settlement must be revoked first.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import static com.drarodor.cloud2.Screens.dialog;
import static com.drarodor.cloud2.Screens.open;
import static com.drarodor.cloud2.Screens.shows;
import static com.drarodor.cloud2.Screens.tap;
import static com.drarodor.cloud2.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.drarodor.cloud2.Backend;
import com.drarodor.cloud2.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 医保挂号费预结算：分摊后到收银台付自付部分，单子仍待支付；本人另有一单结算中时先撤销；已付的单不再结算。 */
@RunWith(RobolectricTestRunner.class)
public class ChooseHealthInsuranceTypeTest {
    @Rule
    public Backend backend = new Backend();

    @Before
    public void loggedInWithTheHospitalParams() {
        Backend.login();
        Robolectric.buildActivity(HomepageActivityGrid.class).setup(); // 首页取得医院参数（MEDICARE_MODE、收银台地址）
        Backend.settle();
    }

    /** As RegistrationDetailActivity opens it for the medicare-card order 50003 of hospital 1002. */
    private static ChooseHealthInsuranceTypeActivity choose() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseHealthInsuranceTypeActivity.class)
                .putExtra("orderId", "50003").putExtra("hosId", "1002").putExtra("total_fee", "30").putExtra("personalPayFee", "")
                .putExtra("personalAccountPayFee", "").putExtra("medicarePlanPayFee", "").putExtra("registerType", "1")
                .putExtra("medicalCard", "HB4202000123").putExtra("payWebType", 0);
        ChooseHealthInsuranceTypeActivity page = Robolectric.buildActivity(ChooseHealthInsuranceTypeActivity.class, intent).setup().get();
        Backend.settle();
        return page;
    }

    /**
     * Unlike the lookups in the other tests, this one fails with the order ID when no row matches,
     * instead of returning null.
     */
    private JSONObject order(String id) {
        for (JSONObject o : backend.server.table("order")) {
            if (id.equals(o.getString("orderId"))) {
                return o;
            }
        }
        throw new AssertionError(id);
    }

    @Test
    public void settlementSplitsTheFeeAndTheOrderStaysUnpaid() {
        ChooseHealthInsuranceTypeActivity choose = choose();
        ListView types = choose.findViewById(R.id.lv_cardtype_left);
        ListView diseases = choose.findViewById(R.id.lv_cardtype_right);
        types.performItemClick(null, 1, 1); // 门诊慢性病
        diseases.performItemClick(null, 1, 1); // 糖尿病
        // The button is found by its label in the window.
        tap(choose.getWindow().getDecorView(), "确定");

        HmylPayActivity hmyl = open(choose, HmylPayActivity.class);
        assertEquals("医保类型：门诊慢性病", text(hmyl, R.id.tv_medicare_type));
        assertEquals("疾病类型：糖尿病", text(hmyl, R.id.tv_disease_name));
        assertEquals("医保统筹支付（元）：18.00", text(hmyl, R.id.tv_medicare_plan_pay_fee));
        assertEquals("个人自付（元）：6.00", text(hmyl, R.id.tv_personal_pay_fee));
        // Settling records a settlement time on the order.
        assertTrue(order("50003").getString("medicareSettlementTime").length() > 0);

        tap(hmyl.getWindow().getDecorView(), "去支付");
        ToPayWebActivity cashier = open(hmyl, ToPayWebActivity.class);
        String url = shadowOf((WebView) cashier.findViewById(R.id.comment_webView)).getLastLoadedUrl();
        assertTrue(url, url.contains("hosId=1002") && url.contains("&payWebType=0&orderId=50003"));
        cashier.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(48, shadowOf(cashier).getResultCode()); // 挂号详情据此重新查询订单
        // Leaving the cashier keeps the order at status "10", unpaid.
        assertEquals("10", order("50003").getString("orderStatus"));

        backend.server.markPaid("order", "orderId", "50003");
        ChooseHealthInsuranceTypeActivity again = choose();
        tap(again.getWindow().getDecorView(), "确定");
        // After markPaid, a new settlement attempt is refused with a dialog.
        assertTrue(shows(dialog(), "订单状态已变更，无需结算"));
    }

    @Test
    public void theTotalOfAFeeWithCentsIsExact() {
        // The fee is set on the server before the page is opened, so a total with cents must be
        // shown as exactly 1.07.
        order("50003").put("fee", "1.07");
        ChooseHealthInsuranceTypeActivity choose = choose();
        tap(choose.getWindow().getDecorView(), "确定");

        HmylPayActivity hmyl = open(choose, HmylPayActivity.class);
        assertEquals("费用总额（元）：1.07", text(hmyl, R.id.tv_total_fee));
    }

    @Test
    public void aSettlementInProgressIsRevokedFirst() {
        // This copies 50003 into a second order, 50009, of the same patient with a settlement time
        // set, so it counts as a settlement in progress.
        JSONObject other = new JSONObject();
        other.putAll(order("50003"));
        other.put("orderId", "50009");
        other.put("medicareSettlementTime", "2024-03-01 10:00:00");
        backend.server.table("order").add(other);

        ChooseHealthInsuranceTypeActivity choose = choose();
        tap(choose.getWindow().getDecorView(), "确定");
        tap(dialog(), "去撤销");
        IncompleteOrderActivity incomplete = open(choose, IncompleteOrderActivity.class);
        assertEquals("张丽华", text(incomplete, R.id.tv_pet_name));
        assertEquals("[预约挂号]", text(incomplete, R.id.tv_date_tip));
        tap(incomplete.getWindow().getDecorView(), "撤销");
        assertTrue(shows(dialog(), "撤销成功!"));
        // other is the same object held in the table, so the revoke shows up directly as a cleared
        // time.
        assertEquals("", other.getString("medicareSettlementTime"));

        // Once the order is clear, a bill in settlement blocks the flow in the same way.
        backend.server.table("bill").get(0).put("medicareSettlementTime", "2024-03-01 10:00:00");
        // Earlier started intents are dropped so the screen opened next belongs to this tap.
        shadowOf(choose).clearNextStartedActivities();
        tap(choose.getWindow().getDecorView(), "确定");
        tap(dialog(), "去撤销");
        IncompleteOrderActivity bill = open(choose, IncompleteOrderActivity.class);
        assertEquals("￥126.50", text(bill, R.id.tv_cost_fee));
        tap(bill.getWindow().getDecorView(), "撤销");
        assertTrue(shows(dialog(), "撤销成功!"));

        // With both revoked, 确定 goes straight on to HmylPayActivity.
        tap(choose.getWindow().getDecorView(), "确定");
        assertEquals(HmylPayActivity.class.getName(), shadowOf(choose).getNextStartedActivity().getComponent().getClassName());
    }
}
