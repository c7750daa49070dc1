/*
 * Pairs a pickup location string with a list of CostBean items. Both start null, and the list is
 * stored and returned by reference without copying.
 */
package com.drarodor.cloud2.activity.bean;

import java.util.List;

/**
 * 二级菜单（领药管理扩展数据）
 */
public class TakingAreaExpand {
    /** 取药地点 */
    private String takingArea;

    /** 费用清单 */
    private List<CostBean> listCost;

    /** 取药地点 */
    public String getTakingArea() {
        return takingArea;
    }

    public void setTakingArea(String takingArea) {
        this.takingArea = takingArea;
    }

    /** 费用清单 */
    public List<CostBean> getListCost() {
        return listCost;
    }

    public void setListCost(List<CostBean> listCost) {
        this.listCost = listCost;
    }

}
