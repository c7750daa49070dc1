/*
 * Shows check report titles read from the "list" array of the JSON that AppDataStore caches under
 * "checklistinfo". getCount and getView both reload that cache on every call, so the row count and
 * text follow what the store holds at that moment. getItem instead reads the separate checkInfos
 * list, which setCheckInfos replaces.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.CheckInfo;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.storage.AppDataStore;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckListAdapter extends BaseListAdapter {
	private ArrayList<CheckInfo> checkInfos = new ArrayList<CheckInfo>();

	/**
	 * 创建一个新的实例 CheckListAdapter.
	 */
	public CheckListAdapter(Context mContext) {
		super(mContext);
	}

	/**
	 * Affects only getItem. The row count and row text come from the stored JSON.
	 */
	public void setCheckInfos(ArrayList<CheckInfo> checkInfos) {
		this.checkInfos = checkInfos;
	}

	@Override
	public int getCount() {
		// The row count is the length of the stored list, or 0 when the cache or its "list" is
		// absent.
		JSONObject json = AppDataStore.loadTmpJson20("checklistinfo");
		JSONArray listJson = JsonUtils.parseArray(json, "list");
		return listJson != null ? listJson.length() : 0;
	}

	@Override
	public Object getItem(int position) {
		return checkInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		boolean needBind = true;
		if (convertView != null) {
			// a recycled view is only rebound when it already carries a bound item
			needBind = (JSONObject) convertView.getTag() != null;
		} else {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.check_list_item2, parent, false);
		}
		if (needBind) {
			// Reloads the same array that getCount measured, so position indexes it directly.
			JSONObject json = AppDataStore.loadTmpJson20("checklistinfo");
			JSONArray listJson = JsonUtils.parseArray(json, "list");
			if (listJson != null && listJson.length() > 0) {
				JSONObject jsonObject = JsonUtils.getObject(listJson, position);

				((TextView) convertView.findViewById(R.id.tv_check_title)).setText(JsonUtils.getString(jsonObject, "repName"));
				convertView.setTag(jsonObject);

			}
		}

		return convertView;
	}

}
