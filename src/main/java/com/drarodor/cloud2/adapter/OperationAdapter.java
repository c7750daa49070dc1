/*
 * Feeds a list view with operation records, one row each showing the operation's date, name and
 * doctor from the public operations list. Rows are inflated once and then reused: the first
 * inflation stores a holder of the three text views in the view's tag, and later binds read that
 * holder back instead of searching the layout again.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.OperationInfo;

import java.util.List;

public class OperationAdapter extends BaseAdapter {

	/**
	 * Must be assigned before the adapter is attached or asked for its count, since getCount and
	 * getView read it directly; it is read live, so changes appear once the list is notified.
	 */
	public List<OperationInfo> operations;
	private LayoutInflater inflater;

	public OperationAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return operations.size();
	}

	@Override
	public Object getItem(int position) {
		return operations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OperationViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.item_medical_detail_operation, parent, false);
			holder = new OperationViewHolder();
			holder.date = (TextView) convertView
					.findViewById(R.id.tv_operation_date);
			holder.name = (TextView) convertView
					.findViewById(R.id.tv_operation_name);
			holder.doctor = (TextView) convertView
					.findViewById(R.id.tv_operation_doc);
			convertView.setTag(holder);
		} else {
			holder = (OperationViewHolder) convertView.getTag();
		}

		holder.doctor.setText(operations.get(position).getOperationDoc());
		holder.name.setText(operations.get(position).getOperationName());
		holder.date.setText(operations.get(position).getOperationDate());

		return convertView;
	}

	private final class OperationViewHolder {
		public TextView date;
		public TextView name;
		public TextView doctor;
	}
}
