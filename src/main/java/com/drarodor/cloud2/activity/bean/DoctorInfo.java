/*
 * Holds one doctor's profile with the doctor's department and hospital, all as strings, and is
 * Serializable so the whole object can be passed on. Every field has a getter, but grade, intro
 * and imageRes have no setter, and nothing else in the class assigns them. Their getters therefore
 * return null unless the fields are filled reflectively.
 */
package com.drarodor.cloud2.activity.bean;

import java.io.Serializable;

public class DoctorInfo implements Serializable {

    private String docId;
    private String name;
    /**
     * grade and level are separate fields: level has a setter, grade does not.
     */
    private String grade;
    private String level;
    private String intro;
    private String goodAt;
    /**
     * Independent of imageUrl; setting one leaves the other unchanged, so code showing an image
     * must decide which one to read.
     */
    private String imageRes;
    private String imageUrl;
    private String deptId;
    private String deptName;
    private String hosId;
    private String hosName;

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGrade() {
        return grade;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getIntro() {
        return intro;
    }

    public String getGoodAt() {
        return goodAt;
    }

    public void setGoodAt(String goodAt) {
        this.goodAt = goodAt;
    }

    public String getImageRes() {
        return imageRes;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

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
}
