/*
 * Checks AppPrefs on Robolectric's application preferences. One test covers scoped values that
 * fall back to a shared scope; the other covers when the user counts as logged in and what each
 * clear call removes. setUp calls initPrefs before each test so the static accessors have storage.
 */
package com.drarodor.cloud2.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPrefsTest {

    @Before
    public void setUp() {
        AppPrefs.initPrefs(RuntimeEnvironment.getApplication());
    }

    @Test
    public void hospitalScopedValuesFallBackToTheSharedScope() {
        AppPrefs.putScopedString("HOS_MUST_CARD", "H1", "1");
        // The empty scope holds the shared value that other scopes fall back to.
        AppPrefs.putScopedString("HOS_MUST_CARD", "", "3");
        assertEquals("1", AppPrefs.getScopedString("HOS_MUST_CARD", "H1", "x"));
        // H2 has no value of its own, so the shared "3" is returned, and a null scope reads the
        // shared value too. The default "x" appears only when neither exists, as for PAY_MODE.
        assertEquals("3", AppPrefs.getScopedString("HOS_MUST_CARD", "H2", "x"));
        assertEquals("3", AppPrefs.getScopedString("HOS_MUST_CARD", null, "x"));
        assertEquals("x", AppPrefs.getScopedString("PAY_MODE", "H1", "x"));
    }

    @Test
    public void loginNeedsTokenAndPersonAndLogoutKeepsTheHospital() {
        AppPrefs.putString("token", "t");
        // A token alone is not enough; once psnId and hosId are also set, the user counts as
        // logged in.
        assertFalse(AppPrefs.isLoggedIn());
        AppPrefs.putString("psnId", "P1");
        AppPrefs.putString("hosId", "H1");
        assertTrue(AppPrefs.isLoggedIn());
        // clearLoginInfo removes psnId but keeps hosId, which only clearHospitalInfo removes.
        AppPrefs.clearLoginInfo();
        assertFalse(AppPrefs.isLoggedIn());
        assertNull(AppPrefs.getString("psnId", null));
        assertEquals("H1", AppPrefs.getString("hosId", null));
        AppPrefs.clearHospitalInfo();
        assertNull(AppPrefs.getString("hosId", null));
    }
}
