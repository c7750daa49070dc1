/*
 * Binds a caller-supplied list of department entries to unmarked name rows. The list is held by
 * reference, so edits made by the caller appear once notifyDataSetChanged runs. A ViewHolder
 * stored as each row's tag carries the tick image, name text and background layout from inflation
 * to later reuse. getView hides the tick and sets a white background for every row.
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
import com.drarodor.cloud2.activity.bean.DeptChildBean;
import com.drarodor.cloud2.common.StringUtils2;

import java.util.List;

public class DeptChildListAdapter extends BaseAdapter {

	private Context context;
	private List<DeptChildBean> deptList;

	public DeptChildListAdapter(Context context,List<DeptChildBean> deptList) {
		this.context = context;
		this.deptList = deptList;
	}

	@Override
	public int getCount() {
		return deptList.size();
	}

	@Override
	public Object getItem(int position) {
		return deptList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so it shifts when entries are inserted or removed.
		return position;
	}	

	@Override
	public boolean isEnabled(int position) {
		return super.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.text_item, parent, false);
			mHolder = new ViewHolder();
			mHolder.selectedImage = (ImageView) convertView.findViewById(R.id.img_selected);
			mHolder.nameText = (TextView) convertView.findViewById(R.id.text_name);
			mHolder.backgroundLayout = (RelativeLayout) convertView.findViewById(R.id.rl_list_bg);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		if (deptList.size() > 0) {
			DeptChildBean deptChildBean = (DeptChildBean) getItem(position);
			// A blank department name skips setText, which leaves any text from the row this view
			// last showed.
			if (StringUtils2.isNotBlank(deptChildBean.getDeptName())) {
				mHolder.nameText.setText(deptChildBean.getDeptName());
			}
				mHolder.selectedImage.setVisibility(View.GONE);
				mHolder.backgroundLayout.setBackgroundResource(R.color.white);
		}
		return convertView;
	}
	/**
	 * Holds the three child views found once at inflation and reused on every later bind.
	 */
	static class ViewHolder {
		ImageView selectedImage;
		TextView nameText;
		RelativeLayout backgroundLayout;
	}

}
