/*
 * Mutable holder for one team: an int id plus name, profile, item text and hosId. It implements
 * Serializable so an instance can be passed whole between components. Its fields are Strings and
 * an int, which default Java serialization handles.
 */
package com.drarodor.cloud2.activity.familydoctor.bean;

import java.io.Serializable;

public class GroupBean implements Serializable {

    /**
     * This is an int here, unlike the String teamId in ComboAndTeamInfo.
     */
    private int teamId;
    private String teamName;
    private String teamProfile;
    private String teamItem;
    private String hosId;

    public int getTeamId() {
        return teamId;
    }

    public void setTeamId(int teamId) {
        this.teamId = teamId;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public String getTeamProfile() {
        return teamProfile;
    }

    public void setTeamProfile(String teamProfile) {
        this.teamProfile = teamProfile;
    }

    public String getTeamItem() {
        return teamItem;
    }

    public void setTeamItem(String teamItem) {
        this.teamItem = teamItem;
    }

    public String getHosId() {
        return hosId;
    }

    public void setHosId(String hosId) {
        this.hosId = hosId;
    }
}
