/*
 * Shows schedules grouped by appointment category; each row holds the category name and a nested
 * ListView of that category's schedules. Every bind creates a new SchemeAdapter for the nested
 * list and passes it fromWhere and the login-check listener unchanged.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.SchemeInfoByCategory;
import com.drarodor.cloud2.common.ListViewUtils;

import java.util.ArrayList;

/**
 * 描述 : 按号类别分组的排班适配器，每组为类别名称及该类别的排班列表
 */
public class SchemeCategoryAdapter extends BaseAdapter {
	private Context context;
	private String fromWhere;
	private ArrayList<SchemeInfoByCategory> categoryList;
	private SchemeAdapter.OnLoginCheckListener listener;

	public SchemeCategoryAdapter(Context context, String fromWhere, ArrayList<SchemeInfoByCategory> categoryList,
			SchemeAdapter.OnLoginCheckListener listener) {
		this.context = context;
		this.fromWhere = fromWhere;
		this.categoryList = categoryList;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// A null category list shows no rows.
		return categoryList != null ? categoryList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return categoryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.schedule_activity, parent, false);
		}
		SchemeInfoByCategory category = categoryList.get(position);
		((TextView) convertView.findViewById(R.id.clinic_type)).setText(category.getCategoryName());
		ListView schemeList = (ListView) convertView.findViewById(R.id.list_schedule);
		// Replacing the adapter on each bind keeps a recycled row from showing the previous
		// category's schedules.
		schemeList.setAdapter(new SchemeAdapter(context, fromWhere, category.getSchemeInfoArrayList(), listener));
		// Runs after setAdapter, so it works from the new category's rows.
		ListViewUtils.setListViewHeightBasedOnChildren(schemeList);
		return convertView;
	}
}
