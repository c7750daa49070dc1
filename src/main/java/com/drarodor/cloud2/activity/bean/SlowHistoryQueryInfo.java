/*
 * Mutable holder for one record with six string fields: id, disease code and name, free-text
 * description, record source and record time.
 */
package com.drarodor.cloud2.activity.bean;

public class SlowHistoryQueryInfo {

    private String id;
    private String diseaseCode;
    private String diseaseName;
    private String description;
    /**
     * Stored as an opaque string; this class gives no meaning to its values.
     */
    private String recordSource;
    /**
     * Kept as raw text with no date type or format imposed here, so callers must parse or format
     * it themselves.
     */
    private String recordTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDiseaseCode() {
        return diseaseCode;
    }

    public void setDiseaseCode(String diseaseCode) {
        this.diseaseCode = diseaseCode;
    }

    public String getDiseaseName() {
        return diseaseName;
    }

    public void setDiseaseName(String diseaseName) {
        this.diseaseName = diseaseName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRecordSource() {
        return recordSource;
    }

    public void setRecordSource(String recordSource) {
        this.recordSource = recordSource;
    }

    public String getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(String recordTime) {
        this.recordTime = recordTime;
    }
}
