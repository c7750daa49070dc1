/*
 * Walks the chronic disease history flow reached from 我的健康: the list, adding an entry, editing it
 * and deleting it. At each step it checks both the on-screen texts and the server's chronic table.
 * Each screen is built by Pages.start from the intent the previous screen produced through
 * Pages.from, so the steps only work in the order written. The stored helper reads the table
 * directly, so writes are confirmed without going through the UI.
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
import org.robolectric.shadows.ShadowToast;

/** 慢病史 from 我的健康: the list, adding a chronic disease picked from its kinds, editing and removing one's own. */
@RunWith(RobolectricTestRunner.class)
public class SlowHistoryActivityTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * A linear scan of the chronic table that returns the first row whose diseaseName equals name,
     * or null when no row does; it scans again on each call, so it sees rows added or removed
     * since the last call.
     */
    private JSONObject stored(String name) {
        for (JSONObject r : backend.server.table("chronic")) {
            if (name.equals(r.getString("diseaseName"))) {
                return r;
            }
        }
        return null;
    }

    /**
     * containsAll ignores order and any extra texts; the full text list becomes the failure
     * message, so a missing entry can be spotted.
     */
    private static void assertShows(List<String> texts, String... expected) {
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(expected)));
    }

    @Test
    public void addedDiseaseIsListedEditedAndRemoved() {
        ActivityController<HealthManagerActivity> health = Pages.myHealth(backend);
        // The tap only produces an intent; the next line builds SlowHistoryActivity from it.
        Screens.tap(health.get().findViewById(R.id.slow_LinearLayout));
        ActivityController<SlowHistoryActivity> list = Pages.start(SlowHistoryActivity.class, Pages.from(health.get()));
        // These texts are on the list before anything is added, so they come from the record
        // already held by the backend.
        assertShows(Pages.texts(list.get()), "慢病史", "2020-11-03", "原发性高血压", "医疗机构", "规律服药，血压控制良好");

        Screens.tap(list.get().findViewById(R.id.txt_submit));
        ActivityController<AddSlowHistoryActivity> add = Pages.start(AddSlowHistoryActivity.class, Pages.from(list.get()));
        Screens.tap(add.get().findViewById(R.id.txt_submit));
        // Submitting before a kind is picked is refused with this toast.
        assertEquals("请选择慢病类型", ShadowToast.getTextOfLatestToast());
        Screens.tap(add.get().findViewById(R.id.tv_add_slow_history_diseaseName));
        // The kind is chosen in a dialog; picking 糖尿病 is what leads to diseaseCode "1" in the
        // stored row.
        Pages.tapDialog("糖尿病");
        Screens.type(add.get().findViewById(R.id.et_add_slow_history_description), "饮食控制");
        Screens.tap(add.get().findViewById(R.id.txt_submit));
        assertEquals("1", stored("糖尿病").getString("diseaseCode"));
        // The added row carries recordSource "2", and the list shows 个人添加 for it.
        assertEquals("2", stored("糖尿病").getString("recordSource"));
        assertTrue(add.get().isFinishing());
        // Pages.back returns to the list, where the new entry now appears next to the existing
        // 原发性高血压 entry.
        assertShows(Pages.texts(Pages.back(list)), "糖尿病", "个人添加", "饮食控制", "原发性高血压");

        ListView rows = list.get().findViewById(R.id.slow_history_listview);
        // Row 0 is the new 糖尿病 entry, as the edit that follows changes that entry's description.
        rows.performItemClick(null, 0, 0);
        ActivityController<EditSlowHistoryActivity> edit = Pages.start(EditSlowHistoryActivity.class, Pages.from(list.get()));
        Screens.type(edit.get().findViewById(R.id.et_add_slow_history_description), "口服二甲双胍");
        Screens.tap(edit.get().findViewById(R.id.txt_submit));
        assertEquals("口服二甲双胍", stored("糖尿病").getString("description"));
        assertShows(Pages.texts(Pages.back(list)), "糖尿病", "口服二甲双胍");

        // The long-press listener is called directly for row 0, and the confirmation dialog is
        // answered with 是.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
        Pages.tapDialog("是");
        assertEquals("当前项已经成功删除", ShadowToast.getTextOfLatestToast());
        // The row is gone from the server table itself, not only from the screen.
        assertNull(stored("糖尿病"));
        // The list is read again without reopening it, so it must drop the row while it is still
        // showing.
        assertFalse(Pages.texts(list.get()).contains("糖尿病"));
    }
}
