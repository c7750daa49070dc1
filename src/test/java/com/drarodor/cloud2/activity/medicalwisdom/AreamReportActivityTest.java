/*
 * Robolectric tests of the 我的报告 flow, from the home tile to the query page and then to the report
 * lists and their detail pages. Each step is checked by the texts on screen against the seeded
 * backend. One variant checks that an ordinary card number is passed on unchanged, and an empty ID
 * card stops at a dialog.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.drarodor.cloud2.Backend;
import com.drarodor.cloud2.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 我的报告 from the home: the query page, the exam and lab report lists of the seeded patient and their details. */
@RunWith(RobolectricTestRunner.class)
public class AreamReportActivityTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * Opens the home with the given parameter pairs, taps the 我的报告 tile and returns the page that
     * tap started.
     */
    private static Activity queryPage(Backend backend, String... params) {
        Activity home = Pages.home(backend, params);
        Screens.tap(home.findViewById(R.id.layout_wdbg));
        return Pages.next(home);
    }

    private static void assertShows(List<String> texts, String... expected) {
        // containsAll ignores order and extra texts; the failure message is the whole text list,
        // so it shows what was actually on screen.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(expected)));
    }

    @Test
    public void queryListsThePatientsReportsWithTheirDetails() {
        Activity query = queryPage(backend);
        assertShows(Pages.texts(query), "我的报告", "李明", "420202199003071510");
        Screens.tap(query.findViewById(R.id.btnlook));

        Activity reports = Pages.next(query);
        assertEquals(InspectAndCheckActivity.class, reports.getClass());
        assertShows(Pages.texts(reports), "检查报告", "检验报告", "胸部CT平扫");
        Pages.clickChild(reports.findViewById(R.id.inspect_list), 0, 0);
        assertShows(Pages.texts(Pages.next(reports)), "R2001", "医学影像科", "胸部", "胸部CT平扫未见明显异常。", "周海",
                "检查报告仅供参考，请以医生诊断为准。");

        // my_check switches the same reports page to its lab list, so the texts are read from
        // reports again rather than from a new page.
        Screens.tap(reports.findViewById(R.id.my_check));
        assertShows(Pages.texts(reports), "血常规", "血脂四项");
        Pages.clickChild(reports.findViewById(R.id.check_list), 0, 0);
        assertShows(Pages.texts(Pages.next(reports)), "检验报告", "血常规", "静脉血", "白细胞计数", "6.2", "血红蛋白", "128 ↓",
                "130-175", "g/L", "检验结果受多种因素影响，请咨询医生。");
    }

    @Test
    public void emptyIdCardIsAskedFor() {
        Activity query = queryPage(backend);
        Screens.type(query.findViewById(R.id.et_idcard), "");
        Screens.tap(query.findViewById(R.id.btnlook));
        assertShows(Pages.dialog(), "请输入身份证号");
        // No next started activity means the empty input stopped the query before any navigation.
        assertNull(shadowOf(query).getNextStartedActivity());
    }

    @Test
    public void anOrdinaryHospitalCardNumberIsQueried() {
        Activity query = queryPage(backend, "HOS_CARD_CARD_SHOW", "0"); // the card number field shown
        Screens.type(query.findViewById(R.id.et_card_num), "000123456"); // a hospital card, not an ID card number
        Screens.tap(query.findViewById(R.id.btnlook));
        assertTrue(Pages.dialog().toString(), !Pages.dialog().contains("输入的卡号有误，请重新输入"));
        Activity reports = Pages.next(query);
        assertEquals(InspectAndCheckActivity.class, reports.getClass());
        assertEquals("000123456", reports.getIntent().getStringExtra("str_cardNum"));
    }
}
