/*
 * Binds a list of home-page function entries to item views, each showing a title and an icon.
 * getView inflates a row only when no recycled view is passed in, caches the row's two child views
 * in a FunctionHolder stored as the view's tag, and rebinds those cached views from the entry at
 * the given position.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.HomePageBean;
import com.drarodor.cloud2.common.ImageLoader;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppDataStore;

import java.util.List;

public class FunctionAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<HomePageBean> homePages;

	public FunctionAdapter(Context context, List<HomePageBean> homePages) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.homePages = homePages;
	}

	@Override
	public int getCount() {
		// A null list and an empty list both report zero rows, so a list view makes no getView
		// calls for either.
		return (homePages != null && homePages.size() > 0) ? homePages.size()
				: 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list; otherwise the position must lie inside the list.
		return (homePages != null && homePages.size() > 0) ? homePages
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Row ids are the positions themselves, so an entry's id changes if entries before it are
		// inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FunctionHolder holder;

		// A recycled view already carries its holder as its tag, so inflation and view lookups
		// happen only for new rows.
		if (convertView == null) {
			holder = new FunctionHolder();
			convertView = inflater.inflate(R.layout.item_jyzd_home_page, parent, false);
			holder.iconView = (ImageView) convertView.findViewById(R.id.iv_function_icon);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_function_name);
			convertView.setTag(holder);
		} else {
			holder = (FunctionHolder) convertView.getTag();
		}

		String title = homePages.get(position).getFunctionTitle();
		// A blank title falls back to a fixed placeholder text, so every bind writes the title
		// view.
		if (StringUtils2.isNotBlank(title)) {
			holder.nameView.setText(title);
		} else {
			holder.nameView.setText("未知");
		}
		String iconUrl = homePages.get(position).getIconUrl();
		// The icon is only requested when a URL is present; the loader also gets the app's
		// download directory and 0 as its remaining arguments.
		if (StringUtils2.isNotBlank(iconUrl)) {
			ImageLoader.display(holder.iconView, iconUrl, AppDataStore.getDownloadDir(), 0);
		}

		return convertView;
	}

	/**
	 * One holder is created per inflated row and reused through the view tag.
	 */
	class FunctionHolder {
		ImageView iconView;
		TextView nameView;
	}
}
