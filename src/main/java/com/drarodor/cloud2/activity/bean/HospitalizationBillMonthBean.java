/*
 * Holds one month of hospitalization billing for a single hospital: its id, display name and month
 * label. All are strings stored exactly as set, and they stay null until set.
 */
package com.drarodor.cloud2.activity.bean;

public class HospitalizationBillMonthBean {

    private String hosId;
    private String hosName;
    private String month;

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

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }
}
