/*
 * Opens the older my-registrations screen directly, with no intent, after login, and counts the
 * orders it lists.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import com.drarodor.cloud2.Backend;
import com.drarodor.cloud2.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 旧版我的挂号（程序中无入口）：打开即列出本人各院本年的挂号。 */
@RunWith(RobolectricTestRunner.class)
public class MyRegistrationActivityTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void listsTheOrdersOfAllHospitals() {
        Backend.login();
        Activity page = Robolectric.buildActivity(MyRegistrationActivity.class).setup().get();
        Backend.settle();
        // Counting through the adapter includes entries that are not laid out as children, so the
        // result is four orders here, across hospitals.
        assertEquals(4, ((ListView) page.findViewById(R.id.lv_all_list)).getAdapter().getCount());
    }
}
