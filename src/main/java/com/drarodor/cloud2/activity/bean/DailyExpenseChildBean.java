/*
 * Holds one detail row of a daily expense list (name, quantity, unit, unit price, amount), all as
 * unparsed strings.
 */
package com.drarodor.cloud2.activity.bean;

public class DailyExpenseChildBean {
	
	private String costName;
	
	private String quantity;
	
	private String unit;
	
	/**
	 * unitPrice and valuationAmount are independent strings. Nothing here derives the amount from
	 * quantity times unit price, so the two can disagree.
	 */
	private String unitPrice;
	
	private String valuationAmount;

	public String getCostName() {
		return costName;
	}

	public String getQuantity() {
		return quantity;
	}

	public String getUnit() {
		return unit;
	}

	public String getUnitPrice() {
		return unitPrice;
	}

	public String getValuationAmount() {
		return valuationAmount;
	}

	public void setCostName(String costName) {
		this.costName = costName;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public void setUnitPrice(String unitPrice) {
		this.unitPrice = unitPrice;
	}

	public void setValuationAmount(String valuationAmount) {
		this.valuationAmount = valuationAmount;
	}

}
