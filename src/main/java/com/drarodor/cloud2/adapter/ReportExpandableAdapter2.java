/*
 * Shows check reports as an expandable list. Each group is one report from the "list" array that
 * AppDataStore caches under "reportList", labelled with its formatted repDate. Each child is an
 * entry of that report's "sublist", labelled with its repName. Every count and lookup reloads the
 * cache through getReportList, so the adapter keeps no data of its own and reflects the store at
 * call time. Group and child ids are their positions.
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
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppDataStore;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportExpandableAdapter2 extends BaseExpandableListAdapter {
	/* 声明变量 */
	private final Context context;

	public ReportExpandableAdapter2(Context context) {
		this.context = context;
	}

	/**
	 * 获取检查报告列表
	 */
	private JSONArray getReportList() {
		// Each call reloads from AppDataStore, and callers here may call it more than once per
		// lookup.
		JSONObject tmpJson18 = AppDataStore.loadTmpJson18("reportList");
		JSONArray reportList = JsonUtils.parseArray(tmpJson18, "list");
		return reportList;
	}

	/**
	 * 获取检查单中的项目列表
	 */
	private JSONArray getSublist(int groupPosition) {
		// Returns null when the report list is missing; otherwise it returns the "sublist" array
		// of the report at groupPosition.
		if (getReportList() != null) {
			JSONObject reportObject = JsonUtils.getObject(getReportList(), groupPosition);
			JSONArray subList = JsonUtils.getArray(reportObject, "sublist");
			return subList;
		} else {
			return null;
		}
	}

	@Override
	public int getGroupCount() {
		return getReportList() != null ? getReportList().length() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group with no sublist reports zero children.
		return getSublist(groupPosition) != null ? getSublist(groupPosition).length() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getReportList() != null ? JsonUtils.getObject(getReportList(), groupPosition) : null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns null only when the whole report list is missing. A missing sublist is still
		// passed on to JsonUtils.getObject.
		return getReportList() != null ? JsonUtils.getObject(getSublist(groupPosition), childPosition) : null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		final GroupViewHolder groupHolder;
		if (convertView == null) {
			groupHolder = new GroupViewHolder();
			convertView = inflater.inflate(R.layout.group, parent, false);
			groupHolder.dateText = (TextView) convertView.findViewById(R.id.repDate);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupViewHolder) convertView.getTag();
		}

		JSONObject reportObject = (JSONObject) getGroup(groupPosition);
		// An empty repDate shows 未知; otherwise DateUtils.formatDate converts the raw value for
		// display.
		if (reportObject != null){
			String repDate = JsonUtils.getString(reportObject, "repDate");
			if(!TextUtils.isEmpty(repDate)){
				String date = com.drarodor.cloud2.common.DateUtils.formatDate(repDate);
				groupHolder.dateText.setText(date);
			} else {
				groupHolder.dateText.setText("未知");
			}

		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		final ChildViewHolder childHolder;
		if (convertView == null) {
			childHolder = new ChildViewHolder();
			convertView = inflater.inflate(R.layout.child_check, parent, false);
			childHolder.titleText = (TextView) convertView.findViewById(R.id.tv_check_title);
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildViewHolder) convertView.getTag();
		}

		JSONObject reportObject = (JSONObject) getChild(groupPosition, childPosition);
		// Child rows show repName directly, with no fallback text.
		String title = JsonUtils.getString(reportObject, "repName");
		childHolder.titleText.setText(title);

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * 将多个JSONObject对象按repTime降序排列
	 */
	private void sortByRepTime(List<JSONObject> list) {
		// Sorts the list in place with the latest repTime first. The comparator returns 1 when
		// o1's time is smaller, so times 100 and 200 end up ordered 200, 100. A blank repTime on
		// o1 returns -1 without parsing, placing o1 first. Otherwise both values must parse as
		// longs, or Long.parseLong throws.
		Collections.sort(list, new Comparator() {

			@Override
			public int compare(Object o1, Object o2) {
				return compareRepTime((JSONObject) o1, (JSONObject) o2);
			}

			public int compareRepTime(JSONObject o1, JSONObject o2) {
				return (StringUtils2.isNotBlank(JsonUtils.getString(o1, "repTime")) && Long.parseLong(JsonUtils.getString(o1, "repTime")) < Long.parseLong(JsonUtils.getString(o2, "repTime"))) ? 1 : -1;
			}
		});
	}

	private class ChildViewHolder {
		private TextView titleText;
	}

	private class GroupViewHolder {
		private TextView dateText;
	}
}
