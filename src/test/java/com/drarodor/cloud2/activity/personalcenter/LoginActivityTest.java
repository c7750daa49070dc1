/*
 * Drives the login screen against the Backend rule's server through one submit helper that builds
 * LoginActivity, fills both fields and taps login. Each test then checks the stored prefs, the
 * latest toast or the next started screen. The success case arrives through a home tile that needs
 * a session, so the login must forward to that pending screen. The failure cases start from an
 * empty intent and must store nothing.
 */
package com.drarodor.cloud2.activity.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarodor.cloud2.Backend;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.Screens;
import com.drarodor.cloud2.activity.medicalwisdom.HomepageActivityGrid;
import com.drarodor.cloud2.activity.medicalwisdom.MyRegisterSingleActivity;
import com.drarodor.cloud2.storage.AppPrefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * setup() takes the activity through create, start and resume before typing, so the fields
     * exist. The page is returned so callers can check whether it finished and what it started.
     */
    private static LoginActivity submit(Intent intent, String user, String password) {
        LoginActivity page = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        Screens.type(page.findViewById(R.id.et_username), user);
        Screens.type(page.findViewById(R.id.et_password), password);
        Screens.tap(page.findViewById(R.id.login));
        return page;
    }

    /**
     * Depth-first search of the view tree for the first TextView whose text equals text exactly.
     * It returns null when nothing matches, and the caller's performClick then throws and fails
     * the test.
     */
    private static View button(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = button(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void rightPasswordLogsInAndOpensThePendingScreen() {
        Backend.authorize();
        Activity home = Robolectric.buildActivity(HomepageActivityGrid.class).setup().get();
        Backend.settle();
        Screens.tap(home.findViewById(R.id.layout_wdgh)); // 我的挂号 needs login: "请登录！" 确定
        // After the prompt is confirmed, "1008" is stored under the "0000" key; a successful login
        // must empty that key again.
        button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        assertEquals("1008", AppPrefs.getString("0000", ""));

        // The intent the home started is reused, so LoginActivity gets whatever extras the home
        // put there.
        LoginActivity page = submit(shadowOf(home).getNextStartedActivity(), Backend.USER, Backend.PASSWORD);
        assertEquals("10001", AppPrefs.getString("psnId", ""));
        assertEquals("李明", AppPrefs.getString("name", ""));
        assertEquals("420202199003071510", AppPrefs.getString("idcard", ""));
        assertEquals("", AppPrefs.getString("0000", ""));
        assertEquals(MyRegisterSingleActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // On success the login screen opens the pending screen and closes itself.
        assertTrue(page.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        Backend.authorize();
        // An empty intent means there is no pending screen. The server's refusal text must reach
        // the toast unchanged.
        LoginActivity page = submit(new Intent(), Backend.USER, "654321");
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("", AppPrefs.getString("psnId", ""));
        assertFalse(page.isFinishing());
    }

    @Test
    public void emptyFieldsAreAskedFor() {
        Backend.authorize();
        // Each blank field is refused before any login happens, so psnId stays empty after both
        // attempts.
        submit(new Intent(), "", Backend.PASSWORD);
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        submit(new Intent(), Backend.USER, "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertEquals("", AppPrefs.getString("psnId", ""));
    }
}
