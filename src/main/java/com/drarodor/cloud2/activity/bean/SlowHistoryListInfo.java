/*
 * Carries one list entry as an id, a code and a name, none of them checked. The fields are public
 * as well as having accessors, so callers may read and write them directly without going through
 * the setters.
 */
package com.drarodor.cloud2.activity.bean;

/**
 * @description 慢病列表的实体类
 */

public class SlowHistoryListInfo {
    public String id;
    public String slowHistoryCode;
    public String slowHistoryName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSlowHistoryCode() {
        return slowHistoryCode;
    }

    public void setSlowHistoryCode(String slowHistoryCode) {
        this.slowHistoryCode = slowHistoryCode;
    }

    public String getSlowHistoryName() {
        return slowHistoryName;
    }

    public void setSlowHistoryName(String slowHistoryName) {
        this.slowHistoryName = slowHistoryName;
    }
}
