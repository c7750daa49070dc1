/*
 * Collects a doctor from the doctor detail screen, then checks that the favourites list opened
 * from MyServiceActivity shows that doctor next to the entry the server already holds.
 */
package com.drarodor.cloud2.activity.personalcenter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drarodor.cloud2.Backend;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.medicalwisdom.HomepageActivityGrid;
import com.drarodor.cloud2.activity.medicalwisdom.SpecialDoctorInfoActivity;
import com.drarodor.cloud2.storage.AppPrefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 我的收藏：列出本人收藏的医生，在专家介绍里收藏的医生随后也在其中。 */
@RunWith(RobolectricTestRunner.class)
public class MyCollectActivityTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void listsTheCollectedDoctors() {
        Backend.login();
        Robolectric.buildActivity(HomepageActivityGrid.class).setup(); // 本院参数：IF_COLLECT 开
        Backend.settle();
        // The me screen is built before the doctor is collected; its favourites screen is opened
        // only afterwards.
        MyServiceActivity me = Robolectric.buildActivity(MyServiceActivity.class).setup().get();
        assertEquals(View.VISIBLE, me.findViewById(R.id.img_mycollection).getVisibility());
        AppPrefs.putString("docId", "D1001"); // 如搜索专家的列表打开专家介绍
        AppPrefs.putString("doctorname", "王建国");
        SpecialDoctorInfoActivity doctor = Robolectric.buildActivity(SpecialDoctorInfoActivity.class).setup().get();
        Backend.settle();
        Ui.tap(doctor, R.id.save_doctor);

        Ui.tap(me, R.id.img_mycollection);
        MyCollectActivity page = Ui.next(me, MyCollectActivity.class);
        ListView list = page.findViewById(R.id.lv_doctor);
        // There are two rows: the doctor collected here sits at index 1, after the entry that was
        // already on the server.
        assertEquals(2, list.getAdapter().getCount());
        // getView with no recycled view builds the row straight from the adapter, so no layout
        // pass is needed.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("王建国", ((TextView) row.findViewById(R.id.doctor_name)).getText().toString());
    }
}
