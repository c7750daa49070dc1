/*
 * Mutable holder for five string fields: appointment number, transact number, department code and
 * name, and doctor name. Fields start null and hold whatever text callers set. The class does no
 * parsing, trimming or validation, so any format rules for these values are kept by the code that
 * fills it.
 */
package com.drarodor.cloud2.activity.bean;

public class SettlementTyRegisterBean {

    private String appointmentNumber;
    private String transactNo;
    private String deptCode;
    private String deptName;
    private String docName;

    public String getAppointmentNumber() {
        return appointmentNumber;
    }

    public void setAppointmentNumber(String appointmentNumber) {
        this.appointmentNumber = appointmentNumber;
    }

    public String getTransactNo() {
        return transactNo;
    }

    public void setTransactNo(String transactNo) {
        this.transactNo = transactNo;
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

    public String getDocName() {
        return docName;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }
}
