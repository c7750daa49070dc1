package com.drarodor.cloud2.activity.bean;

import java.io.Serializable;

public class DoctorInfo implements Serializable {

    private String docId;
    private String name;
    private String grade;
    private String level;
    private String intro;
    private String goodAt;
    private String imageRes;
    private String imageUrl;
    private String deptId;
    private String deptName;
    private String hosId;
    private String hosName;

    public String getDocId() {
        return docId;
    }

    public String getName() {
        return name;
    }

    public String getGrade() {
        return grade;
    }

    public String getLevel() {
        return level;
    }

    public String getIntro() {
        return intro;
    }

    public String getGoodAt() {
        return goodAt;
    }

    public String getImageRes() {
        return imageRes;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDeptId() {
        return deptId;
    }

    public String getDeptName() {
        return deptName;
    }

    public String getHosId() {
        return hosId;
    }

    public String getHosName() {
        return hosName;
    }
}
