package com.drarodor.cloud2.activity.medicalwisdom;

import static com.drarodor.cloud2.Screens.next;
import static com.drarodor.cloud2.Screens.open;
import static com.drarodor.cloud2.Screens.row;
import static com.drarodor.cloud2.Screens.tap;
import static com.drarodor.cloud2.Screens.tapRow;
import static com.drarodor.cloud2.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.drarodor.cloud2.Backend;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.Screens;
import com.drarodor.cloud2.activity.base.BaseActivity;
import com.drarodor.cloud2.storage.AppPrefs;

import java.time.Duration;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The booking path from the home's 预约挂号 tile: notice, department, doctor, schedule, time slot, confirm, order. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationBookingTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * get() throws when no schedule has that id, which fails the test rather than returning null.
     */
    private JSONObject schedule(String schId) {
        return backend.server.table("schedule").stream().filter(s -> schId.equals(s.getString("schId"))).findFirst().get();
    }

    /**
     * Empty when nothing has been booked on that schedule.
     */
    private List<JSONObject> orders(String schId) {
        return backend.server.table("order").stream().filter(o -> schId.equals(o.getString("schId"))).toList();
    }

    /** Logged in, from the home's tile to the schedule of the first doctor of a department (预约挂号). */
    private static DoctorSchemeAndMemo doctorOf(int category, int department) {
        Backend.login();
        Activity home = open(HomepageActivityGrid.class, new Intent());
        Screens.tap(home.findViewById(R.id.lay_1));
        YuyueNoticeActivity notice = next(home, YuyueNoticeActivity.class);
        tap(notice, "预约挂号");
        assertEquals("请先阅读并同意预约挂号须知", ShadowToast.getTextOfLatestToast());
        Screens.tap(notice.findViewById(R.id.agree_lay));
        tap(notice, "预约挂号");
        SelectDeptBySingleHosActivity depts = next(notice, SelectDeptBySingleHosActivity.class);
        tapRow(depts.findViewById(R.id.list1), category);
        tapRow(depts.findViewById(R.id.list2), department);
        FutureScheduleGroupByDoctorIdActivity doctors = next(depts, FutureScheduleGroupByDoctorIdActivity.class);
        row(doctors.findViewById(R.id.future_scheme), 0).performClick();
        return next(doctors, DoctorSchemeAndMemo.class);
    }

    /** Taps the first schedule's state, picks the second time slot and asks to book. */
    private static ConfirmMyOrderActivity bookFirstSchedule(DoctorSchemeAndMemo doctor) {
        return book(doctor, 0);
    }

    /** Taps the state of the schedule in that row, picks the second time slot and asks to book. */
    private static ConfirmMyOrderActivity book(DoctorSchemeAndMemo doctor, int schedule) {
        row(doctor.findViewById(R.id.lv_scheme), schedule).findViewById(R.id.scheme_state).performClick();
        ChooseClinicPeriodActivity periods = next(doctor, ChooseClinicPeriodActivity.class);
        row(periods.findViewById(R.id.arrangeByTime), 1).performClick();
        ConfirmMyOrderActivity confirm = next(periods, ConfirmMyOrderActivity.class);
        tap(confirm, "立即挂号");
        Screens.answer("是");
        return confirm;
    }

    @Test
    public void bookingTakesASlotAndShowsTheOrder() {
        DoctorSchemeAndMemo doctor = doctorOf(1, 0); // 外科 骨科: 陈志强, S8 tomorrow morning has 1 of 20 left
        ListView schemes = doctor.findViewById(R.id.lv_scheme);
        // Item 3 of a schedule row's texts is its state.
        assertEquals("有号", texts(row(schemes, 0)).get(3));
        ConfirmMyOrderActivity confirm = bookFirstSchedule(doctor);

        RegistrationDetailActivity detail = next(confirm, RegistrationDetailActivity.class);
        List<JSONObject> booked = orders("S8");
        assertEquals(1, booked.size());
        assertEquals(booked.get(0).getString("orderId"), detail.getIntent().getStringExtra("orderId"));
        assertEquals("08:30-09:00", booked.get(0).getString("appointmentTime"));
        assertTrue(texts(detail).containsAll(List.of("骨科", "陈志强", "鄂东医疗集团市中心医院", "李明", "30", "已挂号")));
        assertFalse(texts(detail).contains("取消支付")); // only the bank-kiosk build offers it
        // With 1 of 20 left, one booking must bring numRemain to exactly "0".
        assertEquals("0", schedule("S8").getString("numRemain"));

        // Reopened with the same intent, so the state is read again after the booking.
        DoctorSchemeAndMemo reopened = open(DoctorSchemeAndMemo.class, doctor.getIntent());
        assertEquals("已约满", texts(row(reopened.findViewById(R.id.lv_scheme), 0)).get(3));
    }

    /** 申请退号 on a booked registration (before the hospital's deadline, the day before at BACK_ORDER_DEADLINE): refunded, slot freed. */
    @Test
    public void aBookedRegistrationIsRefundedAndItsSlotFreed() {
        DoctorSchemeAndMemo doctor = doctorOf(1, 0); // 骨科 陈志强: S9 the day after tomorrow
        // Kept as a string so it can be compared unchanged after the refund; one less while
        // booked, equal again once refunded.
        String before = schedule("S9").getString("numRemain");
        RegistrationDetailActivity detail = next(book(doctor, 1), RegistrationDetailActivity.class);
        JSONObject order = orders("S9").get(0);
        assertEquals(Integer.parseInt(before) - 1, schedule("S9").getIntValue("numRemain"));

        tap(detail, "申请退号"); // 100903: the order and the server's time
        assertTrue(Screens.dialogTexts().contains("是否确定退号并申请退款?"));
        Screens.answer("确定");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // the 3 s countdown, then 100728
        Backend.settle();
        // An order is expected at "41" after a refund and at "40" after a cancel.
        assertEquals("41", order.getString("orderStatus"));
        assertEquals(before, schedule("S9").getString("numRemain"));
    }

    /** 导航 on a booked registration: the indoor map asks for the location permission; refused, it says so; allowed, it navigates to the order's area. */
    @Test
    public void navigationToTheRegistrationsAreaNeedsTheLocationPermission() {
        RegistrationDetailActivity detail = next(bookFirstSchedule(doctorOf(1, 0)), RegistrationDetailActivity.class);
        tap(detail, "导航");
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // Compared as lists because assertEquals on two arrays compares identity, not contents.
        assertEquals(List.of(location), List.of(shadowOf(detail).getLastRequestedPermission().requestedPermissions));
        // The result is delivered by hand with the request code the screen uses for indoor
        // navigation.
        detail.onRequestPermissionsResult(BaseActivity.PERMISSIONS_FOR_INDOOR_NAVIGATION, location,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED}); // the user refuses
        Backend.settle();
        assertEquals("室内导航需要定位权限，请允许后再试", ShadowToast.getTextOfLatestToast());
        // A refusal must not start any navigation.
        assertTrue(navigationReports().isEmpty());

        // Once granted, a second tap has to navigate without asking again, and report exactly
        // once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(location); // allowed in the settings
        tap(detail, "导航");
        List<String> reports = navigationReports();
        assertEquals(1, reports.size());
        assertTrue(reports.get(0), reports.get(0).startsWith("真实-导航回调：终点名称-门诊部，"));
    }

    /** What NavigationListener logged of the map's navigation reports. */
    private static List<String> navigationReports() {
        // Only messages under that tag that contain 导航回调 count; other logs from the map are
        // ignored.
        return ShadowLog.getLogsForTag("ShutanMapListen").stream().map(log -> log.msg).filter(msg -> msg.contains("导航回调")).toList();
    }

    /** 取消预约 on an unpaid registration of the pay-first hospital 1002 (the area build lists all hospitals' orders): slot freed. */
    @Test
    public void anUnpaidRegistrationIsCancelledAndItsSlotFreed() {
        Backend.login();
        AppPrefs.putString("type", "3");
        MyRegisterSingleActivity mine = open(MyRegisterSingleActivity.class, new Intent());
        String before = schedule("S11").getString("numRemain");
        tap(mine, "产科"); // 50003, 未付费
        RegistrationDetailActivity detail = next(mine, RegistrationDetailActivity.class);
        assertTrue(texts(detail).containsAll(List.of("未付费", "支付")));
        assertFalse(texts(detail).contains("取消支付"));

        tap(detail, "取消预约");
        Screens.answer("确定"); // 你确定要取消预约吗？
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // the 3 s countdown, then 100712
        Backend.settle();
        assertEquals("40", orders("S11").get(0).getString("orderStatus"));
        // Cancelling returns exactly one slot to the schedule.
        assertEquals(Integer.parseInt(before) + 1, schedule("S11").getIntValue("numRemain"));
    }

    @Test
    public void aFullScheduleIsRefusedWithTheServersMessage() {
        DoctorSchemeAndMemo doctor = doctorOf(0, 1); // 内科 消化内科: 刘芳, S5 tomorrow morning
        // Changed on the server after the doctor screen showed a free slot, so the refusal can
        // only come from the booking request.
        schedule("S5").put("numRemain", "0"); // the last slot went to someone else meanwhile
        ConfirmMyOrderActivity confirm = bookFirstSchedule(doctor);

        assertEquals("该时段号源已约满，请选择其他时段", ShadowToast.getTextOfLatestToast());
        // A refused booking opens no further screen, creates no order and leaves numRemain at 0.
        assertNull(shadowOf(confirm).getNextStartedActivity());
        assertTrue(orders("S5").isEmpty());
        assertEquals("0", schedule("S5").getString("numRemain"));
    }

    /** request2.ActivityIntentFactory: the 301 build's department schedule opens its own doctor screen. */
    @Test
    public void theH301BuildOpensItsOwnDoctorScreen() {
        // Both prefs are set before the captcha request and before any screen opens, so everything
        // that follows runs as the 301 build.
        AppPrefs.putString("sysCode", "1001001");
        AppPrefs.putString("authPsw", "your_auth_psw_h301");
        BaseActivity.getCaptcha();
        Backend.settle();
        open(SingleHosAutoHomeActivity.class, new Intent().putExtra("turnFrom", "main"));
        YuyueNoticeActivity notice = open(YuyueNoticeActivity.class, new Intent());
        Screens.tap(notice.findViewById(R.id.agree_lay));
        // The 301 build's notice button reads 挂号, not 预约挂号.
        tap(notice, "挂号");
        SelectDeptBy301HosActivity depts = next(notice, SelectDeptBy301HosActivity.class);
        tapRow(depts.findViewById(R.id.list2), 0);
        FutureScheduleGroupByDoctorIdActivity doctors = next(depts, FutureScheduleGroupByDoctorIdActivity.class);
        row(doctors.findViewById(R.id.future_scheme), 0).performClick();
        DoctorSchemeAndMemoOf301 doctor = next(doctors, DoctorSchemeAndMemoOf301.class);
        List<String> texts = texts(doctor);
        assertTrue(texts.toString(), texts.containsAll(List.of("心血管内科", "主任医师", "有号")));
        assertTrue(texts.toString(), Screens.text(doctor, R.id.tv_doctor_name).startsWith("王建国（"));
        // The 301 doctor screen must stay open once it has loaded.
        assertFalse(doctor.isFinishing());
    }
}
