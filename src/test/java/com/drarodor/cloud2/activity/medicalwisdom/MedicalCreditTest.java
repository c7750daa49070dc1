/*
 * Walks credit care under Robolectric. It covers which home tiles open which credit screens,
 * depending on the stored platform type. It follows signing from the unopened state through the
 * agreement, the SMS-code contract and the result page, back to the quota and arrears. It checks
 * that paid arrears leave the list only once the server marks the bill paid. Each test logs in
 * first and builds screens with Robolectric.buildActivity, calling Backend.settle after each setup
 * or replayed result so server replies land before assertions.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import static com.drarodor.cloud2.Screens.open;
import static com.drarodor.cloud2.Screens.shown;
import static com.drarodor.cloud2.Screens.tap;
import static com.drarodor.cloud2.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.drarodor.cloud2.Backend;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.multiregion.AreaHomepageActivity;
import com.drarodor.cloud2.storage.AppPrefs;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** 信用就医：开通（协议、短信验证码签约、结果页）后额度与欠费的显示，欠费缴费只在服务端标为已付后消失。 */
@RunWith(RobolectricTestRunner.class)
public class MedicalCreditTest {
    /**
     * A new Backend per test method, so marking bills paid or editing arrears rows does not leak
     * between tests.
     */
    @Rule
    public Backend backend = new Backend();

