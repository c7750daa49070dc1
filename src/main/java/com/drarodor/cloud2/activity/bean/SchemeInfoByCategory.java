/*
 * Groups schedule entries under one category name. The list is held by reference, so the getter
 * returns the same list the setter received, and it stays null until set.
 */
package com.drarodor.cloud2.activity.bean;

import java.util.ArrayList;

public class SchemeInfoByCategory {
    private String categoryName;
    private ArrayList<SchemeInfo> schemeInfoArrayList;

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public ArrayList<SchemeInfo> getSchemeInfoArrayList() {
        return schemeInfoArrayList;
    }

    public void setSchemeInfoArrayList(ArrayList<SchemeInfo> schemeInfoArrayList) {
        this.schemeInfoArrayList = schemeInfoArrayList;
    }
}
