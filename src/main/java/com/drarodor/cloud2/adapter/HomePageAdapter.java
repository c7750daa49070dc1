/*
 * Binds home-page menu entries to cells showing a title, an icon loaded from a URL and an optional
 * not-open marker. Each cell also writes the item's function code, type, URL and open flag into
 * extra TextViews. The click handler reads those values back through the view's tag and passes
 * them to OnItemClickListener, so the callback gets the values last bound to that cell. The
 * inflater comes from BaseListAdapter, which receives the context.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.HomePageBean;
import com.drarodor.cloud2.common.ImageLoader;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppDataStore;

import java.util.List;

public class HomePageAdapter extends BaseListAdapter {

	/**
	 * The constructor stores the caller's list reference; getCount and getView index it directly.
	 */
	private final List<HomePageBean> items2;

	private OnItemClickListener listener;// 菜单按钮监听器

	/**
	 * Callback to be invoked when an item in this view has been clicked.
	 */
	public interface OnItemClickListener {

		/**
		 * Callback method to be invoked when an item in this adapter has been
		 * clicked.
		 * 
		 * @param functionCode
		 * @param functionType
		 * @param url
		 * @param title
		 */
		void onItemClick(String functionCode, String functionType, String url,
				String title, String openFlag);
	}

	/**
	 * Apart from icon, layout and unOpenIcon, these views carry the item's data for the click
	 * handler to read back.
	 */
	class ViewHolder {
		RelativeLayout layout;
		ImageView icon;
		// 首页主菜单名称
		TextView title;
		// 首页主菜单对应所有功能的二级菜单编码
		TextView functionCode;
		// 功能菜单的类型
		TextView functionType;
		// 功能菜单url
		TextView url;
		// 点击时使用的功能编码
		TextView functionText;
		// 未开放图标
		ImageView unOpenIcon;
		// 功能是否开放
		TextView openFlag;
	}

	public HomePageAdapter(Context context, List<HomePageBean> items,
			OnItemClickListener listener2) {
		super(context);
		this.items2 = items;
		this.listener = listener2;
	}

	@Override
	public int getCount() {
		return items2.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// inflater is inherited from BaseListAdapter.
			convertView = inflater.inflate(R.layout.more_service_adapter_layout,
					parent, false);
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.itemlay);
			holder.icon = (ImageView) convertView.findViewById(R.id.homepage_item_img);
			holder.title = (TextView) convertView.findViewById(R.id.homepage_item_text);
			holder.functionCode = (TextView) convertView.findViewById(R.id.item_funcode);
			holder.functionType = (TextView) convertView
					.findViewById(R.id.item_funtype);
			holder.url = (TextView) convertView.findViewById(R.id.item_url);
			holder.functionText = (TextView) convertView.findViewById(R.id.item_txt);
			holder.unOpenIcon = (ImageView) convertView.findViewById(R.id.unOpenImg);
			holder.openFlag = (TextView) convertView.findViewById(R.id.item_isopen);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String title = items2.get(position).getFunctionTitle();
		holder.title.setText(title);

		// The marker is reset first because a recycled cell may still show it from an earlier
		// item.
		holder.unOpenIcon.setVisibility(View.GONE);
		String str = items2.get(position).getIconUrl();
		// The open-flag check only runs when an icon URL is present, so an item with flag "1" but
		// a blank URL shows no marker and keeps whatever icon the recycled cell had.
		if (StringUtils2.isNotBlank(str)) {
			ImageLoader.loadImage(holder.icon, str, AppDataStore.getDownloadDir(),
					0);
			if(items2.get(position).getOpenFlag().equals("1")){
				holder.unOpenIcon.setVisibility(View.VISIBLE);
			}
		}

		holder.functionCode.setText(items2.get(position).getFunctionCode());
		holder.functionType.setText(items2.get(position).getFunctionType());
		holder.url.setText(items2.get(position).getUrl());
		// functionText receives the same code as functionCode, and the click handler reads
		// functionText.
		holder.functionText.setText(items2.get(position).getFunctionCode());
		holder.openFlag.setText(items2.get(position).getOpenFlag());
		// v is convertView, whose tag is the holder, so the handler reads the values bound most
		// recently rather than capturing position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewHolder holder2 = (ViewHolder) v.getTag();

				String functionCode = holder2.functionText.getText().toString();
				String functionType = holder2.functionType.getText().toString();
				String url = holder2.url.getText().toString();
				String title = holder2.title.getText().toString();
				String openFlag = holder2.openFlag.getText().toString();
				// Clicks are dropped when the function code is blank or no listener was supplied.
				if (StringUtils2.isNotBlank(functionCode) && listener != null) {
					listener.onItemClick(functionCode, functionType, url, title,
							openFlag);
				}

			}
		});
		return convertView;
	}
}
