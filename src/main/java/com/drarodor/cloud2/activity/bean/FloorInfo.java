/*
 * Holds one floor entry: layer text, floor number, corridor text and a floor map reference, all as
 * plain strings.
 */
package com.drarodor.cloud2.activity.bean;

/**
 * 楼层信息
 */

public class FloorInfo {
    /**
     * 楼层信息
     */
    private String layerInfo;
    /**
     * 楼层号码
     */
    private String floorNum;
    /**
     * 楼道信息
     */
    private String foorInfo;

    /**
     * 楼层地图
     */
    private String floorUrl;

    public String getFoorInfo() {
        return foorInfo;
    }

    public void setFoorInfo(String foorInfo) {
        this.foorInfo = foorInfo;
    }

    public String getFloorNum() {
        return floorNum;
    }

    public void setFloorNum(String floorNum) {
        this.floorNum = floorNum;
    }

    public String getLayerInfo() {
        return layerInfo;
    }

    public void setLayerInfo(String layerInfo) {
        this.layerInfo = layerInfo;
    }

    /**
     * floorUrl is stored as given, and nothing here checks its form.
     */
    public String getFloorUrl() {
        return floorUrl;
    }

    public void setFloorUrl(String floorUrl) {
        this.floorUrl = floorUrl;
    }
}
