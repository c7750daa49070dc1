/*
 * Holds one result line of a health-check report: item name, result, units, reference range and
 * abnormal marker, all unparsed strings.
 */
package com.drarodor.cloud2.activity.bean;

/**
 * 体检报告信息
 */
public class HealthCheckReportInfo {

  /**
   * 检验项目名称
   */
  private String testItemName;

  /**
   * 检验结果
   */
  private String result;

  /**
   * 单位
   */
  private String units;

  /**
   * 参考值
   */
  private String normalReferenceValues;

  /**
   * 异常指标
   */
  private String abnormalIndicato;

  /**
   * abnormalIndicato is stored as given. Nothing here compares result against
   * normalReferenceValues, so the marker and the values can disagree.
   */
  public String getAbnormalIndicato() {
    return abnormalIndicato;
  }

  public void setAbnormalIndicato(String abnormalIndicato) {
    this.abnormalIndicato = abnormalIndicato;
  }

  public String getNormalReferenceValues() {
    return normalReferenceValues;
  }

  public void setNormalReferenceValues(String normalReferenceValues) {
    this.normalReferenceValues = normalReferenceValues;
  }

  public String getResult() {
    return result;
  }

  public void setResult(String result) {
    this.result = result;
  }

  public String getTestItemName() {
    return testItemName;
  }

  public void setTestItemName(String testItemName) {
    this.testItemName = testItemName;
  }

  public String getUnits() {
    return units;
  }

  public void setUnits(String units) {
    this.units = units;
  }
}
