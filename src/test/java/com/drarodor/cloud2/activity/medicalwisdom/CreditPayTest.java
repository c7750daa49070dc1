/*
 * Walks credit pay from an unsigned account to a signed one against the Backend rule's server
 * tables: the main screen, the terms screen, the repayment list and a bill's detail. The terms
 * screen is opened from the intent the main screen queued, and its result code is handed back by
 * hand with receiveResult; only after that and a settle does the main screen show the quota.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import static com.drarodor.cloud2.Screens.open;
import static com.drarodor.cloud2.Screens.shown;
import static com.drarodor.cloud2.Screens.tap;
import static com.drarodor.cloud2.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.drarodor.cloud2.Backend;
import com.drarodor.cloud2.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 信用支付：签约条款同意后显示额度，待还款按医院列出，账单详情的「立即支付」不付任何款。 */
@RunWith(RobolectricTestRunner.class)
public class CreditPayTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void signingShowsTheQuotaAndTheBillsToRepay() {
        Backend.login();
        CreditPayActivity pay = Robolectric.buildActivity(CreditPayActivity.class).setup().get();
        Backend.settle();
        assertTrue(shown(pay, R.id.no_credit_pay_layout) && !shown(pay, R.id.credit_layout)); // status 2：未签约

        tap(pay.getWindow().getDecorView(), "去开通");
        // peek reads the queued intent without removing it; this copy is the request that
        // receiveResult answers later.
        Intent noticeIntent = shadowOf(pay).peekNextStartedActivity();
        CreditPayNoticeActivity notice = open(pay, CreditPayNoticeActivity.class);
        tap(notice.getWindow().getDecorView(), "同意");
        assertEquals("签约成功", ShadowToast.getTextOfLatestToast());
        assertTrue(notice.isFinishing());
        // Agreeing moves the signing status on the server from "2" to "3".
        assertEquals("3", backend.server.table("creditPay").get(0).getString("status"));

        // The terms screen's own result code is passed back, so the main screen reacts as it would
        // to a real return.
        shadowOf(pay).receiveResult(noticeIntent, shadowOf(notice).getResultCode(), null);
        Backend.settle();
        assertTrue(shown(pay, R.id.credit_layout) && !shown(pay, R.id.no_credit_pay_layout));
        assertTrue(text(pay, R.id.credit_limit_text).startsWith("更新于"));

        tap(pay.getWindow().getDecorView(), "待还款");
        ListView bills = pay.findViewById(R.id.credit_pay_list);
        assertEquals(2, bills.getAdapter().getCount());
        // getView builds the first repayment row outside the list; clicking its pay button starts
        // the detail screen for hospital 1001.
        bills.getAdapter().getView(0, null, bills).findViewById(R.id.to_pay_button).performClick();
        PaymentDetailsActivity details = open(pay, PaymentDetailsActivity.class);
        assertEquals("1001", details.getIntent().getStringExtra("hosId"));
        ListView items = details.findViewById(R.id.listview);
        assertEquals(2, items.getAdapter().getCount());
        assertEquals("挂号费", text(items.getAdapter().getView(0, null, items), R.id.type_name_text));

        tap(details.getWindow().getDecorView(), "立即支付");
        assertEquals("立即支付", ShadowToast.getTextOfLatestToast());
        // The record table still holds two rows after 立即支付, which only shows a toast with its own
        // label.
        assertEquals(2, backend.server.table("creditPayRecord").size());
    }
}
