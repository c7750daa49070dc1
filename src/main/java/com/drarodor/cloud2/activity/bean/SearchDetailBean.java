/*
 * Describes one search attribute: its name, type, display name and a list of HosDetailBean
 * entries. setListAttr stores the caller's list reference itself, so later changes to that list
 * show through this bean.
 */
package com.drarodor.cloud2.activity.bean;

import java.util.List;

public class SearchDetailBean {

    private String attributeName;
    private String attributeType;
    private String displayName;
    private List<HosDetailBean> listAttr;

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public void setAttributeType(String attributeType) {
        this.attributeType = attributeType;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setListAttr(List<HosDetailBean> listAttr) {
        this.listAttr = listAttr;
    }
}
