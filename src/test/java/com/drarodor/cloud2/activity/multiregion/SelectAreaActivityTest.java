/*
 * Checks that choosing a city in SelectAreaActivity replaces the region home's current area. Build
 * 1001007, region type 3, opens AreaHomepageActivity showing 黄石市; tapping the area name starts the
 * selection screen, whose intent is replayed into it. After settling, the province list holds one
 * province, and the city list is read without clicking a province, so it already shows that
 * province's cities. Clicking the first city must store its name and division code in preferences
 * and finish the screen with RESULT_OK.
 */
package com.drarodor.cloud2.activity.multiregion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.drarodor.cloud2.Backend;
import com.drarodor.cloud2.Modules;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.Screens;
import com.drarodor.cloud2.storage.AppPrefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The region home's area opens the region choice (provinces, their cities); the city chosen becomes the area. */
@RunWith(RobolectricTestRunner.class)
public class SelectAreaActivityTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * Depth-first search: the view itself if it is a TextView, otherwise the first TextView among
     * its descendants in child order, or null when there is none, as for an image leaf or an empty
     * group. The instanceof test in the loop condition keeps a plain view out of the loop.
     */
    private static TextView firstText(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = firstText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void theCityChosenBecomesTheArea() {
        Modules.authorizeAs("1001007", "ed", "3");
        AreaHomepageActivity home = Robolectric.buildActivity(AreaHomepageActivity.class).setup().get();
        Backend.settle();
        assertEquals("黄石市", ((TextView) home.findViewById(R.id.current_area_name)).getText().toString());
        Screens.tap(home.findViewById(R.id.current_area_name));
        Intent toSelect = shadowOf(home).getNextStartedActivity();
        assertEquals(SelectAreaActivity.class, Modules.classOf(toSelect));

        SelectAreaActivity select = Robolectric.buildActivity(SelectAreaActivity.class, toSelect).setup().get();
        Backend.settle();
        ListView provinces = select.findViewById(R.id.list1);
        ListView cities = select.findViewById(R.id.list2);
        assertEquals(1, provinces.getAdapter().getCount());
        // Rows are inflated fresh with a null convertView, and firstText finds their text without
        // depending on the row layout's view ids.
        assertEquals("湖北省", firstText(provinces.getAdapter().getView(0, null, provinces)).getText().toString());
        assertEquals("武汉市", firstText(cities.getAdapter().getView(0, null, cities)).getText().toString());
        // The first city is clicked directly, which works because the first province's cities are
        // already listed.
        cities.performItemClick(null, 0, 0);
        assertEquals("武汉市", AppPrefs.getString("currentArea", ""));
        assertEquals("420100", AppPrefs.getString("divisionCode", ""));
        // The screen must both finish and set RESULT_OK, so the home that started it receives a
        // successful result.
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
    }
}
