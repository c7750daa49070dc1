/*
 * Pairs a ward code with its display name, both plain strings that start null until set.
 */
package com.drarodor.cloud2.activity.bean;

public class MedicalWardBean {

    private String wardCode;
    private String wardName;

    public String getWardCode() {
        return wardCode;
    }

    public void setWardCode(String wardCode) {
        this.wardCode = wardCode;
    }

    public String getWardName() {
        return wardName;
    }

    public void setWardName(String wardName) {
        this.wardName = wardName;
    }
}
