/*
 * Holds the detail of one examination reservation: area, name, ampm, attention text and date, each
 * a String with a getter and setter. Unlike CheckReserveBean it is not Serializable, so writing it
 * to an ObjectOutputStream throws NotSerializableException.
 */
package com.drarodor.cloud2.activity.bean;

public class CheckReserveDetail {

    private String examArea;
    private String examName;
    private String ampm;
    private String examAttention;
    private String examDate;

    public String getExamArea() {
        return examArea;
    }

    public void setExamArea(String examArea) {
        this.examArea = examArea;
    }

    public String getExamName() {
        return examName;
    }

    public void setExamName(String examName) {
        this.examName = examName;
    }

    public String getAmpm() {
        return ampm;
    }

    public void setAmpm(String ampm) {
        this.ampm = ampm;
    }

    public String getExamAttention() {
        return examAttention;
    }

    public void setExamAttention(String examAttention) {
        this.examAttention = examAttention;
    }

    public String getExamDate() {
        return examDate;
    }

    public void setExamDate(String examDate) {
        this.examDate = examDate;
    }
}
