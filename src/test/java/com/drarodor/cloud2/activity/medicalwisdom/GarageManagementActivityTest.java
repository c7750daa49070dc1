package com.drarodor.cloud2.activity.medicalwisdom;

import static com.drarodor.cloud2.activity.medicalwisdom.Screens.start;
import static com.drarodor.cloud2.activity.medicalwisdom.Screens.text;
import static com.drarodor.cloud2.activity.medicalwisdom.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.drarodor.cloud2.Backend;
import com.drarodor.cloud2.R;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 车位管理 from the home: the hospital's garages with their free spaces, a garage's floor map and the zone tapped on it. */
@RunWith(RobolectricTestRunner.class)
public class GarageManagementActivityTest {
    @Rule
    public Backend backend = new Backend();

    /** Touches the map at the given fraction of its width and height. */
    private static void touch(View map, float x, float y) {
        // Only ACTION_DOWN is sent. The fractions become pixels, so the map must already have its
        // laid-out size.
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, map.getWidth() * x, map.getHeight() * y, 0));
    }

    @Test
    public void garagesListFreeSpacesAndTheMapOpensTheTappedZone() {
        GarageManagementActivity garages = Screens.tile(Screens.home(), "XT011", GarageManagementActivity.class);
        assertEquals("加载成功！", ShadowToast.getTextOfLatestToast());
        // A garage with 0 free spaces (B5) is still listed.
        assertTrue(texts(garages).containsAll(List.of("车位管理", "B3", "36", "B4", "8", "B5", "0")));

        ListView list = garages.findViewById(R.id.garage_list);
        // populateItems creates the list's child views, so getChildAt(0) exists without layout.
        shadowOf(list).populateItems();
        list.getChildAt(0).performClick();
        GarageDetailActivity b3 = start(garages, GarageDetailActivity.class);
        assertEquals("B3", text(b3, R.id.tv_titlebar));

        View map = b3.findViewById(R.id.garage_img_total);
        touch(map, 0.02f, 0.02f); // outside every zone
        // A touch outside every zone starts nothing.
        assertNull(shadowOf(b3).getNextStartedActivity());
        touch(map, 0.1f, 0.9f); // zone A: the lower left of the floor
        assertEquals("B3-A区", text(start(b3, GarageDetailInfoActivity.class), R.id.tv_titlebar));
        touch(map, 0.6f, 0.2f); // zone D: the upper right
        assertEquals("B3-D区", text(start(b3, GarageDetailInfoActivity.class), R.id.tv_titlebar));
    }
}
