/*
 * Lists the basic data of a physical exam report as name and value pairs, one pair per row. A null
 * or empty list gives zero rows, and getBasicData gives typed access to an entry. Rows are
 * recycled through a holder kept in the view's tag.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.PhysicalExamReportBasicDataBean;

import java.util.List;

public class PhysicalExamReportBasicDataAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private List<PhysicalExamReportBasicDataBean> items;
    
    public PhysicalExamReportBasicDataAdapter(Context context, List<PhysicalExamReportBasicDataBean> items) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.items = items;
    }
    
    @Override
    public int getCount() {
        // A null list and an empty list both give a count of 0, so getView is never called in
        // those cases.
        return (items != null && (items.size() > 0)) ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getBasicData(position);
    }
    
    public PhysicalExamReportBasicDataBean getBasicData(int position) {
        // Returns null for a null or empty list; for a non-empty list, the position must be in
        // range, or List.get fails.
        return (items != null && (items.size() > 0)) ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BasicDataViewHolder holder = null;
        if (convertView == null) {
            // The null root means the layout params set on the root of the item layout are ignored
            // when the row is inflated.
            convertView = inflater.inflate(R.layout.item_physical_exam_report_basic_data, null);
            holder = new BasicDataViewHolder();
            holder.itemNameText = (TextView) convertView.findViewById(R.id.tv_item_name);
            holder.itemValueText = (TextView) convertView.findViewById(R.id.tv_item_value);
            convertView.setTag(holder);
        }
        // Reads the holder from the tag in both cases; a newly inflated row had its tag set just
        // above.
        holder = (BasicDataViewHolder) convertView.getTag();

        PhysicalExamReportBasicDataBean bean = getBasicData(position);
        
        // bean cannot be null here, because getCount returns 0 unless the list has entries.
        holder.itemNameText.setText(bean.getItemName());
        holder.itemValueText.setText(bean.getItemValue());
        
        return convertView;
    }

    class BasicDataViewHolder {
        TextView itemNameText;
        TextView itemValueText;
    }
}
