/*
 * Binds a list of PhysicalDetailBean rows into a ListView, each row showing a number, an item name
 * and a clinical text taken from the bean. getView inflates physical_detail_item only for a new
 * row, caches its three TextViews in a DetailViewHolder stored as the view's tag, and rebinds
 * reused rows from that tag.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.PhysicalDetailBean;

import java.util.List;

public class PhysicalDetailAdapter extends BaseAdapter {

    /**
     * Held by reference, so count, items and row text all come from the caller's list as it stands
     * when the list next asks for views.
     */
    private List<PhysicalDetailBean> details;
    private Context context;

    public PhysicalDetailAdapter(Context context, List<PhysicalDetailBean> details) {
        this.context = context;
        this.details = details;
    }

    @Override
    public int getCount() {
        return details.size();
    }

    @Override
    public Object getItem(int position) {
        return details.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return super.isEnabled(position);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DetailViewHolder holder = null;
        if (convertView == null){
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.physical_detail_item, parent, false);
            holder = new DetailViewHolder();
            holder.itemNum = convertView.findViewById(R.id.tv_num);
            holder.itemName = convertView.findViewById(R.id.tv_itemName);
            holder.clinical = convertView.findViewById(R.id.tv_clinical);
            convertView.setTag(holder);

        }else {
            holder = (DetailViewHolder) convertView.getTag();
        }
        // The size check only skips binding when the list is empty; otherwise every position the
        // list asks for must be below details.size().
        if (details.size() > 0) {
            PhysicalDetailBean detailBean = (PhysicalDetailBean) getItem(position);
            holder.itemNum.setText(detailBean.getNum());
            holder.clinical.setText(detailBean.getClinical());
            holder.itemName.setText(detailBean.getItemName());
        }

        return convertView;
    }


    /**
     * Caches the row's TextViews so reused rows skip findViewById.
     */
    static class DetailViewHolder {
        TextView itemNum;
        TextView itemName;
        TextView clinical;
    }
}
