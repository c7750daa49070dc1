/*
 * Backs an expandable list of imaging reports held in the app data store: groups come from the
 * "list" array of the stored "pacsList" object, and each group's children come from its "sublist"
 * array. Nothing is cached; every count, item and view call fetches the stored object again, so
 * the list follows whatever the store holds when it is redrawn. Group rows show the report date
 * and child rows show the report name, each through a holder kept in the row's tag.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.common.DateUtils;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.storage.AppDataStore;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportExpandableAdapter extends BaseExpandableListAdapter {

	private final Context context;
	
	public ReportExpandableAdapter(Context context) {
		this.context = context;
	}
	
	
	/**
	 * Returns the group array from the freshly loaded object; callers treat null as no groups.
	 */
	private JSONArray getPacsList() {
		JSONObject result = AppDataStore.loadTmpJson18("pacsList");
		return JsonUtils.getJsonArray(result, "list");
	}
	
	/**
	 * Looks the group up by index and returns its sublist, or null when there is no group array.
	 */
	private JSONArray getSubList(int groupPosition) {
		if(getPacsList() != null) {
			JSONObject obj = JsonUtils.getJsonObject(getPacsList(), groupPosition);
			return JsonUtils.getJsonArray(obj, "sublist");
		}
		return null;
	}
	
	public int getGroupCount() {
		// No stored list gives zero groups, so the list draws empty instead of failing.
		return getPacsList() != null ? getPacsList().length() : 0;
	}

	public int getChildrenCount(int groupPosition) {
		return getSubList(groupPosition) != null ? getSubList(groupPosition).length() : 0;
	}

	public Object getGroup(int groupPosition) {
		return getPacsList() != null ? JsonUtils.getJsonObject(getPacsList(), groupPosition) : null;
	}

	public Object getChild(int groupPosition, int childPosition) {
		return getPacsList() != null ? JsonUtils.getJsonObject(getSubList(groupPosition), childPosition) : null;
	}

	/**
	 * Ids are the positions themselves, which hasStableIds declares stable.
	 */
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public boolean hasStableIds() {
		return true;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from( context );
		GroupViewHolder holder;
		if(convertView == null) {
			holder = new GroupViewHolder();
	         convertView = inflater.inflate(R.layout.group, null);
	         holder.dateView = (TextView)convertView.findViewById(R.id.repDate);
	         convertView.setTag(holder);
		}else {
			holder = (GroupViewHolder)convertView.getTag();
		}
		JSONObject group = (JSONObject)getGroup(groupPosition);
		if(group != null) {
			String repDate = JsonUtils.getString(group, "repDate");
			// An empty or missing date shows 未知; otherwise DateUtils rewrites the compact date in
			// slash form.
			if (TextUtils.isEmpty(repDate)) {
				holder.dateView.setText("未知");
				
			} else {
				holder.dateView
						.setText(DateUtils.compactToSlashDate(repDate));
			}
		}
				

		return convertView;
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from( context );
		ChildViewHolder holder;
		
		if(convertView == null) {
			holder = new ChildViewHolder();
	         convertView = inflater.inflate(R.layout.child_inspect, null);
	         holder.titleView = (TextView)convertView.findViewById(R.id.tv_check_title);
			 convertView.setTag(holder);
		}else {
			holder = (ChildViewHolder)convertView.getTag();
		}		
		JSONObject child = (JSONObject)getChild(groupPosition, childPosition);
		if(child != null) {
			// Child rows show only the repName field.
			holder.titleView.setText(JsonUtils.getString(child, "repName"));
		}

		return convertView;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	private class GroupViewHolder {
		private TextView dateView;
     }
	private class ChildViewHolder {
		private TextView titleView;
     }

}
