/*
 * Drives 近期药物 from 我的健康: the seeded list, adding a drug with name validation, dates, way and
 * amount, editing it, and deleting it by long press. Results are checked both on screen and in the
 * server's drug table. Each test opens the list from the health manager, and each new screen is
 * started from the one that opened it.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.drarodor.cloud2.Backend;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.multiregion.HealthManagerActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 近期药物 from 我的健康: the list, adding a drug (its name asked for), editing and removing one's own. */
@RunWith(RobolectricTestRunner.class)
public class RecentlyDrugHistoryActivityTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * Returns the first drug row with that name, or null when there is none; the deletion check
     * relies on the null.
     */
    private JSONObject stored(String name) {
        for (JSONObject r : backend.server.table("drug")) {
            if (name.equals(r.getString("drugName"))) {
                return r;
            }
        }
        return null;
    }

    /**
     * On failure, the message prints every text the screen shows.
     */
    private static void assertShows(List<String> texts, String... expected) {
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(expected)));
    }

    /** Picks today in the date dialog the given field opens. */
    private static void today(ActivityController<?> screen, int field) {
        // Opens the date dialog and accepts it unchanged, which gives today.
        screen.get().findViewById(field).performClick();
        Screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit));
    }

    @Test
    public void addedDrugIsListedEditedAndRemoved() {
        ActivityController<HealthManagerActivity> health = Pages.myHealth(backend);
        Screens.tap(health.get().findViewById(R.id.recentdrug_LinearLayout));
        ActivityController<RecentlyDrugHistoryActivity> list = Pages.start(RecentlyDrugHistoryActivity.class, Pages.from(health.get()));
        assertShows(Pages.texts(list.get()), "近期药物", "苯磺酸氨氯地平片", "医疗机构", "降压");

        Screens.tap(list.get().findViewById(R.id.txt_submit));
        ActivityController<AddRecentlyDrugHistoryActivity> add = Pages.start(AddRecentlyDrugHistoryActivity.class, Pages.from(list.get()));
        // An empty drug name is refused with a toast.
        Screens.tap(add.get().findViewById(R.id.txt_submit));
        assertEquals("请输入药物名称", ShadowToast.getTextOfLatestToast());
        Screens.type(add.get().findViewById(R.id.et_drugname), "二甲双胍片");
        today(add, R.id.tv_start_time);
        today(add, R.id.tv_end_time);
        Screens.tap(add.get().findViewById(R.id.tv_drug_way));
        Pages.tapDialog("口服");
        Screens.type(add.get().findViewById(R.id.et_drug_amount), "0.5g");
        Screens.tap(add.get().findViewById(R.id.txt_submit));
        assertEquals("口服", stored("二甲双胍片").getString("takeWayName"));
        // The new row is stored with record source 2, and the list below shows it as 个人添加.
        assertEquals("2", stored("二甲双胍片").getString("recordSource"));
        assertTrue(add.get().isFinishing());
        // Back on the list, the new drug is the first row, which the edit and delete below rely on
        // by using position 0.
        assertShows(Pages.texts(Pages.back(list)), "二甲双胍片", "个人添加", "苯磺酸氨氯地平片");

        ListView rows = list.get().findViewById(R.id.recently_drug_listView);
        rows.performItemClick(null, 0, 0);
        ActivityController<UpdateRecentlyDrugHistoryActivity> edit = Pages.start(UpdateRecentlyDrugHistoryActivity.class,
                Pages.from(list.get()));
        Screens.type(edit.get().findViewById(R.id.et_drug_amount), "1g");
        Screens.tap(edit.get().findViewById(R.id.txt_submit));
        assertEquals("1g", stored("二甲双胍片").getString("amount"));
        // Changing the amount leaves the chosen way as it was.
        assertEquals("口服", stored("二甲双胍片").getString("takeWayName"));
        Pages.back(list);

        // The long-click listener is called directly with a null view, for the first row.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
        Pages.tapDialog("是");
        assertEquals("当前项已经成功删除", ShadowToast.getTextOfLatestToast());
        assertNull(stored("二甲双胍片"));
        assertFalse(Pages.texts(list.get()).contains("二甲双胍片"));
    }

    @Test
    public void drugTakenAfterMealsIsStoredWithItsOwnCode() {
        ActivityController<HealthManagerActivity> health = Pages.myHealth(backend);
        Screens.tap(health.get().findViewById(R.id.recentdrug_LinearLayout));
        ActivityController<RecentlyDrugHistoryActivity> list = Pages.start(RecentlyDrugHistoryActivity.class, Pages.from(health.get()));
        Screens.tap(list.get().findViewById(R.id.txt_submit));
        ActivityController<AddRecentlyDrugHistoryActivity> add = Pages.start(AddRecentlyDrugHistoryActivity.class, Pages.from(list.get()));
        Screens.type(add.get().findViewById(R.id.et_drugname), "阿卡波糖片");
        today(add, R.id.tv_start_time);
        today(add, R.id.tv_end_time);
        Screens.tap(add.get().findViewById(R.id.tv_drug_time));
        Pages.tapDialog("饭后");
        Screens.tap(add.get().findViewById(R.id.txt_submit));
        // 饭前 1, 饭后 2, 其他 3, as the edit screen has them
        assertEquals("饭后", stored("阿卡波糖片").getString("takeTimeName"));
        // Picking 饭后 stores code 2 alongside its name.
        assertEquals("2", stored("阿卡波糖片").getString("takeTimeCode"));
    }
}
