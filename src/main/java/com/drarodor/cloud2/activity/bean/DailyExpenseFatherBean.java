/*
 * Holds one expense category and its cost, both as unparsed strings with plain accessors.
 */
package com.drarodor.cloud2.activity.bean;

public class DailyExpenseFatherBean {
	
	private String category;
	
	private String categoryCost;

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getCategoryCost() {
		return categoryCost;
	}

	public void setCategoryCost(String categoryCost) {
		this.categoryCost = categoryCost;
	}
	
	

}
