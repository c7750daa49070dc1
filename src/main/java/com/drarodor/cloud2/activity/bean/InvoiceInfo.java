/*
 * Carries one invoice's number, time and payment breakdown as strings, with getters and setters
 * and no logic. Amounts are text, so any sum such as cash plus non-cash must be parsed by the
 * caller, and a value never set stays null.
 */
package com.drarodor.cloud2.activity.bean;

public class InvoiceInfo {
	// 发票编号
	private String invoiceNum;
	// 发票时间
	private String invoiceTime;
	// 总计金额
	private String amount;
	// 医保优惠金额
	private String reimbursementAmount;
	// 现金支付
	private String cash;
	// 其他支付
	private String nonCash;
	/**
	 * Each accessor only reads or replaces its field; none validates, trims or copies the value.
	 */
	public String getInvoiceNum() {
		return invoiceNum;
	}
	public void setInvoiceNum(String invoiceNum) {
		this.invoiceNum = invoiceNum;
	}
	public String getInvoiceTime() {
		return invoiceTime;
	}
	public void setInvoiceTime(String invoiceTime) {
		this.invoiceTime = invoiceTime;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getReimbursementAmount() {
		return reimbursementAmount;
	}
	public void setReimbursementAmount(String reimbursementAmount) {
		this.reimbursementAmount = reimbursementAmount;
	}
	public String getCash() {
		return cash;
	}
	public void setCash(String cash) {
		this.cash = cash;
	}
	public String getNonCash() {
		return nonCash;
	}
	public void setNonCash(String nonCash) {
		this.nonCash = nonCash;
	}

	
}
