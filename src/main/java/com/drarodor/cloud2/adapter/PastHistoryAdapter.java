/*
 * Shows past-history entries in a list, each row filling four text views with the entry's
 * diagnosis date, disease name, record source and treatment. The list passed to the constructor is
 * kept as given and read on every count and bind. Recycled rows carry a holder in their tag, so
 * the layout is searched only when a row is first inflated.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.PastHistroyQueryInfo;

import java.util.List;

public class PastHistoryAdapter extends BaseAdapter {

	private Context context;
	protected LayoutInflater inflater;
	private List<PastHistroyQueryInfo> items;

	public PastHistoryAdapter(Context context , List<PastHistroyQueryInfo> items) {
		inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are not used: every row returns 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PastHistoryViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_past_history, parent,
					false);
			holder = new PastHistoryViewHolder();
			holder.dateView = (TextView) convertView.findViewById(R.id.tv_data);
			holder.diseaseView = (TextView) convertView
					.findViewById(R.id.tv_title1);
			holder.sourceView = (TextView) convertView
					.findViewById(R.id.tv_title2);
			holder.contentView = (TextView) convertView
					.findViewById(R.id.tv_past_content);
			convertView.setTag(holder);
		} else {
			holder = (PastHistoryViewHolder) convertView.getTag();
		}
		
		// Fields are read directly from the bean, and each is set on every bind so a recycled row
		// keeps none of the previous entry's text.
		holder.dateView.setText(items.get(position).diagnosesDate);
		holder.diseaseView.setText(items.get(position).diseaseName);
		holder.sourceView.setText(items.get(position).recordSource);
		holder.contentView.setText(items.get(position).treatment);
		return convertView;
	}

	private final class PastHistoryViewHolder {
		public TextView dateView;
		public TextView diseaseView;
		public TextView sourceView;
		public TextView contentView;
	}

}
