/*
 * Supplies the texts for a month-grouped inpatient bill list; all view building and data access is
 * inherited from TwoLevelListAdapter. months and days are parallel: days.get(i) lists the day
 * entries of months.get(i).
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;

import com.drarodor.cloud2.activity.bean.HospitalizationBillDayBean;
import com.drarodor.cloud2.activity.bean.HospitalizationBillMonthBean;

import java.util.List;

/**
 * 住院清单列表：按月分组（医院、月份），子项为每日费用
 */
public class HospitalizationBillListAdapter extends TwoLevelListAdapter<HospitalizationBillMonthBean, HospitalizationBillDayBean> {

    /**
     * @param billType 清单类型（日费用单/总计清单/催款单），各类型列表显示相同
     */
    public HospitalizationBillListAdapter(Context context, List<HospitalizationBillMonthBean> months,
                                          List<List<HospitalizationBillDayBean>> days, String billType) {
        super(context, months, days);
    }

    @Override
    String getGroupText(HospitalizationBillMonthBean month) {
        // A group row reads hospital name, two spaces, then month; child rows show the day over
        // the cost.
        return month.getHosName() + "  " + month.getMonth();
    }

    @Override
    String getChildTitle(HospitalizationBillDayBean day) {
        return day.getDay();
    }

    @Override
    String getChildText(HospitalizationBillDayBean day) {
        return day.getCost();
    }
}
