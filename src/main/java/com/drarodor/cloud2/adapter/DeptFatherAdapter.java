/*
 * Shows parent departments as rows in which one chosen row is marked with a tick on a white
 * background. The rest show no tick on main_bg_color. The caller supplies and owns the list, and
 * sets the chosen index through setSelectedPosition. That setter does not refresh the list, so
 * notifyDataSetChanged has to follow it. Rows reuse recycled views through a ViewHolder kept in
 * the view's tag.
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
import com.drarodor.cloud2.activity.bean.DeptFatherBean;
import com.drarodor.cloud2.common.StringUtils2;

import java.util.List;

public class DeptFatherAdapter extends BaseAdapter {

	private Context context;
	private List<DeptFatherBean> deptList;
	/**
	 * This must be non-null before rows are drawn from a non-empty list, because the comparison in
	 * getView unboxes it.
	 */
	private Integer selectedPosition;
	public void setSelectedPosition(Integer selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	public DeptFatherAdapter(Context context,List<DeptFatherBean> deptList) {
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
		// Position is used as the id.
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
			DeptFatherBean deptFatherBean = (DeptFatherBean) getItem(position);
			// A blank name keeps whatever text the recycled row already had.
			if (StringUtils2.isNotBlank(deptFatherBean.getDeptName())) {
				mHolder.nameText.setText(deptFatherBean.getDeptName());
			}
			// With selectedPosition 1, row 1 shows the tick on white. Every other row makes the
			// tick INVISIBLE, which keeps its space so names stay aligned, and uses main_bg_color.
			if (selectedPosition == position) {
				mHolder.selectedImage.setVisibility(View.VISIBLE);
				mHolder.backgroundLayout.setBackgroundResource(R.color.white);
			} else {
				mHolder.selectedImage.setVisibility(View.INVISIBLE);
				mHolder.backgroundLayout .setBackgroundResource(R.color.main_bg_color);
			}
		}
		return convertView;
	}
	static class ViewHolder {
		ImageView selectedImage;
		TextView nameText;
		RelativeLayout backgroundLayout;
	}

}
