/*
 * Holds one second-level settlement order. It covers visit, department, doctor and hospital
 * identifiers, cost type, payment sequence and the amount due, plus a flag marking the first item
 * of a group. Most values are strings passed through unchanged; only platOrderId is an int and
 * isFirstItem a boolean.
 */
package com.drarodor.cloud2.activity.bean;

/**
 * 检查结算 实体类 二级数据
 */
public class ExamSettlementOrderBean {
    /**
     * 科室名称
     */
    private String deptName;

    /**
     * 医生名称
     */
    private String docName;


    /**
     * Starts false. The accessors are isFirstItem and setFirstItem per the boolean bean
     * convention, and something outside this class must set it for the leading item of a group.
     */
    private boolean isFirstItem = false;// 是否为第一项

    // 就医日期
    private String visitDate;

    // 就医编号
    private String visitNo;

    /**
     * A primitive int, so an unset order id reads as 0 and cannot be told apart from a real id of
     * 0.
     */
    private int platOrderId;

    // 应付费用
    private String totalCost;

    private String paySeq;

    private String costTypeName;// "费用类型名称",
    private String costTypeCode;// "费用类型编号",
    private String hosId;
    private String hosName;

    private String deptId;

    private String tradeType;
    private String docId;

    /**
     * These accessors come before the hosPatientId declaration, which Java allows for fields.
     */
    public String getHosPatientId() {
        return hosPatientId;
    }

    public void setHosPatientId(String hosPatientId) {
        this.hosPatientId = hosPatientId;
    }

    private String hosPatientId;


    public String getTradeType() {
        return tradeType;
    }

    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }


    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getDocName() {
        return docName;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public boolean isFirstItem() {
        return isFirstItem;
    }

    public void setFirstItem(boolean isFirstItem) {
        this.isFirstItem = isFirstItem;
    }

    /**
     * totalCost is text. Sums or payment amounts need parsing first, and that parse fails on null
     * or non-numeric values.
     */
    public String getTotalCost() {
        return totalCost;
    }

    public void setTotalCost(String totalCost) {
        this.totalCost = totalCost;
    }


    public String getCostTypeName() {
        return costTypeName;
    }

    public void setCostTypeName(String costTypeName) {
        this.costTypeName = costTypeName;
    }


    public String getHosId() {
        return hosId;
    }

    public void setHosId(String hosId) {
        this.hosId = hosId;
    }

    public String getCostTypeCode() {
        return costTypeCode;
    }

    public void setCostTypeCode(String costTypeCode) {
        this.costTypeCode = costTypeCode;
    }

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public String getHosName() {
        return hosName;
    }

    public void setHosName(String hosName) {
        this.hosName = hosName;
    }

    public String getPaySeq() {
        return paySeq;
    }

    public void setPaySeq(String paySeq) {
        this.paySeq = paySeq;
    }

    public int getPlatOrderId() {
        return platOrderId;
    }

    public void setPlatOrderId(int platOrderId) {
        this.platOrderId = platOrderId;
    }

    public String getVisitDate() {
        return visitDate;
    }

    public void setVisitDate(String visitDate) {
        this.visitDate = visitDate;
    }

    public String getVisitNo() {
        return visitNo;
    }

    public void setVisitNo(String visitNo) {
        this.visitNo = visitNo;
    }
}
