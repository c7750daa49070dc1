package com.drarodor.cloud2.activity.bean;

public class HospitalBean {

    private String hosId;
    private String hosName;
    private String aliasName;
    private String hosLevel;
    private String hosLevelCode;
    private String hosLevelName;
    private String hosImg;
    private String hosPhoto;
    private String hosWeChatUrl;
    private String distance;
    private String ifClick;
    private String isShow;

    public String getHosId() {
        return hosId;
    }

    public void setHosId(String hosId) {
        this.hosId = hosId;
    }

    public String getHosName() {
        return hosName;
    }

    public void setHosName(String hosName) {
        this.hosName = hosName;
    }

    public String getAliasName() {
        return aliasName;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    public String getHosLevel() {
        return hosLevel;
    }

    public void setHosLevel(String hosLevel) {
        this.hosLevel = hosLevel;
    }

    public void setHosLevelCode(String hosLevelCode) {
        this.hosLevelCode = hosLevelCode;
    }

    public String getHosLevelName() {
        return hosLevelName;
    }

    public void setHosLevelName(String hosLevelName) {
        this.hosLevelName = hosLevelName;
    }

    public String getHosImg() {
        return hosImg;
    }

    public void setHosImg(String hosImg) {
        this.hosImg = hosImg;
    }

    public void setHosPhoto(String hosPhoto) {
        this.hosPhoto = hosPhoto;
    }

    public void setHosWeChatUrl(String hosWeChatUrl) {
        this.hosWeChatUrl = hosWeChatUrl;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getIfClick() {
        return ifClick;
    }

    public void setIfClick(String ifClick) {
        this.ifClick = ifClick;
    }

    public String getIsShow() {
        return isShow;
    }

    public void setIsShow(String isShow) {
        this.isShow = isShow;
    }
}
