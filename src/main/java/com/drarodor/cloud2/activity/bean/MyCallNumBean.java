/*
 * Holds queue information for one visit: hospital, department, doctor, doctor time, the no, curNum
 * and beforeNum values, visit date, ampm session and update time. beforeNum is the only numeric
 * field, so it defaults to 0 rather than null when its setter has not run. Every other field is a
 * string stored exactly as given.
 */
package com.drarodor.cloud2.activity.bean;

public class MyCallNumBean {

    private String hosId;
    private String hosName;
    private String departName;
    private String docName;
    private String docTime;
    /**
     * no and curNum are strings, and nothing here computes beforeNum from them. All three values
     * are stored exactly as they are set.
     */
    private String no;
    private String curNum;
    private int beforeNum;
    private String visitDate;
    private String ampm;
    private String udateTime;

    public void setHosId(String hosId) {
        this.hosId = hosId;
    }

    public void setHosName(String hosName) {
        this.hosName = hosName;
    }

    public String getDepartName() {
        return departName;
    }

    public void setDepartName(String departName) {
        this.departName = departName;
    }

    public String getDocName() {
        return docName;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public String getDocTime() {
        return docTime;
    }

    public void setDocTime(String docTime) {
        this.docTime = docTime;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public String getCurNum() {
        return curNum;
    }

    public void setCurNum(String curNum) {
        this.curNum = curNum;
    }

    public int getBeforeNum() {
        return beforeNum;
    }

    public void setBeforeNum(int beforeNum) {
        this.beforeNum = beforeNum;
    }

    public void setVisitDate(String visitDate) {
        this.visitDate = visitDate;
    }

    public void setAmpm(String ampm) {
        this.ampm = ampm;
    }

    public void setUdateTime(String udateTime) {
        this.udateTime = udateTime;
    }
}
