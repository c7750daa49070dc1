/*
 * Works out when the current person's next medication reminder is due and keeps a single wake-up
 * alarm set for that moment, at minute precision. refreshReminder is the entry point: it asks
 * findNextReminder for the next due notification, then either schedules the alarm or cancels it.
 * findNextReminder first checks the remaining reminder times of today; only if none is left does
 * it check tomorrow. It uses calcFrequencyOffset for plans taken less often than daily and
 * buildReminderMessage for the notification text, and it also rewrites the stored notifications.
 * scheduleAlarm and cancelAlarm build matching broadcast intents, so a cancel finds the alarm that
 * a schedule set.
 */
package com.drarodor.cloud2.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.drarodor.cloud2.activity.bean.MedicinalRemindBean;
import com.drarodor.cloud2.activity.bean.NotificationDetailBean;
import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.common.DateUtils;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.storage.MedicinalDbHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds no fields, so instances are interchangeable; each call reads the plans, preferences and
 * clock afresh.
 */
public class MedicinalRemindNotifier {

    public MedicinalRemindNotifier() {
    }

    /**
     * Call this whenever the plans change or an alarm has fired. findNextReminder deletes stored
     * notifications that are not yet due and saves the new one, so this call changes the
     * notification store even on the branch that cancels the alarm.
     */
    public void refreshReminder(Context context) {
        NotificationDetailBean receiver = findNextReminder(context);
        if (receiver != null) {
            Log.d("用药提示－闹钟设定", receiver.getTime() + '\t' + receiver.getContext());
            scheduleAlarm(receiver, context);
        } else {
            // A null result means no candidate time exists today or tomorrow, so any earlier alarm
            // is removed rather than left pointing at an old time.
            cancelAlarm(context);
        }
    }

