/*
 * Lists physical exam reports, one row each with the checkup date and the package name. A null or
 * empty list gives zero rows. getReport offers typed access to a report for callers such as item
 * click handlers. Rows are recycled through a holder kept in the view's tag.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.PhysicalExamReportBean;

import java.util.List;

public class PhysicalExamReportAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private List<PhysicalExamReportBean> reports;
    
    public PhysicalExamReportAdapter(Context context, List<PhysicalExamReportBean> reports) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.reports = reports;
    }
    
    @Override
    public int getCount() {
        // A null list and an empty list both count as 0 rows, so the list view never asks for a
        // row in either case.
        return (reports != null && (reports.size() > 0)) ? reports.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getReport(position);
    }
    
    public PhysicalExamReportBean getReport(int position) {
        // Returns null for a null or empty list; on a non-empty list, a position out of range
        // still fails in List.get.
        return (reports != null && (reports.size() > 0)) ? reports.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReportViewHolder holder = null;
        if (convertView == null) {
            // Inflating with a null root means the layout params declared on the item layout's
            // root are not applied to the row.
            convertView = inflater.inflate(R.layout.item_physical_exam_report, null);
            holder = new ReportViewHolder();
            holder.dateText = (TextView) convertView.findViewById(R.id.tv_report_date);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_report_name);
            convertView.setTag(holder);
        }
        // The holder is always read back from the tag, which the branch above has just set for a
        // newly inflated row.
        holder = (ReportViewHolder) convertView.getTag();

        PhysicalExamReportBean bean = getReport(position);
        
        // bean is non-null here, because getView is only called for positions below getCount,
        // which means the list is non-empty.
        holder.dateText.setText(bean.getCheckupDate());
        holder.nameText.setText(bean.getPackageName());
        
        return convertView;
    }

    class ReportViewHolder {
        TextView dateText;
        TextView nameText;
    }
}
