/*
 * Lists hospitals with name, distance and level-name text, recycling rows through a ViewHolder
 * kept in the row tag.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.HospitalBean;
import com.drarodor.cloud2.common.StringUtils2;

import java.util.List;

public class HospitalAdapter2 extends BaseAdapter{
	
	private List<HospitalBean> hospitals;
	
	private Context context;

	public HospitalAdapter2(Context context, List<HospitalBean> hospitals)
	{
		this.context = context;
		this.hospitals = hospitals;
	}
	@Override
	public int getCount() {
		return hospitals.size();
	}

	@Override
	public Object getItem(int paramInt) {
		return hospitals.get(paramInt);
	}

	@Override
	public long getItemId(int paramInt) {
		return paramInt;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Defers to BaseAdapter, which treats every row as enabled.
		return super.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder = null;
		if(convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_district_hos, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_hos_name);
			viewHolder.distanceView = (TextView) convertView.findViewById(R.id.tv_hos_distance);
			viewHolder.levelView = (TextView) convertView.findViewById(R.id.tv_hos_level);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if(hospitals.size() > 0)
		{
			HospitalBean hospitalBean = (HospitalBean) getItem(position);
			viewHolder.nameView.setText(hospitalBean.getHosName());
			// The distance is written only when it is non-blank.
			if(StringUtils2.isNotBlank(hospitalBean.getDistance()))
			{
				viewHolder.distanceView.setText(hospitalBean.getDistance());
			}
			// A blank level name hides the level view with INVISIBLE, so its space stays and the
			// row does not shift; an empty string hides it, while a name such as "Grade 3A" shows
			// it.
			if(StringUtils2.isNotBlank(hospitalBean.getHosLevelName()))
			{
				viewHolder.levelView.setText(hospitalBean.getHosLevelName());
				viewHolder.levelView.setVisibility(View.VISIBLE);
			}
			else
			{
				viewHolder.levelView.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}
	
	static class ViewHolder
	{
		TextView nameView,distanceView,levelView;
	}

}
