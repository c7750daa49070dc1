/*
 * Lists entries with an icon, a display name and remarks from a caller-supplied list. getView
 * inflates item_third_part only when no view is recycled and keeps the three child views in a
 * ViewHolder tagged onto the row. It then loads the icon through ImageLoader into the download
 * directory and fills both texts. Blank texts are set to "", so a recycled row never keeps the
 * previous entry's words.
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
import com.drarodor.cloud2.activity.bean.ThirdPartBean;
import com.drarodor.cloud2.common.ImageLoader;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppDataStore;

import java.util.List;

public class ThirdPartAdapter extends BaseAdapter {

	private Context context;
	private List<ThirdPartBean> thirdPartList;



	public ThirdPartAdapter(Context context,List<ThirdPartBean> thirdPartList) {
		this.context = context;
		this.thirdPartList = thirdPartList;
	}

	@Override
	public int getCount() {
		return thirdPartList.size();
	}

	@Override
	public Object getItem(int position) {
		return thirdPartList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id.
		return position;
	}	


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		
			if (convertView == null) {
				LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater.inflate(R.layout.item_third_part, parent, false);
				mHolder = new ViewHolder();
				mHolder.iconView = (ImageView) convertView.findViewById(R.id.iv_third_part);
				mHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name_third_part);
				mHolder.remarkView = (TextView) convertView.findViewById(R.id.tv_remark_third_part);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			if (thirdPartList.size() > 0) {
				ThirdPartBean thirdPartBean = (ThirdPartBean) getItem(position);
				// 0 is passed as ImageLoader's last argument, where other calls pass a drawable
				// resource.
				ImageLoader.display(mHolder.iconView, thirdPartBean.getTpPhoto(), AppDataStore.getDownloadDir(), 0);
				// A blank alias clears the name rather than skipping it, so reused rows start
				// empty.
				if (StringUtils2.isNotBlank(thirdPartBean.getAliasName())) {
					mHolder.nameView.setText(thirdPartBean.getAliasName());
				} else {
					mHolder.nameView.setText("");
				}
				if(StringUtils2.isNotBlank(thirdPartBean.getRemarks())){
					
					mHolder.remarkView.setText(thirdPartBean.getRemarks());
				} else {
					mHolder.remarkView.setText("");
				}
				// Keeps these text views from taking focus, so item clicks stay with the row
				// itself.
				mHolder.nameView.setFocusable(false);
				mHolder.remarkView.setFocusable(false);
			}
		
		return convertView;
	}
	
		/**
		 * Holds the icon and the two text views found once at inflation.
		 */
		static class ViewHolder {
			ImageView iconView;
			TextView nameView;
			TextView remarkView;
		}

	}
