/*
 * Lists TermBean meanings in text_item rows and marks the chosen one by text colour alone, with no
 * background change and no check image. The chosen position is a nullable Integer set through
 * setSelectedPosition and read on each bind.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.TermBean;

import java.util.ArrayList;
import java.util.List;

public class TermTextAdapter extends BaseAdapter {
	private Integer selectedPosition;

	private LayoutInflater inflater;
	private Context context;
	private List<TermBean> terms;

	/**
	 * Takes effect only when rows are next bound, so the list must be refreshed afterwards.
	 */
	public void setSelectedPosition(Integer selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	public TermTextAdapter(Context context, ArrayList<TermBean> terms) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.terms = terms;
	}

	@Override
	public int getCount() {
		return terms.size();
	}

	@Override
	public Object getItem(int position) {
		return terms.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TermTextViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.text_item, parent, false);
			holder = new TermTextViewHolder();
			holder.nameText = (TextView) convertView
					.findViewById(R.id.text_name);
			convertView.setTag(holder);
		} else {
			holder = (TermTextViewHolder) convertView.getTag();
		}
		TermBean term = terms.get(position);
		holder.nameText.setText(term.getMeaning());

		// With a selection, the chosen row gets text colour #009ccf and every other row
		// Color.BLACK; with none, the colour is left as the layout or reused row had it. For
		// example, selectedPosition 0 colours only the first row's text.
		if (selectedPosition != null) {
			if (selectedPosition.intValue() == position) {
				// 当前选中的Item改变文字颜色
				holder.nameText.setTextColor(Color.parseColor("#009ccf"));
			} else {
				holder.nameText.setTextColor(Color.BLACK);
			}
		}
		return convertView;
	}

	private final class TermTextViewHolder {
		public TextView nameText;
	}

}
