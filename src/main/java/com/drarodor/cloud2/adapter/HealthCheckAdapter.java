/*
 * Lists check items as two text columns, exam code and exam name, recycling rows through a
 * ViewHolder kept in the row tag.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.HealthCheckInfo;

import java.util.List;

public class HealthCheckAdapter extends BaseAdapter {

	/**
	 * Public and not set by the constructor, so it must be assigned before the adapter is queried;
	 * getCount dereferences it directly.
	 */
	public List<HealthCheckInfo> checkItems;

	private LayoutInflater inflater;

	public HealthCheckAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return checkItems.size();
	}

	@Override
	public Object getItem(int position) {
		return checkItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_medical_detail_lab_exam_prescription, parent, false);
			holder = new ViewHolder();
			holder.codeView = (TextView) convertView.findViewById(R.id.tv_exam_title1);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_exam_title2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.codeView.setText(checkItems.get(position).getExamCode());
		holder.nameView.setText(checkItems.get(position).getExamName());
		return convertView;
	}

	private final class ViewHolder {
		public TextView codeView, nameView;
	}
}
