/*
 * Shows a read-only list of arrears records, one row each with the billing organisation name, bill
 * date, cost, late fee and amount to pay. Each money value goes through StringUtils2.formatMoney
 * and is joined with a "元" suffix into a two-colour span by StringUtils2.buildTwoColorSpannable.
 * It uses the item_payment_arrears layout, the same one the pay variant uses, but it always hides
 * the pay section, so these rows offer no payment action.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.PaymentArrearsBean;
import com.drarodor.cloud2.common.StringUtils2;

import java.util.List;

/**
 * 欠费
 */
public class PaymentArrearsAdapter extends BaseAdapter {
    
    private List<PaymentArrearsBean> items;
    private Context context;
    
    public PaymentArrearsAdapter(Context context, List<PaymentArrearsBean> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public boolean isEnabled(int position) {
        // Delegates to BaseAdapter, which treats every row as enabled.
        return super.isEnabled(position);
    }

    @Override
    public int getCount() {
        return items.size();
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
        ArrearsViewHolder holder = null;
        if (convertView == null) {
            // The inflater is looked up from the context each time a new row has to be created;
            // recycled rows skip this.
            LayoutInflater infalter = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalter.inflate(R.layout.item_payment_arrears, parent, false);
            holder = new ArrearsViewHolder();
            holder.hosNameText = (TextView) convertView.findViewById(R.id.tv_hos_name);
            holder.dateText = (TextView) convertView.findViewById(R.id.tv_date);
            holder.costFeeText = (TextView) convertView.findViewById(R.id.tv_cost_fee);
            holder.lateFeeText = (TextView) convertView.findViewById(R.id.tv_late_fee);
            holder.totalPriceText = (TextView) convertView.findViewById(R.id.tv_total_price);
            holder.payLayout = (LinearLayout) convertView.findViewById(R.id.ll_to_pay);
            holder.payButton = (Button) convertView.findViewById(R.id.btn_to_pay);
            
            convertView.setTag(holder);
        }
        else {
            holder = (ArrearsViewHolder) convertView.getTag();
        }
        
        // With an empty list nothing is bound, and the view is returned as inflated or recycled.
        if(items.size() > 0){
            PaymentArrearsBean bean = (PaymentArrearsBean)getItem(position);
            float lateFee = bean.getLateFee();
            float amountToPay = bean.getAmountToPay();
            
            holder.hosNameText.setText(bean.getBillOrgName());
            holder.dateText.setText(bean.getBillDateTime());
            
            // All three amounts use the same two colour resources. The total differs only in
            // passing 18 where the cost and late fee pass 15 as the first size argument.
            holder.costFeeText.setText(StringUtils2.buildTwoColorSpannable(context, 
                    StringUtils2.formatMoney(bean.getBillCost()), "元", 15, 15, 
                    R.color.blue_tv_payment_arrears, R.color.black_tv_payment_arrears));
            holder.lateFeeText.setText(StringUtils2.buildTwoColorSpannable(context, 
                    StringUtils2.formatMoney(lateFee), "元", 15, 15, 
                    R.color.blue_tv_payment_arrears, R.color.black_tv_payment_arrears));
            holder.totalPriceText.setText(StringUtils2.buildTwoColorSpannable(context, 
                    StringUtils2.formatMoney(amountToPay), "元", 18, 15, 
                    R.color.blue_tv_payment_arrears, R.color.black_tv_payment_arrears));
            // The shared layout contains a pay section, and it is hidden on every bind so no row
            // here shows the pay button.
            holder.payLayout.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Caches the row's views; payButton is looked up but never given a listener in this adapter.
     */
    static class ArrearsViewHolder {
        TextView hosNameText;
        TextView dateText;
        TextView costFeeText;
        TextView lateFeeText;
        TextView totalPriceText;
        LinearLayout payLayout;
        Button payButton;
    }
}
