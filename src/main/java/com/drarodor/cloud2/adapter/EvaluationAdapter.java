/*
 * Shows a list of rating labels as selectable rows and highlights the row at selectedPosition with
 * a tinted background and a filled check icon. setSelectedPosition only stores the index, so the
 * change appears on the next getView pass. When AppConfig enables rating icons, each of five known
 * labels maps to one of the rate_five to rate_one drawables.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.common.ImageLoader;
import com.drarodor.cloud2.storage.AppDataStore;

import java.util.List;

public class EvaluationAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<String> items;
	/**
	 * -1 means no row is selected, because list positions start at 0.
	 */
	private int selectedPosition = -1;

	public EvaluationAdapter(Context context, List<String> items) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		// The list must not be null, since its size is read directly.
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.list_item_image_textview, parent, false);
			holder = new ItemViewHolder();
			holder.titleText = (TextView) convertView
					.findViewById(R.id.textViewScheme);
			holder.checkIcon = (ImageView) convertView
					.findViewById(R.id.img_check);
			holder.itemLayout = (RelativeLayout) convertView
					.findViewById(R.id.ll_item);
			holder.evaluationIcon = (ImageView) convertView
					.findViewById(R.id.iv_evaluation);
			convertView.setTag(holder);
		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}
		// Both branches set the background and the icon, so a recycled row never keeps the
		// highlight from an earlier position.
		if (position == selectedPosition) {
			holder.itemLayout.setBackgroundColor(Color.rgb(205, 235, 245));
			holder.checkIcon.setImageResource(R.drawable.circle_take);
		} else {
			holder.itemLayout.setBackgroundColor(Color.WHITE);
			holder.checkIcon.setImageResource(R.drawable.circle_un);
		}
		String title = items.get(position);
		holder.titleText.setText(title);
		// The icon is picked from the label text, with an empty image path and the rate drawable
		// as the fallback. A label that matches none of the five leaves the image unchanged.
		if (AppConfig.isRatingIconEnabled()) {
			holder.evaluationIcon.setVisibility(View.VISIBLE);
			if (title.equals("非常满意")) {
				ImageLoader.loadImage(holder.evaluationIcon, "",
						AppDataStore.getDownloadDir(),
						R.drawable.rate_five);
			} else if (title.equals("基本满意")) {
				ImageLoader.loadImage(holder.evaluationIcon, "",
						AppDataStore.getDownloadDir(),
						R.drawable.rate_four);
			} else if (title.equals("一般")) {
				ImageLoader.loadImage(holder.evaluationIcon, "",
						AppDataStore.getDownloadDir(),
						R.drawable.rate_three);
			} else if (title.equals("不满意")) {
				ImageLoader.loadImage(holder.evaluationIcon, "",
						AppDataStore.getDownloadDir(),
						R.drawable.rate_two);
			}
			// This is a separate if, not part of the else-if chain, but because the labels are
			// distinct at most one branch matches.
			if (title.equals("非常不满意")) {
				ImageLoader.loadImage(holder.evaluationIcon, "",
						AppDataStore.getDownloadDir(),
						R.drawable.rate_one);
			}
		}
		return convertView;
	}

	private final class ItemViewHolder {
		public LinearLayout contentLayout;
		public TextView titleText;
		public TextView extraText;
		public ImageView checkIcon;
		public RelativeLayout itemLayout;
		public ImageView evaluationIcon;
	}

	/**
	 * A value that matches no position, such as -1, leaves every row unhighlighted.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

}
