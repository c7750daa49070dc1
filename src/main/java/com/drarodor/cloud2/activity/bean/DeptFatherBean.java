/*
 * Holds a department's deptCode and deptName; deptCode has a setter but no getter, so only
 * deptName can be read.
 */
package com.drarodor.cloud2.activity.bean;

public class DeptFatherBean {

    private String deptCode;
    private String deptName;

    public void setDeptCode(String deptCode) {
        this.deptCode = deptCode;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }
}
