/*
 * Lists recent medications, one row per RecentDrugListInfo, showing start time, drug name, record
 * source and description. Row views are inflated once, and their four TextViews are cached in a
 * ViewHolder stored as the view's tag, so recycled rows skip findViewById.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.RecentDrugListInfo;

import java.util.ArrayList;

/**
 * 近期用药列表：开始日期、药名、来源、用药说明
 */
public class RecentDrugAdapter extends BaseAdapter {
    /**
     * Held by reference, so changes to the caller's list show after notifyDataSetChanged.
     */
    private ArrayList<RecentDrugListInfo> drugList;
    private LayoutInflater inflater;

    public RecentDrugAdapter(Context context, ArrayList<RecentDrugListInfo> drugList) {
        this.drugList = drugList;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return drugList.size();
    }

    @Override
    public Object getItem(int position) {
        return drugList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not distinguish rows.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_slow_history, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.dateView = (TextView) convertView.findViewById(R.id.tv_data);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_title1);
            viewHolder.sourceView = (TextView) convertView.findViewById(R.id.tv_title2);
            viewHolder.descView = (TextView) convertView.findViewById(R.id.tv_slow_content);
            convertView.setTag(viewHolder);
        } else {
            // A recycled view was inflated by the branch above, so its tag is the holder set then.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        RecentDrugListInfo info = drugList.get(position);
        viewHolder.dateView.setText(info.getStartTime());
        viewHolder.nameView.setText(info.getDrugName());
        viewHolder.sourceView.setText(info.getRecordSource());
        viewHolder.descView.setText(info.getDrugDesc());
        return convertView;
    }

    /**
     * Static, so it holds no reference to the adapter.
     */
    private static final class ViewHolder {
        TextView dateView;
        TextView nameView;
        TextView sourceView;
        TextView descView;
    }
}
