/*
 * Robolectric tests of outpatient check-in. todaysOrder logs in, loads the home and grants coarse
 * location. tapToday then sets a position, opens the 门诊报到 page from that home and taps the single
 * order's button. The server's order row is read afterwards to see whether its reportFlag moved
 * from 1 to 0. Cases cover a far position, a near one followed by the voucher, a hospital with
 * blank coordinates and one with no report-distance parameter.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.drarodor.cloud2.Backend;
import com.drarodor.cloud2.R;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 门诊报到：今日的挂号按定位报到，报到状态与候诊号来自服务端，报到后可看就诊凭据。 */
@RunWith(RobolectricTestRunner.class)
public class ClinicReportActivityTest {
    @Rule
    public Backend backend = new Backend();

    @After
    public void forgetLocation() {
        // tapToday sets these properties, so clearing them after each test keeps one test's
        // position out of the next one in the same JVM.
        System.clearProperty("cloud2.location.latitude");
        System.clearProperty("cloud2.location.longitude");
    }

    /**
     * Set by todaysOrder, which therefore has to run before tapToday in each test.
     */
    private HomepageActivityGrid home;

    /** 首页「门诊报到」（XT010，已登录）在 lat,lng 处打开的页面，点它今日一单的按钮 */
    private Activity tapToday(String lat, String lng) {
        System.setProperty("cloud2.location.latitude", lat);
        System.setProperty("cloud2.location.longitude", lng);
        home.handleFunction("ANDROIDXT010", "1", "", "门诊报到", "1");
        // Under Robolectric a started activity is only recorded, not launched, so the page is
        // built from the intent the home recorded.
        Activity page = Robolectric.buildActivity(ClinicReportActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        Backend.settle();
        ListView list = page.findViewById(R.id.report_list);
        assertEquals(1, list.getChildCount());
        assertEquals("骨科", ((TextView) list.getChildAt(0).findViewById(R.id.dept_name)).getText().toString());
        // The caller reads the outcome of this tap from the dialog, the toast or the order row.
        list.getChildAt(0).findViewById(R.id.btn_report).performClick();
        Backend.settle();
        return page;
    }

    private static boolean shows(View view, String text) {
        // Matches only a TextView whose whole text equals text; the loop ORs in every descendant,
        // so a match anywhere in the tree gives true and a plain View gives false.
        boolean found = view instanceof TextView && text.contentEquals(((TextView) view).getText());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found |= shows(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }

    private static String reportFlag(JSONObject order) {
        return order.getString("reportFlag");
    }

    /** 已登录、首页载入医院参数（报到距离）、可定位时今日的那一单 */
    private JSONObject todaysOrder() {
        Backend.login();
        home = Robolectric.buildActivity(HomepageActivityGrid.class).setup().get();
        Backend.settle();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The tests treat the returned object as the server's stored order: they read reportFlag
        // from it after a check-in and blank its coordinates before one.
        return backend.server.table("order").stream().filter(o -> "50005".equals(o.getString("visitId"))).findFirst().get();
    }

    @Test
    public void checkInNearTheHospitalThenShowsTheVoucher() {
        JSONObject order = todaysOrder();

        tapToday("30.5928", "114.3055"); // 武汉，离医院百余公里
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "您好，您距离医院较远，请尽快按照规定的时间前往医院点击报到取号！"));
        assertEquals("1", reportFlag(order));

        // Uses the same home with a nearer position; this second tap opens a fresh page whose
        // check-in now succeeds.
        Activity page = tapToday("30.2066", "115.0870");
        assertEquals("报到成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("0", reportFlag(order));
        Button button = ((ListView) page.findViewById(R.id.report_list)).getChildAt(0).findViewById(R.id.btn_report);
        assertEquals("就诊凭据", button.getText().toString());

        button.performClick();
        Activity voucher = Robolectric.buildActivity(ClinicReportDetailActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        Backend.settle();
        assertEquals("3", ((TextView) voucher.findViewById(R.id.tv_queue_no_value)).getText().toString());
        assertEquals("陈志强", ((TextView) voucher.findViewById(R.id.tv_docname_value)).getText().toString());
        assertTrue(((TextView) voucher.findViewById(R.id.tv_clinic_detail_notes)).getText().toString().contains("二维码"));
    }

    @Test
    public void aHospitalWithoutCoordinatesRefusesTheCheckIn() {
        JSONObject order = todaysOrder();
        order.put("hosGisLng", "");
        order.put("hosGisLat", "");

        tapToday("30.2066", "115.0870");
        assertEquals("定位失败，无法报道！", ShadowToast.getTextOfLatestToast());
        assertEquals("1", reportFlag(order));
    }

    @Test
    public void aHospitalWithoutAReportDistanceSetsNoLimit() {
        // Removed before todaysOrder, because the home loads the hospital parameters when it is
        // built there.
        backend.server.table("param").removeIf(p -> "OUTPATIENT_REPORT_DISTANCE".equals(p.getString("paramCode")));
        JSONObject order = todaysOrder();

        tapToday("30.5928", "114.3055"); // 武汉，离医院百余公里
        assertEquals("报到成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("0", reportFlag(order));
    }
}
