/*
 * Mutable holder for an organization's details as eight string fields: hosId, name, code, alias,
 * address and three telephone values (tel, otherTel, otherContactTel). Each setter stores its
 * argument as given, so values are neither validated nor normalised.
 */
package com.drarodor.cloud2.activity.bean;

public class VerifyOrganizationBean {

    private String hosId;
    private String hosName;
    private String hosCode;
    private String aliasName;
    private String address;
    /**
     * Telephone numbers are kept as strings, so leading zeros, separators or extension text
     * survive unchanged. Nothing checks their format.
     */
    private String tel;
    private String otherTel;
    private String otherContactTel;

    public void setHosId(String hosId) {
        this.hosId = hosId;
    }

    public String getHosName() {
        return hosName;
    }

    public void setHosName(String hosName) {
        this.hosName = hosName;
    }

    public String getHosCode() {
        return hosCode;
    }

    public void setHosCode(String hosCode) {
        this.hosCode = hosCode;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getOtherTel() {
        return otherTel;
    }

    public void setOtherTel(String otherTel) {
        this.otherTel = otherTel;
    }

    public void setOtherContactTel(String otherContactTel) {
        this.otherContactTel = otherContactTel;
    }
}
