/*
 * Holds one schedule entry: schedule id, doctor details, department, date and half-day code, total
 * and remaining counts, category code and name, two fees, state code and name, days and a photo
 * reference, all as text. It implements Serializable with only String fields, so standard Java
 * serialization can write the whole object. toString builds a one-line summary, mainly for
 * logging.
 */
package com.drarodor.cloud2.activity.bean;

import java.io.Serializable;

public class ScheduleInfo2 implements Serializable{

    /**
     * Every field is a String and nothing here parses or validates it, so counts, fees and dates
     * keep whatever format the caller set.
     */
    private String schId;
    private String docId;
    private String docName;
    private String docSex;
    private String title;
    private String goodat;
    private String deptId;
    private String deptName;
    private String schDate;
    private String ampm;
    /**
     * numCount and numRemain are independent text values; nothing checks that the remaining count
     * stays at or below the total.
     */
    private String numCount;
    private String numRemain;
    private String categor;
    private String categorName;
    /**
     * regFee and fee are kept apart, and neither is computed from the other here.
     */
    private String regFee;
    private String fee;
    private String schState;
    /**
     * schState and schStateName, like categor and categorName, are set separately, so a code and
     * its display name can disagree.
     */
    private String schStateName;
    /**
     * days is free text here; the class never derives it from schDate.
     */
    private String days;
    private String docPhoto;

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public String getSchId() {
        return schId;
    }

    public void setSchId(String schId) {
        this.schId = schId;
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public String getDocName() {
        return docName;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public String getDocSex() {
        return docSex;
    }

    public void setDocSex(String docSex) {
        this.docSex = docSex;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getGoodat() {
        return goodat;
    }

    public void setGoodat(String goodat) {
        this.goodat = goodat;
    }

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getSchDate() {
        return schDate;
    }

    public void setSchDate(String schDate) {
        this.schDate = schDate;
    }

    public String getAmpm() {
        return ampm;
    }

    public void setAmpm(String ampm) {
        this.ampm = ampm;
    }

    public String getNumCount() {
        return numCount;
    }

    public void setNumCount(String numCount) {
        this.numCount = numCount;
    }

    public String getNumRemain() {
        return numRemain;
    }

    public void setNumRemain(String numRemain) {
        this.numRemain = numRemain;
    }

    public String getCategor() {
        return categor;
    }

    public void setCategor(String categor) {
        this.categor = categor;
    }

    public String getRegFee() {
        return regFee;
    }

    public void setRegFee(String regFee) {
        this.regFee = regFee;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getSchState() {
        return schState;
    }

    public void setSchState(String schState) {
        this.schState = schState;
    }

    public String getSchStateName() {
        return schStateName;
    }

    public void setSchStateName(String schStateName) {
        this.schStateName = schStateName;
    }

    public String getDocPhoto() {
        return docPhoto;
    }

    public void setDocPhoto(String docPhoto) {
        this.docPhoto = docPhoto;
    }

    public String getCategorName() {
        return categorName;
    }

    public void setCategorName(String categorName) {
        this.categorName = categorName;
    }

    @Override
    public String toString() {
        // Labels in the output are lower-cased or renamed, for example goodat appears as docGood
        // and schId as schid, and schStateName is left out, so log text cannot be matched to field
        // names one for one.
        return "ScheduleInfo2{" +
                "schid='" + schId + '\'' +
                ", docid='" + docId + '\'' +
                ", docName='" + docName + '\'' +
                ", docSex='" + docSex + '\'' +
                ", title='" + title + '\'' +
                ", docGood='" + goodat + '\'' +
                ", deptid='" + deptId + '\'' +
                ", deptname='" + deptName + '\'' +
                ", schdate='" + schDate + '\'' +
                ", ampm='" + ampm + '\'' +
                ", numCount='" + numCount + '\'' +
                ", numremain='" + numRemain + '\'' +
                ", categor='" + categor + '\'' +
                ", categorName='" + categorName + '\'' +
                ", regFee='" + regFee + '\'' +
                ", fee='" + fee + '\'' +
                ", schstate='" + schState + '\'' +
                ", days='" + days + '\'' +
                ", docPhoto='" + docPhoto + '\'' +
                '}';
    }
}
