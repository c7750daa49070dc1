/*
 * Exercises both of MedicinalDbHelper's stores, medication reminders and the notifications they
 * produce, each kept per user id. A reminder is inserted only when its id is new for that user and
 * changed through saveRemind. Notifications are saved with a time string and count as due once
 * that time has passed. Fetching them through getDueNotifications marks them read.
 */
package com.drarodor.cloud2.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.drarodor.cloud2.activity.bean.MedicinalRemindBean;
import com.drarodor.cloud2.activity.bean.NotificationDetailBean;
import com.drarodor.cloud2.common.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MedicinalDbHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Fills every field the assertions read back, including a fractional frequency, so the float
     * can be checked after storage. The second time is left unset so its null can be checked too.
     */
    private static MedicinalRemindBean remind(String id, String name, int isRemind) {
        MedicinalRemindBean remind = new MedicinalRemindBean();
        remind.setRemindId(id);
        remind.setMedicinalName(name);
        remind.setRemindTimeOne("08:00");
        remind.setStartDate("2024-05-01");
        remind.setDurationDays(7);
        remind.setIsRemind(isRemind);
        remind.setUsableFrequency(0.5f);
        return remind;
    }

    @Test
    public void remindsAreKeptPerUserAndUpdatedBySave() {
        MedicinalDbHelper.insertRemindIfAbsent(context, remind("1", "阿司匹林", 1), "u1");
        // Same id and same user, so this insert is ignored and the first name stays.
        MedicinalDbHelper.insertRemindIfAbsent(context, remind("1", "另一个", 1), "u1"); // 已有，不变
        MedicinalDbHelper.insertRemindIfAbsent(context, remind("2", "维生素", 1), "u2");

        MedicinalRemindBean stored = MedicinalDbHelper.getRemind(context, "1", "u1");
        assertEquals("阿司匹林", stored.getMedicinalName());
        assertEquals("08:00", stored.getRemindTimeOne());
        assertNull(stored.getRemindTimeTwo());
        assertEquals(7, stored.getDurationDays());
        assertEquals(0.5f, stored.getUsableFrequency(), 0.0001f);
        // Reminder 2 belongs to u2, so looking it up for u1 finds nothing: a lookup needs both the
        // id and the user.
        assertNull(MedicinalDbHelper.getRemind(context, "2", "u1"));

        stored.setIsRemind(0);
        // saveRemind overwrites the existing row, since the list still holds one entry, now with
        // reminding off.
        MedicinalDbHelper.saveRemind(context, stored, "u1");
        List<MedicinalRemindBean> list = MedicinalDbHelper.getRemindList(context, "u1");
        assertEquals(1, list.size());
        assertEquals(0, list.get(0).getIsRemind());
    }

    @Test
    public void dueNotificationsAreListedAndMarkedReadWhenShown() {
        // Times one hour before and after now make one notification due and one not, whatever the
        // clock says.
        long now = System.currentTimeMillis();
        NotificationDetailBean past = notification(DateUtils.formatDateTime(now - 3600 * 1000L), "该吃药了");
        NotificationDetailBean future = notification(DateUtils.formatDateTime(now + 3600 * 1000L), "下一次");
        MedicinalDbHelper.saveNotification(context, past, "u1");
        MedicinalDbHelper.saveNotification(context, future, "u1");
        // It has the same time as the past one but belongs to u2, so it must not appear in u1's
        // list.
        MedicinalDbHelper.saveNotification(context, notification(past.getTime(), "别人的"), "u2");

        // getAllNotifications ignores the user and returns all three rows.
        assertEquals(3, MedicinalDbHelper.getAllNotifications(context).size());
        List<NotificationDetailBean> due = MedicinalDbHelper.queryRemindList(context, "u1");
        assertEquals(1, due.size());
        assertEquals("该吃药了", due.get(0).getContext());
        assertEquals(0, due.get(0).getIsRead());

        // The result is ignored; the call is made to mark u1's due rows read.
        MedicinalDbHelper.getDueNotifications(context, "u1");
        assertEquals(1, MedicinalDbHelper.queryRemindList(context, "u1").get(0).getIsRead());

        // The id read from the saved bean removes exactly one row, leaving two.
        MedicinalDbHelper.deleteNotification(context, future.getNotificationId());
        assertEquals(2, MedicinalDbHelper.getAllNotifications(context).size());
    }

    /**
     * isRead starts at 0 so that the change made by getDueNotifications can be seen.
     */
    private static NotificationDetailBean notification(String time, String text) {
        NotificationDetailBean bean = new NotificationDetailBean();
        bean.setTime(time);
        bean.setContext(text);
        bean.setIsRead(0);
        return bean;
    }
}
