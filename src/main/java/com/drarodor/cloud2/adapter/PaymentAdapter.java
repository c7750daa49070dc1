/*
 * Lists outstanding payments, one row per entry, with the hospital name, creation time, total fee
 * and a pay button. Any blank value is shown as "未知". Tapping the button opens the payment details
 * screen with the payment's hosId as its only extra. Rows are recycled through a ViewHolder kept
 * in the view tag.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.PaymentData;
import com.drarodor.cloud2.activity.medicalwisdom.PaymentDetailsActivity;
import com.drarodor.cloud2.common.StringUtils2;

import java.util.ArrayList;

/**
 * 待缴费列表适配器
 */
public class PaymentAdapter extends BaseAdapter {

    private ArrayList<PaymentData> payments;
    private Context context;

    public PaymentAdapter(Context context, ArrayList<PaymentData> payments) {
        this.payments = payments;
        this.context = context;
    }

    @Override
    public int getCount() {
        // Dereferences payments with no null check, unlike getItem, so the constructor must
        // receive a non-null list.
        return payments.size();
    }

    @Override
    public Object getItem(int i) {
        return payments != null ? payments.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            // The inflater is fetched only when a new row has to be inflated.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.payment_item_layout, viewGroup, false);
            holder = new ViewHolder();
            holder.hospitalNameText = (TextView) convertView.findViewById(R.id.hospital_name_text);
            holder.payLastTimeText = (TextView) convertView.findViewById(R.id.pay_last_time);
            holder.creditFeeText = (TextView) convertView.findViewById(R.id.credit_pay_fee_text);
            holder.payButton = (Button) convertView.findViewById(R.id.to_pay_button);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each of the three texts is set in both branches, so a recycled row never keeps the
        // previous payment's values.
        if (payments.size() > 0) {
            final PaymentData payment = payments.get(i);
            //医院名称
            if (StringUtils2.isNotBlank(payment.getHosName())) {
                holder.hospitalNameText.setText(payment.getHosName());
            } else {
                holder.hospitalNameText.setText("未知");
            }
            //缴费项目生成时间
            String createTime = payment.getCreateTime();
            if (StringUtils2.isNotBlank(createTime)) {
                holder.payLastTimeText.setText(createTime);
            } else {
                holder.payLastTimeText.setText("未知");
            }
            //项目的合计费用
            if (StringUtils2.isNotBlank(payment.getFee())) {
                holder.creditFeeText.setText(payment.getFee());
            } else {
                holder.creditFeeText.setText("未知");
            }
            // A new listener on each bind captures the payment now shown, so a recycled button
            // opens details for the current row.
            holder.payButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PaymentDetailsActivity.class);
                    // hosId is the only value handed to the details screen from this row.
                    intent.putExtra("hosId", payment.getHosId());
                    context.startActivity(intent);
                }
            });
        }
        return convertView;
    }

    /**
     * Caches a row's four views so findViewById runs once per inflated row.
     */
    static class ViewHolder {
        TextView hospitalNameText;
        TextView payLastTimeText;
        TextView creditFeeText;
        Button payButton;
    }
}
