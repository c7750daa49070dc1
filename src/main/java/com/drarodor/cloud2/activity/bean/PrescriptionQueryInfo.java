/*
 * Holds one prescription record as text fields, each also reachable through a getter and setter.
 * There is no logic: every value is stored and returned exactly as set.
 */
package com.drarodor.cloud2.activity.bean;

/**
 * 缴费信息
 */
public class PrescriptionQueryInfo {
    /**
     * Fields are public and also have accessors, so a direct field write and a setter call change
     * the same storage; neither path validates or normalizes the value.
     */
    public String actNumber;//流水号
    public String diagnoseCode;//对应诊断编号
    public String diagnoseName;//对应诊断名称
    public String doctor;//开方医生
    public String pharmacist;//审方药师
    /**
     * The total amount and the date are plain text; no numeric or date parsing happens here, so
     * formats are whatever the caller supplies.
     */
    public String prescAmount;//处方总金额
    public String prescDate;//开方日期
    /**
     * Code and name pairs (department, prescription type and, further down, payment type) are set
     * independently, so nothing keeps a code matched to its name.
     */
    public String prescDeptCode;//开方科室代码
    public String prescDeptName;//开方科室名称
    public String prescHospital;//开方医院
    public String prescNo;//处方号
    public String prescTypeCode;//处方类别代码
    public String prescTypeName;//处方类别名称
    public String healthEvnId;//服务事件号

    public String getActNumber() {
        return actNumber;
    }

    public void setActNumber(String actNumber) {
        this.actNumber = actNumber;
    }

    public String getDiagnoseCode() {
        return diagnoseCode;
    }

    public void setDiagnoseCode(String diagnoseCode) {
        this.diagnoseCode = diagnoseCode;
    }

    public String getDiagnoseName() {
        return diagnoseName;
    }

    public void setDiagnoseName(String diagnoseName) {
        this.diagnoseName = diagnoseName;
    }

    /**
     * These two fields sit between the methods, not with the other fields, but placement has no
     * effect on behaviour; they are public like the rest.
     */
    public String payTypeCode;//支付方式代码
    public String payTypeName;//支付方式名称

    public String getPayTypeCode() {
        return payTypeCode;
    }

    public void setPayTypeCode(String payTypeCode) {
        this.payTypeCode = payTypeCode;
    }

    public String getPayTypeName() {
        return payTypeName;
    }

    public void setPayTypeName(String payTypeName) {
        this.payTypeName = payTypeName;
    }

    public String getDoctor() {
        return doctor;
    }

    public void setDoctor(String doctor) {
        this.doctor = doctor;
    }

    public String getPharmacist() {
        return pharmacist;
    }

    public void setPharmacist(String pharmacist) {
        this.pharmacist = pharmacist;
    }

    public String getPrescAmount() {
        return prescAmount;
    }

    public void setPrescAmount(String prescAmount) {
        this.prescAmount = prescAmount;
    }

    public String getPrescDate() {
        return prescDate;
    }

    public void setPrescDate(String prescDate) {
        this.prescDate = prescDate;
    }

    public String getPrescDeptCode() {
        return prescDeptCode;
    }

    public void setPrescDeptCode(String prescDeptCode) {
        this.prescDeptCode = prescDeptCode;
    }

    public String getPrescDeptName() {
        return prescDeptName;
    }

    public void setPrescDeptName(String prescDeptName) {
        this.prescDeptName = prescDeptName;
    }

    public String getPrescHospital() {
        return prescHospital;
    }

    public void setPrescHospital(String prescHospital) {
        this.prescHospital = prescHospital;
    }

    public String getPrescNo() {
        return prescNo;
    }

    public void setPrescNo(String prescNo) {
        this.prescNo = prescNo;
    }

    public String getPrescTypeCode() {
        return prescTypeCode;
    }

    public void setPrescTypeCode(String prescTypeCode) {
        this.prescTypeCode = prescTypeCode;
    }

    public String getPrescTypeName() {
        return prescTypeName;
    }

    public void setPrescTypeName(String prescTypeName) {
        this.prescTypeName = prescTypeName;
    }

    /**
     * The accessor names follow the field spelling healthEvnId exactly.
     */
    public String getHealthEvnId() {
        return healthEvnId;
    }

    public void setHealthEvnId(String healthEvnId) {
        this.healthEvnId = healthEvnId;
    }


}
