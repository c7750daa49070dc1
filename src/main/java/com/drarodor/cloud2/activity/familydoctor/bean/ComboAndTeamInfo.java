/*
 * Mutable holder pairing a team (id, name, hosId) with a combo (id, name, profile, fee). It
 * implements Serializable so an instance can be passed whole, for example as an Intent extra. All
 * its fields are Strings or primitives, so default Java serialization handles them without extra
 * code.
 */
package com.drarodor.cloud2.activity.familydoctor.bean;

import java.io.Serializable;

public class ComboAndTeamInfo implements Serializable {

    /**
     * teamId is a String here, while GroupBean keeps teamId as an int, so moving a value between
     * the two needs explicit conversion.
     */
    private String teamId;
    private String teamName;
    private String hosId;
    private int comboId;
    private String comboName;
    private String comboProfile;
    /**
     * The fee is a double, so amounts such as 0.1 are stored as binary approximations; round or
     * format the value before showing it.
     */
    private double comboFee;

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public String getHosId() {
        return hosId;
    }

    public void setHosId(String hosId) {
        this.hosId = hosId;
    }

    public int getComboId() {
        return comboId;
    }

    public void setComboId(int comboId) {
        this.comboId = comboId;
    }

    public String getComboName() {
        return comboName;
    }

    public void setComboName(String comboName) {
        this.comboName = comboName;
    }

    public String getComboProfile() {
        return comboProfile;
    }

    public void setComboProfile(String comboProfile) {
        this.comboProfile = comboProfile;
    }

    public double getComboFee() {
        return comboFee;
    }

    public void setComboFee(double comboFee) {
        this.comboFee = comboFee;
    }
}
