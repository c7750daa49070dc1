/*
 * Shows history names as a short list capped at three rows, each a single text view from
 * item_health_survey_slow_history. getView reuses recycled rows through a ViewHolder in the tag
 * and sets the name on every bind.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.SlowHistoryListInfo;

import java.util.ArrayList;

public class SlowHistoryListAdapter extends BaseAdapter {
	private ArrayList<SlowHistoryListInfo> slowHistoryList;
	private LayoutInflater inflater;
	public SlowHistoryListAdapter(Context context,
			ArrayList<SlowHistoryListInfo> slowHistoryList) {
		this.slowHistoryList = slowHistoryList;
		this.inflater = LayoutInflater.from(context);
	}


	@Override
	public int getCount() {
		// Caps the row count at three: with 5 entries the list shows 3 rows, and with 2 entries it
		// shows 2.
		int size = 0;
		if(slowHistoryList.size() <= 3){
			size = slowHistoryList.size();
		}else{
			size = 3;
		}
		return size;
	}

	@Override
	public Object getItem(int position) {
		// This still reaches any index in the full list, beyond the three displayed rows.
		return slowHistoryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(int position, View arg1, ViewGroup arg2) {
		ViewHolder viewHolder = null;
		if(arg1 == null){
			arg1 = inflater.inflate(R.layout.item_health_survey_slow_history, arg2,false);
			viewHolder = new ViewHolder();
			viewHolder.slowHistoryNameView = (TextView) arg1.findViewById(R.id.tv_slow_specimen);
			arg1.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) arg1.getTag();
		}
		// The name is set on every bind, so recycled rows never show stale text.
		viewHolder.slowHistoryNameView.setText(slowHistoryList.get(position).getSlowHistoryName());
		return arg1;
	}
	private final class ViewHolder{
		public TextView slowHistoryNameView;

	}

}
