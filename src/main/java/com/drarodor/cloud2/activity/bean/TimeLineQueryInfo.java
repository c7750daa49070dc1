/*
 * Describes one visit record on a timeline: its identifiers, visit type, date, organisation,
 * diagnosis, department and doctor, all as strings with no format checks. The same type also holds
 * a list of further TimeLineQueryInfo records, so an instance can act as a container whose
 * children are themselves records. The nesting goes as deep as the caller builds it.
 */
package com.drarodor.cloud2.activity.bean;

import java.util.ArrayList;

public class TimeLineQueryInfo {
    private String healthEvnId;
    /**
     * The code and name for the visit type are separate fields, and neither setter updates the
     * other.
     */
    private String encountTypeCode;
    private String encountTypeName;
    /**
     * A plain string; whatever date format the caller sets is kept as is.
     */
    private String encountDate;
    private String visitOrgCode;
    private String visitOrgName;
    /**
     * Uses the same code and name split as the visit type; the diagnosis pair is not kept in step
     * either.
     */
    private String diagnosisCode;
    private String diagnosisName;
    private String deptName;
    private String doctorName;
    /**
     * Null until setTimeLineList is called. The setter keeps the given list itself, so later
     * changes to that list show through the getter.
     */
    private ArrayList<TimeLineQueryInfo> timeLineList;

    public String getHealthEvnId() {
        return healthEvnId;
    }

    public void setHealthEvnId(String healthEvnId) {
        this.healthEvnId = healthEvnId;
    }

    public String getEncountTypeCode() {
        return encountTypeCode;
    }

    public void setEncountTypeCode(String encountTypeCode) {
        this.encountTypeCode = encountTypeCode;
    }

    public String getEncountTypeName() {
        return encountTypeName;
    }

    public void setEncountTypeName(String encountTypeName) {
        this.encountTypeName = encountTypeName;
    }

    public String getEncountDate() {
        return encountDate;
    }

    public void setEncountDate(String encountDate) {
        this.encountDate = encountDate;
    }

    public String getVisitOrgCode() {
        return visitOrgCode;
    }

    public void setVisitOrgCode(String visitOrgCode) {
        this.visitOrgCode = visitOrgCode;
    }

    public String getVisitOrgName() {
        return visitOrgName;
    }

    public void setVisitOrgName(String visitOrgName) {
        this.visitOrgName = visitOrgName;
    }

    public String getDiagnosisCode() {
        return diagnosisCode;
    }

    public void setDiagnosisCode(String diagnosisCode) {
        this.diagnosisCode = diagnosisCode;
    }

    public String getDiagnosisName() {
        return diagnosisName;
    }

    public void setDiagnosisName(String diagnosisName) {
        this.diagnosisName = diagnosisName;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public ArrayList<TimeLineQueryInfo> getTimeLineList() {
        return timeLineList;
    }

    public void setTimeLineList(ArrayList<TimeLineQueryInfo> timeLineList) {
        this.timeLineList = timeLineList;
    }
}