    /** A home as the splash opens it (turnFrom main: fresh tiles from the server). */
    private static Activity home(Class<? extends Activity> page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), page).putExtra("turnFrom", "main");
        // setup runs the whole create-start-resume sequence; the settle after it lets the tile
        // requests finish before the caller taps by text.
        Activity home = Robolectric.buildActivity(page, intent).setup().get();
        Backend.settle();
        return home;
    }

    @Test
    @Config(qualifiers = "h800dp") // 区域首页一屏九宫格
    public void creditTilesOpenTheCreditScreens() {
        Backend.login();
        AppPrefs.putString("type", "3"); // 区域平台首页：医疗信用按 CREDIT_MEDICAL_MODE 2 打开 Jh 页，另有信用支付
        Activity area = home(AreaHomepageActivity.class);
        // Taps by visible label anywhere in the decor view, so the tile's position in the grid
        // does not matter.
        tap(area.getWindow().getDecorView(), "医疗信用");
        assertEquals(JhMedicalCreditActivity.class.getName(), shadowOf(area).getNextStartedActivity().getComponent().getClassName());
        tap(area.getWindow().getDecorView(), "信用支付");
        assertEquals(CreditPayActivity.class.getName(), shadowOf(area).getNextStartedActivity().getComponent().getClassName());

        AppPrefs.putString("type", "1"); // 单医院首页：更多服务里的医疗信用
        Activity home = home(HomepageActivityGrid.class);
        tap(home.getWindow().getDecorView(), "更多服务");
        MoreServiceActivity more = open(home, MoreServiceActivity.class);
        tap(more.getWindow().getDecorView(), "医疗信用");
        assertEquals(MedicalCreditActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Shared by the wrong-code, right-code and no-code submissions; typing replaces the field
     * before each tap.
     */
    private void submitContract(CreditContractActivity contract, String code) {
        Screens.type(contract.findViewById(R.id.et_captcha), code);
        Screens.tap(contract.findViewById(R.id.btn_sub));
    }

    @Test
    public void openingCreditCareShowsTheQuotaAndArrears() {
        Backend.login();
        // The controller is kept so the screen can be paused and resumed after signing, making it
        // query again.
        ActivityController<JhMedicalCreditActivity> jh = Robolectric.buildActivity(JhMedicalCreditActivity.class).setup();
        Backend.settle();
        assertTrue(shown(jh.get(), R.id.ll_unopen));
        Screens.tap(jh.get().findViewById(R.id.btn_medical_credit_open));
        CreditSeekingAgreementActivity agreement = open(jh.get(), CreditSeekingAgreementActivity.class);
        // The agreement is loaded with loadDataWithBaseURL, so the test checks that text's data
        // for a phrase.
        assertTrue(shadowOf((WebView) agreement.findViewById(R.id.web_register_notice)).getLastLoadDataWithBaseURL().data.contains("先诊疗后付费"));
        Screens.tap(agreement.findViewById(R.id.btn_agree));

        CreditContractActivity contract = open(agreement, CreditContractActivity.class);
        // Prefilled with the logged-in user's ID number.
        assertEquals("420202199003071510", text(contract, R.id.et_idcard));
        submitContract(contract, "123456");
        // Submitting before a code has been requested is refused with a toast.
        assertEquals("请点击获取验证码", ShadowToast.getTextOfLatestToast());
        Screens.tap(contract.findViewById(R.id.get_captcha));
        List<JSONObject> sms = backend.server.table("sms");
        // The newest sms row holds the code just sent; the phone check confirms it went to the
        // logged-in user.
        String code = sms.get(sms.size() - 1).getString("code");
        assertEquals("13972000001", sms.get(sms.size() - 1).getString("phone"));

        // Picks a code sure to differ from the real one: if the server sent 000000 the test types
        // 111111, otherwise 000000.
        submitContract(contract, code.equals("000000") ? "111111" : "000000");
        CreditStateActivity failed = open(contract, CreditStateActivity.class);
        assertTrue(shown(failed, R.id.sign_failed_layout) && !shown(failed, R.id.sign_sucess_layout));
        assertEquals("失败原因：验证码错误，请重新输入", text(failed, R.id.failed_result_text));
        // Consumes the failed page's start, so the peek below sees the success page.
        shadowOf(contract).getNextStartedActivity();

        submitContract(contract, code);
        // Peeking leaves the intent queued for open, while keeping it to replay as a result
        // afterwards.
        Intent stateIntent = shadowOf(contract).peekNextStartedActivity();
        CreditStateActivity state = open(contract, CreditStateActivity.class);
        assertTrue(shown(state, R.id.sign_sucess_layout) && !shown(state, R.id.sign_failed_layout));
        Screens.tap(state.findViewById(R.id.back_button));
        // Feeds the result page's code back to the contract screen as an activity result; the
        // contract screen then finishes.
        shadowOf(contract).receiveResult(stateIntent, shadowOf(state).getResultCode(), null);
        assertTrue(contract.isFinishing());

        // Pausing and resuming makes the kept screen reload, and the settle applies the now-opened
        // state.
        jh.pause().resume();
        Backend.settle();
        assertTrue(shown(jh.get(), R.id.ll_arrears) && !shown(jh.get(), R.id.ll_unopen));
        assertEquals("本月可用授信 1000 元", text(jh.get(), R.id.tv_signMemo));
        assertEquals("120.00 元", text(jh.get(), R.id.tv_amountToPay));

        MedicalCreditActivity credit = Robolectric.buildActivity(MedicalCreditActivity.class).setup().get();
        Backend.settle();
        assertTrue(shown(credit, R.id.ll_open_medical_credit) && !shown(credit, R.id.tv_unopen_medical_credit));
        assertTrue(text(credit, R.id.tv_update_date).startsWith("更新于"));
    }

    @Test
    public void arrearsStayUnpaidUntilTheServerMarksThemPaid() {
        Backend.login();
        Robolectric.buildActivity(HomepageActivityGrid.class).setup(); // 首页取得系统参数（收银台地址 HRREN_PAYFOR_URL）
        Backend.settle();
        PaymentArrearsActivity arrears = Robolectric.buildActivity(PaymentArrearsActivity.class).setup().get();
        Backend.settle();
        ListView list = arrears.findViewById(R.id.lv_payment);
        assertEquals(1, list.getAdapter().getCount());
        Screens.tap(list.getChildAt(0).findViewById(R.id.btn_to_pay)); // the row as the list lays it out

        // Kept so the cashier's result can be replayed twice, before and after the server marks
        // the bill paid.
        Intent payIntent = shadowOf(arrears).peekNextStartedActivity();
        ToPayWebActivity cashier = open(arrears, ToPayWebActivity.class);
        String url = shadowOf((WebView) cashier.findViewById(R.id.comment_webView)).getLastLoadedUrl();
        // The cashier URL comes from the system parameters the home fetched, and it carries the
        // bill id A001.
        assertTrue(url, url.startsWith(backend.server.wwwUrl() + "jsp/cashier.htm?") && url.contains("&orderId=A001"));
        // Backing out of the cashier sets the result code replayed to the arrears screen.
        cashier.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(arrears).receiveResult(payIntent, shadowOf(cashier).getResultCode(), null);
        Backend.settle();
        assertEquals(1, list.getAdapter().getCount()); // 收银台关闭后重新查询：仍待缴

        // Only the server row changes; replaying the same result shows the list re-queries rather
        // than removing the row itself.
        backend.server.markPaid("arrears", "billId", "A001");
        shadowOf(arrears).receiveResult(payIntent, shadowOf(cashier).getResultCode(), null);
        Backend.settle();
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(shown(arrears, R.id.tv_nodata));

        Screens.tap(arrears.findViewById(R.id.iv_img));
        PaymentArrearsHistoryActivity history = open(arrears, PaymentArrearsHistoryActivity.class);
        ListView paid = history.findViewById(R.id.lv_payment_history);
        // Footer views are excluded, so only the paid bills are counted.
        assertEquals(2, paid.getCount() - paid.getFooterViewsCount());
        paid.performItemClick(null, 0, 0);
        PaymentArrearsDetailActivity detail = open(history, PaymentArrearsDetailActivity.class);
        assertEquals("120.00", text(detail, R.id.tv_bill_total_cost));
    }

    @Test
    public void aBillTypeWithoutItemsLeavesTheNextTypeItsOwnItems() {
        Backend.login();
        // Finds the seeded A002 bill; get throws if it is not seeded.
        JSONObject paid = backend.server.table("arrears").stream().filter(a -> "A002".equals(a.getString("billId"))).findFirst().get();
        paid.getJSONArray("billTypeList").add(0, JSONObject.parseObject("{\"typeCode\": \"2\", \"typeName\": \"挂号费\", \"totalAmountToPay\": \"0.00\"}")); // no billList
        PaymentArrearsHistoryActivity history = Robolectric.buildActivity(PaymentArrearsHistoryActivity.class).setup().get();
        Backend.settle();
        ((ListView) history.findViewById(R.id.lv_payment_history)).performItemClick(null, 0, 0);
        PaymentArrearsDetailActivity detail = open(history, PaymentArrearsDetailActivity.class);
        ExpandableListView types = detail.findViewById(R.id.fgelv_payment);
        // The inserted type sits at index 0, so it is group 0 and the seeded first type moves to
        // group 1.
        assertEquals(0, types.getExpandableListAdapter().getChildrenCount(0)); // 挂号费: nothing under it
        types.expandGroup(1);
        Backend.settle();
        // Child views are indexed by flat position minus the first visible position, because
        // getChildAt counts only views on screen.
        int item = types.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0));
        assertEquals("床位费", text(types.getChildAt(item - types.getFirstVisiblePosition()), R.id.tv_sub_item_name)); // under 住院欠费
    }
}