    //取消已设定的用药提醒闹钟
    public void cancelAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(
                context.ALARM_SERVICE);
        // AlarmManager matches alarms by intent equality (component, action, data), not by extras,
        // so this intent without the bean still matches the one built in scheduleAlarm.
        Intent intent = new Intent(context,
                MedicinalRemindAlarmBroadcast.class);
        intent.setAction("com.drarodor.broadcast.MEDICINAL_REMIND_BROADCAST");
        // Request code 0 must stay the same as in scheduleAlarm, or the cancel would target a
        // different PendingIntent and the scheduled alarm would survive.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                intent, 0);
        // A failure is only logged; the caller gets no signal that the alarm may still be set.
        try {
            alarmManager.cancel(pendingIntent);
            Log.e("用药提醒闹钟", "取消成功");
        } catch (Exception e) {
            Log.e("用药提醒闹钟", "AlarmManager cancel fail! －detail:" + e.toString());
        }
    }

    /**
     * receiver.getTime() must be in the format that parseDateTimeMillis reads, which is the format
     * findNextReminder writes with formatDateTime.
     */
    public void scheduleAlarm(NotificationDetailBean receiver, Context context) {
        Intent intent = new Intent(context,
                MedicinalRemindAlarmBroadcast.class);
        // The bean travels to the broadcast receiver as an extra. FLAG_UPDATE_CURRENT replaces the
        // extras of an existing matching PendingIntent, so the receiver gets the newest bean and
        // not the one from the first scheduling.
        intent.putExtra("NotificationDetailBean", receiver);
        intent.setAction("com.drarodor.broadcast.MEDICINAL_REMIND_BROADCAST");
        PendingIntent sender = PendingIntent.getBroadcast(context
                        .getApplicationContext(), 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager) context.getSystemService(context
                .ALARM_SERVICE);
        // Setting an alarm with the same PendingIntent replaces the earlier one, so at most one
        // reminder alarm is pending at any time. RTC_WAKEUP takes wall-clock milliseconds and
        // wakes the device.
        alarm.set(AlarmManager.RTC_WAKEUP, DateUtils.parseDateTimeMillis(receiver
                .getTime()), sender);
    }

    /**
     * 用药提示精度为分钟
     *
     * @return 返回NULL时表示没有未来的提醒，
     * 其他情况下返回设定好的的NotificationDetailBean,
     * 表示需要产生的下一次提醒信息
     */
    public NotificationDetailBean findNextReminder(Context context) {
        // The same object is filled in and returned, or dropped to null at the end when nothing
        // was found.
        NotificationDetailBean nextReminder = new NotificationDetailBean();
        // Best span found so far, in minutes from now. It starts at 1E06 minutes (about 694 days),
        // so any real span today or tomorrow is smaller. Only positive spans are ever stored, so
        // the tie branches can never collect past times.
        double nextReminderTimeMinuteSpanPositive = 1E06;
        // Formatted date-time of the winning minute. It is set only together with a reset of the
        // list, so it always belongs to the beans in endDateNextMedicianList.
        String nextReminderTime = "";

        Date startDate;
        Date endDate;
        long nowTimeMinute;

        String nextRemindMedicianString = "";
        // Beans tied at the best span. The list is cleared whenever a strictly earlier time is
        // found and appended to on an equal one, so one notification can cover several medicines
        // due in the same minute.
        List<MedicinalRemindBean> endDateNextMedicianList = new ArrayList<MedicinalRemindBean>();

        // Plans are fetched for the person id kept in preferences, with an empty id when none is
        // stored.
        List<MedicinalRemindBean> beans = MedicinalDbHelper.getRemindList(context, AppPrefs.getString("psnId",""));

        // First pass: today's times of every plan that is switched on and whose window from
        // startDate to endDate, both included, contains today.
        for (MedicinalRemindBean remindBean : beans) {
            startDate = DateUtils.parseIsoDate(remindBean.getStartDate());
            // endDate is startDate shifted by the plan's duration in days.
            endDate = DateUtils.shiftByDays(startDate, remindBean.getDurationDays());
            //今日(00:00:00:000)
            Date todayDate = DateUtils.parseDateGmt8(DateUtils.formatNowGmt8(DateUtils.isoDateFormat), DateUtils.isoDateFormat);
            //分钟精度的当前时间
            nowTimeMinute = new Date().getTime() / (60 * 1000) * (60 * 1000);
            //判断是否在提醒期内
            if (remindBean.getIsRemind() == 1 &&
                    todayDate.compareTo(startDate) >= 0 &&
                    todayDate.compareTo(endDate) <= 0) {
                // Each of the eight slots is handled in the same way in this pass, and every
                // non-null slot of a plan competes.
                if (remindBean.getRemindTimeOne() != null) {
                    // Today's clock time for the slot is pushed forward by calcFrequencyOffset,
                    // which is whole days and is 0 for daily or more frequent plans.
                    long remindTimeMinuteToday = DateUtils.parseTimeTodayMillis(remindBean.getRemindTimeOne()) + calcFrequencyOffset(remindBean);
                    // Example: now 08:30:45 is truncated to 08:30:00; a slot at 09:00 gives (09:00
                    // − 08:30) / 60000 = 30 minutes. A slot at the current minute gives 0 and is
                    // skipped, as is any earlier time.
                    long futureRemindTimeMinuteSpan = (remindTimeMinuteToday - nowTimeMinute) / 60000;
                    // Strictly earlier wins and resets the list. An equal span falls through to
                    // the tie branch below.
                    if (futureRemindTimeMinuteSpan > 0 && nextReminderTimeMinuteSpanPositive > futureRemindTimeMinuteSpan) {
                        nextReminderTimeMinuteSpanPositive = futureRemindTimeMinuteSpan;
                        nextReminderTime = DateUtils.formatDateTime(remindTimeMinuteToday);
                        endDateNextMedicianList.clear();
                        endDateNextMedicianList.add(remindBean);
                    }else if(nextReminderTimeMinuteSpanPositive == futureRemindTimeMinuteSpan){
                        // A tie adds this plan without changing nextReminderTime, because the time
                        // is identical.
                        endDateNextMedicianList.add(remindBean);
                    }
                }
                if (remindBean.getRemindTimeTwo() != null) {
                    long remindTimeMinuteToday = DateUtils.parseTimeTodayMillis(remindBean.getRemindTimeTwo()) + calcFrequencyOffset(remindBean);
                    long futureRemindTimeMinuteSpan = (remindTimeMinuteToday - nowTimeMinute) / 60000;
                    if (futureRemindTimeMinuteSpan > 0 && nextReminderTimeMinuteSpanPositive > futureRemindTimeMinuteSpan) {
                        nextReminderTimeMinuteSpanPositive = futureRemindTimeMinuteSpan;
                        nextReminderTime = DateUtils.formatDateTime(remindTimeMinuteToday);
                        endDateNextMedicianList.clear();
                        endDateNextMedicianList.add(remindBean);
                    }else if(nextReminderTimeMinuteSpanPositive == futureRemindTimeMinuteSpan){
                        endDateNextMedicianList.add(remindBean);
                    }
                }
                if (remindBean.getRemindTimeThree() != null) {
                    long remindTimeMinuteToday = DateUtils.parseTimeTodayMillis(remindBean.getRemindTimeThree()) + calcFrequencyOffset(remindBean);
                    long futureRemindTimeMinuteSpan = (remindTimeMinuteToday - nowTimeMinute) / 60000;
                    if (futureRemindTimeMinuteSpan > 0 && nextReminderTimeMinuteSpanPositive > futureRemindTimeMinuteSpan) {
                        nextReminderTimeMinuteSpanPositive = futureRemindTimeMinuteSpan;
                        nextReminderTime = DateUtils.formatDateTime(remindTimeMinuteToday);
                        endDateNextMedicianList.clear();
                        endDateNextMedicianList.add(remindBean);
                    }else if(nextReminderTimeMinuteSpanPositive == futureRemindTimeMinuteSpan){
                        endDateNextMedicianList.add(remindBean);
                    }
                }
                if (remindBean.getRemindTimeFour() != null) {
                    long remindTimeMinuteToday = DateUtils.parseTimeTodayMillis(remindBean.getRemindTimeFour()) + calcFrequencyOffset(remindBean);
                    long futureRemindTimeMinuteSpan = (remindTimeMinuteToday - nowTimeMinute) / 60000;
                    if (futureRemindTimeMinuteSpan > 0 && nextReminderTimeMinuteSpanPositive > futureRemindTimeMinuteSpan) {
                        nextReminderTimeMinuteSpanPositive = futureRemindTimeMinuteSpan;
                        nextReminderTime = DateUtils.formatDateTime(remindTimeMinuteToday);
                        endDateNextMedicianList.clear();
                        endDateNextMedicianList.add(remindBean);
                    }else if(nextReminderTimeMinuteSpanPositive == futureRemindTimeMinuteSpan){
                        endDateNextMedicianList.add(remindBean);
                    }
                }
                if (remindBean.getRemindTimeFive() != null) {
                    long remindTimeMinuteToday = DateUtils.parseTimeTodayMillis(remindBean.getRemindTimeFive()) + calcFrequencyOffset(remindBean);
                    long futureRemindTimeMinuteSpan = (remindTimeMinuteToday - nowTimeMinute) / 60000;
                    if (futureRemindTimeMinuteSpan > 0 && nextReminderTimeMinuteSpanPositive > futureRemindTimeMinuteSpan) {
                        nextReminderTimeMinuteSpanPositive = futureRemindTimeMinuteSpan;
                        nextReminderTime = DateUtils.formatDateTime(remindTimeMinuteToday);
                        endDateNextMedicianList.clear();
                        endDateNextMedicianList.add(remindBean);
                    }else if(nextReminderTimeMinuteSpanPositive == futureRemindTimeMinuteSpan){
                        endDateNextMedicianList.add(remindBean);
                    }
                }
                if (remindBean.getRemindTimeSix() != null) {
                    long remindTimeMinuteToday = DateUtils.parseTimeTodayMillis(remindBean.getRemindTimeSix()) + calcFrequencyOffset(remindBean);
                    long futureRemindTimeMinuteSpan = (remindTimeMinuteToday - nowTimeMinute) / 60000;
                    if (futureRemindTimeMinuteSpan > 0 && nextReminderTimeMinuteSpanPositive > futureRemindTimeMinuteSpan) {
                        nextReminderTimeMinuteSpanPositive = futureRemindTimeMinuteSpan;
                        nextReminderTime = DateUtils.formatDateTime(remindTimeMinuteToday);
                        endDateNextMedicianList.clear();
                        endDateNextMedicianList.add(remindBean);
                    }else if(nextReminderTimeMinuteSpanPositive == futureRemindTimeMinuteSpan){
                        endDateNextMedicianList.add(remindBean);
                    }
                }
                if (remindBean.getRemindTimeSeven() != null) {
                    long remindTimeMinuteToday = DateUtils.parseTimeTodayMillis(remindBean.getRemindTimeSeven()) + calcFrequencyOffset(remindBean);
                    long futureRemindTimeMinuteSpan = (remindTimeMinuteToday - nowTimeMinute) / 60000;
                    if (futureRemindTimeMinuteSpan > 0 && nextReminderTimeMinuteSpanPositive > futureRemindTimeMinuteSpan) {
                        nextReminderTimeMinuteSpanPositive = futureRemindTimeMinuteSpan;
                        nextReminderTime = DateUtils.formatDateTime(remindTimeMinuteToday);
                        endDateNextMedicianList.clear();
                        endDateNextMedicianList.add(remindBean);
                    }else if(nextReminderTimeMinuteSpanPositive == futureRemindTimeMinuteSpan){
                        endDateNextMedicianList.add(remindBean);
                    }
                }
                // Eighth and last slot. A plan can carry at most eight times a day.
                if (remindBean.getRemindTimeEight() != null) {
                    long remindTimeMinuteToday = DateUtils.parseTimeTodayMillis(remindBean.getRemindTimeEight()) + calcFrequencyOffset(remindBean);
                    long futureRemindTimeMinuteSpan = (remindTimeMinuteToday - nowTimeMinute) / 60000;
                    if (futureRemindTimeMinuteSpan > 0 && nextReminderTimeMinuteSpanPositive > futureRemindTimeMinuteSpan) {
                            nextReminderTimeMinuteSpanPositive = futureRemindTimeMinuteSpan;
                            nextReminderTime = DateUtils.formatDateTime(remindTimeMinuteToday);
                            endDateNextMedicianList.clear();
                            endDateNextMedicianList.add(remindBean);
                    }else if(nextReminderTimeMinuteSpanPositive == futureRemindTimeMinuteSpan){
                        endDateNextMedicianList.add(remindBean);
                    }
                }
            }
        }

        // Second pass, tried only when no time is left today: it looks at tomorrow.
        if(endDateNextMedicianList.size() == 0){
            for(MedicinalRemindBean remindBean : beans){
                startDate = DateUtils.parseIsoDate(remindBean.getStartDate());
                // The window check below uses a strict < on endDate. On the last day the plan has
                // no tomorrow, so it is left out.
                endDate = DateUtils.shiftByDays(startDate, remindBean.getDurationDays());
                //今日(00:00:00:000)
                Date todayDate = DateUtils.parseDateGmt8(DateUtils.formatNowGmt8(DateUtils.isoDateFormat), DateUtils.isoDateFormat);
                //分钟精度的当前时间
                nowTimeMinute = new Date().getTime() / (60 * 1000) * (60 * 1000);
                //判断是否在提醒期内，不包括最后一天
                if (remindBean.getIsRemind() == 1 &&
                        todayDate.compareTo(startDate) >= 0 &&
                        todayDate.compareTo(endDate) < 0) {
                    if (remindBean.getRemindTimeOne() != null) {
                        // Tomorrow's time is the slot time plus one day. Example: with now at
                        // 22:00, an 08:00 slot gives tomorrow 08:00, a span of 600 minutes. Only
                        // this slot-one branch adds the frequency offset.
                        long remindTimeMinuteToday = DateUtils.parseTimeTodayMillis(remindBean.getRemindTimeOne()) + DateUtils.oneDayMillis + calcFrequencyOffset(remindBean);
                        long futureRemindTimeMinuteSpan = (remindTimeMinuteToday - nowTimeMinute) / 60000;
                        if (futureRemindTimeMinuteSpan > 0 && nextReminderTimeMinuteSpanPositive > futureRemindTimeMinuteSpan) {
                            nextReminderTimeMinuteSpanPositive = futureRemindTimeMinuteSpan;
                            nextReminderTime = DateUtils.formatDateTime(remindTimeMinuteToday);
                            endDateNextMedicianList.clear();
                            endDateNextMedicianList.add(remindBean);
                        }else if(nextReminderTimeMinuteSpanPositive == futureRemindTimeMinuteSpan){
                            endDateNextMedicianList.add(remindBean);
                        }
                        // continue moves to the next plan, so each plan offers at most one
                        // candidate for tomorrow: its first non-null slot.
                        continue;
                    }
                    // Reached only when slot one is null. Here the candidate is the plain slot
                    // time plus one day.
                    if (remindBean.getRemindTimeTwo() != null) {
                        long remindTimeMinuteToday = DateUtils.parseTimeTodayMillis(remindBean.getRemindTimeTwo()) + DateUtils.oneDayMillis;
                        long futureRemindTimeMinuteSpan = (remindTimeMinuteToday - nowTimeMinute) / 60000;
                        if (futureRemindTimeMinuteSpan > 0 && nextReminderTimeMinuteSpanPositive > futureRemindTimeMinuteSpan) {
                            nextReminderTimeMinuteSpanPositive = futureRemindTimeMinuteSpan;
                            nextReminderTime = DateUtils.formatDateTime(remindTimeMinuteToday);
                            endDateNextMedicianList.clear();
                            endDateNextMedicianList.add(remindBean);
                        }else if(nextReminderTimeMinuteSpanPositive == futureRemindTimeMinuteSpan){
                            endDateNextMedicianList.add(remindBean);
                        }
                        continue;
                    }
                    if (remindBean.getRemindTimeThree() != null) {
                        long remindTimeMinuteToday = DateUtils.parseTimeTodayMillis(remindBean.getRemindTimeThree()) + DateUtils.oneDayMillis;
                        long futureRemindTimeMinuteSpan = (remindTimeMinuteToday - nowTimeMinute) / 60000;
                        if (futureRemindTimeMinuteSpan > 0 && nextReminderTimeMinuteSpanPositive > futureRemindTimeMinuteSpan) {
                            nextReminderTimeMinuteSpanPositive = futureRemindTimeMinuteSpan;
                            nextReminderTime = DateUtils.formatDateTime(remindTimeMinuteToday);
                            endDateNextMedicianList.clear();
                            endDateNextMedicianList.add(remindBean);
                            continue;
                        }else if(nextReminderTimeMinuteSpanPositive == futureRemindTimeMinuteSpan){
                            endDateNextMedicianList.add(remindBean);
                        }
                        continue;
                    }
                    if (remindBean.getRemindTimeFour() != null) {
                        long remindTimeMinuteToday = DateUtils.parseTimeTodayMillis(remindBean.getRemindTimeFour()) + DateUtils.oneDayMillis;
                        long futureRemindTimeMinuteSpan = (remindTimeMinuteToday - nowTimeMinute) / 60000;
                        if (futureRemindTimeMinuteSpan > 0 && nextReminderTimeMinuteSpanPositive > futureRemindTimeMinuteSpan) {
                            nextReminderTimeMinuteSpanPositive = futureRemindTimeMinuteSpan;
                            nextReminderTime = DateUtils.formatDateTime(remindTimeMinuteToday);
                            endDateNextMedicianList.clear();
                            endDateNextMedicianList.add(remindBean);
                            continue;
                        }else if(nextReminderTimeMinuteSpanPositive == futureRemindTimeMinuteSpan){
                            endDateNextMedicianList.add(remindBean);
                        }
                        continue;
                    }
                    if (remindBean.getRemindTimeFive() != null) {
                        long remindTimeMinuteToday = DateUtils.parseTimeTodayMillis(remindBean.getRemindTimeFive()) + DateUtils.oneDayMillis;
                        long futureRemindTimeMinuteSpan = (remindTimeMinuteToday - nowTimeMinute) / 60000;
                        if (futureRemindTimeMinuteSpan > 0 && nextReminderTimeMinuteSpanPositive > futureRemindTimeMinuteSpan) {
                            nextReminderTimeMinuteSpanPositive = futureRemindTimeMinuteSpan;
                            nextReminderTime = DateUtils.formatDateTime(remindTimeMinuteToday);
                            endDateNextMedicianList.clear();
                            endDateNextMedicianList.add(remindBean);
                            continue;
                        }else if(nextReminderTimeMinuteSpanPositive == futureRemindTimeMinuteSpan){
                            endDateNextMedicianList.add(remindBean);
                        }
                        continue;
                    }
                    if (remindBean.getRemindTimeSix() != null) {
                        long remindTimeMinuteToday = DateUtils.parseTimeTodayMillis(remindBean.getRemindTimeSix()) + DateUtils.oneDayMillis;
                        long futureRemindTimeMinuteSpan = (remindTimeMinuteToday - nowTimeMinute) / 60000;
                        if (futureRemindTimeMinuteSpan > 0 && nextReminderTimeMinuteSpanPositive > futureRemindTimeMinuteSpan) {
                            nextReminderTimeMinuteSpanPositive = futureRemindTimeMinuteSpan;
                            nextReminderTime = DateUtils.formatDateTime(remindTimeMinuteToday);
                            endDateNextMedicianList.clear();
                            endDateNextMedicianList.add(remindBean);
                            continue;
                        }else if(nextReminderTimeMinuteSpanPositive == futureRemindTimeMinuteSpan){
                            endDateNextMedicianList.add(remindBean);
                        }
                        continue;
                    }
                    if (remindBean.getRemindTimeSeven() != null) {
                        long remindTimeMinuteToday = DateUtils.parseTimeTodayMillis(remindBean.getRemindTimeSeven()) + DateUtils.oneDayMillis;
                        long futureRemindTimeMinuteSpan = (remindTimeMinuteToday - nowTimeMinute) / 60000;
                        if (futureRemindTimeMinuteSpan > 0 && nextReminderTimeMinuteSpanPositive > futureRemindTimeMinuteSpan) {
                            nextReminderTimeMinuteSpanPositive = futureRemindTimeMinuteSpan;
                            nextReminderTime = DateUtils.formatDateTime(remindTimeMinuteToday);
                            endDateNextMedicianList.clear();
                            endDateNextMedicianList.add(remindBean);
                            continue;
                        }else if(nextReminderTimeMinuteSpanPositive == futureRemindTimeMinuteSpan){
                            endDateNextMedicianList.add(remindBean);
                        }
                        continue;
                    }
                    // Last slot, used only when all seven earlier slots are null.
                    if (remindBean.getRemindTimeEight() != null) {
                        long remindTimeMinuteToday = DateUtils.parseTimeTodayMillis(remindBean.getRemindTimeEight()) + DateUtils.oneDayMillis;
                        long futureRemindTimeMinuteSpan = (remindTimeMinuteToday - nowTimeMinute) / 60000;
                        if (futureRemindTimeMinuteSpan > 0 && nextReminderTimeMinuteSpanPositive > futureRemindTimeMinuteSpan) {
                            nextReminderTimeMinuteSpanPositive = futureRemindTimeMinuteSpan;
                            nextReminderTime = DateUtils.formatDateTime(remindTimeMinuteToday);
                            endDateNextMedicianList.clear();
                            endDateNextMedicianList.add(remindBean);
                            continue;
                        }else if(nextReminderTimeMinuteSpanPositive == futureRemindTimeMinuteSpan){
                            endDateNextMedicianList.add(remindBean);
                        }
                        continue;
                    }
                }
            }
        }

        // Stored notifications are loaded so that one still pending from an earlier call can be
        // removed before the new one is saved.
        List<NotificationDetailBean> notificationDetailBeanList = MedicinalDbHelper.getAllNotifications(context);
        //删除尚未到时的通知记录
        for (NotificationDetailBean bean : notificationDetailBeanList) {
            try {
                // Deletes records whose time is still later than now, so repeated calls don't pile
                // up duplicate pending notifications; records already due are kept. A record whose
                // time fails to parse is logged and skipped.
                if (new Date().compareTo(DateUtils.parseIsoDateTime(bean.getTime())) < 0) {
                    MedicinalDbHelper.deleteNotification(context, bean.getNotificationId());
                }
            } catch (Exception e) {
                Log.e(MedicinalRemindNotifier.class.toString(), e.getMessage());
            }
        }
        //拼接下一次提醒的用药ID
        for(MedicinalRemindBean remindBean : endDateNextMedicianList){
            // The ids are joined with a leading "|". Example: ids 12 and 15 give "|12|15", and
            // buildReminderMessage drops the empty first piece.
            nextRemindMedicianString = nextRemindMedicianString +  "|" + remindBean.getRemindId();
        }

        // An empty string means neither pass found a candidate.
        if (!nextRemindMedicianString.equals("")) {
            nextReminder.setTime(nextReminderTime);
            // The new notification starts as unread.
            nextReminder.setIsRead(0);
            nextReminder.setContext(buildReminderMessage(nextRemindMedicianString, context));
            // It is saved now with a future time, so the cleanup above deletes it on the next call
            // unless its time has passed by then.
            MedicinalDbHelper.saveNotification(context, nextReminder, AppPrefs.getString("psnId",""));
        } else {
            // Null makes refreshReminder cancel the alarm.
            nextReminder = null;
        }

        return nextReminder;
    }


    /**
     * 获取下一次提醒的补偿时间
     *
     * @param medicinalRemindBean 用药提醒
     * @return 表示下一次提醒的补偿时间
     */
    private long calcFrequencyOffset(MedicinalRemindBean medicinalRemindBean) {
        // Stays 0 unless the frequency is 0 or more and below 1, that is, less often than once a
        // day.
        long offset = 0;
        float usableFrequency = medicinalRemindBean.getUsableFrequency();
        // A frequency of 1 or more, or a negative one, leaves the offset at 0 and the slot counts
        // for today.
        if (!(usableFrequency < 0) && !(usableFrequency >= 1)) {
            long startDateTime = DateUtils.parseIsoDate(medicinalRemindBean.getStartDate()).getTime();
            long todayDateTime = DateUtils.parseDateGmt8(DateUtils.formatNowGmt8(DateUtils.isoDateFormat),
                    DateUtils.isoDateFormat).getTime();

            // The step in days is 1 / frequency, rounded by Math.rint half to even. Example: 0.5
            // gives 2 days; 0.4 gives 2.5, which rounds to 2.
            long dayToNextRemind = (long) Math.rint(1 / usableFrequency) * DateUtils.oneDayMillis;
            // Example: step 2 days, start 3 days before today: |2 − 3| = 1 day, and 1 mod 2 = 1
            // day of offset. With the start 2 days before today the offset is |2 − 2| mod 2 = 0.
            offset = Math.abs(dayToNextRemind - (todayDateTime - startDateTime)) % dayToNextRemind;
        }

        return offset;
    }

    /**
     * Takes the "|"-joined id string built by findNextReminder and returns the notification text.
     * The setting chooses between a full list of medicines and a short line.
     */
    public String buildReminderMessage(String idsString, Context context) {
        MedicinalRemindBean medicinalRemindBean;

        //前缀
        String prefixString = "您的健康小助手提醒您按时服药,";
        //用药信息字符串
        String medicianJsonString = "";
        //用药信息列表
        String[] medicianList = idsString.split("\\|");
        //用药名
        String medicinalString = "";

        // Each id is looked up again in storage, so the text reflects the current name, dose and
        // way of use.
        for(int i = 0;i < medicianList.length; i++){
            // Skips the empty piece that the leading "|" creates.
            if(!medicianList[i].isEmpty()){
                // The lookup uses the same person id as the plan query in findNextReminder.
                medicinalRemindBean = MedicinalDbHelper.getRemind(context,medicianList[i], AppPrefs.getString("psnId",""));
                // Overwritten on each pass, so after the loop it holds the name of the last
                // medicine in the list.
                medicinalString = medicinalRemindBean.getMedicinalName();
                // Each entry is the name, then the dose and the way of use, separated by a comma.
                medicianJsonString = medicianJsonString +
                        medicinalRemindBean.getMedicinalName() + medicinalRemindBean.getUsableNumber() + "," + medicinalRemindBean.getUsableStyle();
                // A ";" goes between entries and a "。" after the last one. Example: "|12|15"
                // splits into "", "12" and "15", so entry 12 gets ";" and entry 15 gets "。".
                if(i != medicianList.length - 1){
                    medicianJsonString = medicianJsonString + ";";
                }else{
                    medicianJsonString = medicianJsonString + "。";
                }
            }
        }

        String reminderMessage = prefixString + medicianJsonString + "\n健康助手祝您早日康复!";

        // When isTypeThree is true the setting is read from the plain preference; otherwise it is
        // read scoped by the hospital id. In both cases a missing value counts as "0" and gives
        // the full message.
        if ("0".equals(AppConfig.isTypeThree() ? AppPrefs.getString("MEDICAL_REMINDER_TYPE", "0")
                : AppPrefs.getScopedString("MEDICAL_REMINDER_TYPE", AppPrefs.getString("hosId", ""), "0"))) {
            return reminderMessage;
        }
        // Any other setting gives a short message that names only the last medicine, even when
        // several are due.
        return "您好，您的【" + medicinalString + "】已到服用时间，请按时服药，健康助手助你早日康复！";
    }
}
