/*
 * Describes one calendar cell by date and time text, a selection marker and a read-only flag.
 * isSelected is a String with a setter but no getter, while readOnly is a primitive that is false
 * until setReadOnly(true) runs.
 */
package com.drarodor.cloud2.activity.bean;

public class CalendarBean {

    private String dateStr;
    private String timeStr;
    private String isSelected;
    private boolean readOnly;

    public String getDateStr() {
        return dateStr;
    }

    public void setDateStr(String dateStr) {
        this.dateStr = dateStr;
    }

    public String getTimeStr() {
        return timeStr;
    }

    public void setTimeStr(String timeStr) {
        this.timeStr = timeStr;
    }

    public void setIsSelected(String isSelected) {
        this.isSelected = isSelected;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }
}
