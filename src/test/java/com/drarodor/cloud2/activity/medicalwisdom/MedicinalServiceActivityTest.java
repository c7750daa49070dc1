/*
 * Follows 更多服务 → 用药服务 → 用药提醒, with every server notice of typeFlag 2 marked ifSign 1 beforehand.
 * Agreeing to the notes writes a consentSign row for user 10001 with consentType 2 and opens
 * MedicinalRemindListActivity. A second tap on 用药提醒 then skips the notes and opens the list
 * directly.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.drarodor.cloud2.Backend;
import com.drarodor.cloud2.R;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 用药服务 from the home's 更多服务: the reminder notes are signed once, then 用药提醒 opens the hospital's reminder list. */
@RunWith(RobolectricTestRunner.class)
public class MedicinalServiceActivityTest {
    @Rule
    public Backend backend = new Backend();

    private static Activity openRemind(Activity service) {
        Screens.tap(service.findViewById(R.id.medical_notice_layout));
        return Pages.next(service);
    }

    @Test
    public void remindersOpenOnceTheNotesAreSigned() {
        // Notice rows are edited in place before any page loads, so every screen that fetches them
        // gets them already marked.
        for (JSONObject notice : backend.server.table("notice")) {
            if ("2".equals(notice.getString("typeFlag"))) {
                notice.put("ifSign", "1");
            }
        }
        Activity home = Pages.home(backend);
        Screens.tap(home.findViewById(R.id.lay_9));
        Activity more = Pages.next(home);
        GridView grid = more.findViewById(R.id.mordservicegrid);
        // Grid items are built through the adapter because the grid is not laid out; each item
        // titled 用药服务 is clicked.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            if ("用药服务".equals(((TextView) item.findViewById(R.id.homepage_item_text)).getText().toString())) {
                item.performClick();
            }
        }
        Activity service = Pages.next(more);
        assertEquals(MedicinalServiceActivity.class, service.getClass());
        assertTrue(Pages.texts(service).containsAll(Arrays.asList("用药服务", "药品目录", "用药提醒")));

        Activity notes = openRemind(service);
        assertEquals(MedicinalRemindNotesActivity.class, notes.getClass());
        Screens.tap(notes.findViewById(R.id.btn_agree));
        // The newest consentSign row is the one the agree tap just wrote.
        JSONObject sign = backend.server.table("consentSign").get(backend.server.table("consentSign").size() - 1);
        assertEquals("10001", sign.getString("psnId"));
        assertEquals("2", sign.getString("consentType"));
        Activity list = Pages.next(notes);
        assertEquals(MedicinalRemindListActivity.class, list.getClass());
        assertTrue(Pages.texts(list).contains("暂无用药提醒"));

        // Opening 用药提醒 again from the same service page goes straight to the list.
        assertEquals(MedicinalRemindListActivity.class, openRemind(service).getClass());
    }
}
