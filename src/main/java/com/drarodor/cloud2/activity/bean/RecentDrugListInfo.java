/*
 * Records one recently taken drug: id, name and description, start and end times, and
 * code-and-name pairs for take time, take way and frequency. It also holds the amount and the
 * record source. It is Serializable, so it can be passed whole, and Java serialization writes and
 * restores every string field as is.
 */
package com.drarodor.cloud2.activity.bean;

import java.io.Serializable;

/**
 * Every field starts null; no constructor or setter supplies defaults.
 */
public class RecentDrugListInfo implements Serializable {

    private String id;
    private String drugName;
    private String drugDesc;
    private String startTime;
    /**
     * Start and end stay as supplied text. Nothing checks that end follows start, and either may
     * be null.
     */
    private String endTime;
    /**
     * Each code field has a matching name field, and this class keeps them independent. Updating a
     * code does not update its name, so a caller changing one should set both.
     */
    private String takeTimeCode;
    private String takeTimeName;
    private String takeWayCode;
    private String takeWayName;
    private String frequencyCode;
    private String frequencyName;
    /**
     * Kept as text with no separate unit field, unlike PrescriptionItemInfo.
     */
    private String amount;
    private String recordSource;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDrugName() {
        return drugName;
    }

    public void setDrugName(String drugName) {
        this.drugName = drugName;
    }

    public String getDrugDesc() {
        return drugDesc;
    }

    public void setDrugDesc(String drugDesc) {
        this.drugDesc = drugDesc;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getTakeTimeCode() {
        return takeTimeCode;
    }

    public void setTakeTimeCode(String takeTimeCode) {
        this.takeTimeCode = takeTimeCode;
    }

    public String getTakeTimeName() {
        return takeTimeName;
    }

    public void setTakeTimeName(String takeTimeName) {
        this.takeTimeName = takeTimeName;
    }

    public String getTakeWayCode() {
        return takeWayCode;
    }

    public void setTakeWayCode(String takeWayCode) {
        this.takeWayCode = takeWayCode;
    }

    public String getTakeWayName() {
        return takeWayName;
    }

    public void setTakeWayName(String takeWayName) {
        this.takeWayName = takeWayName;
    }

    public String getFrequencyCode() {
        return frequencyCode;
    }

    public void setFrequencyCode(String frequencyCode) {
        this.frequencyCode = frequencyCode;
    }

    public String getFrequencyName() {
        return frequencyName;
    }

    public void setFrequencyName(String frequencyName) {
        this.frequencyName = frequencyName;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getRecordSource() {
        return recordSource;
    }

    public void setRecordSource(String recordSource) {
        this.recordSource = recordSource;
    }
}
