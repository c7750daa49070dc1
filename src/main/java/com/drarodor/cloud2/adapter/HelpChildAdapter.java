/*
 * Lists InformationBean entries as item_help_child rows, each showing the entry's title as a
 * question. The list is kept by reference and indexed by position. Row views are cached in a
 * static holder stored in the row tag.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.InformationBean;
import com.drarodor.cloud2.common.StringUtils2;

import java.util.List;

/**
 * 帮助内层下拉
 */

public class HelpChildAdapter extends BaseAdapter {
	private List<InformationBean> items;


	private Context context;

	public HelpChildAdapter(Context context, List<InformationBean> items) {
		this.items = items;
		this.context = context;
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
		// The id is the position itself.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		HelpChildViewHolder holder = null;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_help_child, parent, false);
			holder = new HelpChildViewHolder();
			holder.questionText = (TextView) convertView.findViewById(R.id.tv_question);
			holder.bottomLine = convertView.findViewById(R.id.line_bottom);
			convertView.setTag(holder);
		} else {
			holder = (HelpChildViewHolder) convertView.getTag();
		}

		if (items != null && items.size() > 0) {
			InformationBean infoBean = items.get(position);
			// The background is reset to white on every bind, whatever the reused row had before.
			holder.questionText.setBackgroundResource(R.color.white);
			// The title is written only when StringUtils2 reports it not blank; otherwise the
			// TextView keeps whatever the inflated layout or the reused row last held.
			if (StringUtils2.isNotBlank(infoBean.getTitle())) {
				holder.questionText.setText(TextUtils.isEmpty(infoBean.getTitle()) ? "" : infoBean.getTitle());
			}
		}
		return convertView;
	}

	static class HelpChildViewHolder {
		TextView questionText;
		View bottomLine;
	}
	

}
