/*
 * Describes one medication reminder: up to eight reminder times, the drug and how it is taken,
 * where it was prescribed, and whether reminding is on. It is a Serializable data holder with
 * getters and setters and no logic, so any checks on times, counts or dates happen in callers. Its
 * fields are Strings, ints and one float, all of which Java serialization writes without extra
 * code.
 */
package com.drarodor.cloud2.activity.bean;

import java.io.Serializable;

/**
 * Function:吃药提醒
 */

public class MedicinalRemindBean implements Serializable {

    /**
     * Eight separate time fields rather than a collection, so code that walks the times must call
     * each getter in turn and skip the ones left null.
     */
    private String remindId;		// 提醒ID
    private String remindTimeOne;	// 提醒时间1
    private String remindTimeTwo;	// 提醒时间2
    private String remindTimeThree;	// 提醒时间3
    private String remindTimeFour;	// 提醒时间4
    private String remindTimeFive;	// 提醒时间5
    private String remindTimeSix;	// 提醒时间6
    private String remindTimeSeven;	// 提醒时间7
    private String remindTimeEight;	// 提醒时间8
    
    private String hospitalName;
    private String officeName;
    private String medicinalName;
    private String usableStyle;
    private String usableNumber;
    private String startDate;
    /**
     * An int rather than a boolean; it is 0 when never set, and this class gives no meaning to any
     * value.
     */
    private int isRemind;			// 是否提醒
    /**
     * Defaults to 0 until set; nothing here computes an end date from it and startDate, which is
     * plain text with no enforced format.
     */
    private int durationDays;
    /**
     * A float, so fractional frequencies such as 0.5 can be held; it is 0.0 when never set.
     */
    private float usableFrequency;	// 频次
    private String remark;

    /**
     * 用于提醒页面列表显示
     */
    public String getRemindId() {
        return remindId;
    }

    public void setRemindId(String remindId) {
        this.remindId = remindId;
    }

    public String getRemindTimeOne() {
        return remindTimeOne;
    }

    public void setRemindTimeOne(String remindTimeOne) {
        this.remindTimeOne = remindTimeOne;
    }

    public String getRemindTimeTwo() {
        return remindTimeTwo;
    }

    public void setRemindTimeTwo(String remindTimeTwo) {
        this.remindTimeTwo = remindTimeTwo;
    }

    public String getRemindTimeThree() {
        return remindTimeThree;
    }

    public void setRemindTimeThree(String remindTimeThree) {
        this.remindTimeThree = remindTimeThree;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public int getIsRemind() {
        return isRemind;
    }

    public void setIsRemind(int isRemind) {
        this.isRemind = isRemind;
    }

    /**
     * 用于详情页面内容显示
     */

    public int getDurationDays() {
        // Primitive getters like this one return 0 for a field never set, so a caller cannot tell
        // an unset value from a real zero.
        return durationDays;
    }

    public void setDurationDays(int durationDays) {
        this.durationDays = durationDays;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public String getOfficeName() {
        return officeName;
    }

    public void setOfficeName(String officeName) {
        this.officeName = officeName;
    }

    public String getMedicinalName() {
        return medicinalName;
    }

    public void setMedicinalName(String medicinalName) {
        this.medicinalName = medicinalName;
    }

    public String getUsableStyle() {
        return usableStyle;
    }

    public void setUsableStyle(String usableStyle) {
        this.usableStyle = usableStyle;
    }

    public String getUsableNumber() {
        return usableNumber;
    }

    public void setUsableNumber(String usableNumber) {
        this.usableNumber = usableNumber;
    }

    public float getUsableFrequency() {
        return usableFrequency;
    }

    public void setUsableFrequency(float usableFrequency) {
        this.usableFrequency = usableFrequency;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Times four to eight have their accessors after the detail fields but follow the same plain
     * read and write pattern as times one to three.
     */
    public String getRemindTimeFour() {
        return remindTimeFour;
    }

    public void setRemindTimeFour(String remindTimeFour) {
        this.remindTimeFour = remindTimeFour;
    }

    public String getRemindTimeFive() {
        return remindTimeFive;
    }

    public void setRemindTimeFive(String remindTimeFive) {
        this.remindTimeFive = remindTimeFive;
    }

    public String getRemindTimeSix() {
        return remindTimeSix;
    }

    public void setRemindTimeSix(String remindTimeSix) {
        this.remindTimeSix = remindTimeSix;
    }

    public String getRemindTimeSeven() {
        return remindTimeSeven;
    }

    public void setRemindTimeSeven(String remindTimeSeven) {
        this.remindTimeSeven = remindTimeSeven;
    }

    public String getRemindTimeEight() {
        return remindTimeEight;
    }

    public void setRemindTimeEight(String remindTimeEight) {
        this.remindTimeEight = remindTimeEight;
    }

}
