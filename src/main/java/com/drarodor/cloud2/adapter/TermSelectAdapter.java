/*
 * Lists TermBean entries in text_item rows showing each term's meaning. It marks one chosen row
 * with a highlighted background and a visible check image. The chosen row is a nullable position
 * set from outside through setSelectedPosition and read on each bind. Rows cache their views in a
 * holder stored on the view tag.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.TermBean;

import java.util.ArrayList;
import java.util.List;

public class TermSelectAdapter extends BaseAdapter {
	/**
	 * Null means nothing has been chosen yet; otherwise this is the list position of the chosen
	 * term.
	 */
	private Integer selectedPosition;

	private LayoutInflater inflater;
	private Context context;
	private List<TermBean> terms;

	/**
	 * Only stores the value; rows change when they are next bound, so the caller must refresh the
	 * list, for example with notifyDataSetChanged.
	 */
	public void setSelectedPosition(Integer selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	public TermSelectAdapter(Context context, ArrayList<TermBean> terms) {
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
		TermSelectViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.text_item, parent, false);
			holder = new TermSelectViewHolder();
			holder.nameText = (TextView) convertView
					.findViewById(R.id.text_name);
			holder.itemLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_list_bg);
			holder.selectedImage = (ImageView) convertView
					.findViewById(R.id.img_selected);
			convertView.setTag(holder);
		} else {
			holder = (TermSelectViewHolder) convertView.getTag();
		}
		TermBean term = terms.get(position);
		holder.nameText.setText(term.getMeaning());

		// With a selection set, every row is repainted as either chosen or not, so recycled rows
		// lose an old highlight; with none set, the background and image stay as the view already
		// had them.
		if (selectedPosition != null) {
			// For example, selectedPosition 2 gives row 2 the listview_selector_false background
			// and a visible check. Rows 0, 1 and 3 get main_bg_color with the check hidden by
			// INVISIBLE, which keeps its space in the layout.
			if (selectedPosition.intValue() == position) {
				// 当前选中的Item改变背景颜色
				holder.itemLayout
						.setBackgroundResource(R.drawable.listview_selector_false);
				holder.selectedImage.setVisibility(View.VISIBLE);
			} else {
				holder.itemLayout.setBackgroundResource(R.color.main_bg_color);
				holder.selectedImage.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}

	private final class TermSelectViewHolder {
		public TextView nameText;
		public RelativeLayout itemLayout;
		public ImageView selectedImage;
	}

}
