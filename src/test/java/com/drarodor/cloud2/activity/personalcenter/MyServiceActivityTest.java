/*
 * Walks the me tab from the home screen. While logged out, tapping the name leads to login; after
 * logging in, the tab shows the user's name. Its share item starts the share screen with the
 * server's share info.
 */
package com.drarodor.cloud2.activity.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.drarodor.cloud2.Backend;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.Screens;
import com.drarodor.cloud2.activity.medicalwisdom.HomepageActivityGrid;
import com.drarodor.cloud2.wxapi.WXEntryActivity;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 「我」：未登录时点姓名去登录，登录后回到「我」显示本人；软件分享取服务器的分享信息。 */
@RunWith(RobolectricTestRunner.class)
public class MyServiceActivityTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void loginFromTheMeTabShowsTheUser() {
        Backend.authorize();
        HomepageActivityGrid home = Robolectric.buildActivity(HomepageActivityGrid.class).setup().get();
        Backend.settle();
        Screens.tap(home.findViewById(R.id.linear3));
        // Advancing the main looper by one second of fake time lets a start posted with a delay
        // run before its intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        MyServiceActivity me = Ui.next(home, MyServiceActivity.class);
        assertEquals("您还未登录", Ui.text(me, R.id.patient_name));

        Ui.tap(me, R.id.patient_name);
        LoginActivity login = Ui.next(me, LoginActivity.class);
        Ui.type(login, R.id.et_username, Backend.USER);
        Ui.type(login, R.id.et_password, Backend.PASSWORD);
        Ui.tap(login, R.id.login);
        // A successful login starts a fresh MyServiceActivity, so me now refers to it rather than
        // the logged-out one.
        me = Ui.next(login, MyServiceActivity.class);
        assertEquals("李明", Ui.text(me, R.id.patient_name));

        Ui.tap(me, R.id.softShare_list);
        // The share screen receives the title and the app id as extras, and both are compared with
        // the server's values.
        Intent share = shadowOf(me).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("鄂东掌上医院", share.getStringExtra("title"));
        assertEquals("wx00000000000000", share.getStringExtra("appId_wx"));
    }
}
