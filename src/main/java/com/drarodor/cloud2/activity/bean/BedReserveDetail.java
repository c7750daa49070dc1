/*
 * Holds the details of one bed reservation as five plain strings: the appointment's content, date
 * and phone, plus the department's name and phone. It implements Serializable but declares no
 * serialVersionUID, so the JVM derives one from the class shape, and adding or removing a field
 * changes it.
 */
package com.drarodor.cloud2.activity.bean;

import java.io.Serializable;

public class BedReserveDetail implements Serializable {

    private String appointmentContent;
    /**
     * Stored exactly as given; no date format is imposed or parsed here.
     */
    private String appointmentDate;
    private String appointmentPhone;
    private String deptName;
    private String deptPhone;

    public String getAppointmentContent() {
        return appointmentContent;
    }

    public void setAppointmentContent(String appointmentContent) {
        this.appointmentContent = appointmentContent;
    }

    public String getAppointmentDate() {
        return appointmentDate;
    }

    public void setAppointmentDate(String appointmentDate) {
        this.appointmentDate = appointmentDate;
    }

    public String getAppointmentPhone() {
        return appointmentPhone;
    }

    public void setAppointmentPhone(String appointmentPhone) {
        this.appointmentPhone = appointmentPhone;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getDeptPhone() {
        return deptPhone;
    }

    public void setDeptPhone(String deptPhone) {
        this.deptPhone = deptPhone;
    }
}
