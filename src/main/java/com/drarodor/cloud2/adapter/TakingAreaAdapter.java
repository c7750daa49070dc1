/*
 * Lists drug pick-up areas; each row shows the area name and that area's fee items in a nested
 * ListView backed by a new CostAdapter. The barcode listener given to the constructor is passed to
 * every nested CostAdapter, so barcode taps from any area reach the same callback. After binding,
 * the nested list is passed to ListViewUtils.setListViewHeightBasedOnChildren.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.TakingAreaExpand;
import com.drarodor.cloud2.common.ListViewUtils;

import java.util.List;

/**
 * 按取药地点分组的费用列表适配器
 */
public class TakingAreaAdapter extends BaseAdapter {
    /**
     * Stored as passed in; getCount and getItem read it directly, so it must be non-null.
     */
    private List<TakingAreaExpand> areas;
    private Context context;
    private CostAdapter.OnBarCodeClickListener listener;

    public TakingAreaAdapter(Context context, List<TakingAreaExpand> areas, CostAdapter.OnBarCodeClickListener listener) {
        this.context = context;
        this.areas = areas;
        this.listener = listener;
    }

    @Override
    public boolean isEnabled(int position) {
        return super.isEnabled(position);
    }

    @Override
    public int getCount() {
        return areas.size();
    }

    @Override
    public Object getItem(int position) {
        return areas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_settlement_detail_group, parent, false);

            holder = new ViewHolder();

            holder.titleText = (TextView) convertView.findViewById(R.id.tv_takingArea);
            holder.listView = (ListView) convertView.findViewById(R.id.lv_takingArea);
            holder.headerLayout = (LinearLayout) convertView.findViewById(R.id.ll_header);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (areas.size() > 0) {
            // A blank area name shows 未知地点.
            TakingAreaExpand area = (TakingAreaExpand) getItem(position);
            // 取药窗口
            holder.titleText.setText(TextUtils.isEmpty(area.getTakingArea()) ? "未知地点" : area.getTakingArea());

            // A fresh, non-compact CostAdapter over the area's own cost list is created on every
            // bind, so a recycled row's nested list gets its adapter replaced.
            CostAdapter costAdapter = new CostAdapter(context, area.getListCost(), listener, false);
            holder.listView.setAdapter(costAdapter);
            costAdapter.notifyDataSetChanged();

            // Runs after setAdapter, so it sees the rows of the new adapter.
            ListViewUtils.setListViewHeightBasedOnChildren(holder.listView);
        }
        return convertView;
    }


    static class ViewHolder {
        TextView titleText;
        ListView listView;
        LinearLayout headerLayout;
    }
}
