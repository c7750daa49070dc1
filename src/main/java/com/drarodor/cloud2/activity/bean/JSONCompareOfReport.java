/*
 * Wraps one report-group JSON object so that a list of them can be put in order by natural-order
 * sorting.
 */
package com.drarodor.cloud2.activity.bean;

import com.drarodor.cloud2.common.JsonUtils;

import org.json.JSONObject;

/**
 * 按报告日期（repDate）排序的报告分组，新的日期在前
 */
public class JSONCompareOfReport implements Comparable<JSONCompareOfReport> {

    private JSONObject json;

    public JSONObject getJson() {
        return json;
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }

    @Override
    public int compareTo(JSONCompareOfReport other) {
        String date = String.valueOf(JsonUtils.optString(json, "repDate"));
        String otherDate = String.valueOf(JsonUtils.optString(other.json, "repDate"));
        // The arguments are swapped to reverse the order. The comparison is plain string order, so
        // dates sort correctly only when written with fixed-width, zero-padded fields.
        return otherDate.compareTo(date);
    }
}
