/*
 * Represents one unpaid bill: the amounts due, the issuing organization and time, a late fee, and
 * a selection flag a list can toggle. Amounts are floats with no arithmetic here, so totals such
 * as cost plus late fee are left to callers.
 */
package com.drarodor.cloud2.activity.bean;

/**
 * Function:缴费列表
 */

public class PaymentArrearsBean {
    private float amountToPay;//应付
    private float billCost;//缴费金额
    private String billId;//缴费编号
    private String billDateTime;//开票时间
    private String billOrgCode;//卫生机构编号
    private String billOrgName;//卫生机构名称
    private float lateFee;//滞纳金
    /**
     * Starts as NOT_SELECTED; naming the static constant declared below is allowed because static
     * fields are initialized before any instance exists.
     */
    private int isSelected = NOT_SELECTED;//默认未选择

    public static final int NOT_SELECTED = 0;
    public static final int SELECTED = 1;

    public float getAmountToPay() {
        return amountToPay;
    }

    public void setAmountToPay(float amountToPay) {
        this.amountToPay = amountToPay;
    }

    public float getBillCost() {
        return billCost;
    }

    public void setBillCost(float billCost) {
        this.billCost = billCost;
    }

    public String getBillId() {
        return billId;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public String getBillDateTime() {
        return billDateTime;
    }

    public void setBillDateTime(String billDateTime) {
        this.billDateTime = billDateTime;
    }

    public String getBillOrgCode() {
        return billOrgCode;
    }

    public void setBillOrgCode(String billOrgCode) {
        this.billOrgCode = billOrgCode;
    }

    public String getBillOrgName() {
        return billOrgName;
    }

    public void setBillOrgName(String billOrgName) {
        this.billOrgName = billOrgName;
    }

    public float getLateFee() {
        return lateFee;
    }

    public void setLateFee(float lateFee) {
        this.lateFee = lateFee;
    }

    public int getIsSelected() {
        return isSelected;
    }

    /**
     * Accepts any int and stores it unchanged, so only 0 and 1 match the two constants.
     */
    public void setIsSelected(int isSelected) {
        this.isSelected = isSelected;
    }
}
