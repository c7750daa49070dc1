/*
 * Mutable holder for one division's code and name, plus a selected flag. The flag starts false and
 * changes only through setSelected, so the selection state lives in the object itself.
 */
package com.drarodor.cloud2.activity.familydoctor.bean;

public class DivisionBean {

    private String divisionCode;
    private String divisionName;
    private boolean selected;

    public String getDivisionCode() {
        return divisionCode;
    }

    public void setDivisionCode(String divisionCode) {
        this.divisionCode = divisionCode;
    }

    public String getDivisionName() {
        return divisionName;
    }

    public void setDivisionName(String divisionName) {
        this.divisionName = divisionName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
