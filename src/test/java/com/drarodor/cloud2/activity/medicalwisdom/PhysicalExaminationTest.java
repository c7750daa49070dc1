/*
 * Walks the physical-exam flows from the home grid's tiles against the Backend rule's server. The
 * tests cover agreeing to the notice, choosing a package, filling the order form and picking a
 * date, paying at the cashier and refunding, filtering and searching packages, and reading an exam
 * report. Each test gets a fresh home in openHome. Screens are reached by tapping and then
 * building the activity the previous one started, and the server's examOrder table is read to
 * check what the app sent. Confirmations with a countdown are released by advancing the main
 * looper before settling.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import static com.drarodor.cloud2.activity.medicalwisdom.Screens.dialogTexts;
import static com.drarodor.cloud2.activity.medicalwisdom.Screens.start;
import static com.drarodor.cloud2.activity.medicalwisdom.Screens.tapInDialog;
import static com.drarodor.cloud2.activity.medicalwisdom.Screens.text;
import static com.drarodor.cloud2.activity.medicalwisdom.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.drarodor.cloud2.Backend;
import com.drarodor.cloud2.R;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Exam packages from the notice to an order (stored, listed, cancelled or refunded), package search and exam reports. */
@RunWith(RobolectricTestRunner.class)
public class PhysicalExaminationTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * Set anew before each test, so no screen state carries over between tests.
     */
    private HomepageActivityGrid home;

    @Before
    public void openHome() {
        home = Screens.home();
    }

    private static String day(int plus) {
        // BASIC_ISO_DATE gives yyyyMMdd with no separators, the form the stored resDate is
        // compared in.
        return LocalDate.now().plusDays(plus).format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    private JSONObject order(String id) {
        for (JSONObject o : backend.server.table("examOrder")) {
            // A row without platCheckupId makes equals throw NullPointerException; if no row
            // matches, the result is null.
            if (o.getString("platCheckupId").equals(id)) {
                return o;
            }
        }
        return null;
    }

    /** The tile's order list, and the detail of its first order. */
    private PhysicalOrderDetailActivity firstOrder(List<String> listed) {
        PhysicalOrderListActivity list = Screens.tile(home, "XT029", PhysicalOrderListActivity.class);
        listed.addAll(texts(list));
        ListView orders = list.findViewById(R.id.lv_physical_order_list);
        // The first row is built straight from the adapter and its item layout clicked, so the
        // click does not depend on the list's laid-out children.
        orders.getAdapter().getView(0, null, orders).findViewById(R.id.ll_order_item).performClick();
        return start(list, PhysicalOrderDetailActivity.class);
    }

    /** Confirms in the dialog, then lets its three-second countdown run out. */
    private static void confirmAndWait(String label) {
        tapInDialog(label);
        // Four seconds of main-looper time outlasts the three-second countdown; only then is the
        // backend settled.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        Backend.settle();
    }

    @Test
    public void packageOrderIsStoredListedAndCancelled() {
        PhysicalExaminationNoticeActivity notice = Screens.tile(home, "XT028", PhysicalExaminationNoticeActivity.class);
        // Intents the notice started earlier are cleared, so start later picks up the one from the
        // purchase button.
        shadowOf(notice).clearNextStartedActivities();
        Screens.tap(notice.findViewById(R.id.btn_purchase_packages));
        // Without agreeing, the purchase button only shows a toast.
        assertEquals("请阅读并同意声明", ShadowToast.getTextOfLatestToast());
        Screens.tap(notice.findViewById(R.id.agree_lay));
        Screens.tap(notice.findViewById(R.id.btn_purchase_packages));

        PhysicalExaminationIndexActivity index = start(notice, PhysicalExaminationIndexActivity.class);
        assertTrue(texts(index).containsAll(List.of("入职体检套餐", "中老年健康体检套餐", "心脑血管筛查套餐")));
        ListView packages = index.findViewById(R.id.lv_package);
        packages.performItemClick(null, 0, 0);
        PhysicalExaminationDetailsActivity details = start(index, PhysicalExaminationDetailsActivity.class);
        assertEquals("入职体检套餐", text(details, R.id.tv_package_name));
        Screens.tap(details.findViewById(R.id.btn_buy_physical));

        PhysicalExaminationOrderActivity form = start(details, PhysicalExaminationOrderActivity.class);
        Screens.tap(form.findViewById(R.id.bt_submit));
        // The form checks marriage status first, in a dialog rather than a toast.
        assertTrue(dialogTexts().contains("请选择婚姻状况！"));
        Screens.tap(form.findViewById(R.id.rl_marriage));
        // Confirming the choice dialog accepts the option it shows selected.
        tapInDialog("确定");
        Screens.tap(form.findViewById(R.id.rl_pregnant));
        tapInDialog("确定");
        Screens.tap(form.findViewById(R.id.rl_choose_time));
        PhysicalChooseTimeActivity times = start(form, PhysicalChooseTimeActivity.class);
        ListView dates = times.findViewById(R.id.lv_choose_time);
        dates.getAdapter().getView(0, null, dates).performClick();
        // The picker's result is delivered to the form by hand, with the picker's own intent as
        // the request, because separately built activities do not pass results to each other here.
        shadowOf(form).receiveResult(times.getIntent(), shadowOf(times).getResultCode(), shadowOf(times).getResultIntent());
        Screens.tap(form.findViewById(R.id.bt_submit));

        PhysicalOrderDetailActivity paying = start(form, PhysicalOrderDetailActivity.class);
        // The new order's id comes from the detail's intent extra and is used to find the stored
        // row.
        String id = paying.getIntent().getStringExtra("platCheckupId");
        JSONObject stored = order(id);
        assertEquals("P001", stored.getString("packageCode"));
        assertEquals(day(1), stored.getString("resDate"));
        assertEquals("420202199003071510", stored.getString("cardId"));
        // A new order is stored with status 10, which the detail shows as 未付费.
        assertEquals("10", stored.getString("orderStatus"));
        assertEquals("未付费", text(paying, R.id.tv_state_round));
        // The thirty-minute payment timer may already have ticked once when read, so both 30分00秒
        // and 29分5x秒 are accepted.
        assertTrue(text(paying, R.id.timer), text(paying, R.id.timer).matches("30分00秒|29分5\\d秒"));
        assertEquals("已婚", text(paying, R.id.tv_marriage));

        List<String> listed = new ArrayList<>();
        PhysicalOrderDetailActivity detail = firstOrder(listed);
        // The list also holds another order already marked 已体检, as well as the new unpaid one.
        assertTrue(listed.toString(), listed.containsAll(List.of("入职体检套餐", "未付费", "已体检")));
        assertEquals(id, detail.getIntent().getStringExtra("platCheckupId"));
        Screens.tap(detail.findViewById(R.id.btn_deny));
        confirmAndWait("确定");
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        // Cancelling an unpaid order moves its stored status from 10 to 45, shown as 已取消.
        assertEquals("45", stored.getString("orderStatus"));
        assertEquals("已取消", text(detail, R.id.tv_state_round));
        listed.clear();
        firstOrder(listed);
        assertTrue(listed.toString(), listed.contains("已取消"));
    }

    @Test
    public void orderIsPaidAtTheCashierThenRefundedBeforeTheDeadline() {
        JSONObject order = new JSONObject();
        // Copies seeded order C0001 into a new unpaid order C0002, dated three days ahead and
        // created now, then adds it at index 0, where the test expects the list to show it first.
        order.putAll(order("C0001"));
        order.put("platCheckupId", "C0002");
        order.put("resDate", day(3));
        order.put("orderStatus", "10");
        order.put("createTime", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
        backend.server.table("examOrder").add(0, order);

        PhysicalOrderDetailActivity detail = firstOrder(new ArrayList<>());
        assertEquals("未付费", text(detail, R.id.tv_state_round));
        Screens.tap(detail.findViewById(R.id.btn_pay));
        // peekNextStartedActivity leaves the intent queued, so start can still take it to build
        // the cashier.
        Intent pay = shadowOf(detail).peekNextStartedActivity();
        assertEquals("C0002", pay.getStringExtra("orderId"));
        ToPayWebActivity cashier = start(detail, ToPayWebActivity.class);
        // Backing out of the cashier yields its result code, which is fed to the detail as the
        // payment reply.
        cashier.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(detail).receiveResult(pay, shadowOf(cashier).getResultCode(), null);
        Backend.settle();
        assertEquals("未付费", text(detail, R.id.tv_state_round)); // the cashier alone pays nothing
        // Only after the server marks the order paid does the same reply make the detail show 已付费.
        backend.server.markPaid("examOrder", "platCheckupId", "C0002");
        shadowOf(detail).receiveResult(pay, shadowOf(cashier).getResultCode(), null);
        Backend.settle();
        assertEquals("已付费", text(detail, R.id.tv_state_round));

        Screens.tap(detail.findViewById(R.id.btn_deny));
        // A paid order asks a different confirmation and is confirmed with 是.
        assertTrue(dialogTexts().contains("是否真的要取消预约？"));
        confirmAndWait("是");
        assertEquals("取消成功，费用将原路退回", ShadowToast.getTextOfLatestToast());
        // A paid order cancelled before its deadline ends in status 41, shown as 已退费.
        assertEquals("41", order.getString("orderStatus"));
        assertEquals("已退费", text(detail, R.id.tv_state_round));
    }

    @Test
    public void packagesAreFilteredAndSearched() {
        PhysicalExaminationNoticeActivity notice = Screens.tile(home, "XT028", PhysicalExaminationNoticeActivity.class);
        Screens.tap(notice.findViewById(R.id.agree_lay));
        Screens.tap(notice.findViewById(R.id.btn_purchase_packages));
        PhysicalExaminationIndexActivity index = start(notice, PhysicalExaminationIndexActivity.class);
        ListView packages = index.findViewById(R.id.lv_package);
        // The qualified Screens taps by visible text; it differs from this package's Screens.
        com.drarodor.cloud2.Screens.tap(index, "筛选条件"); // the menu's filter tab
        Screens.tap(((ViewGroup) index.findViewById(R.id.flowLayout2)).getChildAt(2)); // 未婚: packages for anyone stay
        Screens.tap(index.findViewById(R.id.btn_select_sure));
        // Footer views are subtracted so only package rows are counted.
        assertEquals(3, packages.getAdapter().getCount() - packages.getFooterViewsCount());
        com.drarodor.cloud2.Screens.tap(index, "筛选条件");
        Screens.tap(((ViewGroup) index.findViewById(R.id.flowLayout4)).getChildAt(2)); // 500-1000元
        Screens.tap(index.findViewById(R.id.btn_select_sure));
        // Adding the price range narrows the three packages to two.
        assertEquals(2, packages.getAdapter().getCount() - packages.getFooterViewsCount());

        Screens.tap(index.findViewById(R.id.img_backindex));
        SearchPhysicalExaminationActivity search = start(index, SearchPhysicalExaminationActivity.class);
        EditText name = search.findViewById(R.id.et_search);
        Screens.type(name, "心脑");
        // The editor's search action is fired directly, as the keyboard's search key would fire
        // it.
        name.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Backend.settle();
        ListView found = search.findViewById(R.id.lv_physical_package);
        assertEquals(1, found.getAdapter().getCount() - found.getFooterViewsCount());
        found.performItemClick(null, 0, 0);
        PhysicalExaminationDetailsActivity details = start(search, PhysicalExaminationDetailsActivity.class);
        assertEquals("心脑血管筛查套餐", text(details, R.id.tv_package_name));
        assertTrue(text(details, R.id.tv_price).endsWith("960元"));
    }

    @Test
    public void examReportShowsResultsAndAdvice() {
        PhysicalExamReportListActivity reports = Screens.tile(home, "XT030", PhysicalExamReportListActivity.class);
        ListView list = reports.findViewById(R.id.lv_physical_exam_report);
        list.performItemClick(null, 0, 0);
        Activity report = start(reports, PhysicalExamReportDetailActivity.class);
        List<String> results = texts(report);
        // The result texts include the measurements, the blood-pressure verdict and a flagged lab
        // value with its arrow.
        assertTrue(results.toString(), results.containsAll(List.of("175", "70", "122", "78", "血压正常", "血红蛋白", "128 ↓")));
        Screens.tap(report.findViewById(R.id.rb_physical_exam_suggestion));
        String advice = texts(report).toString();
        // List.toString joins the texts with ", ", so this checks that the three advice texts
        // appear together and in this order.
        assertTrue(advice, advice.contains("1. 血红蛋白偏低；2. 其余项目未见明显异常。, 注意饮食营养，一个月后复查血常规。, 请根据体检结论定期复查。"));
    }
}
