/*
 * A code and name pair with getters only; no setter or constructor assigns either value.
 */
package com.drarodor.cloud2.activity.bean;

public class FilterItem {

    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
