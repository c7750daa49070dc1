/*
 * Holds one day's line of a hospitalization bill: a day label and its cost, both kept as plain
 * strings with no parsing or validation.
 */
package com.drarodor.cloud2.activity.bean;

public class HospitalizationBillDayBean {

    private String day;
    private String cost;

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }
}
