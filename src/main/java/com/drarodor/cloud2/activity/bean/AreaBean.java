/*
 * Holds one division's code, name and type as strings, with a list of child AreaBean entries that
 * lets divisions nest into a tree; it has setters only.
 */
package com.drarodor.cloud2.activity.bean;

import java.util.List;

public class AreaBean {

    private String divisionCode;
    private String divisionName;
    private String divisionType;
    /**
     * Child divisions of this one; a null or empty list leaves this entry without children.
     */
    private List<AreaBean> listArea;

    public void setDivisionCode(String divisionCode) {
        this.divisionCode = divisionCode;
    }

    public void setDivisionName(String divisionName) {
        this.divisionName = divisionName;
    }

    public void setDivisionType(String divisionType) {
        this.divisionType = divisionType;
    }

    public void setListArea(List<AreaBean> listArea) {
        this.listArea = listArea;
    }
}
