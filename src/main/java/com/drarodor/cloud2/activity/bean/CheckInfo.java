/*
 * Carries one lab or exam record as text: times, hospital and patient identifiers, type labels and
 * an abnormal flag. Every field is a String, and every accessor passes the value through
 * unchanged. The only logic is toString, which joins the four classification fields into a single
 * readable line.
 */
package com.drarodor.cloud2.activity.bean;

/**
 * 检验检查记录信息
 */
public class CheckInfo {
    /**
     * 平台id
     */
    private String id;
    /**
     * 接受时间
     */
    private String recTime;
    /**
     * 检查分类
     */
    private String itemType;
    /**
     * 检查时间
     */
    private String regTime;

    /**
     * 结果报告时间
     */
    private String repTime;
    /**
     * 检查检验名
     */
    private String itemName;
    /**
     * 患者姓名
     */
    private String patientName;
    /**
     * 医院编码
     */
    private String hosId;
    /**
     * 平台医院编码
     */
    private String pltHosId;
    /**
     * 序列号
     */
    private String seqNo;
    /**
     * 卡号
     */
    private String patientCardNo;
    /**
     * 手机号
     */
    private String patientMobile;
    /**
     * 医院名称
     */
    private String hosName;
    /**
     * 状态
     */
    private String state;
    /**
     * 检验检查
     */
    private String repType;
    /**
     * 分类名称
     */
    private String childName;

    /**
     * 是否异常
     */
    private String abnormal;

    @Override
    public String toString() {
        // Joins repType, itemType, childName and itemName in that fixed order, each after its
        // label except itemName, which follows a bare space. For example, repType "A", itemType
        // "B", childName "C" and itemName "D" give "检验检查=A 检查分类=B 分类名称=C D". Java string
        // concatenation prints a null field as the text "null", so this never throws on unset
        // fields.
        return "检验检查=" + repType + " 检查分类=" + itemType + " 分类名称=" + childName + " " + itemName;
    }

    /**
     * Accessors do not follow field declaration order. Each one only stores or returns its field,
     * so callers must supply any defaulting or validation themselves.
     */
    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getChildName() {
        return childName;
    }

    public void setChildName(String childName) {
        this.childName = childName;
    }

    public String getAbnormal() {
        return abnormal;
    }

    public void setAbnormal(String abnormal) {
        this.abnormal = abnormal;
    }

    public String getHosName() {
        return hosName;
    }

    public void setHosName(String hosName) {
        this.hosName = hosName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getPatientCardNo() {
        return patientCardNo;
    }

    public void setPatientCardNo(String patientCardNo) {
        this.patientCardNo = patientCardNo;
    }

    public String getPatientMobile() {
        return patientMobile;
    }

    public void setPatientMobile(String patientMobile) {
        this.patientMobile = patientMobile;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getPltHosId() {
        return pltHosId;
    }

    public void setPltHosId(String pltHosId) {
        this.pltHosId = pltHosId;
    }

    public String getRecTime() {
        return recTime;
    }

    public void setRecTime(String recTime) {
        this.recTime = recTime;
    }

    /**
     * recTime, regTime and repTime are kept as raw strings with no format check, so any sorting or
     * comparing by time has to parse them first.
     */
    public String getRegTime() {
        return regTime;
    }

    public void setRegTime(String regTime) {
        this.regTime = regTime;
    }

    public String getRepTime() {
        return repTime;
    }

    public void setRepTime(String repTime) {
        this.repTime = repTime;
    }

    public String getRepType() {
        return repType;
    }

    public void setRepType(String repType) {
        this.repType = repType;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getHosId() {
        return hosId;
    }

    public void setHosId(String hosId) {
        this.hosId = hosId;
    }

    public String getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(String seqNo) {
        this.seqNo = seqNo;
    }
}
