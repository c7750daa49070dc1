/*
 * Follows the path from the grid home through the my-service screen to the inpatient info page and
 * checks the URL its WebView loads. A local next helper advances one screen at a time: it runs
 * pending main-looper work, asserts which activity was started, builds it from that intent and
 * settles backend work, so each step starts from a fully set-up page.
 */
package com.drarodor.cloud2.activity.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.drarodor.cloud2.Backend;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.Screens;
import com.drarodor.cloud2.activity.medicalwisdom.HomepageActivityGrid;

import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CheckListActivityTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * Returns the started screen already set up, and fails with both class names when a different
     * screen was started.
     */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        // Runs main-looper tasks posted up to a second ahead, so a start delayed by a posted task
        // is recorded before the intent is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Matching on the component's class name checks the target without needing the class to be
        // resolvable from the intent.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T page = Robolectric.buildActivity(screen, intent).setup().get();
        Backend.settle();
        return page;
    }

    @Test
    public void inpatientInfoPageFromMyService() {
        // Login comes first because the page's URL carries the logged-in user's ID card number.
        Backend.login();
        HomepageActivityGrid home = Robolectric.buildActivity(HomepageActivityGrid.class).setup().get();
        Backend.settle();
        Screens.tap(home.findViewById(R.id.linear3)); // 我的服务
        MyServiceActivity me = next(home, MyServiceActivity.class);
        View item = me.findViewById(R.id.check_list); // shown where the hospital's IF_HOSPITAL_INFO is "0"
        assertEquals(View.VISIBLE, item.getVisibility());
        item.performClick();
        CheckListActivity page = next(me, CheckListActivity.class);
        assertEquals("住院信息", ((TextView) page.findViewById(R.id.tv_titlebar)).getText().toString());
        WebView web = page.findViewById(R.id.checklist_webView);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(backend.server.wwwUrl() + "Fyqd/Index"));
        // the page is asked for the logged-in user's inpatient record: sfzh is 李明's ID card number
        assertEquals(backend.server.wwwUrl() + "Fyqd/Index?sfzh=420202199003071510", shadowOf(web).getLastLoadedUrl());
    }
}
