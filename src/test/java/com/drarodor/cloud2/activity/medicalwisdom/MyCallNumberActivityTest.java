/*
 * Checks the queue screen MyCallNumberActivity as the home's 排队叫号 tile starts it, and the notice
 * screen that can lead to it. Each radio button of the queue screen shows a different list from
 * the server. The rows helper reads each list as department, doctor and number strings. The notice
 * screen loads its HTML from the server, and its agree button starts the queue screen.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarodor.cloud2.Backend;
import com.drarodor.cloud2.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 排队叫号（及其使用须知）：首页「排队叫号」打开，各队列（医院参数 QUEUE_TYPE）的叫号与本人今日挂号的候诊号来自服务端。 */
@RunWith(RobolectricTestRunner.class)
public class MyCallNumberActivityTest {
    @Rule
    public Backend backend = new Backend();

    /** 列表各行的「科室 医生 号」 */
    private static List<String> rows(Activity page, int numberId) {
        ListView list = page.findViewById(R.id.lv_call_num);
        List<String> rows = new ArrayList<>();
        // Starts after the header rows so only data rows are read; each row is built fresh from
        // the adapter rather than taken from the laid-out list.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // The number view is passed in because it differs by tab: tv_current_num for the
            // called number, tv_my_num for the user's own waiting number.
            rows.add(((TextView) row.findViewById(R.id.tv_dept_name)).getText() + " " + ((TextView) row.findViewById(R.id.tv_doc_name)).getText()
                    + " " + ((TextView) row.findViewById(numberId)).getText());
        }
        return rows;
    }

    @Test
    public void queuesAndMyNumberComeFromTheServer() {
        Backend.login();
        Activity home = Robolectric.buildActivity(HomepageActivityGrid.class).setup().get();
        Backend.settle();
        Screens.tap(home.findViewById(R.id.layout_pdjh));
        // Built with the intent the tile tap recorded, so it gets whatever extras the home passes.
        Activity page = Robolectric.buildActivity(MyCallNumberActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        Backend.settle();
        assertEquals(View.GONE, page.findViewById(R.id.rb_check_call).getVisibility());
        assertEquals(3, rows(page, R.id.tv_current_num).size()); // 科室叫号：本院全部队列

        Screens.tap(page.findViewById(R.id.rb_expert_call));
        // The expert tab narrows the list to a single queue.
        assertEquals(List.of("心血管内科 王建国 8"), rows(page, R.id.tv_current_num));

        Screens.tap(page.findViewById(R.id.rb_my_call));
        // My tab shows the waiting number from the user's own registration today.
        assertEquals(List.of("骨科 陈志强 3"), rows(page, R.id.tv_my_num));
    }

    @Test
    public void noticeFromTheServerThenAgreeingOpensTheQueue() {
        Backend.login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyCallNumberNoticeActivity.class).putExtra("activityTitle", "排队叫号");
        Activity notice = Robolectric.buildActivity(MyCallNumberNoticeActivity.class, intent).setup().get(); // 首页（叫号须知版本）
        Backend.settle();
        WebView web = notice.findViewById(R.id.web_check_appointment_notice);
        // The web view must get the notice HTML exactly as the server returned it.
        assertEquals("<p>叫号信息仅供参考，请留意诊区广播。</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
        Screens.tap(notice.findViewById(R.id.btn_agree));
        assertEquals(MyCallNumberActivity.class.getName(), shadowOf(notice).getNextStartedActivity().getComponent().getClassName());
    }
}
