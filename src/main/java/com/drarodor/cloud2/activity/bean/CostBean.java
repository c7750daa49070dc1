/*
 * Describes one cost line item. The line has text codes and names, dosage text (spec, amount,
 * units, listObject), a numeric cost and a pay-selection flag that starts out true. Only subCost
 * is numeric; amounts and units stay as text.
 */
package com.drarodor.cloud2.activity.bean;

/**
 * 费用条目信息
 */
public class CostBean {


	/**
	 * 子代码
	 */
	private String subCostTypeCode;
    
	/**
	 * 申请单号
	 */
	private String applyNo;
	
	/**
	 * 子名称
	 */
	private String subCostTypeName;
	
	/**
	 * 费用
	 */
	private double subCost;
	
	
	/**
	 * 药品规格
	 */
	private String itemSpec ;
	/**
	 * 剂量
	 */
	private String amount ;
	/**
	 * 剂量单位
	 */
	private String units ;
	/***
	 * 服药方式
	 */
	private String listObject ;
	
	/**
	 * 是否付费
	 */
	private boolean isCheckPartPay = true;
	
	/**
	 * 子条目ID
	 */
	private String subId;
	
	public String getSubCostTypeCode() {
		return subCostTypeCode;
	}

	public String getApplyNo() {
		return applyNo;
	}

	public void setApplyNo(String applyNo) {
		this.applyNo = applyNo;
	}
	public void setSubCostTypeCode(String subCostTypeCode) {
		this.subCostTypeCode = subCostTypeCode;
	}

	public String getSubCostTypeName() {
		return subCostTypeName;
	}

	public void setSubCostTypeName(String subCostTypeName) {
		this.subCostTypeName = subCostTypeName;
	}

	/**
	 * subCost is a primitive double, so an item that was never set reads as 0.0 rather than null.
	 * Sums of these values carry normal floating-point rounding.
	 */
	public double getSubCost() {
		return subCost;
	}

	public void setSubCost(double subCost) {
		this.subCost = subCost;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getItemSpec() {
		return itemSpec;
	}

	public void setItemSpec(String itemSpec) {
		this.itemSpec = itemSpec;
	}

	public String getUnits() {
		return units;
	}

	public void setUnits(String units) {
		this.units = units;
	}

	public String getListObject() {
		return listObject;
	}

	public void setListObject(String listObject) {
		this.listObject = listObject;
	}

	/**
	 * The field is named isCheckPartPay, but the accessors are isCheckPartPay and setCheckPartPay,
	 * following the boolean bean convention. A new item counts as selected (true) until
	 * setCheckPartPay(false) is called.
	 */
	public boolean isCheckPartPay() {
		return isCheckPartPay;
	}

	public void setCheckPartPay(boolean isCheckPartPay) {
		this.isCheckPartPay = isCheckPartPay;
	}

	public String getSubId() {
		return subId;
	}

	public void setSubId(String subId) {
		this.subId = subId;
	}
	
}
