/*
 * Starts 科室检查预约 from the home's function handler and checks that the query depends on a default
 * visit card. It then checks the reservation list and a reservation's detail. The same intent from
 * the home is used twice, once with no default card and once with the first card as default, so
 * only the server's card table changes between the two pages.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.drarodor.cloud2.Backend;
import com.drarodor.cloud2.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 科室检查预约：按默认就诊卡查询（102601），列表（CheckReserveList）与详情（102602）来自服务端。 */
@RunWith(RobolectricTestRunner.class)
public class CheckReserveActivityTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * This reads a TextView's text by id; a wrong id or a non-TextView fails here.
     */
    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void reservationsOfTheDefaultCardListAndOpen() {
        Backend.login();
        HomepageActivityGrid home = Robolectric.buildActivity(HomepageActivityGrid.class).setup().get();
        Backend.settle();
        home.handleFunction("ANDROIDXT042", "1", "", "科室检查预约", "1");
        Intent fromHome = shadowOf(home).getNextStartedActivity();
        // The default flag is cleared on every card before the page is built, so its card request
        // finds none.
        backend.server.table("card").forEach(c -> c.put("defaultFlag", "0"));
        Activity noCard = Robolectric.buildActivity(CheckReserveActivity.class, fromHome).setup().get();
        Backend.settle();
        Screens.tap(noCard.findViewById(R.id.btn_looknow));
        assertEquals("请选择您的就诊卡！", ShadowToast.getTextOfLatestToast());

        // The card is changed on the server row and the page is rebuilt, because the page only
        // reads cards while it starts.
        backend.server.table("card").get(0).put("defaultFlag", "1");
        Activity page = Robolectric.buildActivity(CheckReserveActivity.class, fromHome).setup().get();
        Backend.settle();
        assertEquals("000123456", text(page, R.id.tv_card_num));
        Screens.tap(page.findViewById(R.id.btn_looknow));
        Activity list = Robolectric.buildActivity(CheckReserveListActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        ListView rows = list.findViewById(R.id.check_list);
        // The server holds one reservation for this card, so the list has exactly one row.
        assertEquals(1, rows.getChildCount());
        assertEquals("心脏彩超", ((TextView) rows.getChildAt(0).findViewById(R.id.check_name_text)).getText().toString());

        // The click goes to check_layout inside the row, not to the list's item click.
        rows.getChildAt(0).findViewById(R.id.check_layout).performClick();
        Activity detail = Robolectric.buildActivity(CheckReserveDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        Backend.settle();
        assertEquals("门诊楼一层超声科", text(detail, R.id.check_addr));
        assertEquals("000123456", text(detail, R.id.registration_cardNum));
        // The detail's time must match the list row's, so both come from the same reservation.
        assertEquals(text(detail, R.id.check_time_text), ((TextView) rows.getChildAt(0).findViewById(R.id.check_time_text)).getText().toString());
    }
}
