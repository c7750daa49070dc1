/*
 * Binds a list of lab item results to rows of an Android list view. Each new row inflates lab_item
 * once and caches its four text views in a ViewHolder tag. On every bind the row's name, value,
 * unit and reference range are copied in, and the result text is styled by the item's flag.
 */
package com.drarodor.cloud2.activity.bean;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarodor.cloud2.R;

import java.util.ArrayList;

public class LabReportListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The caller's list itself, not a copy; getCount and getItem read it directly, so it must not
	 * be null.
	 */
	private ArrayList<LabReportItemDetailsInfo> mlabReportItemDetailsList;
	private LayoutInflater inflater;

	public LabReportListAdapter(Context context,
			ArrayList<LabReportItemDetailsInfo> infoList) {
		this.mlabReportItemDetailsList = infoList;
		this.mContext = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mlabReportItemDetailsList.size();
	}

	@Override
	public Object getItem(int position) {
		return mlabReportItemDetailsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every position returns the same id, so rows are told apart only by position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A null convertView means no recycled row is available, so the layout is inflated and its
		// views are looked up once and stored as the tag; later binds reuse them through getTag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.lab_item, parent, false);
			holder = new ViewHolder();
			holder.tv_lab_item_name = (TextView) convertView
					.findViewById(R.id.tv_lab_item_name);
			holder.tv_lab_item_result = (TextView) convertView
					.findViewById(R.id.tv_lab_item_result);
			holder.tv_lab_item_unit = (TextView) convertView
					.findViewById(R.id.tv_lab_item_unit);
			holder.tv_lab_reference_range = (TextView) convertView
					.findViewById(R.id.tv_lab_reference_range);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tv_lab_item_name
				.setText(mlabReportItemDetailsList.get(position).itemName);
		holder.tv_lab_item_result
				.setText(mlabReportItemDetailsList.get(position).itemVal);
		holder.tv_lab_item_unit
				.setText(mlabReportItemDetailsList.get(position).itemUnits);
		holder.tv_lab_reference_range
				.setText(mlabReportItemDetailsList.get(position).normalVal);

		// 设置图标和字体颜色
		if (mlabReportItemDetailsList.get(position).flag.equals("Y")) { // 危急值
			// The icon is cleared because a recycled row may still carry an arrow from an earlier
			// high or low item; the last branch resets it for the same reason.
			holder.tv_lab_item_result.setCompoundDrawables(null, null, null,
					null);
			holder.tv_lab_item_result.setTextColor(Color.rgb(250, 0, 24));
		} else if (mlabReportItemDetailsList.get(position).flag.equals("L")) { // 偏低
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.examine_item_down);
			// setCompoundDrawables draws a drawable only within its bounds, so they are set to its
			// minimum size first; without this the arrow would not show.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); 
			holder.tv_lab_item_result.setCompoundDrawables(null, null, drawable, null);
			holder.tv_lab_item_result.setTextColor(Color.rgb(44, 67, 240));
		} else if (mlabReportItemDetailsList.get(position).flag.equals("H")) {	// 偏高
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.examine_item_up);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); 
			holder.tv_lab_item_result.setCompoundDrawables(null, null, drawable, null);
			holder.tv_lab_item_result.setTextColor(Color.rgb(250, 0, 24));
		} else {	//正常
			holder.tv_lab_item_result.setCompoundDrawables(null, null, null, null);
			holder.tv_lab_item_result.setTextColor(mContext.getResources().getColor(R.color.black_two_font));
		}

		return convertView;
	}

	private final class ViewHolder {
		public TextView tv_lab_item_name;
		public TextView tv_lab_item_result;
		public TextView tv_lab_item_unit;
		public TextView tv_lab_reference_range;
	}
}
