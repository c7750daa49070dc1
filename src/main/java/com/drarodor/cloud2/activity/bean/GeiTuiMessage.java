/*
 * Holds one message record: its type, the order, hospital, department and doctor it refers to, the
 * card number and type, and the appointment date, time and ampm. It also carries free text in
 * info, content and userContent, plus operateTime, beforeNum, read, tsTime and count. Each of the
 * nineteen fields is a String with a matching getter and setter, and the class is Serializable so
 * an instance can be handed on whole.
 */
package com.drarodor.cloud2.activity.bean;

import java.io.Serializable;

public class GeiTuiMessage implements Serializable {

    /**
     * Kept as text with no fixed set of values here, so code that branches on it must compare
     * strings with equals, not ==.
     */
    private String type;
    private String orderId;
    private String hosId;
    private String hosName;
    private String deptName;
    private String docName;
    /**
     * Stored and serialized exactly as given, with no checks on length or content.
     */
    private String cardNum;
    private String cardType;
    private String appointmentDate;
    private String appointmentTime;
    private String ampm;
    private String info;
    private String content;
    /**
     * operateTime and tsTime are separate text fields; nothing here parses or orders them.
     */
    private String operateTime;
    private String userContent;
    /**
     * Text, so comparing two values with compareTo orders them as strings: "12" sorts before "9".
     */
    private String beforeNum;
    /**
     * A String, not a boolean: "true" and "1" are different values to equals, so writers and
     * readers must agree on one spelling.
     */
    private String read;
    private String tsTime;
    /**
     * Text, so counting needs Integer.parseInt, which turns "3" into 3 but throws
     * NumberFormatException on null or non-numeric input.
     */
    private String count;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getHosId() {
        return hosId;
    }

    public void setHosId(String hosId) {
        this.hosId = hosId;
    }

    public String getHosName() {
        return hosName;
    }

    public void setHosName(String hosName) {
        this.hosName = hosName;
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

    public String getCardNum() {
        return cardNum;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getAppointmentDate() {
        return appointmentDate;
    }

    public void setAppointmentDate(String appointmentDate) {
        this.appointmentDate = appointmentDate;
    }

    public String getAppointmentTime() {
        return appointmentTime;
    }

    public void setAppointmentTime(String appointmentTime) {
        this.appointmentTime = appointmentTime;
    }

    public String getAmpm() {
        return ampm;
    }

    public void setAmpm(String ampm) {
        this.ampm = ampm;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getOperateTime() {
        return operateTime;
    }

    public void setOperateTime(String operateTime) {
        this.operateTime = operateTime;
    }

    public String getUserContent() {
        return userContent;
    }

    public void setUserContent(String userContent) {
        this.userContent = userContent;
    }

    public String getBeforeNum() {
        return beforeNum;
    }

    public void setBeforeNum(String beforeNum) {
        this.beforeNum = beforeNum;
    }

    public String getRead() {
        return read;
    }

    public void setRead(String read) {
        this.read = read;
    }

    public String getTsTime() {
        return tsTime;
    }

    public void setTsTime(String tsTime) {
        this.tsTime = tsTime;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
