/*
 * Exposes one examination appointment as seven strings: apptStatus, checkAmpm, checkDate,
 * checkNum, checkTime, hosName and itemName. No setter or constructor assigns them, so each getter
 * returns null unless the fields are filled reflectively.
 */
package com.drarodor.cloud2.activity.bean;

public class CheckAppointmentBean {

    private String apptStatus;
    private String checkAmpm;
    private String checkDate;
    private String checkNum;
    private String checkTime;
    private String hosName;
    private String itemName;

    public String getApptStatus() {
        return apptStatus;
    }

    public String getCheckAmpm() {
        return checkAmpm;
    }

    public String getCheckDate() {
        return checkDate;
    }

    public String getCheckNum() {
        return checkNum;
    }

    public String getCheckTime() {
        return checkTime;
    }

    public String getHosName() {
        return hosName;
    }

    public String getItemName() {
        return itemName;
    }
}
