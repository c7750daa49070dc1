/*
 * Carries a department name and id that can be passed between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the fields in the same order.
 */
package com.drarodor.cloud2.activity.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DeptChildBean implements Parcelable {
    /**
     * 科室名称
     */
    private String deptName;
    /**
     * 科室编号
     */
    private String deptId;

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getDeptName() {
        return deptName;
    }

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    @Override
    public int describeContents() {
        // 0 signals that no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes deptName and then deptId. The Parcel constructor reads back in this exact order,
        // so reordering either side would swap the two values.
        dest.writeString(deptName);
        dest.writeString(deptId);
    }

    public DeptChildBean() {

    }

    protected DeptChildBean(Parcel in) {
        deptName = in.readString();
        deptId = in.readString();
    }

    public static final Parcelable.Creator<DeptChildBean> CREATOR = new Parcelable.Creator<DeptChildBean>() {
        @Override
        public DeptChildBean createFromParcel(Parcel source) {
            return new DeptChildBean(source);
        }

        @Override
        public DeptChildBean[] newArray(int size) {
            return new DeptChildBean[size];
        }
    };
}
