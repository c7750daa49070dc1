/*
 * Supplies the rows of a region list from a cached JSON document. Both getCount and getView reread
 * the "list" array through AppDataStore.loadTmpJson11, using the adapter's getTag() as the key, on
 * every call. getView inflates a row only when it is given no view or a view built for another
 * position. After that, it applies the selected-row styling on every call. setSelectedPosition
 * only stores the index, so the caller refreshes the list to show the change.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.storage.AppDataStore;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 地区listview的adapter
 */
public class AreaAdapter extends BaseListAdapter {

	/**
	 * Index of the highlighted row; while it is null, each row keeps the plain selector background
	 * it was inflated with.
	 */
	private Integer selectedPosition;
	public void setSelectedPosition(Integer position) {
		this.selectedPosition = position;

	}
	public AreaAdapter(Context context) {
		super(context);
	}


	@Override
	public int getCount() {
		int count = 0;
		// A missing "list" array gives zero rows.
		JSONArray array = JsonUtils.getJsonArray(AppDataStore.loadTmpJson11(getTag()), "list");
		if (array != null) {
			count = array.length();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Rows expose no item object; row data lives only in the cached JSON.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// the row view is tagged with its position; rebuild it when recycled for another row
		boolean needReloadView = 
				convertView == null || ((Integer)convertView.getTag()) != position;
		
		if (needReloadView) {
			JSONArray array = JsonUtils.getJsonArray(AppDataStore .loadTmpJson11(getTag()), "list");
			LogUtils.logVerbose(array.toString());
			if (array != null && array.length() > 0) {
				JSONObject json = JsonUtils.getJsonObject(array, position);
				if (json != null) {
					
					LayoutInflater inflater = LayoutInflater.from(parent .getContext());
					convertView = inflater.inflate(R.layout.area_text_item, parent, false);

					RelativeLayout relativeLayout = (RelativeLayout) convertView.findViewById(R.id.rl_list_bg);
					relativeLayout
							.setBackgroundResource(R.drawable.area_listview_selector);

					String divisionName = JsonUtils.getString(json, "divisionName");
					if (!TextUtils.isEmpty(divisionName)) {
						TextView text = (TextView) convertView  .findViewById(R.id.text_name);
						text.setText(divisionName);
					}
					
					// The reuse check at the top compares against this position tag. When the
					// entry at this position is missing, convertView comes back as passed,
					// possibly null.
					convertView.setTag(position);
				}
			}
		}
		if (convertView != null) {
			RelativeLayout relativeLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_list_bg);
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.img_selected);
			TextView textView = (TextView) convertView
					.findViewById(R.id.text_name);
			// With selectedPosition 2, row 2 gets the alternate background, white text and a
			// visible tick. Every other row gets gray text, the plain selector and a hidden tick.
			if (selectedPosition != null) {
				if (selectedPosition == position) {
					relativeLayout
							.setBackgroundResource(R.drawable.area_listview_false_selector);
					textView.setTextColor(Color.WHITE);
					imageView.setVisibility(View.VISIBLE);
				} else {
					textView.setTextColor(Color.GRAY);
					relativeLayout
							.setBackgroundResource(R.drawable.area_listview_selector);
					imageView.setVisibility(View.GONE);
				}
			}

		}

		return convertView;
	}

}
