/*
 * Holds credit payment state as five strings (status, bindSignUrl, canUseXYPay,
 * medicalInsuranceNum and creditLimit), each with a getter and setter, and is Serializable so an
 * instance can be passed on whole.
 */
package com.drarodor.cloud2.activity.bean;

import java.io.Serializable;

public class CreditPayInfo implements Serializable {

    private String status;
    private String bindSignUrl;
    /**
     * A String, not a boolean, so callers must compare its text; no accepted values are fixed
     * here.
     */
    private String canUseXYPay;
    private String medicalInsuranceNum;
    /**
     * Text, so any arithmetic on the limit needs parsing first.
     */
    private String creditLimit;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getBindSignUrl() {
        return bindSignUrl;
    }

    public void setBindSignUrl(String bindSignUrl) {
        this.bindSignUrl = bindSignUrl;
    }

    public String getCanUseXYPay() {
        return canUseXYPay;
    }

    public void setCanUseXYPay(String canUseXYPay) {
        this.canUseXYPay = canUseXYPay;
    }

    public String getMedicalInsuranceNum() {
        return medicalInsuranceNum;
    }

    public void setMedicalInsuranceNum(String medicalInsuranceNum) {
        this.medicalInsuranceNum = medicalInsuranceNum;
    }

    public String getCreditLimit() {
        return creditLimit;
    }

    public void setCreditLimit(String creditLimit) {
        this.creditLimit = creditLimit;
    }
}
