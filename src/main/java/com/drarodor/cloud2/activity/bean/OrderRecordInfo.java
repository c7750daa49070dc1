/*
 * Holds one appointment registration record: patient, hospital, department and doctor identifiers
 * on both the hospital and the supplier side, plus scheduling, fees, payment and evaluation
 * status. Every field is a String with a plain getter and setter and no logic. Codes such as order
 * state or rating flag are therefore compared as text like "1", not as numbers, and a field the
 * source never sets stays null. Fees are also text and must be parsed before any arithmetic.
 */
package com.drarodor.cloud2.activity.bean;

/* ==================
 * 预约就诊记录信息
 * ==================
 */
public class OrderRecordInfo {

    private String patId; //病人ID
    private String registerType; //挂号类型
    private String orderId; //平台挂号订单号
    private String orderNumber; //挂号流水号
    private String hospId; // 医院编码
    private String hospName; //医院名称
    /**
     * The plt-prefixed ids are separate fields from hospId, depId and docId, so the supplier and
     * hospital identifiers of one order are stored side by side and neither replaces the other.
     */
    private String pltHosId; //供应商Id
    private String pltDeptId; //供应商科室Id
    private String pltDocId; // 供应商医生Id
    private String depId; // 院内科室
    private String depName; // 科室名字
    private String docId; // 院内医生Id
    private String doName; // 医生名字
    /**
     * registResultNumber and appointmentNumber carry the same visit-sequence description, but each
     * has its own field and accessors; setting one does not change the other.
     */
    private String registResultNumber; //就诊序号
    private String registResult; //就诊时间
    private String visitingArea; //就诊地址
    /**
     * regFee, registRealFee and totalFee are independent texts; the charged and actual amounts can
     * differ, and nothing here checks that they add up.
     */
    private String regFee; //挂号费
    private String registRealFee; //实际费用
    /**
     * Eight digits in year, month, day order as a string; it sorts correctly as text only while
     * every value keeps that fixed width.
     */
    private String orderDate; // 预约时间 年月日  如20160721
    /**
     * Holds an hour marker as text rather than a full time, so a complete slot needs orderDate and
     * this field together.
     */
    private String orderTimeSign; // 预约时间 ， 10点钟  ，12点钟， 16点钟
    private String hosOrderId; // 医院订单号
    /**
     * ts_info and ts_time are opaque text, returned unchanged by their accessors.
     */
    private String ts_info;//取消挂号使用
    private String ts_time;
    /**
     * Only the two codes in the comment are listed; any other text is stored as is, since the
     * setter does no check.
     */
    private String autoRefund; // 退费方式  1  自动退费  2 人工退费
    private String totalFee; // 总费用

    private String orderGenerateTime; // 挂号生成时间

    //0 未支付，1 已支付  2退款  8 已经完成 9超时失败
    private String orderState; //订单状态

    private String takeCode; //取票码

    private String qhzt; //取号状态

    private String judgeDate; //评价时间

    /**
     * ratFlag uses 1 for already evaluated, while ifEvaluate uses 2 for that, so the same number
     * means different things across these fields.
     */
    private String ratFlag; //1:已评价   2：未评价

    private String ifEvaluate;//是否可以评价 1：评价  2：已评价    3：暂不评价 用于列表显示
    /**
     * Uses the same code set as ifEvaluate but is a separate field, so updating one leaves the
     * other unchanged until it is set as well.
     */
    private String ifAlreadyEvaluate;//是否可以评价 1：评价  2：已评价    3：暂不评价 用于当前界面显示



    public String getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(String totalFee) {
        this.totalFee = totalFee;
    }

    public String getOrderGenerateTime() {
        return orderGenerateTime;
    }

    public void setOrderGenerateTime(String orderGenerateTime) {
        this.orderGenerateTime = orderGenerateTime;
    }

    public String getRegisterType() {
        return registerType;
    }

    public void setRegisterType(String registerType) {
        this.registerType = registerType;
    }

    public String getPatId() {
        return patId;
    }

    public void setPatId(String patId) {
        this.patId = patId;
    }

