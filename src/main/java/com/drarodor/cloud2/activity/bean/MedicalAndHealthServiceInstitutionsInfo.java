/*
 * Describes one medical or health service institution: id, name, photo, address, phone, working
 * hours, coordinates, distance and map type. Coordinates and distance are strings. Any map or
 * distance calculation must parse them first and cope with null or malformed text.
 */
package com.drarodor.cloud2.activity.bean;

public class MedicalAndHealthServiceInstitutionsInfo {

    private String hosId;
    private String hosName;
    private String hosPhoto;
    private String address;
    private String tel;
    private String workTime;
    /**
     * Longitude and latitude are separate strings with no pairing check, so a location is complete
     * only when both have been set.
     */
    private String longitude;
    private String latitude;
    /**
     * Stored as given rather than computed from the coordinates here, so its origin and unit come
     * from whoever sets it.
     */
    private String distance;
    private String mapType;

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

    public String getHosPhoto() {
        return hosPhoto;
    }

    public void setHosPhoto(String hosPhoto) {
        this.hosPhoto = hosPhoto;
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

    public String getWorkTime() {
        return workTime;
    }

    public void setWorkTime(String workTime) {
        this.workTime = workTime;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setMapType(String mapType) {
        this.mapType = mapType;
    }
}
