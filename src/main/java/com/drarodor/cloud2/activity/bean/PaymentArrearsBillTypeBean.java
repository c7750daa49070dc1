/*
 * Summarizes amounts owed for one bill type: a type code, a display name and a total amount to
 * pay. The total is kept as text, so any sum or comparison must parse it first.
 */
package com.drarodor.cloud2.activity.bean;

public class PaymentArrearsBillTypeBean {

    private String typeCode;
    private String typeName;
    private String totalAmountToPay;

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getTotalAmountToPay() {
        return totalAmountToPay;
    }

    public void setTotalAmountToPay(String totalAmountToPay) {
        this.totalAmountToPay = totalAmountToPay;
    }
}
