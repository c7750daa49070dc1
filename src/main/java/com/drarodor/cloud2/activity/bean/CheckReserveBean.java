/*
 * Holds one examination reservation as four strings (ampm, the appointment id, the exam name and
 * its time), each with a getter and setter. It is Serializable, so any field added later must
 * itself be serializable; String already is.
 */
package com.drarodor.cloud2.activity.bean;

import java.io.Serializable;

public class CheckReserveBean implements Serializable {

    private String ampm;
    private String examAppointmentId;
    private String examName;
    private String examTime;

    public String getAmpm() {
        return ampm;
    }

    public void setAmpm(String ampm) {
        this.ampm = ampm;
    }

    public String getExamAppointmentId() {
        return examAppointmentId;
    }

    public void setExamAppointmentId(String examAppointmentId) {
        this.examAppointmentId = examAppointmentId;
    }

    public String getExamName() {
        return examName;
    }

    public void setExamName(String examName) {
        this.examName = examName;
    }

    public String getExamTime() {
        return examTime;
    }

    public void setExamTime(String examTime) {
        this.examTime = examTime;
    }
}
