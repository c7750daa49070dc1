/*
 * Holds one section of a report detail: a project name, summary, doctor, a list of item entries
 * and an int tag that places it in list A or list B. It is Parcelable; writeToParcel and the
 * Parcel constructor read and write the same five fields in the same order.
 */
package com.drarodor.cloud2.activity.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PhysicalExamReportDetailListBean implements Parcelable {

    /**
     * Values for listType; an unset listType is 0, which equals LIST_A.
     */
    public static final int LIST_A = 0;
    public static final int LIST_B = 1;

    private String projectName;
    private String summary;
    private String doctor;
    /**
     * Left null by the default constructor until setItemList is called.
     */
    private List<PhysicalExamReportDetailItemListBean> itemList;
    private int listType;

    public List<PhysicalExamReportDetailItemListBean> getItemList() {
        return itemList;
    }

    public void setItemList(List<PhysicalExamReportDetailItemListBean> itemList) {
        this.itemList = itemList;
    }

    public String getDoctor() {
        return doctor;
    }

    public void setDoctor(String doctor) {
        this.doctor = doctor;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getListType() {
        return listType;
    }

    public void setListType(int listType) {
        this.listType = listType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.projectName);
        dest.writeString(this.summary);
        dest.writeString(this.doctor);
        // writeList writes each element with writeValue, so the elements must be a type Parcel can
        // write, such as a Parcelable.
        dest.writeList(this.itemList);
        dest.writeInt(this.listType);
    }

    public PhysicalExamReportDetailListBean() {
    }

    protected PhysicalExamReportDetailListBean(Parcel in) {
        this.projectName = in.readString();
        this.summary = in.readString();
        this.doctor = in.readString();
        // The Parcel constructor always creates a fresh list before readList fills it, unlike the
        // default constructor which leaves itemList null.
        this.itemList = new ArrayList<PhysicalExamReportDetailItemListBean>();
        // The item class's loader is passed so readList can resolve the element class when
        // rebuilding each entry.
        in.readList(this.itemList, PhysicalExamReportDetailItemListBean.class.getClassLoader());
        // listType is read last because writeToParcel writes it last; moving either call breaks
        // the pairing.
        this.listType = in.readInt();
    }

    public static final Parcelable.Creator<PhysicalExamReportDetailListBean> CREATOR = new Parcelable.Creator<PhysicalExamReportDetailListBean>() {
        @Override
        public PhysicalExamReportDetailListBean createFromParcel(Parcel source) {
            return new PhysicalExamReportDetailListBean(source);
        }

        @Override
        public PhysicalExamReportDetailListBean[] newArray(int size) {
            return new PhysicalExamReportDetailListBean[size];
        }
    };
}
