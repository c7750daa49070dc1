/*
 * Starts the MainActivity splash, advances the main looper two seconds and builds whatever
 * activity the splash started. On a first run that is the LoadingActivity guide, whose last page's
 * start button leads to HomepageActivityGrid. Once isFirstLogin is "1", the splash goes to the
 * home directly. assertHomeShowsServerData checks that the home was opened with turnFrom main and
 * shows the hospital name and tile titles served by the Backend rule's server.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.drarodor.cloud2.Backend;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.personalcenter.LoadingActivity;
import com.drarodor.cloud2.storage.AppPrefs;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public Backend backend = new Backend();

    /** Runs the splash and opens what it starts once its 2 seconds are over. */
    private static Activity splashThenNext() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Backend.settle();
        // Moving the looper clock two seconds fires the splash's delayed start; without it no next
        // activity would be recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return open(shadowOf(main).getNextStartedActivity());
    }

    private static Activity open(Intent intent) {
        try {
            // The started intent names its target by class name, so the class is loaded
            // reflectively and built with that same intent, keeping extras such as turnFrom.
            Class<? extends Activity> page = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(page, intent).setup().get();
            Backend.settle();
            return activity;
        } catch (ClassNotFoundException e) {
            // A class that cannot be found turns into a test failure instead of a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    private static void assertHomeShowsServerData(Activity home) {
        assertEquals(HomepageActivityGrid.class, home.getClass());
        assertEquals("main", home.getIntent().getStringExtra("turnFrom"));
        assertEquals("鄂东医疗集团市中心医院", AppPrefs.getString("hosName", ""));
        assertEquals("预约挂号", ((TextView) home.findViewById(R.id.homepage_item_text1)).getText().toString());
        assertEquals("停车场", ((TextView) home.findViewById(R.id.homepage_item_text8)).getText().toString());
        assertEquals("更多服务", ((TextView) home.findViewById(R.id.homepage_item_text9)).getText().toString());
        assertNull(ShadowDialog.getLatestDialog()); // 100104: no update
    }

    @Test
    public void firstRunShowsTheGuideWhoseLastPageOpensTheHome() {
        Activity guide = splashThenNext();
        // The splash has stored this sysCode by the time it moves on.
        assertEquals("1001007", AppPrefs.getString("sysCode", ""));
        assertEquals(LoadingActivity.class, guide.getClass());

        ViewPager pages = guide.findViewById(R.id.viewpager);
        // Jumps to the last guide page, where the start button lives; settle runs any work the
        // page change triggers before the tap.
        pages.setCurrentItem(pages.getAdapter().getCount() - 1);
        Backend.settle();
        com.drarodor.cloud2.Screens.tap(guide, R.id.iv_start_app);
        assertHomeShowsServerData(open(shadowOf(guide).getNextStartedActivity()));
        // Passing the guide records that the first run is over, the same value the second test
        // presets to skip it.
        assertEquals("1", AppPrefs.getString("isFirstLogin", ""));
    }

    @Test
    public void nextRunOpensTheHomeDirectly() {
        AppPrefs.putString("isFirstLogin", "1");
        assertHomeShowsServerData(splashThenNext());
    }
}
