/*
 * Holds one payment line: hospital name, credit order type, creation time and fee, each a string
 * that starts null. Unlike PaymentData, it carries a hospital name but no hospital id.
 */
package com.drarodor.cloud2.activity.bean;

public class PaymentDetail {

    private String hosName;
    private String creditOrderType;
    private String createTime;
    private String fee;

    public String getHosName() {
        return hosName;
    }

    public void setHosName(String hosName) {
        this.hosName = hosName;
    }

    public String getCreditOrderType() {
        return creditOrderType;
    }

    public void setCreditOrderType(String creditOrderType) {
        this.creditOrderType = creditOrderType;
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
