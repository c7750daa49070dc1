/*
 * Holds the visit date that groups settlement records at the top level.
 */
package com.drarodor.cloud2.activity.bean;

/**
 * 检查结算 实体类 一级数据
 */
public class ExamSettlementDateBean {

    private String visitDate;

    public String getVisitDate() {
        return visitDate;
    }

    public void setVisitDate(String visitDate) {
        this.visitDate = visitDate;
    }

}
