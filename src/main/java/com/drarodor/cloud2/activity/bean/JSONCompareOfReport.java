package com.drarodor.cloud2.activity.bean;

import org.json.JSONObject;

public class JSONCompareOfReport {

    private JSONObject json;

    public JSONObject getJson() {
        return json;
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }
}
