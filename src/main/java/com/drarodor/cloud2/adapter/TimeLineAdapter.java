/*
 * Shows a timeline in which each row is a date followed by a nested list of that date's entries.
 * For each row, getView sets the date, attaches a new TimeLineAdapter2 over the info's
 * getTimeLineList() to the nested ListView, and sizes that list through ListViewUtils. Outer rows
 * reuse recycled views through a ViewHolder, but the nested adapter is rebuilt on every bind.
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
import com.drarodor.cloud2.activity.bean.TimeLineQueryInfo;
import com.drarodor.cloud2.common.ListViewUtils;

import java.util.ArrayList;

public class TimeLineAdapter extends BaseAdapter {
	private ArrayList<TimeLineQueryInfo> timeLineList;
	private LayoutInflater inflater;
	private Context context;

	public TimeLineAdapter(Context context,
			ArrayList<TimeLineQueryInfo> timeLineList) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.timeLineList = timeLineList;
	}

	@Override
	public int getCount() {
		return timeLineList.size();
	}

	@Override
	public Object getItem(int position) {
		return getTimeLineInfo(position);
	}

	/**
	 * Typed access to an entry; getItem delegates here.
	 */
	public TimeLineQueryInfo getTimeLineInfo(int position) {
		return timeLineList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Each row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.list_item_timeline, parent, false);
			holder = new ViewHolder();
			holder.timeView = (TextView) view.findViewById(R.id.show_time);
			holder.detailList = (ListView) view
					.findViewById(R.id.lv_timeline_detail);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		TimeLineQueryInfo info = getTimeLineInfo(position);
		// A null entry leaves the recycled row's previous date and nested list in place.
		if (info != null) {
			holder.timeView.setText(info.getEncountDate());
			// A fresh adapter per bind means a recycled row never shows another date's entries.
			TimeLineAdapter2 timeLineAdapter = new TimeLineAdapter2(context,
					info.getTimeLineList());
			holder.detailList.setAdapter(timeLineAdapter);
			timeLineAdapter.notifyDataSetChanged();
			// The height is set after setAdapter, so it is computed from the rows the new nested
			// adapter supplies.
			ListViewUtils.setListViewHeight(holder.detailList);
		}
		return view;
	}

	private final class ViewHolder {
		public TextView timeView;
		public ListView detailList;

	}
}
