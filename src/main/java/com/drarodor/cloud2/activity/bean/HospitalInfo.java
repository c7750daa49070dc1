package com.drarodor.cloud2.activity.bean;

public class HospitalInfo {

    private String id;
    private String name;
    private String level;
    private String imageUrl;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLevel() {
        return level;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
