/*
 * Holds one clinic visit record: its id, hospital, department, doctor, visit date, ampm and
 * timeDesc, a reportFlag and reportNotice, a queue number, a lat and lng pair, QR code data, and
 * patient details such as name, sex, age, categorName and fee. Every field is a String with a
 * setter. hosName, qrCode, qrValue, patName, sex, age, categorName and fee have no getters, so
 * those eight can be written but not read through this class.
 */
package com.drarodor.cloud2.activity.bean;

public class ClinicReport {

    private String id;
    private String hosId;
    private String hosName;
    private String deptName;
    private String docName;
    private String visitDate;
    private String ampm;
    private String timeDesc;
    /**
     * Stored as given; this class defines no set of valid values, so callers compare its text.
     */
    private String reportFlag;
    private String reportNotice;
    /**
     * A String, not a number, so comparing two queue numbers with compareTo orders them as text:
     * "10" sorts before "9".
     */
    private String queueNum;
    /**
     * lat and lng are kept as text, so any numeric use needs parsing, and Double.parseDouble on a
     * null one throws rather than returning a default.
     */
    private String lat;
    private String lng;
    private String qrCode;
    private String qrValue;
    private String patName;
    private String sex;
    private String age;
    private String categorName;
    /**
     * Kept as text; no currency or decimal format is enforced here.
     */
    private String fee;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHosId() {
        return hosId;
    }

    public void setHosId(String hosId) {
        this.hosId = hosId;
    }

    public void setHosName(String hosName) {
        this.hosName = hosName;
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

    public String getVisitDate() {
        return visitDate;
    }

    public void setVisitDate(String visitDate) {
        this.visitDate = visitDate;
    }

    public String getAmpm() {
        return ampm;
    }

    public void setAmpm(String ampm) {
        this.ampm = ampm;
    }

    public String getTimeDesc() {
        return timeDesc;
    }

    public void setTimeDesc(String timeDesc) {
        this.timeDesc = timeDesc;
    }

    public String getReportFlag() {
        return reportFlag;
    }

    public void setReportFlag(String reportFlag) {
        this.reportFlag = reportFlag;
    }

    public String getReportNotice() {
        return reportNotice;
    }

    public void setReportNotice(String reportNotice) {
        this.reportNotice = reportNotice;
    }

    public String getQueueNum() {
        return queueNum;
    }

    public void setQueueNum(String queueNum) {
        this.queueNum = queueNum;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public void setQrValue(String qrValue) {
        this.qrValue = qrValue;
    }

    public void setPatName(String patName) {
        this.patName = patName;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setCategorName(String categorName) {
        this.categorName = categorName;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }
}
