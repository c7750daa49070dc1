/*
 * Lists schedule categories, each row showing the category name above a nested ListView of that
 * category's schedules. An AppConfig flag chooses between DoctorScheduleAdapter2 and
 * DoctorScheduleAdapter for the nested list, and each choice has its own height helper for the
 * nested ListView. The flagged branch casts the context to Activity.
 */
package com.drarodor.cloud2.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.ScheduleInfoExpand;
import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.common.ListViewUtils;

import java.util.List;

public class ScheduleCategoryAdapter extends BaseAdapter {
	private List<ScheduleInfoExpand> schemes;
	private Context context;

	public ScheduleCategoryAdapter(Context context ,
			List<ScheduleInfoExpand> schemes){
		this.schemes=schemes;
		this.context=context;
	}

	@Override
	public int getCount() {
		// A null or empty list gives zero rows.
		return (schemes != null && schemes.size() > 0) ? schemes.size() : 0;
	}

	/**
	 * Returns null only for a null or empty list; otherwise the position goes straight to
	 * List.get.
	 */
	public ScheduleInfoExpand getCategory(int position) {
		return (schemes != null && schemes.size() > 0) ? schemes.get(position) : null;
	}

	@Override
	public Object getItem(int position) {
		return getCategory(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CategoryViewHolder holder = null;
		if (convertView == null) {
			holder = new CategoryViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			// The row is inflated without a parent, so the layout_* attributes on its root are not
			// applied.
			convertView = inflater.inflate(R.layout.schedule_activity, null);
			holder.categoryText = (TextView) convertView
					.findViewById(R.id.clinic_type);
			holder.schemeList = (ListView) convertView
					.findViewById(R.id.list_schedule);
			holder.schemeLayout = (LinearLayout) convertView
					.findViewById(R.id.layout_schedule);
			convertView.setTag(holder);

		} else {
			holder = (CategoryViewHolder) convertView.getTag();
		}
		// A fresh inner adapter is built on each bind, because a recycled row may now show a
		// different category's schedules.
		ScheduleInfoExpand category=getCategory(position);
		if(category!=null){
			holder.categoryText.setText(category.getCategorName());
			if(AppConfig.isActivityScheduleListEnabled()){
				DoctorScheduleAdapter2 dsAdapter2=new DoctorScheduleAdapter2(context, category.getSchemeList(),category.getCategorName());
				holder.schemeList.setAdapter(dsAdapter2);
				dsAdapter2.notifyDataSetChanged();
				// The height helper runs after the new adapter is set, so it works from this
				// category's rows.
				ListViewUtils.setListViewHeightWithWidth(holder.schemeList,(Activity)context);
			}else{
				DoctorScheduleAdapter dsAdapter=new DoctorScheduleAdapter(context, category.getSchemeList(),category.getCategorName());
				holder.schemeList.setAdapter(dsAdapter);
				dsAdapter.notifyDataSetChanged();
				ListViewUtils.setListViewHeightBasedOnChildren(holder.schemeList);
			}
		}
		return convertView;
	}

	/**
	 * Caches the category row's views; schemeLayout is looked up but not used when binding.
	 */
	class CategoryViewHolder {
		/** 号分类名称 **/
		TextView categoryText;
		/** 号分类 **/
		LinearLayout schemeLayout;
		/** 号信息列表 **/
		ListView schemeList;

	}

}
