/*
 * Holds one district's code and name; districtCode can be set but has no getter, so only
 * districtName is readable.
 */
package com.drarodor.cloud2.activity.bean;

public class DistrictBean {

    private String districtCode;
    private String districtName;

    public void setDistrictCode(String districtCode) {
        this.districtCode = districtCode;
    }

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }
}
