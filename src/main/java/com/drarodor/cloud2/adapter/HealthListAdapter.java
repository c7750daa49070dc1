/*
 * Shows health education articles as two-line rows, with the title on top and the source plus date
 * below. Items are cast to HospitalInfomation. The item list comes from setItems in the base
 * class, and until it is set the list counts as empty.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarodor.cloud2.activity.bean.HospitalInfomation;
import com.drarodor.cloud2.common.DateUtils;

/**
 * 健康宣教文章列表：标题，来源和发布时间
 */
public class HealthListAdapter extends BaseListAdapter {

    // 宣教分类
    private String typeId;

    public HealthListAdapter(Context context) {
        super(context);
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    @Override
    public int getCount() {
        // Null items gives zero rows, so the list can be shown before data arrives.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        // creattime must hold epoch milliseconds as a decimal string; anything else makes
        // Long.parseLong throw while the row is drawn.
        HospitalInfomation info = (HospitalInfomation) items.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(info.getBulletinTitle());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(info.getSoure() + "  "
                + DateUtils.formatMillis(Long.parseLong(info.getCreattime()), "yyyy-MM-dd"));
        return convertView;
    }
}
