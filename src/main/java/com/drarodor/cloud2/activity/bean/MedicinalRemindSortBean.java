/*
 * Pairs a reminder with the pinyin form of its drug name, giving a text key that sits alongside
 * the full reminder. Neither field is filled in or derived automatically; the caller must set
 * both.
 */
package com.drarodor.cloud2.activity.bean;

/**
 * Function:用药提醒列表
 */

public class MedicinalRemindSortBean {
    //药品名称拼音
    private String medicinalNamePinyin;
    //提醒信息
    private MedicinalRemindBean remindBean;

    public MedicinalRemindBean getRemindBean() {
        return remindBean;
    }

    public void setRemindBean(MedicinalRemindBean remindBean) {
        this.remindBean = remindBean;
    }

    public String getMedicinalNamePinyin() {
        return medicinalNamePinyin;
    }

    public void setMedicinalNamePinyin(String medicinalNamePinyin) {
        this.medicinalNamePinyin = medicinalNamePinyin;
    }
}
