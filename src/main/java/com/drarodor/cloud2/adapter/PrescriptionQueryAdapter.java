/*
 * Lists prescriptions, one row per PrescriptionQueryInfo showing its prescNo and prescTypeName in
 * two TextViews. The inflater is made once from the constructor's context, and rows reuse an
 * ExamViewHolder kept in the view's tag.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.PrescriptionQueryInfo;

import java.util.List;

public class PrescriptionQueryAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Public and not set by the constructor: callers must assign it before the list asks for a
	 * count, since getCount, getItem and getView all read it directly.
	 */
	public List<PrescriptionQueryInfo> prescriptions;
	private String[] titles;

	public PrescriptionQueryAdapter(Context context, String[] titles) {
		this.titles=titles;
		this.titles = titles;
		inflater = LayoutInflater.from(context);
	}


	@Override
	public int getCount() {
		return prescriptions.size();
	}

	@Override
	public Object getItem(int position) {
		return prescriptions.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ExamViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_medical_detail_lab_exam_prescription,parent, false);
			holder = new ExamViewHolder();
			holder.examTitle1 = (TextView) convertView.findViewById(R.id.tv_exam_title1);
			holder.examTitle2 = (TextView) convertView.findViewById(R.id.tv_exam_title2);
			convertView.setTag(holder);
		} else {
			holder = (ExamViewHolder) convertView.getTag();
		}
		// The number goes in the first title view and the type name in the second.
		holder.examTitle1.setText(prescriptions.get(position).prescNo);
		holder.examTitle2.setText(prescriptions.get(position).prescTypeName);
		return convertView;
	}

	private final class ExamViewHolder {
		public TextView examTitle1;
		public TextView examTitle2;
	}
}
