/*
 * Opens the service evaluation screen with the registration data a list would hand it, submits a
 * very dissatisfied rating with a suggestion, then reopens it as already evaluated and finds the
 * suggestion shown read-only. The open helper builds the intent and settles the backend so each
 * page has loaded before the checks.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drarodor.cloud2.Backend;
import com.drarodor.cloud2.R;

import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 服务评价：我的挂号（开了服务评价的版本）带着挂号信息打开，评价存到服务端，评过后只读显示。 */
@RunWith(RobolectricTestRunner.class)
public class ServiceEvaluationActivityTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * ifAlreadyEvaluate "1" opens the page for evaluating and "0" opens it read-only, as the two
     * calls below show.
     */
    private static ServiceEvaluationActivity open(String ifAlreadyEvaluate) {
        HashMap<String, String> map = new HashMap<>(); // 同 RegistrationAdapter 交给 onSatisfactionClick 的
        map.put("hospital", "鄂东医疗集团市中心医院");
        map.put("department", "消化内科");
        map.put("doctor", "刘芳");
        map.put("hosId", "1001");
        map.put("orderId", "H50002");
        map.put("ifAlreadyEvaluate", ifAlreadyEvaluate);
        // The map travels as the intent's docInfoMap extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServiceEvaluationActivity.class).putExtra("docInfoMap", map);
        ServiceEvaluationActivity page = Robolectric.buildActivity(ServiceEvaluationActivity.class, intent).setup().get();
        Backend.settle();
        return page;
    }

    @Test
    public void evaluationIsStoredAndShownBack() {
        Backend.login();
        ServiceEvaluationActivity page = open("1");
        ((ListView) page.findViewById(R.id.lv_satisfaction_choice)).performItemClick(null, 4, 4); // 非常不满意
        Screens.type(page.findViewById(R.id.et_suggestion), "挂号排队太久");
        Screens.tap(page.findViewById(R.id.txt_submit));
        assertTrue(page.isFinishing());
        // The rating lands in the server's evaluation table, and the order with hosOrderId H50002
        // is switched to ifAlreadyEvaluate "0".
        assertEquals("9", backend.server.table("evaluation").get(0).getString("rateVisit"));
        assertEquals("0", backend.server.table("order").stream().filter(o -> "H50002".equals(o.getString("hosOrderId")))
                .findFirst().get().getString("ifAlreadyEvaluate"));

        // Reopened with "0", as the server now holds for this order.
        ServiceEvaluationActivity again = open("0");
        assertEquals("挂号排队太久", ((TextView) again.findViewById(R.id.tv_suggestion)).getText().toString());
        assertEquals(View.VISIBLE, again.findViewById(R.id.tv_suggestion).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.txt_submit).getVisibility());
    }
}
