/*
 * Holds one allergy record as six plain string fields, with no parsing, defaults or checks. The
 * fields are public and also have getters and setters, so code may read or write them either way.
 */
package com.drarodor.cloud2.activity.bean;

public class AllergicQueryInfo {

    /**
     * 过敏物Id
     */
    public String id;

    /**
     * 过敏日期
     */
    public String allergyDate;

    /**
     * 过敏物编码
     */
    public String anaphylactogenCode;

    /**
     * 过敏物名称
     */
    public String anaphylactogenName;

    /**
     * 症状
     */
    public String symptom;

    /**
     * 记录来源
     */
    public String recordSource;

    /**
     * Each accessor reads or writes the public field directly, so a value set through a setter is
     * the same one seen by direct field access. Null and empty strings are stored as given.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAllergyDate() {
        return allergyDate;
    }

    public void setAllergyDate(String allergyDate) {
        this.allergyDate = allergyDate;
    }

    public String getAnaphylactogenCode() {
        return anaphylactogenCode;
    }

    public void setAnaphylactogenCode(String anaphylactogenCode) {
        this.anaphylactogenCode = anaphylactogenCode;
    }

    public String getAnaphylactogenName() {
        return anaphylactogenName;
    }

    public void setAnaphylactogenName(String anaphylactogenName) {
        this.anaphylactogenName = anaphylactogenName;
    }

    public String getSymptom() {
        return symptom;
    }

    public void setSymptom(String symptom) {
        this.symptom = symptom;
    }

    public String getRecordSource() {
        return recordSource;
    }

    public void setRecordSource(String recordSource) {
        this.recordSource = recordSource;
    }
}
