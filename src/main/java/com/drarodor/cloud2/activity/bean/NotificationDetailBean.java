/*
 * Carries one notification (id, time, context text and read flag) and can cross Android component
 * boundaries as a Parcel. The Parcel constructor reads the four fields in the order writeToParcel
 * writes them. CREATOR builds instances through that constructor when the framework unmarshals a
 * Parcel.
 */
package com.drarodor.cloud2.activity.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class NotificationDetailBean implements Parcelable {

    private int notificationId;
    private String time;
    private String context;
    /**
     * The read state is an int rather than a boolean and defaults to 0. The class does not fix
     * which values mean read.
     */
    private int isRead;

    public NotificationDetailBean() {
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    /**
     * The order must mirror writeToParcel exactly: int, string, string, int. A mismatch shifts or
     * corrupts every later field.
     */
    protected NotificationDetailBean(Parcel in) {
        notificationId = in.readInt();
        time = in.readString();
        context = in.readString();
        isRead = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(notificationId);
        dest.writeString(time);
        dest.writeString(context);
        dest.writeInt(isRead);
    }

    public static final Parcelable.Creator<NotificationDetailBean> CREATOR = new Parcelable.Creator<NotificationDetailBean>() {
        @Override
        public NotificationDetailBean createFromParcel(Parcel source) {
            return new NotificationDetailBean(source);
        }

        @Override
        public NotificationDetailBean[] newArray(int size) {
            return new NotificationDetailBean[size];
        }
    };
}
