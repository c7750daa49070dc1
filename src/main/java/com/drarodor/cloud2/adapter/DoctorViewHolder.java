/*
 * Plain holder for one doctor row's image view and four text views, plus the DoctorBean shown in
 * that row. The fields are package-private and are also exposed through getters and setters that
 * only read or assign them.
 */
package com.drarodor.cloud2.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.drarodor.cloud2.activity.bean.DoctorBean;

class DoctorViewHolder {
    ImageView avatar;
    TextView name;
    TextView dept;
    TextView title;
    TextView hospital;
    /**
     * Keeps the bean this row currently displays, so code holding the holder can reach the record
     * as well as its views.
     */
    DoctorBean doctor;


    public ImageView getAvatar() {
        return avatar;
    }

    public void setAvatar(ImageView avatar) {
        this.avatar = avatar;
    }

    public TextView getName() {
        return name;
    }

    public void setName(TextView name) {
        this.name = name;
    }

    public TextView getDept() {
        return dept;
    }

    public void setDept(TextView dept) {
        this.dept = dept;
    }

    public TextView getTitle() {
        return title;
    }

    public void setTitle(TextView title) {
        this.title = title;
    }

    public TextView getHospital() {
        return hospital;
    }

    public void setHospital(TextView hospital) {
        this.hospital = hospital;
    }

    public DoctorBean getDoctor() {
        return doctor;
    }

    public void setDoctor(DoctorBean doctor) {
        this.doctor = doctor;
    }
}
