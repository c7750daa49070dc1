/*
 * Lists doctors with a photo, name, department and title. getView recycles rows through a
 * DoctorViewHolder stored as the row tag and rebinds every shown field from the doctor at the
 * current position on each call.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.DoctorBean;

import java.util.List;

public class DoctorAdapter extends BaseListAdapter {
	private List<DoctorBean> doctors;

	private Context context;

	public DoctorAdapter(Context context, List<DoctorBean> data) {
        super(context);
		this.doctors = data;
	}

	/**
	 * The index must be from 0 to getCount() minus 1; List.get throws otherwise.
	 */
	public DoctorBean getDoctor(int index) {
		return doctors.get(index);
	}

	@Override
	public Object getItem(int position) {
		return getDoctor(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return doctors.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DoctorViewHolder holder;

		if (convertView == null) {
			LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
			convertView = mInflater.inflate(R.layout.doctor_detail, null);

			ImageView avatar = (ImageView) convertView.findViewById(R.id.doctor_img);
			TextView name = (TextView) convertView.findViewById(R.id.doctor_name);
			TextView grade = (TextView) convertView.findViewById(R.id.doctor_grade);
			TextView intro = (TextView) convertView.findViewById(R.id.doctor_special_content);
			holder = new DoctorViewHolder();
			holder.avatar = avatar;
			holder.name = name;
			// Holder names differ from the view ids: the grade view is filled with the department
			// name and the special-content view with the doctor title below.
			holder.dept = grade;
			holder.hospital = intro;
			holder.doctor = getDoctor(position);

			convertView.setTag(holder);
		} else {
			holder = (DoctorViewHolder) convertView.getTag();
		}
		// The photo field is parsed as a decimal integer and used as a drawable resource id, so a
		// non-numeric value throws NumberFormatException here.
		holder.avatar.setImageResource(Integer.parseInt(getDoctor(position).getDocPhoto()));
		holder.name.setText(getDoctor(position).getDocName());
		holder.dept.setText(getDoctor(position).getDeptName());
		// The title view is written only when the holder has one.
		if (holder.title != null) {
			holder.title.setText(getDoctor(position).getHosLevel());
		}
		holder.hospital.setText(getDoctor(position).getDocTitle());
		return convertView;
	}

}
