/*
 * Supplies the texts for registration records grouped by date for settlement; view building is
 * inherited from TwoLevelListAdapter. Group rows read hospital name then appointment date, and
 * child rows show department and doctor over the appointment number. registers.get(i) must list
 * the records of dates.get(i).
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;

import com.drarodor.cloud2.activity.bean.SettlementRegisterTyFatherBean;
import com.drarodor.cloud2.activity.bean.SettlementTyRegisterBean;

import java.util.List;

/**
 * 诊间结算挂号记录：按就诊日期分组（医院、日期），子项为挂号（科室、医生、号码）
 */
public class SettlementAdapter extends TwoLevelListAdapter<SettlementRegisterTyFatherBean, SettlementTyRegisterBean> {

    public SettlementAdapter(Context context, List<SettlementRegisterTyFatherBean> dates,
                             List<List<SettlementTyRegisterBean>> registers) {
        super(context, dates, registers);
    }

    @Override
    String getGroupText(SettlementRegisterTyFatherBean date) {
        return date.getHosName() + "  " + date.getResDate();
    }

    @Override
    String getChildTitle(SettlementTyRegisterBean register) {
        return register.getDeptName() + "  " + register.getDocName();
    }

    @Override
    String getChildText(SettlementTyRegisterBean register) {
        return register.getAppointmentNumber();
    }
}
