/*
 * Holds one garage entry as five strings: id, garageName, garageNum, totalNum and updateTime. id
 * and totalNum can be set but have no getters, so only the name, garageNum and updateTime are
 * readable. updateTime is plain text and is never parsed here.
 */
package com.drarodor.cloud2.activity.bean;

public class GarageBean {

    private String id;
    private String garageName;
    private String garageNum;
    private String totalNum;
    private String updateTime;

    public void setId(String id) {
        this.id = id;
    }

    public String getGarageName() {
        return garageName;
    }

    public void setGarageName(String garageName) {
        this.garageName = garageName;
    }

    public String getGarageNum() {
        return garageNum;
    }

    public void setGarageNum(String garageNum) {
        this.garageNum = garageNum;
    }

    public void setTotalNum(String totalNum) {
        this.totalNum = totalNum;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
