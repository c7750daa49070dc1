/*
 * Runs the social card screens of the build picked by sysCode "1001014" and its authPsw, which are
 * written as prefs before getCaptcha. The card list shows the bound card. A registration order's
 * pay dialog then leads to a web payment page, whose URL carries the user, the order and the card,
 * and to a credit-pay prompt. Once the server's credit record is changed, the same list intent
 * shows the empty state and leads to the binding page.
 */
package com.drarodor.cloud2.activity.personalcenter;

import static com.drarodor.cloud2.Screens.dialog;
import static com.drarodor.cloud2.Screens.open;
import static com.drarodor.cloud2.Screens.shows;
import static com.drarodor.cloud2.Screens.tap;
import static com.drarodor.cloud2.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.drarodor.cloud2.Backend;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.Screens;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.medicalwisdom.HebBindSinCardActivity;
import com.drarodor.cloud2.activity.medicalwisdom.HebSinPayActivity;
import com.drarodor.cloud2.activity.medicalwisdom.RegistrationDetailActivity;
import com.drarodor.cloud2.storage.AppPrefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** 哈尔滨（hebjy）版：我的社保卡、挂号时选社保卡支付（网页支付，不付款）或信贷支付，未绑卡时去绑定。 */
@RunWith(RobolectricTestRunner.class)
public class SinCardListActivityTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void socialCardAndItsPaymentsInTheHebjyBuild() {
        Backend.login();
        AppPrefs.putString("sysCode", "1001014");
        AppPrefs.putString("authPsw", "your_auth_psw_hebjy");
        BaseActivity.getCaptcha();
        Backend.settle();

        MyServiceActivity me = Robolectric.buildActivity(MyServiceActivity.class).setup().get();
        tap(me.getWindow().getDecorView(), "我的社保卡");
        // peek leaves the intent in place for open to take, and keeps it so the list can be
        // rebuilt later.
        Intent cardsIntent = shadowOf(me).peekNextStartedActivity();
        SinCardListActivity cards = open(me, SinCardListActivity.class);
        assertEquals("HB4202000123", text(cards, R.id.tv_card_num));

        // Built from an explicit intent for order 50003 at hospital 1002, the detail screen is
        // reached without going through the order list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegistrationDetailActivity.class)
                .putExtra("orderId", "50003").putExtra("hosId", "1002");
        RegistrationDetailActivity detail = Robolectric.buildActivity(RegistrationDetailActivity.class, intent).setup().get();
        Backend.settle();
        Screens.tap(detail.findViewById(R.id.registration_pay));
        tap(dialog(), "社保卡支付");
        HebSinPayActivity sinPay = open(detail, HebSinPayActivity.class);
        String url = shadowOf((WebView) sinPay.findViewById(R.id.comment_webView)).getLastLoadedUrl();
        // The payment URL is the server's mdcInsurPay.do with sysCode, psnId, hosId, idCard,
        // orderId and the card number from the list, in that order.
        assertEquals(backend.server.wwwUrl() + "mdcInsurPay.do?sysCode=1001014&psnId=10001&hosId=1002&idCard=420202199003071510"
                + "&orderId=50003&medicalCardNum=HB4202000123", url);
        // At this point, order 50003 on the server must have orderStatus "10".
        assertTrue(backend.server.table("order").stream().anyMatch(o -> "50003".equals(o.getString("orderId")) && "10".equals(o.getString("orderStatus"))));

        Screens.tap(detail.findViewById(R.id.registration_pay));
        tap(dialog(), "信贷支付");
        // With credit payment not yet opened, choosing it brings up a prompt asking whether to
        // open it.
        assertTrue(shows(dialog(), "您暂未开通信贷支付，现在去开通？"));

        backend.server.table("creditPay").get(0).put("status", "1"); // 未绑定社保卡
        // Rebuilt from the saved intent, the list loads again and now finds no card.
        ActivityController<SinCardListActivity> unbound = Robolectric.buildActivity(SinCardListActivity.class, cardsIntent).setup();
        Backend.settle();
        assertEquals("您还没有添加社保卡", text(unbound.get(), R.id.tv_no_visitcard));
        tap(unbound.get().getWindow().getDecorView(), "绑卡");
        HebBindSinCardActivity bind = open(unbound.get(), HebBindSinCardActivity.class);
        // The binding page must be loaded from the server's jsp/bindSign.htm.
        assertEquals(backend.server.wwwUrl() + "jsp/bindSign.htm",
                shadowOf((WebView) bind.findViewById(R.id.comment_webView)).getLastLoadedUrl());
    }
}
