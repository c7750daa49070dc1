/*
 * Describes one home-page function entry, all as strings: its code, flag, name, title, note and
 * type, a hosId, an icon code, type and URL, an openFlag, orderNo and productType, a target url
 * and a noPasswordLogin marker. Every field has a setter. functionFlag, functionName, hosId,
 * iconCode, iconType, orderNo and productType have no getters, so those seven can be written but
 * not read through this class.
 */
package com.drarodor.cloud2.activity.bean;

public class HomePageBean {

    private String functionCode;
    private String functionFlag;
    private String functionName;
    private String functionTitle;
    private String functionNote;
    private String functionType;
    private String hosId;
    private String iconCode;
    private String iconType;
    private String iconUrl;
    /**
     * No valid values are fixed here; callers decide by comparing the text.
     */
    private String openFlag;
    /**
     * Text, so sorting entries by it with compareTo gives string order, putting "10" before "2";
     * numeric order needs parsing.
     */
    private String orderNo;
    private String productType;
    private String url;
    /**
     * A String, not a boolean; its meaning rests on whatever text callers compare it against.
     */
    private String noPasswordLogin;

    public String getFunctionCode() {
        return functionCode;
    }

    public void setFunctionCode(String functionCode) {
        this.functionCode = functionCode;
    }

    public void setFunctionFlag(String functionFlag) {
        this.functionFlag = functionFlag;
    }

    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }

    public String getFunctionTitle() {
        return functionTitle;
    }

    public void setFunctionTitle(String functionTitle) {
        this.functionTitle = functionTitle;
    }

    public String getFunctionNote() {
        return functionNote;
    }

    public void setFunctionNote(String functionNote) {
        this.functionNote = functionNote;
    }

    public String getFunctionType() {
        return functionType;
    }

    public void setFunctionType(String functionType) {
        this.functionType = functionType;
    }

    public void setHosId(String hosId) {
        this.hosId = hosId;
    }

    public void setIconCode(String iconCode) {
        this.iconCode = iconCode;
    }

    public void setIconType(String iconType) {
        this.iconType = iconType;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getOpenFlag() {
        return openFlag;
    }

    public void setOpenFlag(String openFlag) {
        this.openFlag = openFlag;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getNoPasswordLogin() {
        return noPasswordLogin;
    }

    public void setNoPasswordLogin(String noPasswordLogin) {
        this.noPasswordLogin = noPasswordLogin;
    }
}
