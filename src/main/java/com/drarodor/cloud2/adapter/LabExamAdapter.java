/*
 * Lists lab test names, one per row, from the public reports field. The field is not set by the
 * constructor and every method reads it directly, so it must be assigned before the adapter is
 * used. Rows reuse a holder with a single title view kept in the view tag.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.HealthReportInfo;

import java.util.List;

public class LabExamAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Set by the caller; no method here checks it for null.
	 */
	public List<HealthReportInfo> reports;

	 public LabExamAdapter(Context context) {
		 inflater = LayoutInflater.from(context);
	 }
	@Override
	public int getCount() {
		return reports.size();
	}

	@Override
	public Object getItem(int position) {
		return reports.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids do not tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
    	LabExamHolder holder;
		if (convertView == null) {
			convertView =inflater.inflate(R.layout.item_medical_detail_lab_exam_prescription, parent, false);
			holder = new LabExamHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_exam_title2);
			convertView.setTag(holder);
		} else {
			holder = (LabExamHolder) convertView.getTag();
		}
		// Only the lab test name is bound, and it is overwritten on each bind.
		holder.titleView.setText(reports.get(position).getLabTestName());
		return convertView;
	}

	private final class LabExamHolder {
		public TextView titleView;
	}
}
