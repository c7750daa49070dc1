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

    public String getExamAppointmentId() {
        return examAppointmentId;
    }

    public String getExamName() {
        return examName;
    }

    public String getExamTime() {
        return examTime;
    }
}
