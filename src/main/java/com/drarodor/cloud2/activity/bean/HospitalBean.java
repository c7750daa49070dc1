/*
 * Holds one hospital's data in twelve string fields and implements Parcelable so instances can
 * travel through Android Parcels. writeToParcel writes the twelve fields in a fixed order, and the
 * Parcel constructor reads them back in exactly that order. CREATOR hands that constructor to the
 * framework for rebuilding instances. The public no-argument constructor builds an empty instance
 * for the setters to fill.
 */
package com.drarodor.cloud2.activity.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class HospitalBean implements Parcelable {

    private String hosId;
    private String hosName;
    private String aliasName;
    private String hosLevel;
    private String hosLevelCode;
    private String hosLevelName;
    private String hosImg;
    private String hosPhoto;
    private String hosWeChatUrl;
    /**
     * Kept as text, so sorting hospitals by it with compareTo gives string order ("10" before
     * "9"); numeric sorting needs parsing.
     */
    private String distance;
    private String ifClick;
    private String isShow;

    /**
     * Needed because declaring the Parcel constructor removes the implicit default one; it leaves
     * every field null for the setters.
     */
    public HospitalBean() {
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

    public String getAliasName() {
        return aliasName;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    public String getHosLevel() {
        return hosLevel;
    }

    public void setHosLevel(String hosLevel) {
        this.hosLevel = hosLevel;
    }

    /**
     * hosLevelCode, hosPhoto and hosWeChatUrl have setters but no getters, yet they are still
     * written to and read from the Parcel, so they survive a round trip.
     */
    public void setHosLevelCode(String hosLevelCode) {
        this.hosLevelCode = hosLevelCode;
    }

    public String getHosLevelName() {
        return hosLevelName;
    }

    public void setHosLevelName(String hosLevelName) {
        this.hosLevelName = hosLevelName;
    }

    public String getHosImg() {
        return hosImg;
    }

    public void setHosImg(String hosImg) {
        this.hosImg = hosImg;
    }

    public void setHosPhoto(String hosPhoto) {
        this.hosPhoto = hosPhoto;
    }

    public void setHosWeChatUrl(String hosWeChatUrl) {
        this.hosWeChatUrl = hosWeChatUrl;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getIfClick() {
        return ifClick;
    }

    public void setIfClick(String ifClick) {
        this.ifClick = ifClick;
    }

    public String getIsShow() {
        return isShow;
    }

    public void setIsShow(String isShow) {
        this.isShow = isShow;
    }

    /**
     * Must read fields in the same order writeToParcel writes them, because a Parcel carries no
     * field names: swapping two reads here would silently put, for example, hosName into hosId.
     * Any new field must be added at the same position in both methods.
     */
    protected HospitalBean(Parcel in) {
        hosId = in.readString();
        hosName = in.readString();
        aliasName = in.readString();
        hosLevel = in.readString();
        hosLevelCode = in.readString();
        hosLevelName = in.readString();
        hosImg = in.readString();
        hosPhoto = in.readString();
        hosWeChatUrl = in.readString();
        distance = in.readString();
        ifClick = in.readString();
        isShow = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(hosId);
        dest.writeString(hosName);
        dest.writeString(aliasName);
        dest.writeString(hosLevel);
        dest.writeString(hosLevelCode);
        dest.writeString(hosLevelName);
        dest.writeString(hosImg);
        dest.writeString(hosPhoto);
        dest.writeString(hosWeChatUrl);
        dest.writeString(distance);
        dest.writeString(ifClick);
        dest.writeString(isShow);
    }

    /**
     * The framework finds this field by the name CREATOR to rebuild instances, so it must keep
     * that name and stay public static final.
     */
    public static final Parcelable.Creator<HospitalBean> CREATOR = new Parcelable.Creator<HospitalBean>() {
        @Override
        public HospitalBean createFromParcel(Parcel source) {
            return new HospitalBean(source);
        }

        @Override
        public HospitalBean[] newArray(int size) {
            return new HospitalBean[size];
        }
    };
}
