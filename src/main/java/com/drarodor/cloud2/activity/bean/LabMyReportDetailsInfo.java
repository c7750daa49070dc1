/*
 * Groups one lab report's identifiers with its item results; the fields are public, so callers may
 * read or assign them without the accessors.
 */
package com.drarodor.cloud2.activity.bean;

import java.util.ArrayList;

public class LabMyReportDetailsInfo {
	public String itemNo;	// 检验报告
	public String repName;	// 报告名称
	public String actNumber;
	/**
	 * The same list type that LabReportListAdapter takes. The setter stores the given list
	 * reference itself, so later changes to that list show through here.
	 */
	public ArrayList<LabReportItemDetailsInfo> list;
	public String getItemNo() {
		return itemNo;
	}
	public void setItemNo(String itemNo) {
		this.itemNo = itemNo;
	}
	public String getRepName() {
		return repName;
	}
	public void setRepName(String repName) {
		this.repName = repName;
	}
	public String getActNumber() {
		return actNumber;
	}
	public void setActNumber(String actNumber) {
		this.actNumber = actNumber;
	}
	public ArrayList<LabReportItemDetailsInfo> getList() {
		return list;
	}
	public void setList(ArrayList<LabReportItemDetailsInfo> list) {
		this.list = list;
	}
	
}
