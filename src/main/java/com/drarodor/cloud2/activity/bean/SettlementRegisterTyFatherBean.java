/*
 * Mutable holder for four string fields (hosId, hosName, hosPatientId, resDate) with plain getters
 * and setters. Every field stays null until set, nothing is validated, and resDate is kept as raw
 * text with no date format imposed.
 */
package com.drarodor.cloud2.activity.bean;

public class SettlementRegisterTyFatherBean {

    private String hosId;
    private String hosName;
    private String hosPatientId;
    private String resDate;

    public String getHosId() {
        return hosId;
    }

    public void setHosId(String hosId) {
        this.hosId = hosId;
    }

    public String getHosName() {
        return hosName;
    }

    public void setHosName(String hosName) {
        this.hosName = hosName;
    }

    public String getHosPatientId() {
        return hosPatientId;
    }

    public void setHosPatientId(String hosPatientId) {
        this.hosPatientId = hosPatientId;
    }

    public String getResDate() {
        return resDate;
    }

    public void setResDate(String resDate) {
        this.resDate = resDate;
    }
}
