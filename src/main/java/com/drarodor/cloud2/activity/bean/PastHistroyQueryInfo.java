/*
 * Holds one past-history diagnosis record: id, diagnosis date, disease code and name, treatment
 * and record source. The fields are public as well as having accessors, so code can bypass the
 * setters. Nothing here validates or formats any value.
 */
package com.drarodor.cloud2.activity.bean;

public class PastHistroyQueryInfo {

    public String id;
    /**
     * A string exactly as supplied, not parsed into a date.
     */
    public String diagnosesDate;
    public String diseaseCode;
    public String diseaseName;
    public String treatment;
    public String recordSource;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDiagnosesDate() {
        return diagnosesDate;
    }

    public void setDiagnosesDate(String diagnosesDate) {
        this.diagnosesDate = diagnosesDate;
    }

    public void setDiseaseCode(String diseaseCode) {
        this.diseaseCode = diseaseCode;
    }

    public void setDiseaseName(String diseaseName) {
        this.diseaseName = diseaseName;
    }

    public void setTreatment(String treatment) {
        this.treatment = treatment;
    }

    public String getRecordSource() {
        return recordSource;
    }

    public void setRecordSource(String recordSource) {
        this.recordSource = recordSource;
    }
}
