/*
 * Binds a list of history records to rows of four text fields: record time, disease name, record
 * source and description. Each view is inflated from item_slow_history once. Its text views are
 * kept in a ViewHolder tagged onto it, and getView rewrites all four fields on every bind. That
 * means a recycled row never keeps text from the row it last showed.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.SlowHistoryQueryInfo;

import java.util.ArrayList;

public class SlowHistoryAdapter extends BaseAdapter {
	private ArrayList<SlowHistoryQueryInfo> queryList;
	private LayoutInflater inflater;
	public SlowHistoryAdapter(Context context,
			ArrayList<SlowHistoryQueryInfo> queryList) {
		this.queryList = queryList;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {

		return queryList.size();
	}

	@Override
	public Object getItem(int position) {
		return queryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids do not tell rows apart.
		return 0;
	}
	@Override
	public View getView(int position, View arg1, ViewGroup arg2) {
		ViewHolder viewHolder = null;
		if(arg1 == null){
			arg1 = inflater.inflate(R.layout.item_slow_history, arg2,false);
			viewHolder = new ViewHolder();
			viewHolder.dataView = (TextView) arg1.findViewById(R.id.tv_data);
			viewHolder.titleView1 = (TextView) arg1.findViewById(R.id.tv_title1);
			viewHolder.titleView2 = (TextView) arg1.findViewById(R.id.tv_title2);
			viewHolder.contentView = (TextView) arg1.findViewById(R.id.tv_slow_content);
			arg1.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) arg1.getTag();
		}
		// Each field is reread from queryList by position; the list must hold an entry for every
		// position the ListView asks for.
		viewHolder.dataView.setText(queryList.get(position).getRecordTime());
		String str = queryList.get(position).getDiseaseName();
		
		viewHolder.titleView1.setText(str);
		viewHolder.titleView2.setText(queryList.get(position).getRecordSource());
		viewHolder.contentView.setText(queryList.get(position).getDescription());
		return arg1;
	}
	/**
	 * Holds the four text views found once when the row is inflated.
	 */
	private final class ViewHolder{
		public TextView dataView;
		public TextView titleView1;
		public TextView titleView2;
		public TextView contentView;

	}

}
