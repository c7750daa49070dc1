/*
 * Holds one name and value pair from a physical exam report's basic data and can be passed as a
 * Parcel between Android components. writeToParcel writes itemName then itemValue, and the Parcel
 * constructor reads them back in that same order. CREATOR uses that constructor to rebuild
 * instances.
 */
package com.drarodor.cloud2.activity.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PhysicalExamReportBasicDataBean implements Parcelable {

    private String itemName;
    private String itemValue;

    public PhysicalExamReportBasicDataBean() {
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemValue() {
        return itemValue;
    }

    public void setItemValue(String itemValue) {
        this.itemValue = itemValue;
    }

    /**
     * Swapping these two reads would not fail at runtime, since both are strings. It would
     * silently exchange the name and the value.
     */
    protected PhysicalExamReportBasicDataBean(Parcel in) {
        itemName = in.readString();
        itemValue = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(itemName);
        dest.writeString(itemValue);
    }

    public static final Parcelable.Creator<PhysicalExamReportBasicDataBean> CREATOR = new Parcelable.Creator<PhysicalExamReportBasicDataBean>() {
        @Override
        public PhysicalExamReportBasicDataBean createFromParcel(Parcel source) {
            return new PhysicalExamReportBasicDataBean(source);
        }

        @Override
        public PhysicalExamReportBasicDataBean[] newArray(int size) {
            return new PhysicalExamReportBasicDataBean[size];
        }
    };
}
