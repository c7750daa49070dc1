/*
 * Tests the user's own medication reminders, opened from a home whose hospital parameter
 * MEDICAL_REMINDER_TYPE is 1. It covers adding a reminder through the time and date pickers, and
 * the AlarmManager trigger time. It fires the alarm's PendingIntent to get a notification and a
 * dialog, then checks input validation, editing, and every-other-day scheduling. Reminders live in
 * MedicinalDbHelper under user "10001", and some tests seed them there directly. The default time
 * zone is set to Asia/Shanghai before each test and restored after, so the expected Calendar times
 * and the app's scheduling use the same zone.
 */
package com.drarodor.cloud2.activity.medicalwisdom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.drarodor.cloud2.Backend;
import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.MedicinalRemindBean;
import com.drarodor.cloud2.activity.multiregion.MyMessageActivity;
import com.drarodor.cloud2.storage.MedicinalDbHelper;

import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The user's own medication reminders (hospital param MEDICAL_REMINDER_TYPE 1): added, listed, scheduled with the
 * AlarmManager, reminding by notification and dialog when the alarm fires, and edited in their details.
 */
@RunWith(RobolectricTestRunner.class)
public class MedicinalRemindListForUserActivityTest {
    @Rule
    public Backend backend = new Backend();

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Holds the default zone found before the test, so restoreZone can put it back for later
     * tests.
     */
    private TimeZone zone;

    @Before
    public void deviceInChina() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** The list as 用药服务 opens it, logged in at a hospital that lets users set their own reminders. */
    private Activity list() {
        Activity home = Pages.home(backend, "MEDICAL_REMINDER_TYPE", "1");
        return Pages.open(new Intent(home, MedicinalRemindListForUserActivity.class));
    }

    /**
     * The list's submit button opens the add page; Pages.next returns the screen that tap started.
     */
    private static Activity addPage(Activity list) {
        Screens.tap(list.findViewById(R.id.txt_submit));
        return Pages.next(list);
    }

    @Test
    public void addedReminderIsListedAndRemindsWhenItsAlarmFires() {
        Activity list = list();
        Activity add = addPage(list);
        Screens.type(add.findViewById(R.id.notice_content), "阿司匹林");
        ((ViewGroup) ((ViewGroup) add.findViewById(R.id.notice_time_layout)).getChildAt(0)).getChildAt(0).performClick();
        // Clicking the first time slot opens this TimePickerDialog, the latest dialog shown.
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(8, 0);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.tap(add.findViewById(R.id.end_day_time));
        // The end date is tomorrow, computed in the zone set for the test.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.settle();
        Screens.tap(add.findViewById(R.id.txt_submit));
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());

