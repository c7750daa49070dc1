/*
 * Describes one physical examination item: item code, name, a num value and clinical text. All are
 * strings kept exactly as set, and num is not parsed, so any arithmetic on it needs conversion by
 * the caller.
 */
package com.drarodor.cloud2.activity.bean;

public class PhysicalDetailBean {

    private String itemCode;
    private String itemName;
    private String num;
    private String clinical;

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getClinical() {
        return clinical;
    }

    public void setClinical(String clinical) {
        this.clinical = clinical;
    }
}
