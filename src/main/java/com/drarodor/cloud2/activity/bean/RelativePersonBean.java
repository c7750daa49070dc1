/*
 * Holds one related person linked to a patient: a numeric id, truename, phone, ID card number,
 * relationship and patienId. The id is an int and defaults to 0 when never set; every other field
 * is a string that starts null. No format checks apply to phone or ID card.
 */
package com.drarodor.cloud2.activity.bean;

public class RelativePersonBean {

    private int id;
    private String truename;
    private String phone;
    private String idCard;
    private String relationship;
    private String patienId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTruename() {
        return truename;
    }

    public void setTruename(String truename) {
        this.truename = truename;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getRelationship() {
        return relationship;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }

    public String getPatienId() {
        return patienId;
    }

    public void setPatienId(String patienId) {
        this.patienId = patienId;
    }
}
