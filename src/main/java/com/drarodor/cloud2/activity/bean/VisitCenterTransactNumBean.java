/*
 * Mutable holder for a transact number paired with a department id and department name. It has
 * three string fields with plain accessors and no validation.
 */
package com.drarodor.cloud2.activity.bean;

public class VisitCenterTransactNumBean {

    private String transactNo;
    private String deptId;
    private String deptName;

    public String getTransactNo() {
        return transactNo;
    }

    public void setTransactNo(String transactNo) {
        this.transactNo = transactNo;
    }

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }
}
