/*
 * Drives the inpatient screens from the home grid under Robolectric, against the seeded server
 * that the Backend rule supplies. Each test opens a tile by its code, types an inpatient number,
 * and taps through to the bill list and its detail screens. It then checks the shown text against
 * fixed amounts, or against sums recomputed from the server's tables. The home is rebuilt before
 * every test, so tile lookups always start from a fresh grid. Backend.settle follows each switch
 * of the bill-type tab so the list has its reply before the adapter is read.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import static com.drarodor.cloud2.activity.medicalwisdom.Screens.dialogTexts;
import static com.drarodor.cloud2.activity.medicalwisdom.Screens.start;
import static com.drarodor.cloud2.activity.medicalwisdom.Screens.text;
import static com.drarodor.cloud2.activity.medicalwisdom.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONObject;
import com.drarodor.cloud2.Backend;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppPrefs;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Admission info, inpatient bills (deposit, daily, total, dunning), deposit top-up and bed reservation, from the home's tiles. */
@RunWith(RobolectricTestRunner.class)
public class HospitalizationTest {
    /**
     * JUnit creates a new test instance for each test method, so each test gets its own Backend
     * and seeded tables, which tests here read and edit.
     */
    @Rule
    public Backend backend = new Backend();

    private HomepageActivityGrid home;

    @Before
    public void openHome() {
        home = Screens.home();
    }

    /**
     * Passes the home built in openHome to Screens.tile, together with the tile code and the
     * screen class expected to open.
     */
    private <T extends Activity> T tile(String code, Class<T> screen) {
        return Screens.tile(home, code, screen);
    }

    /** Sum of the items of the seeded bill of that type and day, as money. */
    private String seededItems(String costType, String day) {
        // Starts at zero, so a type and day with no seeded bill give the formatted money of 0.
        BigDecimal sum = BigDecimal.ZERO;
        // Every inpDay row matching both the cost type and the day adds to the sum, so duplicate
        // matching rows are counted twice.
        for (JSONObject bill : backend.server.table("inpDay")) {
            if (bill.getString("costType").equals(costType) && bill.getString("day").equals(day)) {
                for (Object c : bill.getJSONArray("costList")) {
                    for (Object item : ((JSONObject) c).getJSONArray("subCostList")) {
                        // BigDecimal keeps the sum exact, for example 100.10 plus 200.20 is
                        // 300.30, until it becomes a double for formatting.
                        sum = sum.add(((JSONObject) item).getBigDecimal("valuationAmount"));
                    }
                }
            }
        }
        return StringUtils2.formatMoney(sum.doubleValue());
    }

    private static void openChild(ExpandableListView list, int group, int child) {
        // The packed group/child pair is turned into a flat list position, which counts group
        // header rows, so the click lands on that child as the list lays it out; the view is null
        // and the id 0.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
    }

    @Test
    public void admissionInfoShowsTheServersTabs() {
        Activity info = tile("XT007", HospitalizationInfoActivity.class);
        // The failure message prints every text on the screen.
        assertTrue(texts(info).toString(), texts(info).containsAll(List.of("入院须知", "出院须知")));
    }

    @Test
    public void billsAskForTheInpatientNumberThenShowDepositAndDailyTotals() {
        HospitalizationBillActivity search = tile("XT026", HospitalizationBillActivity.class);
        // Drops intents started earlier, so the null check below sees only what the tap with an
        // empty number started.
        shadowOf(search).clearNextStartedActivities();
        Screens.tap(search.findViewById(R.id.btnlook));
        assertTrue(dialogTexts().contains("请输入住院号"));
        // With no inpatient number, only the dialog appears and no screen starts.
        assertEquals(null, shadowOf(search).getNextStartedActivity());

        Screens.type(search.findViewById(R.id.et_hospitalization_num), "ZY000456");
        Screens.tap(search.findViewById(R.id.btnlook));
        HospitalizationBillListActivity bills = start(search, HospitalizationBillListActivity.class);
        assertEquals("3000.00元", text(bills, R.id.charge_money)); // 预交金 tab first
        // The 2371.40 left equals 3000.00 less the 628.60 total checked later.
        assertEquals("2371.40元", text(bills, R.id.charge_left_money));

        ((RadioGroup) bills.findViewById(R.id.rg_hospitalization_bill_type)).check(R.id.rb_daily_expense_list);
        // Lets the request triggered by the tab change complete before the list adapter is read.
        Backend.settle();
        ExpandableListView days = bills.findViewById(R.id.elv_hospitalization_bill);
        int count = 0;
        // Children are summed over every month group, so the seeded days count whether they fall
        // in one month or several.
        for (int month = 0; month < days.getExpandableListAdapter().getGroupCount(); month++) {
            count += days.getExpandableListAdapter().getChildrenCount(month);
        }
        assertEquals(3, count); // the three seeded days
        openChild(days, 0, 0);
        HospitalizationBillDetailActivity daily = start(bills, HospitalizationBillDetailActivity.class);
        // The day comes from the started intent rather than being fixed, so the expected sum
        // follows whichever day the list shows first.
        String day = daily.getIntent().getStringExtra("costDay");
        // The daily tab's detail is compared with the seeded costType 1 bills of that day.
        assertEquals(seededItems("1", day), text(daily, R.id.tv_bill_total_cost));
        assertEquals("日费用单明细", text(daily, R.id.tv_titlebar));

        ((RadioGroup) bills.findViewById(R.id.rg_hospitalization_bill_type)).check(R.id.rb_total_list);
        Backend.settle();
        // The same days view is clicked again, because the tab change reloads that one list with
        // the total bills.
        openChild(days, 0, 0);
        HospitalizationBillDetailActivity total = start(bills, HospitalizationBillDetailActivity.class);
        assertEquals(seededItems("3", total.getIntent().getStringExtra("costDay")), text(total, R.id.tv_bill_total_cost));
        // Pins the total as well as checking it against the seed; it matches the dunning notice's
        // total.
        assertEquals("628.60", text(total, R.id.tv_bill_total_cost));
    }

