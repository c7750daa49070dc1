/*
 * Lists districts with one single-selection highlight: the row at selectedPosition shows a tick
 * icon and a white background, while the rest hide the icon and use the main background color.
 * Changing the selection through setSelectedPosition redraws the list, and rows are recycled
 * through a ViewHolder kept in the row tag.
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
import com.drarodor.cloud2.activity.bean.DistrictBean;
import com.drarodor.cloud2.common.StringUtils2;

import java.util.List;

public class DistrictAdapter extends BaseAdapter{

	private Context context;

	private List<DistrictBean> districts;
	
	private Integer selectedPosition;

	public void setSelectedPosition(Integer selectedPosition)
	{
		this.selectedPosition = selectedPosition;

		// Redraws the visible rows so the highlight moves at once.
		notifyDataSetChanged();
	}

	public Integer getSelectedPosition()
	{
		return selectedPosition;
	}

	public DistrictAdapter(Context context, List<DistrictBean> districts)
	{
		this.context = context;
		this.districts = districts;
	}
	
	@Override
	public int getCount() {
		return districts.size();
	}

	@Override
	public Object getItem(int paramInt) {
		// Returns the bean itself, which getView casts back to DistrictBean.
		return districts.get(paramInt);
	}

	@Override
	public long getItemId(int paramInt) {
		return paramInt;
	}
	
	@Override
	public boolean isEnabled(int position) {
		return super.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder = null;
		if(convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.text_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.selectedIcon = (ImageView) convertView.findViewById(R.id.img_selected);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.text_name);
			viewHolder.bgLayout= (RelativeLayout) convertView.findViewById(R.id.rl_list_bg);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if(districts.size() > 0)
		{
			DistrictBean districtBean = (DistrictBean) getItem(position);
			// A blank name is not written, so the label is left as it was.
			if(StringUtils2.isNotBlank(districtBean.getDistrictName()))
			{
				viewHolder.nameView.setText(districtBean.getDistrictName());
			}

			if(selectedPosition == position)
			{
				viewHolder.selectedIcon.setVisibility(View.VISIBLE);
				viewHolder.bgLayout.setBackgroundResource(R.color.white);
			}
			else
			{
				// INVISIBLE rather than GONE keeps the icon's space, so names line up whether or
				// not a row is selected.
				viewHolder.selectedIcon.setVisibility(View.INVISIBLE);
				viewHolder.bgLayout.setBackgroundResource(R.color.main_bg_color);
			}
		}
		return convertView;
	}

	static class ViewHolder
	{
		ImageView selectedIcon;

		TextView nameView;

		RelativeLayout bgLayout;
	}
}
