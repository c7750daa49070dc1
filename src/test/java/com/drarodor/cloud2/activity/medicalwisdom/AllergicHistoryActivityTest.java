/*
 * Walks 过敏史 from the 我的健康 page against the Backend's allergy table. It lists a hospital record,
 * adds a personal allergen chosen from a picker, edits it and deletes it. Pages starts each screen
 * from the one before it and reads its texts, and stored looks a record up by allergen name to
 * check what each step saved.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.NumberPicker;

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

/** 过敏史 from 我的健康: the list, adding an allergen picked from the terms, editing and removing one's own. */
@RunWith(RobolectricTestRunner.class)
public class AllergicHistoryActivityTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * name.equals is used rather than the record's value, so rows without a name are skipped; the
     * method returns null once the row is deleted.
     */
    private JSONObject stored(String name) {
        for (JSONObject r : backend.server.table("allergy")) {
            if (name.equals(r.getString("anaphylactogenName"))) {
                return r;
            }
        }
        return null;
    }

    private static void assertShows(List<String> texts, String... expected) {
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(expected)));
    }

    @Test
    public void addedAllergenIsListedEditedAndRemoved() {
        ActivityController<HealthManagerActivity> health = Pages.myHealth(backend);
        Screens.tap(health.get().findViewById(R.id.ll_allergic_history_title));
        ActivityController<AllergicHistoryActivity> list = Pages.start(AllergicHistoryActivity.class, Pages.from(health.get()));
        assertShows(Pages.texts(list.get()), "过敏史", "2019-05-12", "青霉素类抗生素", "医疗机构", "皮疹、瘙痒");

        Screens.tap(list.get().findViewById(R.id.txt_submit));
        ActivityController<AddAllergicHistoryActivity> add = Pages.start(AddAllergicHistoryActivity.class, Pages.from(list.get()));
        // Submitting before picking a source only gives a toast and saves nothing.
        Screens.tap(add.get().findViewById(R.id.txt_submit));
        assertEquals("请选择过敏源!", ShadowToast.getTextOfLatestToast());
        Screens.tap(add.get().findViewById(R.id.ll_allergic_resource));
        ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.np_allergic_resource)).setValue(3);
        Pages.tapDialog("确定");
        Screens.type(add.get().findViewById(R.id.et_add_allergic_history_description), "荨麻疹");
        Screens.tap(add.get().findViewById(R.id.txt_submit));
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        JSONObject added = stored("头孢类抗生素");
        assertEquals("1.3", added.getString("anaphylactogenCode"));
        // recordSource "2" is the kind the list shows as 个人添加, unlike the hospital's 医疗机构 row.
        assertEquals("2", added.getString("recordSource"));
        assertTrue(add.get().isFinishing());
        assertShows(Pages.texts(Pages.back(list)), "头孢类抗生素", "个人添加", "荨麻疹", "青霉素类抗生素");

        ListView rows = list.get().findViewById(R.id.allergic_listView);
        rows.performItemClick(null, 1, 0); // 青霉素类抗生素, from the hospital: not editable
        assertNull(Pages.from(list.get()));
        // The personal record is listed at row 0, above the hospital one, so this click opens it
        // for editing.
        rows.performItemClick(null, 0, 0);
        ActivityController<EditAllergicHistoryActivity> edit = Pages.start(EditAllergicHistoryActivity.class, Pages.from(list.get()));
        Screens.type(edit.get().findViewById(R.id.et_add_allergic_history_description), "全身荨麻疹");
        Screens.tap(edit.get().findViewById(R.id.txt_submit));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("全身荨麻疹", stored("头孢类抗生素").getString("symptom"));
        // Editing the symptom leaves the allergen code unchanged.
        assertEquals("1.3", stored("头孢类抗生素").getString("anaphylactogenCode"));
        assertShows(Pages.texts(Pages.back(list)), "全身荨麻疹", "个人添加");

        // The long-click listener is called directly with a null view; only the position picks the
        // row to delete.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
        Pages.tapDialog("是");
        assertEquals("当前项已经成功删除", ShadowToast.getTextOfLatestToast());
        assertNull(stored("头孢类抗生素"));
        assertTrue(!Pages.texts(list.get()).contains("头孢类抗生素"));
        // Back on the health page, only the hospital allergen is left in the summary.
        assertShows(Pages.texts(Pages.back(health)), "过敏源:青霉素类抗生素");
    }
}
