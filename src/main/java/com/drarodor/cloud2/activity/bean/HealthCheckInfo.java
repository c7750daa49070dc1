/*
 * Holds one health-check entry, with its code, date, part, purpose, hospital, id, name, charge
 * status and sequence number. Every field is a String with a pass-through getter and setter, so no
 * date parsing or status checking happens here.
 */
package com.drarodor.cloud2.activity.bean;

/**
 * 体检数据体
 */
public class HealthCheckInfo {

  /**
   * 体检code
   */
  private String examCode;

  /**
   * 体检日期
   */
  private String examDate;

  /**
   * 体检所在部位
   */
  private String examPart;

  /**
   * 体检目标
   */
  private String examPurpose;

  /**
   * 医院名称
   */
  private String hosName;

  /**
   * 体检ID
   */
  private String healthId;


  /**
   * 体检名
   */

  private String examName;

  /**
   * 是否缴费
   */

  private String isCharged;

  /**
   * examNo is declared below these accessors, which Java allows for fields.
   */
  public String getExamNo() {
    return examNo;
  }

  public void setExamNo(String examNo) {
    this.examNo = examNo;
  }

  /**
   * 体检序号
   */

  private String examNo;

  public String getExamName() {
    return examName;
  }

  public void setExamName(String examName) {
    this.examName = examName;
  }

  /**
   * isCharged is a String rather than a boolean, so callers must compare its text themselves, and
   * null means no value was set.
   */
  public String getIsCharged() {
    return isCharged;
  }

  public void setIsCharged(String isCharged) {
    this.isCharged = isCharged;
  }

  public String getExamDate() {
    return examDate;
  }

  public void setExamDate(String examDate) {
    this.examDate = examDate;
  }

  public String getExamPurpose() {
    return examPurpose;
  }

  public void setExamPurpose(String examPurpose) {
    this.examPurpose = examPurpose;
  }

  public String getExamCode() {
    return examCode;
  }

  public void setExamCode(String examCode) {
    this.examCode = examCode;
  }

  public String getExamPart() {
    return examPart;
  }

  public void setExamPart(String examPart) {
    this.examPart = examPart;
  }

  public String getHosName() {
    return hosName;
  }

  public void setHosName(String hosName) {
    this.hosName = hosName;
  }

  public String getHealthId() {
    return healthId;
  }

  public void setHealthId(String healthId) {
    this.healthId = healthId;
  }
}
