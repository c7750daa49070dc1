/*
 * Groups a list of schedule entries under a category name, category code and doctor id. It is
 * Serializable, and since each entry is also Serializable the whole group serializes as long as
 * the List implementation itself does, as ArrayList does.
 */
package com.drarodor.cloud2.activity.bean;

import java.io.Serializable;
import java.util.List;

public class ScheduleInfoExpand implements Serializable{

    private String categorName;
    private String categorCode;
    private String docId;
    /**
     * Null until setSchemeList is called, so callers must check before iterating.
     */
    private List<ScheduleInfo2> schemeList;

    public String getCategorName() {
        return categorName;
    }

    public void setCategorName(String categorName) {
        this.categorName = categorName;
    }

    public List<ScheduleInfo2> getSchemeList() {
        return schemeList;
    }

    public void setSchemeList(List<ScheduleInfo2> schemeList) {
        this.schemeList = schemeList;
    }

    public String getCategorCode() {
        return categorCode;
    }

    public void setCategorCode(String categorCode) {
        this.categorCode = categorCode;
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    @Override
    public String toString() {
        // Prints categorCode under the label categor and schemeList as listSchedule; the list's
        // own toString calls each entry's toString, so output grows with list size.
        return "ScheduleInfoExpand{" +
                "categorName='" + categorName + '\'' +
                ", categor='" + categorCode + '\'' +
                ", docId='" + docId + '\'' +
                ", listSchedule=" + schemeList +
                '}';
    }
}
