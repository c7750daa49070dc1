/*
 * Holds one bulletin: its id, title, content, image, soure and creattime as strings, plus a first
 * flag. It is Serializable so it can be passed on whole, and each of its seven fields has a getter
 * and setter.
 */
package com.drarodor.cloud2.activity.bean;

import java.io.Serializable;

public class HospitalInfomation implements Serializable {

    private String bulletinId;
    private String bulletinTitle;
    private String bulletinContent;
    private String bulletinImg;
    /**
     * Spelled soure, so its accessors are getSoure and setSoure, and any name-based mapping must
     * use that spelling.
     */
    private String soure;
    private String creattime;
    /**
     * A primitive, so it starts false and can never be null; within this class only setFirst(true)
     * makes it true.
     */
    private boolean first;

    public String getBulletinId() {
        return bulletinId;
    }

    public void setBulletinId(String bulletinId) {
        this.bulletinId = bulletinId;
    }

    public String getBulletinTitle() {
        return bulletinTitle;
    }

    public void setBulletinTitle(String bulletinTitle) {
        this.bulletinTitle = bulletinTitle;
    }

    public String getBulletinContent() {
        return bulletinContent;
    }

    public void setBulletinContent(String bulletinContent) {
        this.bulletinContent = bulletinContent;
    }

    public String getBulletinImg() {
        return bulletinImg;
    }

    public void setBulletinImg(String bulletinImg) {
        this.bulletinImg = bulletinImg;
    }

    public String getSoure() {
        return soure;
    }

    public void setSoure(String soure) {
        this.soure = soure;
    }

    public String getCreattime() {
        return creattime;
    }

    public void setCreattime(String creattime) {
        this.creattime = creattime;
    }

    public boolean isFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }
}
