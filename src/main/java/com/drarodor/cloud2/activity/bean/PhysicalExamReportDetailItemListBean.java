/*
 * Holds one detail row of a physical exam report and can travel between Android components as a
 * Parcel. Seven string fields describe the row: item and result, plus itemName, itemVal,
 * itemUnits, normalVal and flag. Any subset may be set, and the rest stay null. writeToParcel and
 * the Parcel constructor handle all seven in one fixed order, and CREATOR rebuilds instances
 * through that constructor.
 */
package com.drarodor.cloud2.activity.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PhysicalExamReportDetailItemListBean implements Parcelable {

    private String item;
    private String result;
    private String itemName;
    private String itemVal;
    private String itemUnits;
    private String normalVal;
    private String flag;

    public PhysicalExamReportDetailItemListBean() {
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemVal() {
        return itemVal;
    }

    public void setItemVal(String itemVal) {
        this.itemVal = itemVal;
    }

    public String getItemUnits() {
        return itemUnits;
    }

    public void setItemUnits(String itemUnits) {
        this.itemUnits = itemUnits;
    }

    public String getNormalVal() {
        return normalVal;
    }

    public void setNormalVal(String normalVal) {
        this.normalVal = normalVal;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    /**
     * All seven fields are strings, so a misordered read would not throw. Values would silently
     * shift into neighbouring fields, so this order must stay identical to writeToParcel.
     */
    protected PhysicalExamReportDetailItemListBean(Parcel in) {
        item = in.readString();
        result = in.readString();
        itemName = in.readString();
        itemVal = in.readString();
        itemUnits = in.readString();
        normalVal = in.readString();
        flag = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flag is reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(item);
        dest.writeString(result);
        dest.writeString(itemName);
        dest.writeString(itemVal);
        dest.writeString(itemUnits);
        dest.writeString(normalVal);
        dest.writeString(flag);
    }

    public static final Parcelable.Creator<PhysicalExamReportDetailItemListBean> CREATOR = new Parcelable.Creator<PhysicalExamReportDetailItemListBean>() {
        @Override
        public PhysicalExamReportDetailItemListBean createFromParcel(Parcel source) {
            return new PhysicalExamReportDetailItemListBean(source);
        }

        @Override
        public PhysicalExamReportDetailItemListBean[] newArray(int size) {
            // Called by the framework to allocate typed arrays when unmarshalling; every entry
            // starts null.
            return new PhysicalExamReportDetailItemListBean[size];
        }
    };
}
