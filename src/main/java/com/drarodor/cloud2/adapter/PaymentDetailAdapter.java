/*
 * Lists payment detail records from a caller-supplied ArrayList. Each row has a type label, a
 * creation time and a fee, and any value that StringUtils2.isNotBlank rejects is replaced with the
 * placeholder "未知". Rows are recycled through a holder kept in the view's tag.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.PaymentDetail;
import com.drarodor.cloud2.common.StringUtils2;

import java.util.ArrayList;

public class PaymentDetailAdapter extends BaseAdapter {

    private ArrayList<PaymentDetail> details;
    private Context mContext;

    public PaymentDetailAdapter(Context context, ArrayList<PaymentDetail> details) {
        this.details = details;
        mContext = context;
    }

    @Override
    public int getCount() {
        // Calls size() directly, so the details list must be non-null whenever the list view asks
        // for a count.
        return details.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null instead of failing when no list was given. An out-of-range position on a
        // non-null list still fails in ArrayList.get.
        if (details != null) {
            return details.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DetailViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater infalter = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalter.inflate(R.layout.payment_detail_item_layout, parent, false);
            holder = new DetailViewHolder();
            holder.typeNameText = (TextView) convertView.findViewById(R.id.type_name_text);
            holder.timeText = (TextView) convertView.findViewById(R.id.time_text);
            holder.feeText = (TextView) convertView.findViewById(R.id.fee_text);
            convertView.setTag(holder);
        }
        else {
            holder = (DetailViewHolder) convertView.getTag();
        }

        if (details.size() > 0) {
            PaymentDetail detail = details.get(position);
            String hosName = detail.getHosName();
            // The order type is shown only when the record's hosName passes the blank check;
            // otherwise the placeholder is shown in its place.
            if (StringUtils2.isNotBlank(hosName)) {
                holder.typeNameText.setText(detail.getCreditOrderType());
            }
            else {
                holder.typeNameText.setText("未知");
            }

            String time = detail.getCreateTime();
            // Each field sets its text in both branches, so a recycled row never keeps text left
            // over from the record it showed before.
            if (StringUtils2.isNotBlank(time)) {
                holder.timeText.setText(time);
            }
            else {
                holder.timeText.setText("未知");
            }

            String fee = detail.getFee();
            if (StringUtils2.isNotBlank(fee)) {
                holder.feeText.setText(fee);
            }
            else {
                holder.feeText.setText("未知");
            }
        }
        return convertView;
    }

    static class DetailViewHolder {
        TextView typeNameText;
        TextView timeText;
        TextView feeText;

    }
}
