/*
 * Opens each home screen as the splash would for a build, then checks that the server's data
 * reached the window. openHome first writes the build's sysCode, authPsw and type prefs and
 * fetches a captcha. It then builds the home with a turnFrom extra, and lets the Backend settle
 * both before and after the build. collectTexts gathers every visible text in the window, and
 * assertShows needs all the expected labels present and the loading placeholder gone. Each test
 * opens several homes in a row within one Backend rule, so each openHome call rewrites all three
 * prefs before it builds a screen.
 */
package com.drarodor.cloud2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarodor.cloud2.Backend;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.activity.medicalwisdom.HomepageActivityGrid;
import com.drarodor.cloud2.activity.medicalwisdom.SingleHosAutoHomeActivity;
import com.drarodor.cloud2.activity.multiregion.AreaHomepageActivity;
import com.drarodor.cloud2.activity.multiregion.AreaHosAutoHomeActivity;
import com.drarodor.cloud2.activity.multiregion.JhAreaHomepageActivity;
import com.drarodor.cloud2.activity.multiregion.JyzdAreaHomeActivity;
import com.drarodor.cloud2.activity.personalcenter.HomeActivity;
import com.drarodor.cloud2.storage.AppPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each home, opened as the splash opens it for its build (sysCode, authPsw and type prefs), shows the server's data. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {
    /**
     * Every openHome call runs its server work against this rule, so each test gets the rule set
     * up around it.
     */
    @Rule
    public Backend backend = new Backend();

    /**
     * area only fills the authPsw suffix; for example "ed" gives "your_auth_psw_ed". type "1" is
     * used for the single-hospital homes and "3" for the area and personal homes.
     */
    private static List<String> openHome(Class<? extends Activity> home, String sysCode, String area, String type) {
        AppPrefs.putString("sysCode", sysCode);
        AppPrefs.putString("authPsw", "your_auth_psw_" + area);
        AppPrefs.putString("type", type);
        // The prefs are written before the captcha request, so that request already goes out for
        // the chosen build; settle then lets its reply land before the home is created.
        BaseActivity.getCaptcha();
        Backend.settle();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), home).putExtra("turnFrom", "main");
        Activity activity = Robolectric.buildActivity(home, intent).setup().get();
        // The home's own startup requests must be answered before the texts are read, or the
        // loading placeholder would still be on screen.
        Backend.settle();
        List<String> texts = new ArrayList<>();
        // Starting from the decor view takes in the whole window, not only the content layout.
        collectTexts(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // An INVISIBLE or GONE view drops its whole subtree, so hidden labels never count as
        // shown.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        // The instanceof test in the loop condition makes leaf views run zero iterations without a
        // separate branch.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private static void assertShows(List<String> texts, String... expected) {
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(expected)));
        // The loading text still showing means the page never got its data, even if the static
        // labels are present.
        assertTrue(texts.toString(), !texts.contains("正在努力加载..."));
    }

    @Test
    public void singleHospitalHomes() {
        assertShows(openHome(HomepageActivityGrid.class, "1001007", "ed", "1"), "预约挂号", "智能导诊", "我的报告", "更多服务");
        assertShows(openHome(SingleHosAutoHomeActivity.class, "1001001", "h301", "1"), "预约挂号", "在线预约分时就诊", "专家介绍");
    }

    @Test
    public void areaHomes() {
        assertShows(openHome(AreaHomepageActivity.class, "1001007", "ed", "3"), "黄石市", "预约挂号", "智能导诊", "专家介绍");
        assertShows(openHome(AreaHosAutoHomeActivity.class, "1001001", "h301", "3"), "预约挂号", "在线预约分时就诊");
        assertShows(openHome(JhAreaHomepageActivity.class, "1001023", "jh", "3"), "黄石市", "预约挂号", "智能导诊");
        assertShows(openHome(JyzdAreaHomeActivity.class, "1001013", "jyzd", "3"), "黄石市", "预约挂号",
                "鄂东医疗集团市中心医院", "鄂东医疗集团市妇幼保健院");
    }

    @Test
    public void personalHome() {
        assertShows(openHome(HomeActivity.class, "1001016", "sy", "3"), "就医服务", "公共卫生", "我的健康");
        assertEquals("0", AppPrefs.getScopedString("SCHEME_DISPLAY_TYPE", "1001", "")); // 10010701 params kept
    }
}
