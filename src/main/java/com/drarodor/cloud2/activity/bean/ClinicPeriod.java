/*
 * Describes one time period of a clinic session: disNo, numId, start and end time, a timeDesc and
 * a timePoint, all as strings with getters and setters. The start and end times are plain text, so
 * ordering or comparing periods needs parsing first, and nothing here checks that startTime comes
 * before endTime.
 */
package com.drarodor.cloud2.activity.bean;

public class ClinicPeriod {

    private String disNo;
    private String endTime;
    private String numId;
    private String startTime;
    private String timeDesc;
    private String timePoint;

    public String getDisNo() {
        return disNo;
    }

    public void setDisNo(String disNo) {
        this.disNo = disNo;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getNumId() {
        return numId;
    }

    public void setNumId(String numId) {
        this.numId = numId;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getTimeDesc() {
        return timeDesc;
    }

    public void setTimeDesc(String timeDesc) {
        this.timeDesc = timeDesc;
    }

    public String getTimePoint() {
        return timePoint;
    }

    public void setTimePoint(String timePoint) {
        this.timePoint = timePoint;
    }
}
