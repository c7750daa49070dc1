/*
 * Carries one report's detail: an id, a list of basic-data rows, summary, doctor, conclusion and
 * suggestion texts, and two lists of detail-list entries. It implements Parcelable so Android can
 * flatten it into a Parcel and rebuild it. writeToParcel and the Parcel constructor must handle
 * the fields in the same sequence, which differs from the declaration order.
 */
package com.drarodor.cloud2.activity.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PhysicalExamReportDetailBean implements Parcelable {

    private String reportId;
    /**
     * The three lists start empty, so getters return a non-null list until a setter replaces it;
     * setters accept null, and a null list written with writeTypedList comes back as null, not
     * empty.
     */
    private List<PhysicalExamReportBasicDataBean> basicList = new ArrayList<>();
    private String basicSummary;
    private String basicDoctor;
    private String conclusion;
    private String suggest;
    private List<PhysicalExamReportDetailListBean> aList = new ArrayList<>();
    private List<PhysicalExamReportDetailListBean> bList = new ArrayList<>();


    public List<PhysicalExamReportDetailListBean> getaList() {
        return aList;
    }

    public void setaList(List<PhysicalExamReportDetailListBean> aList) {
        this.aList = aList;
    }

    public List<PhysicalExamReportDetailListBean> getbList() {
        return bList;
    }

    public void setbList(List<PhysicalExamReportDetailListBean> bList) {
        this.bList = bList;
    }

    public String getConclusion() {
        return conclusion;
    }

    public void setConclusion(String conclusion) {
        this.conclusion = conclusion;
    }

    public String getReportId() {
        return reportId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public String getSuggest() {
        return suggest;
    }

    public void setSuggest(String suggest) {
        this.suggest = suggest;
    }

    public String getBasicDoctor() {
        return basicDoctor;
    }

    public void setBasicDoctor(String basicDoctor) {
        this.basicDoctor = basicDoctor;
    }

    public List<PhysicalExamReportBasicDataBean> getBasicList() {
        return basicList;
    }

    public void setBasicList(List<PhysicalExamReportBasicDataBean> basicList) {
        this.basicList = basicList;
    }

    public String getBasicSummary() {
        return basicSummary;
    }

    public void setBasicSummary(String basicSummary) {
        this.basicSummary = basicSummary;
    }

    public PhysicalExamReportDetailBean() {
    }

    protected PhysicalExamReportDetailBean(Parcel in) {
        // Reads follow the write order exactly: basic list, summary, doctor, reportId, conclusion,
        // suggest, aList, bList; reading out of order shifts every later field onto the wrong
        // value.
        this.basicList = in.createTypedArrayList(PhysicalExamReportBasicDataBean.CREATOR);
        this.basicSummary = in.readString();
        this.basicDoctor = in.readString();
        this.reportId = in.readString();
        this.conclusion = in.readString();
        this.suggest = in.readString();
        this.aList = in.createTypedArrayList(PhysicalExamReportDetailListBean.CREATOR);
        this.bList = in.createTypedArrayList(PhysicalExamReportDetailListBean.CREATOR);
    }

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the parcel format shared with the Parcel constructor; a new field must
        // be added at the same position in both places.
        dest.writeTypedList(this.basicList);
        dest.writeString(this.basicSummary);
        dest.writeString(this.basicDoctor);
        dest.writeString(this.reportId);
        dest.writeString(this.conclusion);
        dest.writeString(this.suggest);
        dest.writeTypedList(this.aList);
        dest.writeTypedList(this.bList);
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild instances; newArray lets the
     * framework size arrays of this type.
     */
    public static final Parcelable.Creator<PhysicalExamReportDetailBean> CREATOR = new Parcelable.Creator<PhysicalExamReportDetailBean>() {
        @Override
        public PhysicalExamReportDetailBean createFromParcel(Parcel source) {
            return new PhysicalExamReportDetailBean(source);
        }

        @Override
        public PhysicalExamReportDetailBean[] newArray(int size) {
            return new PhysicalExamReportDetailBean[size];
        }
    };
}
