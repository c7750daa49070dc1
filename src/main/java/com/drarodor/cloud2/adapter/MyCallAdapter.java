/*
 * Lists queue-call entries in one of two layouts chosen by the mode passed at construction:
 * MY_CALL_MODE uses item_my_call, which also shows the user's own number, and any other mode uses
 * item_other_call. mode is only set in the constructor, so every row of one adapter shares a view
 * type. The main number shows either how many people are ahead, with its labels rewritten, or the
 * current called number, depending on AppConfig.isWaitingCountMode. Empty department, doctor or
 * time fields show "", and an empty number shows "未知".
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
import com.drarodor.cloud2.activity.bean.MyCallNumBean;
import com.drarodor.cloud2.auth.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的排队
 */
public class MyCallAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The constructor replaces this initial list with the caller's, which may be null; getCount
	 * treats null as zero rows.
	 */
	private List<MyCallNumBean> calls = new ArrayList<MyCallNumBean>();

	/**
	 * View-type values must lie from 0 to getViewTypeCount() - 1, which these two, 0 and 1, do.
	 */
	private static final int VIEW_TYPE_MY = 0;

	private static final int VIEW_TYPE_OTHER = 1;

	/**
	 * Compared against mode, not returned as a view type.
	 */
	private static final int MY_CALL_MODE = 2;

	private int mode;

	public MyCallAdapter(Context context, List<MyCallNumBean> calls, int mode) {
		this.context = context;
		this.calls = calls;
		this.mode = mode;
	}

	@Override
	public int getCount() {
		return calls != null ? calls.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return calls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Returns the number of types of Views that will be created by
	 * getView(int, View, ViewGroup).
	 * 
	 * @return The number of types of Views that will be created by this adapter
	 */
	@Override
	public int getViewTypeCount() {
		// ListView keeps a separate pool of recycled views per type, so a convertView passed to
		// getView matches the layout of the requested type.
		return 2;
	}

	/**
	 * Get the type of View that will be created by getView(int, View, ViewGroup)
	 * for the specified item.
	 * 
	 * @param position
	 *            The position of the item within the adapter's data set whose
	 *            view type we want.
	 * @return An integer representing the type of View. Two views should share
	 *         the same type if one can be converted to the other in
	 *         getView(). Note: Integers must be in the range 0 to
	 *         getViewTypeCount() - 1. IGNORE_ITEM_VIEW_TYPE can also be
	 *         returned.
	 * @see #IGNORE_ITEM_VIEW_TYPE
	 */
	@Override
	public int getItemViewType(int position) {
		// The type depends only on the adapter's mode; position is not used.
		return mode == MY_CALL_MODE ? VIEW_TYPE_MY : VIEW_TYPE_OTHER;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		// A fresh holder is used only when inflating; on recycle it is replaced by the one stored
		// in the tag.
		ViewHolder holder = new ViewHolder();
		switch (type) {
		case VIEW_TYPE_MY:
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_my_call, parent, false);
				holder.currentNum = (TextView) convertView
						.findViewById(R.id.tv_current_num);
				holder.myNum = (TextView) convertView
						.findViewById(R.id.tv_my_num);
				holder.deptName = (TextView) convertView
						.findViewById(R.id.tv_dept_name);
				holder.docName = (TextView) convertView
						.findViewById(R.id.tv_doc_name);
				holder.docTime = (TextView) convertView
						.findViewById(R.id.tv_doc_time);
				holder.unitsText = (TextView) convertView.findViewById(R.id.units_text);
				holder.beforeText = (TextView) convertView.findViewById(R.id.befor_text);
				convertView.setTag(holder);
			} else {
				// The recycled view comes from this type's pool, so its tag is a holder for the
				// item_my_call layout.
				holder = (ViewHolder) convertView.getTag();
			}
			break;
		case VIEW_TYPE_OTHER:
		default:
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_other_call, parent, false);
				holder.currentNum = (TextView) convertView
						.findViewById(R.id.tv_current_num);
				holder.deptName = (TextView) convertView
						.findViewById(R.id.tv_dept_name);
				holder.docName = (TextView) convertView
						.findViewById(R.id.tv_doc_name);
				holder.docTime = (TextView) convertView
						.findViewById(R.id.tv_doc_time);
				holder.unitsText = (TextView) convertView.findViewById(R.id.units_text);
				holder.beforeText = (TextView) convertView.findViewById(R.id.befor_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			break;
		}
		// An empty list binds nothing and returns the view as inflated or recycled.
		if (calls.size() > 0) {
			MyCallNumBean item = (MyCallNumBean) getItem(position);
			switch (type) {
			case VIEW_TYPE_MY:
				holder.deptName.setText(TextUtils.isEmpty(item
						.getDepartName()) ? "" : item.getDepartName());
				holder.docName
						.setText(TextUtils.isEmpty(item.getDocName()) ? ""
								: item.getDocName());
				// myNum is looked up only in the item_my_call layout; the other branch neither
				// sets nor uses it.
				holder.myNum.setText(TextUtils.isEmpty(item.getNo()) ? "未知"
						: item.getNo());
				// Outside waiting-count mode the two labels keep the text they already have.
				if (AppConfig.isWaitingCountMode()) {
					holder.beforeText.setText("您前面还有");
					holder.unitsText.setText("人在等候");
					// The count is turned into text by concatenation, so 3 is shown as "3".
					holder.currentNum.setText(TextUtils.isEmpty(item.getBeforeNum() + "") ? "未知"
							: item.getBeforeNum() + "");
				}else{
					holder.currentNum.setText(TextUtils.isEmpty(item.getCurNum()) ? "未知"
							: item.getCurNum());
				}
				// This layout hides an empty doctor time, while the other layout keeps the view
				// and shows "".
				if (TextUtils.isEmpty(item.getDocTime())) {
					holder.docTime.setVisibility(View.GONE);
				} else {
					holder.docTime.setVisibility(View.VISIBLE);
					holder.docTime.setText(item.getDocTime());
				}
				break;
			case VIEW_TYPE_OTHER:
			default:
				holder.deptName.setText(TextUtils.isEmpty(item
						.getDepartName()) ? "" : item.getDepartName());
				holder.docName
						.setText(TextUtils.isEmpty(item.getDocName()) ? ""
								: item.getDocName());
				holder.docTime.setText(TextUtils.isEmpty(item
						.getDocTime()) ? "" : item.getDocTime());
				if (AppConfig.isWaitingCountMode()) {
					holder.beforeText.setText("您前面还有");
					holder.unitsText.setText("人在等候");
					holder.currentNum.setText(TextUtils.isEmpty(item.getBeforeNum() + "") ? "未知"
							: item.getBeforeNum() + "");
				}else{
					holder.currentNum.setText(TextUtils.isEmpty(item.getCurNum()) ? "未知"
							: item.getCurNum());
				}
				break;
			}
		}
		return convertView;
	}

	private static class ViewHolder {
		private TextView currentNum;
		private TextView myNum;
		private TextView deptName;
		private TextView docName;
		private TextView docTime;
		private TextView beforeText;
		private TextView unitsText;
	}

}
