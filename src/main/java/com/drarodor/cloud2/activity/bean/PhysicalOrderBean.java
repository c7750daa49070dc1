/*
 * Mutable holder of eight text fields for one order, each with a plain getter and setter and no
 * other logic. Values are kept exactly as set, with no parsing, defaulting or validation.
 */
package com.drarodor.cloud2.activity.bean;

public class PhysicalOrderBean {

    private String platCheckupId;
    private String packageCode;
    private String packageName;
    /**
     * The total price stays text as received; nothing here parses it, so callers must format or
     * compare it themselves.
     */
    private String allprice;
    private String orderTime;
    /**
     * ampm, resDate and orderState are stored untouched; this class neither checks nor maps their
     * codes or date format.
     */
    private String ampm;
    private String resDate;
    private String orderState;

    public String getPlatCheckupId() {
        return platCheckupId;
    }

    public void setPlatCheckupId(String platCheckupId) {
        this.platCheckupId = platCheckupId;
    }

    public String getPackageCode() {
        return packageCode;
    }

    public void setPackageCode(String packageCode) {
        this.packageCode = packageCode;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAllprice() {
        return allprice;
    }

    public void setAllprice(String allprice) {
        this.allprice = allprice;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getAmpm() {
        return ampm;
    }

    public void setAmpm(String ampm) {
        this.ampm = ampm;
    }

    public String getResDate() {
        return resDate;
    }

    public void setResDate(String resDate) {
        this.resDate = resDate;
    }

    public String getOrderState() {
        return orderState;
    }

    public void setOrderState(String orderState) {
        this.orderState = orderState;
    }
}
