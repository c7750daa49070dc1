/*
 * Holds a department's deptCode and deptName, both readable and writable. Unlike DeptFatherBean,
 * which carries the same two fields, it is Serializable.
 */
package com.drarodor.cloud2.activity.bean;

import java.io.Serializable;

public class DeptInfoOf301 implements Serializable {

    private String deptCode;
    private String deptName;

    public String getDeptCode() {
        return deptCode;
    }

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
