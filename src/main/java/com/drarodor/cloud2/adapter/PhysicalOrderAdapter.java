/*
 * Shows physical-exam orders in a list, one row per PhysicalOrderBean with package name, date and
 * half-day slot, fee and a coloured status badge. Rows are inflated with the inflater inherited
 * from BaseListAdapter and their views cached in an OrderViewHolder tag. Tapping a row starts
 * PhysicalOrderDetailActivity with fromWhere set to "orderList" and that order's platCheckupId.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.PhysicalOrderBean;
import com.drarodor.cloud2.activity.medicalwisdom.PhysicalOrderDetailActivity;
import com.drarodor.cloud2.common.DateUtils;
import com.drarodor.cloud2.common.StringUtils2;

import java.util.ArrayList;

public class PhysicalOrderAdapter extends BaseListAdapter {
    /**
     * Final reference: the adapter always shows the list passed in and never replaces it.
     */
    private final ArrayList<PhysicalOrderBean> orders;

    public PhysicalOrderAdapter(Context context, ArrayList<PhysicalOrderBean> orders) {
        super(context);
        this.context3 = context;
        this.orders = orders;
    }

    private Context context3;

    private static class OrderViewHolder {
        LinearLayout orderLayout;
        TextView packageName;
        TextView orderDate;
        TextView orderFee;
        TextView orderState;
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int arg0) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderViewHolder holder;
        if (convertView == null) {
            // inflater and context are not declared here; they come from BaseListAdapter.
            convertView = inflater.inflate(R.layout.physical_order_item, parent, false);
            holder = new OrderViewHolder();
            holder.orderLayout = (LinearLayout) convertView.findViewById(R.id.ll_order_item);
            holder.packageName = (TextView) convertView.findViewById(R.id.tv_order_package_name);
            holder.orderDate = (TextView) convertView.findViewById(R.id.tv_order_date);
            holder.orderFee = (TextView) convertView.findViewById(R.id.tv_order_fee);
            holder.orderState = (TextView) convertView.findViewById(R.id.tv_order_state);
            convertView.setTag(holder);
        } else {
            holder = (OrderViewHolder) convertView.getTag();
        }

        if (orders != null && !orders.isEmpty()) {
            final String packageName = orders.get(position).getPackageName();
            String orderDate = orders.get(position).getResDate();
            String orderFee = orders.get(position).getAllprice();
            String orderState = orders.get(position).getOrderState();
            String reportTime = orders.get(position).getAmpm();
            // Final because the click listener below captures it.
            final String platCheckupId = orders.get(position).getPlatCheckupId();

            // Status codes: "0", "50" and "51" show 已付费 (paid) in green; "10" 未付费 (unpaid) in red;
            // "40", "41", "43" and "44" 已退费 (refunded) in gray; "70" 已体检 (examined) in orange;
            // "45" 已取消 (cancelled) in gray; any other non-blank code 未知 (unknown) in gray. A blank
            // state leaves the badge as it was.
            if (StringUtils2.isNotBlank(orderState)) {
                if (orderState.equals("0") || orderState.equals("50") || orderState.equals("51")) {
                    holder.orderState.setText("已付费");
                    holder.orderState.setBackgroundResource(R.drawable.register_order_status_bg_green);
                } else if (orderState.equals("10")) {//未付费
                    holder.orderState.setText("未付费");
                    holder.orderState.setBackgroundResource(R.drawable.register_order_status_bg_red);
                } else if (orderState.equals("40") || orderState.equals("41") || orderState.equals("43") || orderState.equals("44")) {
                    holder.orderState.setText("已退费");
                    holder.orderState.setBackgroundResource(R.drawable.register_order_status_bg_gray);
                } else if (orderState.equals("70")) {
                    holder.orderState.setText("已体检");
                    holder.orderState.setBackgroundResource(R.drawable.register_order_status_bg_orange);
                } else if (orderState.equals("45")) {
                    holder.orderState.setText("已取消");
                    holder.orderState.setBackgroundResource(R.drawable.register_order_status_bg_gray);
                }

                else {
                    holder.orderState.setText("未知");
                    holder.orderState.setBackgroundResource(R.drawable.register_order_status_bg_gray);
                }
            }

            holder.packageName.setText(packageName);
            // Date text is resDate passed through DateUtils.compactToSlashDate, two spaces, then
            // the ampm value as it is.
            holder.orderDate.setText(DateUtils.compactToSlashDate(orderDate) + "  " + reportTime);
            // The amount is rendered in blue followed by 元 in dark gray, using HTML font tags read
            // by Html.fromHtml.
            holder.orderFee.setText(Html.fromHtml("<font color='#037BFF'>" + orderFee + "</font><font color='#333333'>元</font>"));
            // A new listener is set on each bind so a recycled row opens the order now at this
            // position, not the one it showed before.
            holder.orderLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context,PhysicalOrderDetailActivity.class);
                    intent.putExtra("fromWhere","orderList");
                    intent.putExtra("platCheckupId",platCheckupId);
                    context.startActivity(intent);
                }
            });
        }
        return convertView;
    }

}