        // A fresh list is opened, because the earlier one was built before the reminder existed.
        Activity shown = Pages.open(new Intent(list, MedicinalRemindListForUserActivity.class));
        assertTrue(Pages.texts(shown).containsAll(Arrays.asList("阿司匹林", "08:00")));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        // Expected trigger: today at 08:00:00.000, moved to tomorrow when that is not after the
        // current time truncated to the minute.
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, 8);
        at.set(Calendar.MINUTE, 0);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        // For example, at 09:30 or at 08:00:20, which truncates to 08:00:00, the alarm is
        // tomorrow; at 07:59:30 it is today.
        if (at.getTimeInMillis() <= System.currentTimeMillis() / 60000 * 60000) {
            at.add(Calendar.DAY_OF_MONTH, 1);
        }
        assertEquals(at.getTimeInMillis(), alarm.getTriggerAtMs());

        // Marks the list as in the foreground before the alarm fires, which the dialog activity's
        // start depends on.
        PushMessagesTest.foreground(MedicinalRemindListForUserActivity.class);
        try {
            // send throws a checked exception, which is rethrown as an AssertionError so the test
            // fails.
            alarm.operation.send();
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        Backend.settle();
        Notification note = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("您好，您的【阿司匹林】已到服用时间，请按时服药，健康助手助你早日康复！", note.extras.getString(Notification.EXTRA_TEXT));
        // The next activity the application started is the reminder dialog.
        Activity dialog = Pages.open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(MedicinalRemindDialogActivity.class, dialog.getClass());
        assertTrue(Pages.dialog().contains("你的健康小助手提醒您按时服药"));
        // Confirming the dialog returns to the reminder list.
        Screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        assertEquals(MedicinalRemindListForUserActivity.class.getName(),
                shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());

        // The notification's content intent opens the message centre, which then starts the
        // notification screen.
        Activity centre = Pages.open(shadowOf(note.contentIntent).getSavedIntent());
        assertEquals(MyMessageActivity.class, centre.getClass());
        assertEquals(MedicinalRemindNotificationActivity.class, Pages.next(centre).getClass());
    }

    @Test
    public void contentAndTimeAreAskedFor() {
        Activity add = addPage(list());
        Screens.tap(add.findViewById(R.id.txt_submit));
        assertEquals("请输入提醒内容", ShadowToast.getTextOfLatestToast());
        Screens.type(add.findViewById(R.id.notice_content), "阿司匹林");
        Screens.tap(add.findViewById(R.id.txt_submit));
        assertEquals("请至少设置一个提醒时间", ShadowToast.getTextOfLatestToast());
        // Neither refused submit stored anything for the user.
        assertTrue(MedicinalDbHelper.getRemindList(app, "10001").isEmpty());
    }

    @Test
    public void reminderIsEditedInItsDetails() {
        // Seeded directly; 7 days from 2024-05-01 include the start day, so the details show
        // 2024-05-07 as the end.
        MedicinalRemindBean remind = new MedicinalRemindBean();
        remind.setRemindId("1");
        remind.setMedicinalName("阿司匹林");
        remind.setRemindTimeOne("08:00");
        remind.setStartDate("2024-05-01");
        remind.setDurationDays(7);
        remind.setIsRemind(1);
        MedicinalDbHelper.saveRemind(app, remind, "10001");
        Activity list = list();
        ListView reminds = list.findViewById(R.id.lv_medicinal_remind);
        reminds.performItemClick(reminds.getChildAt(0), 0, 0);

        Activity details = Pages.next(list);
        assertTrue(Pages.texts(details).containsAll(Arrays.asList("编辑", "阿司匹林", "08:00", "2024-05-01", "2024-05-07")));
        // The first tap on the submit button, listed as 编辑 above, comes before typing; the second
        // tap saves.
        Screens.tap(details.findViewById(R.id.txt_submit));
        Screens.type(details.findViewById(R.id.notice_content), "维生素C");
        Screens.tap(details.findViewById(R.id.txt_submit));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(details.isFinishing());
        // Read back by reminder id and user, so the edit reached the database and not just the
        // screen.
        assertEquals("维生素C", MedicinalDbHelper.getRemind(app, "1", "10001").getMedicinalName());
    }

    @Test
    public void everyOtherDayReminderSkipsTheOffDayForItsLaterTimesToo() {
        // taken every other day from yesterday: today is an off day, tomorrow the next day to take it
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        MedicinalRemindBean remind = new MedicinalRemindBean();
        remind.setRemindId("1");
        remind.setMedicinalName("阿司匹林");
        remind.setRemindTimeOne("00:00"); // already past today
        remind.setRemindTimeTwo("23:59"); // still to come today
        // Formats the date as yyyy-MM-dd.
        remind.setStartDate(String.format("%tF", yesterday));
        remind.setDurationDays(7);
        remind.setUsableFrequency(0.5f);
        remind.setIsRemind(1);
        MedicinalDbHelper.saveRemind(app, remind, "10001");
        list(); // schedules the next reminder

        // Taken every other day from yesterday, the next taking day is tomorrow, so today's 23:59
        // is skipped and the alarm is tomorrow at midnight.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        tomorrow.set(Calendar.HOUR_OF_DAY, 0);
        tomorrow.set(Calendar.MINUTE, 0);
        tomorrow.set(Calendar.SECOND, 0);
        tomorrow.set(Calendar.MILLISECOND, 0);
        assertEquals(tomorrow.getTimeInMillis(), shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm().getTriggerAtMs()); // tomorrow's 00:00, not today's 23:59
    }
}
