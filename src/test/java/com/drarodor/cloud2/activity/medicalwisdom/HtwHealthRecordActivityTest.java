/*
 * Checks that navigating the ANDROIDXT040 tile while the jkhtw sysCode is stored opens
 * HtwHealthRecordActivity. It also checks that its web view loads the tile's URL extended with a
 * token, the user's ID card number and a code that HtwHealthRecordActivity.md5 derives from a salt
 * string followed by that number.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.drarodor.cloud2.Backend;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.common.ServiceNavigator;
import com.drarodor.cloud2.storage.AppPrefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 个人健康管理 of the jkhtw build (its home tile ANDROIDXT040): the record page, opened for the user's ID card. */
@RunWith(RobolectricTestRunner.class)
public class HtwHealthRecordActivityTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void opensTheRecordPageForTheUsersIdCard() {
        Activity home = Pages.home(backend);
        // Stored before navigate runs, so the navigation already sees the jkhtw system code when
        // it picks the page.
        AppPrefs.putString("sysCode", "1001024"); // as the jkhtw build keeps it
        ServiceNavigator.navigate("ANDROIDXT040", "2", "http://127.0.0.1/jkhtw/record.htm?from=app", "0", "个人健康管理", home, home);
        Activity record = Pages.next(home);
        assertEquals(HtwHealthRecordActivity.class, record.getClass());
        String url = shadowOf((WebView) record.findViewById(R.id.comment_webView)).getLastLoadedUrl();
        // The token value between the original query and sfzh is left unchecked; only its place
        // right after the tile's own query is asserted.
        assertTrue(url, url.startsWith("http://127.0.0.1/jkhtw/record.htm?from=app&token="));
        // The expected code is computed with the activity's own md5 helper over the same
        // salt-plus-ID-card string, so the test checks which input is hashed rather than a fixed
        // digest.
        assertTrue(url, url.endsWith("&sfzh=420202199003071510&code="
                + HtwHealthRecordActivity.md5("APP_SALT_PLACEHOLDER420202199003071510")));
    }
}
