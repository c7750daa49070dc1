/*
 * Checks the login page's remembered-account dropdown. After a login the login info is cleared and
 * the page is opened afresh. Tapping the first popup row's text must fill the username with
 * Backend.USER. Opening the popup again, tapping that row's delete icon and confirming must empty
 * selectAccountId and hide iv_select_account. find is a depth-first text search that reaches the
 * dialog's confirm button.
 */
package com.drarodor.cloud2.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.drarodor.cloud2.Backend;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.Screens;
import com.drarodor.cloud2.activity.personalcenter.LoginActivity;
import com.drarodor.cloud2.storage.AppPrefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** 登录页记住登录过的账号：下拉列表选中即填入，也可删除该记录。 */
@RunWith(RobolectricTestRunner.class)
public class OptionAdapterTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void rememberedAccountIsPickedAndDeleted() {
        Backend.login();
        // clearLoginInfo must leave the account record in place, since the popup below is still
        // expected to list it.
        AppPrefs.clearLoginInfo();
        LoginActivity page = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Window focus is delivered by hand before the selector is tapped.
        page.onWindowFocusChanged(true);
        Screens.tap(page.findViewById(R.id.ll_select_account));
        ListView accounts = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list);
        Backend.settle(); // the popup lays its rows out
        // Row 0 is taken as the account stored by the login above.
        Screens.tap(accounts.getChildAt(0).findViewById(R.id.item_text));
        assertEquals(Backend.USER, ((TextView) page.findViewById(R.id.et_username)).getText().toString());

        Screens.tap(page.findViewById(R.id.ll_select_account)); // the list again, to delete the record
        Backend.settle();
        // Looked up again as the latest popup after the second tap, rather than reusing the first
        // reference.
        accounts = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list);
        Screens.tap(accounts.getChildAt(0).findViewById(R.id.delImage));
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认").performClick(); // 是否删除此账号记录
        assertEquals("", AppPrefs.getString("selectAccountId", ""));
        assertEquals(View.GONE, page.findViewById(R.id.iv_select_account).getVisibility());
    }

    /**
     * Returns the first TextView in layout order whose text equals text, checking the view before
     * its children, or null.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
