/*
 * Mutable holder for one entry with seven string fields: id, hosId, name, alias name, remarks,
 * tpPhoto and tpWechatUrl. Setters store their arguments unchanged and nothing is checked.
 */
package com.drarodor.cloud2.activity.bean;

public class ThirdPartBean {

    private String id;
    private String hosId;
    private String name;
    private String aliasName;
    private String remarks;
    /**
     * Both tpPhoto and tpWechatUrl are plain strings; the class neither loads nor opens anything,
     * it only carries the text.
     */
    private String tpPhoto;
    private String tpWechatUrl;

    public void setId(String id) {
        this.id = id;
    }

    public void setHosId(String hosId) {
        this.hosId = hosId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAliasName() {
        return aliasName;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getTpPhoto() {
        return tpPhoto;
    }

    public void setTpPhoto(String tpPhoto) {
        this.tpPhoto = tpPhoto;
    }

    public String getTpWechatUrl() {
        return tpWechatUrl;
    }

    public void setTpWechatUrl(String tpWechatUrl) {
        this.tpWechatUrl = tpWechatUrl;
    }
}
