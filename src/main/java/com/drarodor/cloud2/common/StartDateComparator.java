/*
 * Orders MedicinalRemindBean objects through the raw Comparator interface, which casts both
 * arguments, so any other element type throws ClassCastException. Beans with a usable frequency
 * above 3 sort after those at or below 3. Within the same group, beans that remind come first.
 * Beans with equal remind status are ordered by DateUtils.secondsDiff of their first reminder
 * times, with missing times last.
 */
package com.drarodor.cloud2.common;

import com.drarodor.cloud2.activity.bean.MedicinalRemindBean;

import java.util.Comparator;

/**
 * 依次按使用频率、是否提醒、第一次提醒时间比较两个MedicinalRemindBean
 */
public class StartDateComparator implements Comparator {

    @Override
    public int compare(Object obj1, Object obj2) {
        return compareRemindBeans((MedicinalRemindBean) obj1, (MedicinalRemindBean) obj2);
    }

    public int compareRemindBeans(MedicinalRemindBean bean1, MedicinalRemindBean bean2) {
        // Every branch below overwrites this initial 1.
        int result = 1;
        float useFrequency1 = bean1.getUsableFrequency();
        float useFrequency2 = bean2.getUsableFrequency();

        // 第一个使用频率大于3，第二个不大于3
        if (useFrequency1 > 3 && useFrequency2 <= 3) {
            result = 1;
            // 第一个不大于3，第二个大于3
        } else if (useFrequency1 <= 3 && useFrequency2 > 3) {
            result = -1;
        } else {
            // 判断是否进行药品提醒
            boolean isRemind1 = bean1.getIsRemind() == 1;
            boolean isRemind2 = bean2.getIsRemind() == 1;
            if (isRemind1 && !isRemind2) {
                // 提醒的 排序 靠前
                result = -1;
                // 二者都提醒的情况 或者 二者都不提醒
            } else if ((isRemind1 && isRemind2) || (!isRemind1 && !isRemind2)) {

                String date1 = bean1.getRemindTimeOne();
                String date2 = bean2.getRemindTimeOne();
                if (date1 != null && date2 != null) {
                    // Both times are parsed with DateUtils.timeFormat, and only the sign of the
                    // difference is used.
                    int diff = DateUtils.secondsDiff(date1, date2, DateUtils.timeFormat);

                    // 提醒的第一个时间大于第二个
                    if (diff > 0) {
                        result = 1;
                        // 小于的情况
                    } else if (diff < 0) {
                        result = -1;
                    } else {
                        result = 0;
                    }
                } else if (date1 == null && date2 == null) {
                    result = 0;
                } else {
                    // 没有第一次提醒时间的排在后面
                    result = date1 == null ? 1 : -1;
                }

            } else {
                // Reached only when the first bean does not remind and the second does, which
                // places the first bean later.
                result = 1;
            }
        }

        return result;
    }

}
