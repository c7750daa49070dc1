/*
 * Holds one health-checkup lab report entry as plain strings, read and written only through the
 * getter and setter pairs below. No method checks or converts a value, so nulls and any text pass
 * through unchanged, and callers must parse dates or flags themselves.
 */
package com.drarodor.cloud2.activity.bean;

/* =======================
 *   健康体检检测报告信息
 *   ========================
 */
public class HealthReportInfo {

    private String healthId;//病人体检号
    private String hosName;//医院名称
    private String labTestNo;//检测报告号
    private String labTestName;//报告标题
    /**
     * Kept as a String rather than a boolean, so whatever marker the data source uses is stored as
     * given and must be compared as text.
     */
    private String isCharged;
    private String labTestCode;
    /**
     * Stored as raw text with no format imposed here, so sorting or date arithmetic needs parsing
     * first.
     */
    private String labTestDate;

    public String getHealthId() {
        return healthId;
    }

    public void setHealthId(String healthId) {
        this.healthId = healthId;
    }

    public String getHosName() {
        return hosName;
    }

    public void setHosName(String hosName) {
        this.hosName = hosName;
    }

    public String getLabTestNo() {
        return labTestNo;
    }

    public void setLabTestNo(String labTestNo) {
        this.labTestNo = labTestNo;
    }

    public String getLabTestName() {
        return labTestName;
    }

    public void setLabTestName(String labTestName) {
        this.labTestName = labTestName;
    }

    public String getIsCharged() {
        return isCharged;
    }

    public void setIsCharged(String isCharged) {
        this.isCharged = isCharged;
    }

    public String getLabTestCode() {
        return labTestCode;
    }

    public void setLabTestCode(String labTestCode) {
        this.labTestCode = labTestCode;
    }

    public String getLabTestDate() {
        return labTestDate;
    }

    public void setLabTestDate(String labTestDate) {
        this.labTestDate = labTestDate;
    }
}
