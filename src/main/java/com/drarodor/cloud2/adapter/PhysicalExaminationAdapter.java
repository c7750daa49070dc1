/*
 * Lists examination categories by name and marks one chosen row. setSelectedPosition stores the
 * index and calls notifyDataSetChanged itself, so every visible row is rebound at once. getView
 * shows the tick on white for the chosen row and hides it on main_bg_color for the others. Rows
 * reuse recycled views through a ViewHolder kept in the tag, and getSelectedPosition lets callers
 * read the current choice.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.PhysicalExaminationSort;
import com.drarodor.cloud2.common.StringUtils2;

import java.util.List;

public class PhysicalExaminationAdapter extends BaseAdapter {

	private List<PhysicalExaminationSort> sortList;
	private Context context;
	/**
	 * Null means nothing is chosen yet. getView then skips the styling, so a row keeps the look of
	 * its layout or of the row it was recycled from.
	 */
	private Integer selectedPosition;
	
	public void setSelectedPosition(Integer selectedPosition) {
		this.selectedPosition = selectedPosition;
		// The refresh makes the new choice visible without any further call from the caller.
		notifyDataSetChanged();
	}
	public Integer getSelectedPosition() {
		return selectedPosition;
	}
	public PhysicalExaminationAdapter(Context context,
			List<PhysicalExaminationSort> list) {
		this.context = context;
		this.sortList = list;
	}

	@Override
	public int getCount() {
		return sortList.size();
	}

	@Override
	public Object getItem(int position) {
		return sortList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public boolean isEnabled(int position) {
		return super.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.text_item, parent, false);
			mHolder = new ViewHolder();
			mHolder.selectedImage = (ImageView) convertView.findViewById(R.id.img_selected);
			mHolder.nameText = (TextView) convertView.findViewById(R.id.text_name);
			mHolder.backgroundLayout = (RelativeLayout) convertView.findViewById(R.id.rl_list_bg);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		if (sortList.size() > 0) {
			PhysicalExaminationSort sort = (PhysicalExaminationSort) getItem(position);
			// A blank category name leaves the recycled row's earlier text in place.
			if (StringUtils2.isNotBlank(sort.getSortName())) {
				mHolder.nameText.setText(sort.getSortName());
			}
			if (selectedPosition != null) {
				// With selectedPosition 0, row 0 shows the tick on white while rows 1 onward hide
				// it, keeping its space, on main_bg_color.
				if (selectedPosition == position) {
					mHolder.selectedImage.setVisibility(View.VISIBLE);
					mHolder.backgroundLayout.setBackgroundResource(R.color.white);
				} else {
					mHolder.selectedImage.setVisibility(View.INVISIBLE);
					mHolder.backgroundLayout
							.setBackgroundResource(R.color.main_bg_color);
				}

			}
		}
		return convertView;
	}
	static class ViewHolder {
		ImageView selectedImage;
		TextView nameText;
		RelativeLayout backgroundLayout;
	}

}
