/*
 * Walks the past-history screens from the health page: listing, adding with the name required,
 * renaming and deleting by long press. Each screen is reached by tapping and then building the
 * activity its caller started, through Pages.start, which throws if the intent targets another
 * class. Results are checked twice, in the server's pastIllness table through stored and in the
 * visible texts after Pages.back resumes the list.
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

/** 既往史 from 我的健康: the list, adding an illness (its name asked for), editing and removing one's own. */
@RunWith(RobolectricTestRunner.class)
public class PastHistoryActivityTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * Returns the first pastIllness row with that diseaseName, or null. A null result is how the
     * test proves that a rename or a delete removed the old entry.
     */
    private JSONObject stored(String name) {
        for (JSONObject r : backend.server.table("pastIllness")) {
            if (name.equals(r.getString("diseaseName"))) {
                return r;
            }
        }
        return null;
    }

    private static void assertShows(List<String> texts, String... expected) {
        // containsAll ignores order and any extra texts; the full text list becomes the failure
        // message.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(expected)));
    }

    @Test
    public void addedIllnessIsListedEditedAndRemoved() {
        ActivityController<HealthManagerActivity> health = Pages.myHealth(backend);
        Screens.tap(health.get().findViewById(R.id.ll_past_history_title));
        ActivityController<PastHistoryActivity> list = Pages.start(PastHistoryActivity.class, Pages.from(health.get()));
        assertShows(Pages.texts(list.get()), "既往史", "2015-08-20", "急性阑尾炎", "医疗机构", "腹腔镜阑尾切除术，术后恢复良好");

        Screens.tap(list.get().findViewById(R.id.txt_submit));
        ActivityController<AddPastHistoryActivity> add = Pages.start(AddPastHistoryActivity.class, Pages.from(list.get()));
        // Submitting with an empty name must only show the toast and add nothing.
        Screens.tap(add.get().findViewById(R.id.txt_submit));
        assertEquals("请输入病症名称", ShadowToast.getTextOfLatestToast());
        Screens.type(add.get().findViewById(R.id.et_add_past_history_diseaseName), "胆囊炎");
        Screens.type(add.get().findViewById(R.id.et_add_past_history_description), "保守治疗");
        Screens.tap(add.get().findViewById(R.id.txt_submit));
        // The server row, not the screen, is checked for the source and treatment the form sent.
        assertEquals("2", stored("胆囊炎").getString("recordSource"));
        assertEquals("保守治疗", stored("胆囊炎").getString("treatment"));
        // A successful save finishes the add screen, so control returns to the list.
        assertTrue(add.get().isFinishing());
        assertShows(Pages.texts(Pages.back(list)), "胆囊炎", "个人添加", "保守治疗", "急性阑尾炎");

        ListView rows = list.get().findViewById(R.id.past_history_listview);
        // Position 0 is the newly added illness, as the rename checks below confirm.
        rows.performItemClick(null, 0, 0);
        ActivityController<PastHistoryUpdateActivity> edit = Pages.start(PastHistoryUpdateActivity.class, Pages.from(list.get()));
        // Only the name is retyped; the stored treatment has to survive the update unchanged.
        Screens.type(edit.get().findViewById(R.id.et_update_past_history_diseaseName), "慢性胆囊炎");
        Screens.tap(edit.get().findViewById(R.id.txt_submit));
        assertNull(stored("胆囊炎"));
        assertEquals("保守治疗", stored("慢性胆囊炎").getString("treatment"));
        assertShows(Pages.texts(Pages.back(list)), "慢性胆囊炎", "急性阑尾炎");

        // The long-click listener is called directly with a null view, as a long press on row 0
        // would call it.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
        // The delete is confirmed by tapping 是 in the dialog that the long press shows.
        Pages.tapDialog("是");
        assertEquals("当前项已经成功删除", ShadowToast.getTextOfLatestToast());
        assertNull(stored("慢性胆囊炎"));
        assertFalse(Pages.texts(list.get()).contains("慢性胆囊炎"));
        // Going back to the health page shows the remaining illness there too.
        assertShows(Pages.texts(Pages.back(health)), "急性阑尾炎");
    }
}
