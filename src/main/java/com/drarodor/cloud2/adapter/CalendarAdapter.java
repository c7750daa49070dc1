/*
 * Drives a calendar grid of CalendarBean cells, each showing a day label and a hidden date string,
 * and lets the user toggle selection on cells that are not read-only. Selection is kept in the
 * static selectedDates list, keyed by each cell's date string and shared by every instance. A
 * hidden readOnlyText view holds "0" for read-only cells and "1" for selectable ones. The click
 * handler reads that flag and the date text back from the views rather than from the bean, so
 * binding must set both before a click can toggle the right date.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.CalendarBean;
import com.drarodor.cloud2.common.ListUtils;
import com.drarodor.cloud2.common.StringUtils2;

import java.util.List;

public class CalendarAdapter extends BaseAdapter {
	private List<CalendarBean> beans;
	private Context context;

	/**
	 * Static, so selections outlive any one adapter and are visible to all instances. Nothing in
	 * this class clears it. The contains check before each add keeps dates unique.
	 */
	public static List<String> selectedDates = ListUtils.newList();
	
	/**
	 * 创建一个新的实例 CalendarAdapter.
	 */
	public CalendarAdapter(List<CalendarBean> fBeans, Context fContext) {
		context = fContext;
		beans = fBeans;
	}

	@Override
	public int getCount() {
		return beans != null ? beans.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getBean(position);
	}

	public CalendarBean getBean(int position) {
		// Returns null when the adapter has no list. A position past the end still throws from
		// List.get.
		return beans != null ? beans.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		TextView dayText;
		TextView readOnlyText;
		LinearLayout schemeLayout;
		TextView dateText;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.common_calendar_gridview_item, parent, false);
			viewHolder.dayText = (TextView) convertView.findViewById(R.id.tv_calendar);
			viewHolder.readOnlyText = (TextView) convertView.findViewById(R.id.tv_readonly);
			viewHolder.schemeLayout = (LinearLayout) convertView.findViewById(R.id.ll_schemetime);
			viewHolder.dateText = (TextView) convertView.findViewById(R.id.tv_schemedate);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (beans != null && beans.size() > 0) {
			CalendarBean bean = beans.get(position);
			viewHolder.dayText.setText(bean.getTimeStr());
			viewHolder.dateText.setText(bean.getDateStr());
			// Read-only cells are greyed and flagged "0", which makes later taps on them do
			// nothing.
			if (bean.isReadOnly()) {
				viewHolder.readOnlyText.setText("0");
				//灰色
				viewHolder.dayText.setTextColor(Color.parseColor("#8F8F8F"));
			} else {
				// Selected cells get white text on a blue background, unselected ones dark text on
				// white. The click handler uses the same colours, so bound and toggled states look
				// alike.
				if(selectedDates.contains(bean.getDateStr())){
					
					viewHolder.dayText.setTextColor(Color.parseColor("#ffffffff"));
					viewHolder.schemeLayout.setBackgroundColor(Color.parseColor("#009ccf"));
					
				}else{
					viewHolder.dayText.setTextColor(Color.parseColor("#2a2a2a"));
					viewHolder.schemeLayout.setBackgroundColor(Color.parseColor("#ffffffff"));
				}
				viewHolder.readOnlyText.setText("1");

			}
		}
		// The listener is installed on every cell, read-only ones included. The "1" check inside
		// turns taps on read-only cells into no-ops.
		viewHolder.schemeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String text = viewHolder.readOnlyText.getText().toString();
				String schemeTime = viewHolder.dateText.getText().toString();
				// Toggles the cell. A date already in selectedDates is removed and restyled as
				// unselected; otherwise it is added and highlighted. For example, tapping a blue
				// cell turns it white and drops its date from the list.
				if (StringUtils2.isNotBlank(text) && text.equals("1")) {
					if(selectedDates.contains(schemeTime)){
						viewHolder.dayText.setTextColor(Color.parseColor("#2a2a2a"));
						viewHolder.schemeLayout.setBackgroundColor(Color.parseColor("#ffffffff"));
						selectedDates.remove(schemeTime);
					}else{
						viewHolder.dayText.setTextColor(Color.parseColor("#ffffffff"));
						viewHolder.schemeLayout.setBackgroundColor(Color.parseColor("#009ccf"));
						selectedDates.add(schemeTime);
					}

				}
			}
		});
		return convertView;
	}

}
