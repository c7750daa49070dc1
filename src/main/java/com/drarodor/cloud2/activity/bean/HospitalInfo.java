/*
 * Holds a hospital's id, name, level and imageUrl as strings, each with a getter and setter.
 * Unlike HospitalBean it is neither Parcelable nor Serializable.
 */
package com.drarodor.cloud2.activity.bean;

public class HospitalInfo {

    private String id;
    private String name;
    private String level;
    private String imageUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
