/*
 * Holds one schedule entry as a plain bean. Every value, including counts, fees and dates, is a
 * String except index, and no getter or setter validates, converts or copies what it receives.
 * Paired fields such as categor and categorName, or deptId and deptName, are separate, so callers
 * must set both; nothing here keeps them in step.
 */
package com.drarodor.cloud2.activity.bean;

/**
 * 排班信息
 */
public class SchemeInfo {
    /**
     * Set independently of categorName; changing one leaves the other as it was.
     */
    private String categor;
    // 类型名称
    private String categorName;
    /**
     * Paired with deptName below; the caller must set both, as no code derives one from the other.
     */
    private String deptId;
    // 科室名称
    private String deptName;
    // 排班状态名称
    private String schStateName;
    /**
     * Free-form string that the class only stores and returns, without reading or interpreting it.
     */
    private String extend;
    // 排班 ID
    private String schemeId;
    // 医生图片
    private String img;
    // 排班日期
    private String date;
    // 挂号费
    private String regFee;
    // 上午剩余号数
    private String amResRemaining;
    // 下午剩余号数
    private String pmResRemaining;
    // 上午预约剩余号
    private String amReaRemaining;
    // 下午预约剩余号
    private String pmReaRemaining;
    // 医生姓名
    private String docName;
    // 预约时段
    private String resTimeSign;
    // 预约日期 yyyy-MM-dd
    private String resDate;

    /**
     * Primitive int, so it reads 0 until setIndex is called, whereas unset String fields read
     * null.
     */
    private int index;

    /**
     * Stored separately from regFee; setting either leaves the other unchanged. Both stay strings,
     * so any arithmetic needs the caller to parse them.
     */
    private String fee;

    public String getCategor() {
        return categor;
    }

    public void setCategor(String categor) {
        this.categor = categor;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Returns the value exactly as set; the yyyy-MM-dd format is not checked anywhere in this
     * class.
     */
    public String getResDate() {
        return resDate;
    }

    public void setResDate(String resDate) {
        this.resDate = resDate;
    }

    public String getSchemeId() {
        return schemeId;
    }

    public void setSchemeId(String schemeId) {
        this.schemeId = schemeId;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getResTimeSign() {
        return resTimeSign;
    }

    public void setResTimeSign(String resTimeSign) {
        this.resTimeSign = resTimeSign;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getRegFee() {
        return regFee;
    }

    public void setRegFee(String regFee) {
        this.regFee = regFee;
    }

    /**
     * The remaining counts are strings, so a caller must parse them before comparing; as text,
     * "10" sorts below "9".
     */
    public String getAmResRemaining() {
        return amResRemaining;
    }

    public void setAmResRemaining(String amResRemaining) {
        this.amResRemaining = amResRemaining;
    }

    public String getPmResRemaining() {
        return pmResRemaining;
    }

    public void setPmResRemaining(String pmResRemaining) {
        this.pmResRemaining = pmResRemaining;
    }

    public String getAmReaRemaining() {
        return amReaRemaining;
    }

    public void setAmReaRemaining(String amReaRemaining) {
        this.amReaRemaining = amReaRemaining;
    }

    public String getPmReaRemaining() {
        return pmReaRemaining;
    }

    public void setPmReaRemaining(String pmReaRemaining) {
        this.pmReaRemaining = pmReaRemaining;
    }

    public String getSchStateName() {
        return schStateName;
    }

    public void setSchStateName(String schStateName) {
        this.schStateName = schStateName;
    }

    public String getCategorName() {
        return categorName;
    }

    public void setCategorName(String categorName) {
        this.categorName = categorName;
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

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public String getDocName() {
        return docName;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

}
