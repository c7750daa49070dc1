/*
 * Pairs a sort code with its display name, both plain strings that stay null until their setters
 * run.
 */
package com.drarodor.cloud2.activity.bean;

public class PhysicalExaminationSort {

    private String sortCode;
    private String sortName;

    public String getSortCode() {
        return sortCode;
    }

    public void setSortCode(String sortCode) {
        this.sortCode = sortCode;
    }

    public String getSortName() {
        return sortName;
    }

    public void setSortName(String sortName) {
        this.sortName = sortName;
    }
}
