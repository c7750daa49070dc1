/*
 * Holds one past-history entry as an id, a code and a name, all public Strings that can also be
 * reached through getters and setters; nothing links the code to the name or checks either one.
 */
package com.drarodor.cloud2.activity.bean;

public class PastHistoryListInfo {

	public String id;

	public String pastHistoryCode;

	public String pastHistoryName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPastHistoryCode() {
		return pastHistoryCode;
	}

	public void setPastHistoryCode(String pastHistoryCode) {
		this.pastHistoryCode = pastHistoryCode;
	}

	public String getPastHistoryName() {
		return pastHistoryName;
	}

	public void setPastHistoryName(String pastHistoryName) {
		this.pastHistoryName = pastHistoryName;
	}

}