    public String getPltDeptId() {
        return pltDeptId;
    }

    public void setPltDeptId(String pltDeptId) {
        this.pltDeptId = pltDeptId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getHospId() {
        return hospId;
    }

    public void setHospId(String hospId) {
        this.hospId = hospId;
    }

    public String getHospName() {
        return hospName;
    }

    public void setHospName(String hospName) {
        this.hospName = hospName;
    }

    public String getDepId() {
        return depId;
    }

    public void setDepId(String depId) {
        this.depId = depId;
    }

    public String getDepName() {
        return depName;
    }

    public void setDepName(String depName) {
        this.depName = depName;
    }

    public String getDoName() {
        return doName;
    }

    public void setDoName(String doName) {
        this.doName = doName;
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public String getRegFee() {
        return regFee;
    }

    public void setRegFee(String regFee) {
        this.regFee = regFee;
    }

    public String getPltHosId() {
        return pltHosId;
    }

    public void setPltHosId(String pltHosId) {
        this.pltHosId = pltHosId;
    }

    public String getPltDocId() {
        return pltDocId;
    }

    public void setPltDocId(String pltDocId) {
        this.pltDocId = pltDocId;
    }

    public String getRegistResult() {
        return registResult;
    }

    public void setRegistResult(String registResult) {
        this.registResult = registResult;
    }

    public String getRegistResultNumber() {
        return registResultNumber;
    }

    public void setRegistResultNumber(String registResultNumber) {
        this.registResultNumber = registResultNumber;
    }

    public String getRegistRealFee() {
        return registRealFee;
    }

    public void setRegistRealFee(String registRealFee) {
        this.registRealFee = registRealFee;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public String getOrderTimeSign() {
        return orderTimeSign;
    }

    public void setOrderTimeSign(String orderTimeSign) {
        this.orderTimeSign = orderTimeSign;
    }

    public String getOrderState() {
        return orderState;
    }

    public void setOrderState(String orderState) {
        this.orderState = orderState;
    }

    public String getQhzt() {
        return qhzt;
    }

    public void setQhzt(String qhzt) {
        this.qhzt = qhzt;
    }

    public String getRatFlag() {
        return ratFlag;
    }

    public void setRatFlag(String ratFlag) {
        this.ratFlag = ratFlag;
    }

    public String getJudgeDate() {
        return judgeDate;
    }

    public void setJudgeDate(String judgeDate) {
        this.judgeDate = judgeDate;
    }

    public String getTakeCode() {
        return takeCode;
    }

    public void setTakeCode(String takeCode) {
        this.takeCode = takeCode;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    private String appointmentNumber; // 就诊序号

    public String getAppointmentNumber() {
        return appointmentNumber;
    }

    public void setAppointmentNumber(String appointmentNumber) {
        this.appointmentNumber = appointmentNumber;
    }

    public String getIfEvaluate() {
        return ifEvaluate;
    }

    public void setIfEvaluate(String ifEvaluate) {
        this.ifEvaluate = ifEvaluate;
    }

    public String getIfAlreadyEvaluate() {
        return ifAlreadyEvaluate;
    }

    public void setIfAlreadyEvaluate(String ifAlreadyEvaluate) {
        this.ifAlreadyEvaluate = ifAlreadyEvaluate;
    }

    public String getHosOrderId() {
        return hosOrderId;
    }

    public void setHosOrderId(String hosOrderId) {
        this.hosOrderId = hosOrderId;
    }

    public String getTs_info() {
        return ts_info;
    }

    public void setTs_info(String ts_info) {
        this.ts_info = ts_info;
    }

    public String getTs_time() {
        return ts_time;
    }

    public void setTs_time(String ts_time) {
        this.ts_time = ts_time;
    }

    public String getAutoRefund() {
        return autoRefund;
    }

    public void setAutoRefund(String autoRefund) {
        this.autoRefund = autoRefund;
    }

    public String getVisitingArea() {
        return visitingArea;
    }

    public void setVisitingArea(String visitingArea) {
        this.visitingArea = visitingArea;
    }
}
