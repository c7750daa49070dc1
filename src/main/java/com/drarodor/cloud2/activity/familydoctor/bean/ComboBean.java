/*
 * Mutable holder for one combo option: id, name, detail text and yearly cost. It also has a
 * selected flag that starts false, lives only in memory and can mark a chosen option in a list.
 */
package com.drarodor.cloud2.activity.familydoctor.bean;

public class ComboBean {

    private int comboId;
    private String comboName;
    private String detail;
    /**
     * This is a double, so adding several costs may pick up small rounding errors.
     */
    private double yearCost;
    private boolean selected;

    public int getComboId() {
        return comboId;
    }

    public void setComboId(int comboId) {
        this.comboId = comboId;
    }

    public String getComboName() {
        return comboName;
    }

    public void setComboName(String comboName) {
        this.comboName = comboName;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public double getYearCost() {
        return yearCost;
    }

    public void setYearCost(double yearCost) {
        this.yearCost = yearCost;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
