/*
 * Mutable holder of six text fields for one bill line, each with a plain getter and setter and no
 * other logic. Every value, including unit price, cost and amount, is a String, so parsing,
 * arithmetic and formatting are left to callers.
 */
package com.drarodor.cloud2.activity.bean;

public class PaymentArrearsBillBean {

    private String seriesNo;
    private String billItemName;
    private String billItemUnit;
    /**
     * Price, cost and amount are stored exactly as set, with no parsing or checks, so a
     * non-numeric or null value passes through unchanged.
     */
    private String billItemUnitPrice;
    private String billItemCost;
    private String billItemAmount;

    public String getBillItemAmount() {
        return billItemAmount;
    }

    public void setBillItemAmount(String billItemAmount) {
        this.billItemAmount = billItemAmount;
    }

    public String getBillItemCost() {
        return billItemCost;
    }

    public void setBillItemCost(String billItemCost) {
        this.billItemCost = billItemCost;
    }

    public String getBillItemName() {
        return billItemName;
    }

    public void setBillItemName(String billItemName) {
        this.billItemName = billItemName;
    }

    public String getBillItemUnit() {
        return billItemUnit;
    }

    public void setBillItemUnit(String billItemUnit) {
        this.billItemUnit = billItemUnit;
    }

    public String getBillItemUnitPrice() {
        return billItemUnitPrice;
    }

    public void setBillItemUnitPrice(String billItemUnitPrice) {
        this.billItemUnitPrice = billItemUnitPrice;
    }

    public String getSeriesNo() {
        return seriesNo;
    }

    public void setSeriesNo(String seriesNo) {
        this.seriesNo = seriesNo;
    }
}
