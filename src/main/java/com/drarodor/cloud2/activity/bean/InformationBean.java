/*
 * Carries one information bulletin (id, title, title image, content, source, place, sort key and
 * creation time) and can be passed between Android components as a Parcel. The Parcel constructor
 * and writeToParcel must stay in lockstep: they read and write the same eight fields in the same
 * order. CREATOR rebuilds each instance through that constructor.
 */
package com.drarodor.cloud2.activity.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class InformationBean implements Parcelable {

    private int bulletinId;
    private String title;
    private String titleImg;
    private String content;
    private String source;
    private String place;
    private int sort;
    /**
     * Stored as a long, and the parcel code writes it with writeLong and reads it with readLong,
     * so the width matches on both sides.
     */
    private long createTime;

    public InformationBean() {
    }

    public void setBulletinId(int bulletinId) {
        this.bulletinId = bulletinId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleImg(String titleImg) {
        this.titleImg = titleImg;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A new field must go in at
     * the same position in both methods, or every later value lands in the wrong field.
     */
    protected InformationBean(Parcel in) {
        bulletinId = in.readInt();
        title = in.readString();
        titleImg = in.readString();
        content = in.readString();
        source = in.readString();
        place = in.readString();
        sort = in.readInt();
        createTime = in.readLong();
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(bulletinId);
        dest.writeString(title);
        dest.writeString(titleImg);
        dest.writeString(content);
        dest.writeString(source);
        dest.writeString(place);
        dest.writeInt(sort);
        dest.writeLong(createTime);
    }

    public static final Parcelable.Creator<InformationBean> CREATOR = new Parcelable.Creator<InformationBean>() {
        @Override
        public InformationBean createFromParcel(Parcel source) {
            return new InformationBean(source);
        }

        @Override
        public InformationBean[] newArray(int size) {
            return new InformationBean[size];
        }
    };
}
