/*
 * For each build in BUILDS, the test stores sysCode and type in preferences and starts
 * LoadingActivity with the forwardActivity extra chosen by type. It then moves the guide to its
 * last page and taps the start image. Each row is checked for the class of the started home and a
 * turnFrom of "main". The same sysCode 1001001 opens different homes for type 1 and type 3. The
 * four region builds share one forwardActivity value yet open four homes, so the choice must also
 * depend on sysCode. No backend rule is used, since only the started intent is read.
 */
package com.drarodor.cloud2.activity.personalcenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.drarodor.cloud2.Modules;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.Screens;
import com.drarodor.cloud2.activity.medicalwisdom.SingleHosAutoHomeActivity;
import com.drarodor.cloud2.activity.multiregion.AreaHomepageActivity;
import com.drarodor.cloud2.activity.multiregion.AreaHosAutoHomeActivity;
import com.drarodor.cloud2.activity.multiregion.JhAreaHomepageActivity;
import com.drarodor.cloud2.activity.multiregion.JyzdAreaHomeActivity;
import com.drarodor.cloud2.storage.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The first-run guide's last page opens the home of the build (system code and single hospital or region). */
@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {
    /** sysCode, type ("1" single hospital, "3" region), the home opened. */
    private static final Object[][] BUILDS = {
            {"1001001", "1", SingleHosAutoHomeActivity.class},
            {"1001007", "3", AreaHomepageActivity.class},
            {"1001001", "3", AreaHosAutoHomeActivity.class},
            {"1001023", "3", JhAreaHomepageActivity.class},
            {"1001013", "3", JyzdAreaHomeActivity.class},
            {"1001016", "3", HomeActivity.class},
    };

    @Test
    public void theLastPageOpensTheBuildsHome() {
        for (Object[] build : BUILDS) {
            // Each pass overwrites the previous build's values before a new guide is built, so the
            // guide sees only this row's settings.
            AppPrefs.putString("sysCode", (String) build[0]);
            AppPrefs.putString("type", (String) build[1]);
            Intent start = new Intent().putExtra("forwardActivity",
                    "3".equals(build[1]) ? "AreaHomepageActivity" : "HomepageActivityGrid"); // as MainActivity passes it
            // A fresh guide per row, so the intent read below can only come from this pass.
            LoadingActivity guide = Robolectric.buildActivity(LoadingActivity.class, start).setup().get();
            ViewPager pages = guide.findViewById(R.id.viewpager);
            // With N pages the last index is N-1; the start image is tapped on that page.
            pages.setCurrentItem(pages.getAdapter().getCount() - 1);
            Screens.tap(guide.findViewById(R.id.iv_start_app));
            Intent home = shadowOf(guide).getNextStartedActivity();
            // The message, such as "1001013/3", names the failing row.
            assertEquals(build[0] + "/" + build[1], build[2], Modules.classOf(home));
            // Every home must be told it came from main, whatever its class.
            assertEquals("main", home.getStringExtra("turnFrom"));
        }
    }
}
