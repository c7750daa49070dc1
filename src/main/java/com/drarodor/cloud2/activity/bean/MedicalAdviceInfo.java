/*
 * Holds one medical order as text: its class, wording, administration route, frequency, dosage
 * with its unit, and start and stop times. No field is parsed, so dosage and times keep whatever
 * format the supplier used. Nothing checks that the stop time follows the start.
 */
package com.drarodor.cloud2.activity.bean;

public class MedicalAdviceInfo {

    private String orderClass;
    private String orderText;
    private String administration;
    private String frequency;
    /**
     * Dosage and dosageUnit are separate fields. A displayed dose needs both, and either may be
     * null if it was never set.
     */
    private String dosage;
    private String dosageUnit;
    private String startDateTime;
    /**
     * Null until setStopDateTime is called; nothing here gives null any special meaning.
     */
    private String stopDateTime;

    public String getOrderClass() {
        return orderClass;
    }

    public void setOrderClass(String orderClass) {
        this.orderClass = orderClass;
    }

    public String getOrderText() {
        return orderText;
    }

    public void setOrderText(String orderText) {
        this.orderText = orderText;
    }

    public String getAdministration() {
        return administration;
    }

    public void setAdministration(String administration) {
        this.administration = administration;
    }

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public String getDosage() {
        return dosage;
    }

    public void setDosage(String dosage) {
        this.dosage = dosage;
    }

    public String getDosageUnit() {
        return dosageUnit;
    }

    public void setDosageUnit(String dosageUnit) {
        this.dosageUnit = dosageUnit;
    }

    public String getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(String startDateTime) {
        this.startDateTime = startDateTime;
    }

    public String getStopDateTime() {
        return stopDateTime;
    }

    public void setStopDateTime(String stopDateTime) {
        this.stopDateTime = stopDateTime;
    }
}
