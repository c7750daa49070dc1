/*
 * Holds the header for a group of medical cost entries: hospital id and name, a visit date and a
 * weekday label. Nothing here derives the weekday from visitDate, so callers must set both
 * themselves, and each stays null until set.
 */
package com.drarodor.cloud2.activity.bean;

public class MedicaCostFatherBean {

    private String hosId;
    private String hosName;
    private String visitDate;
    private String weekday;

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

    public String getVisitDate() {
        return visitDate;
    }

    public void setVisitDate(String visitDate) {
        this.visitDate = visitDate;
    }

    public String getWeekday() {
        return weekday;
    }

    public void setWeekday(String weekday) {
        this.weekday = weekday;
    }
}
