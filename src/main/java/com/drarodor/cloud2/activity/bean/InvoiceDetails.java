/*
 * Describes one invoice line: item name, item type, unit, amount, cost and own-pay rate. Every
 * value is a string, so amounts and money are never parsed or rounded here. Callers that do
 * arithmetic must convert the text themselves and handle null or non-numeric values.
 */
package com.drarodor.cloud2.activity.bean;

public class InvoiceDetails {

    private String itemName;
    private String itemTyep;
    private String unit;
    private String itemAmount;
    private String itemCost;
    /**
     * Stored as raw text with no range or format check, so the scale it uses is left to the code
     * that fills and reads it.
     */
    private String ownPayRate;

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemTyep() {
        return itemTyep;
    }

    public void setItemTyep(String itemTyep) {
        this.itemTyep = itemTyep;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getItemAmount() {
        return itemAmount;
    }

    public void setItemAmount(String itemAmount) {
        this.itemAmount = itemAmount;
    }

    public String getItemCost() {
        return itemCost;
    }

    public void setItemCost(String itemCost) {
        this.itemCost = itemCost;
    }

    public String getOwnPayRate() {
        return ownPayRate;
    }

    public void setOwnPayRate(String ownPayRate) {
        this.ownPayRate = ownPayRate;
    }
}
