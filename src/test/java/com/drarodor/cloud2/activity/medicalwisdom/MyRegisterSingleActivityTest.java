/*
 * Drives the my-registrations screen the way a user reaches it from the home grid, against the
 * server held by the Backend rule, and checks the list rows, their state icons and the server's
 * remaining-slot count. openFromHome taps the home tile, takes the intent the home started and
 * builds the screen from it. row, stateIcon and remain then read the visible list and the server's
 * schedule table. Orders are placed and cancelled through HttpRequester with the stored token, so
 * Backend.login runs first, and every step that sends requests is followed by Backend.settle
 * before anything is read.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drarodor.cloud2.Backend;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.common.HttpRequester;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.stub.hosws.HoswsServer;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** 我的挂号：预约下的单列在这里，退号后状态变、号源放回；往年挂号从历史图标进入。 */
@RunWith(RobolectricTestRunner.class)
public class MyRegisterSingleActivityTest {
    /**
     * The rule's server is the one remain and the order lookups query, so each test reads back the
     * state it caused.
     */
    @Rule
    public Backend backend = new Backend();

    /** 首页「我的挂号」打开的页面 */
    static ActivityController<MyRegisterSingleActivity> openFromHome() {
        Activity home = Robolectric.buildActivity(HomepageActivityGrid.class).setup().get();
        Backend.settle();
        Screens.tap(home.findViewById(R.id.layout_wdgh));
        // getNextStartedActivity removes the intent from the shadow's queue, so it is read once,
        // right after the tap that started it.
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Building the screen from the home's own intent keeps whatever extras the tile put on it.
        ActivityController<MyRegisterSingleActivity> page = Robolectric.buildActivity(MyRegisterSingleActivity.class, intent).setup();
        Backend.settle();
        return page;
    }

    /** 列表中科室为 dept 的那一行 */
    static View row(Activity page, String dept) {
        ListView list = page.findViewById(R.id.lv_all_list);
        // Only rows currently laid out as list children are searched, so a row the ListView has
        // not laid out would not be found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // contentEquals compares the String with whatever CharSequence the view holds, so a
            // styled text still matches.
            if (dept.contentEquals(((TextView) row.findViewById(R.id.registrationDepart)).getText())) {
                return row;
            }
        }
        // With no matching department the result is null, and a caller's findViewById on it then
        // throws NullPointerException.
        return null;
    }

    private static int stateIcon(View row) {
        // getCreatedFromResId gives the drawable resource the background came from, so tests
        // compare R.drawable ids instead of pixels.
        return shadowOf(row.findViewById(R.id.registrationState).getBackground()).getCreatedFromResId();
    }

    /** 挂号下单、退号都走 app 的请求（下单页 100710、挂号详情 100712） */
    private static void call(String code, JSONObject args) {
        // The callback ignores the reply; the effect is checked on the server's tables instead.
        // Without a stored token an empty one is sent.
        new HttpRequester().request(code, args.toString(), AppPrefs.getString("token", ""), (result, id) -> { }, 1);
        Backend.settle();
    }

    private static String remain(HoswsServer server, String schId) {
        // Takes the first schedule row with the given schId, and get() throws
        // NoSuchElementException if there is none. numRemain is held as a string, so callers parse
        // it before doing arithmetic.
        return server.table("schedule").stream().filter(s -> schId.equals(s.getString("schId"))).findFirst().get().getString("numRemain");
    }

    @Test
    public void bookedOrderListsAndCancellingFreesItsSlot() throws Exception {
        Backend.login();
        // The count is read before booking, so the test does not rely on the seeded number.
        String before = remain(backend.server, "S5");
        call("100710", new JSONObject().put("hosId", "1001").put("schId", "S5").put("psnId", "10001").put("idCard", "420202199003071510")
                .put("name", "李明").put("cardType", "1").put("cardNumber", "000123456").put("resType", "1").put("phone", "13972000001"));
        // The id of the first order row is kept so the same order can be cancelled below.
        String orderId = backend.server.table("order").get(0).getString("orderId");
        // Booking takes exactly one slot: a count of 5 before must read 4 after.
        assertEquals(Integer.parseInt(before) - 1, Integer.parseInt(remain(backend.server, "S5")));

        ActivityController<MyRegisterSingleActivity> page = openFromHome();
        View booked = row(page.get(), "消化内科");
        assertEquals("刘芳", ((TextView) booked.findViewById(R.id.registrationDoctor)).getText().toString());
        assertEquals("[预约挂号]", ((TextView) booked.findViewById(R.id.registrationType)).getText().toString());
        assertEquals(R.drawable.icon_ygh, stateIcon(booked));

        // Cancelling must give the slot back, so the count returns to the exact string read before
        // booking.
        call("100712", new JSONObject().put("orderId", orderId).put("psnId", "10001"));
        assertEquals(before, remain(backend.server, "S5"));
        page.pause().resume();
        Backend.settle();
        // The row is looked up again after the resume and settle rather than reused from before.
        assertEquals(R.drawable.icon_order_cancel, stateIcon(row(page.get(), "消化内科")));
    }

    @Test
    public void previousYearsOpenFromTheHistoryIcon() {
        Backend.login();
        Activity page = openFromHome().get();
        assertEquals(3, ((ListView) page.findViewById(R.id.lv_all_list)).getChildCount()); // 本院本年的三单
        // The history icon starts the previous-years screen, which is built from the intent taken
        // off the page's shadow.
        Screens.tap(page.findViewById(R.id.img_backindex));
        Activity previous = Robolectric.buildActivity(RegisteredInPreviousYearsActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        Backend.settle();
        ListView list = previous.findViewById(R.id.lv_all_list);
        // Exactly one past-year order is listed, and its state icon is then checked by resource
        // id.
        assertEquals(1, list.getChildCount());
        assertEquals(R.drawable.icon_yjz, stateIcon(row(previous, "心血管内科")));
    }
}
