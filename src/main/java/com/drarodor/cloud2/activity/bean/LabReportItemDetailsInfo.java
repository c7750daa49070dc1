/*
 * Holds one lab report result row in public string fields, with no accessors.
 */
package com.drarodor.cloud2.activity.bean;

public class LabReportItemDetailsInfo {

    public String itemName;
    public String itemVal;
    public String itemUnits;
    public String normalVal;
    public String flag;
}
