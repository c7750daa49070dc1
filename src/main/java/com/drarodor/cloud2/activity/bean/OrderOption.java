/*
 * Exposes a code, a name and a list of FilterItem entries through getters only. Nothing in the
 * class assigns them, so each stays null unless set by reflection.
 */
package com.drarodor.cloud2.activity.bean;

import java.util.List;

public class OrderOption {

    private String code;
    private String name;
    private List<FilterItem> items;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public List<FilterItem> getItems() {
        return items;
    }
}