    @Test
    public void dunningNoticeShowsTheUnpaidBill() {
        HospitalizationBillActivity search = tile("XT026", HospitalizationBillActivity.class);
        Screens.type(search.findViewById(R.id.et_hospitalization_num), "ZY000456");
        Screens.tap(search.findViewById(R.id.btnlook));
        HospitalizationBillListActivity bills = start(search, HospitalizationBillListActivity.class);
        ((RadioGroup) bills.findViewById(R.id.rg_hospitalization_bill_type)).check(R.id.rb_reminder_list);
        Backend.settle();
        // Opens the first unpaid bill, the first child of the first group.
        openChild(bills.findViewById(R.id.elv_hospitalization_bill), 0, 0);
        Activity notice = start(bills, HospitalizationBillReminderDetailActivity.class);
        assertEquals("628.60元", text(notice, R.id.tv_total_cost));
        assertEquals("228.60元", text(notice, R.id.tv_payable_cost));
        assertEquals("未付费", text(notice, R.id.tv_pay_state));
        assertEquals("ZY000456", text(notice, R.id.tv_hospitalization_num));
    }

    @Test
    public void depositTopUpGoesToTheCashierWithTheAmount() {
        HospitalizationBillActivity search = tile("XT026", HospitalizationBillActivity.class);
        Screens.type(search.findViewById(R.id.et_hospitalization_num), "ZY000456");
        Screens.tap(search.findViewById(R.id.btnlook));
        HospitalizationBillListActivity bills = start(search, HospitalizationBillListActivity.class);
        Screens.tap(bills.findViewById(R.id.goto_charge));
        ChargeActivity charge = start(bills, ChargeActivity.class);
        assertEquals("住院费用清单每日更新，仅供参考。", text(charge, R.id.charge_notice));

        // With no amount chosen, tapping shows the toast below.
        Screens.tap(charge.findViewById(R.id.goto_charge));
        assertEquals("请先输入充值金额", ShadowToast.getTextOfLatestToast());
        Screens.tap(charge.findViewById(R.id.radio_500));
        Screens.tap(charge.findViewById(R.id.goto_charge));
        Intent pay = shadowOf(charge).getNextStartedActivity();
        assertEquals(ToPayWebActivity.class.getName(), pay.getComponent().getClassName());
        // The chosen 500 radio reaches the cashier as "500.00", with two decimals.
        assertEquals("500.00", pay.getStringExtra("chargeAmount"));
        assertEquals(4, pay.getIntExtra("payWebType", -1));
    }

    @Test
    public void typeThreeWithoutTabSettingsOpensBillsOnTheDailyExpenseList() {
        // With type 3 and an empty tab setting, the list opens on the daily expense tab, where the
        // other tests open on the deposit tab.
        AppPrefs.putString("type", "3");
        // The setting is scoped by the hosId stored in prefs, falling back to the empty string
        // when none is stored.
        AppPrefs.putScopedString("HOSPITAL_TAB_DIS", AppPrefs.getString("hosId", ""), ""); // the hospital sets no bill tabs
        HospitalizationBillActivity search = tile("XT026", HospitalizationBillActivity.class);
        Screens.type(search.findViewById(R.id.et_hospitalization_num), "ZY000456");
        Screens.tap(search.findViewById(R.id.btnlook));
        HospitalizationBillListActivity bills = start(search, HospitalizationBillListActivity.class);
        assertEquals(R.id.rb_daily_expense_list, ((RadioGroup) bills.findViewById(R.id.rg_hospitalization_bill_type)).getCheckedRadioButtonId());
    }

    @Test
    public void bedReservationOfTheDefaultCard() {
        BedReserveActivity reserve = tile("XT043", BedReserveActivity.class);
        assertEquals("000123456", text(reserve, R.id.tv_card_num));
        Screens.tap(reserve.findViewById(R.id.btn_looknow));
        BedReserveDetailActivity detail = start(reserve, BedReserveDetailActivity.class);
        // Expected values come from the first seeded bedReserve row, so the test follows the seed.
        JSONObject seeded = backend.server.table("bedReserve").get(0);
        assertEquals(seeded.getString("deptName"), text(detail, R.id.bed_dept_name));
        assertEquals(seeded.getString("appointmentDate"), text(detail, R.id.bed_time));
        assertEquals("0714-6222188", text(detail, R.id.bed_det_phone));
        assertEquals("000123456(就诊卡号)", text(detail, R.id.registration_cardNum));
    }

    @Test
    public void bedReservationWithoutACardAsksForOne() {
        // Clears the default flag on every card, so no card is the default.
        backend.server.table("card").forEach(c -> c.put("defaultFlag", "0"));
        BedReserveActivity reserve = tile("XT043", BedReserveActivity.class);
        // Clears earlier starts so the null check sees only what this tap started.
        shadowOf(reserve).clearNextStartedActivities();
        Screens.tap(reserve.findViewById(R.id.btn_looknow));
        assertTrue(dialogTexts().contains("请选择您的就诊卡！"));
        assertEquals(null, shadowOf(reserve).getNextStartedActivity());
    }
}
