/*
 * Holds one payment record for a hospital: id, name, creation time and fee, all strings stored as
 * given. The fee is not parsed, so totals across several records need the caller to convert the
 * text and handle null.
 */
package com.drarodor.cloud2.activity.bean;

public class PaymentData {

    private String hosId;
    private String hosName;
    private String createTime;
    private String fee;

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

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }
}
