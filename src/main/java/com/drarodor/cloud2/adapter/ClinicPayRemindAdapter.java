/*
 * Shows outpatient payment reminder messages. Each row has a formatted push time, the message
 * text, and a detail area that appears only when the message carries an order id. Rows are
 * recycled through a ViewHolder stored as the view's tag. Tapping the detail area writes the order
 * id, the hospital id and a cleared pay state into AppPrefs. It then starts one of two settlement
 * detail activities, and the intent carries only a title.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.GeiTuiMessage;
import com.drarodor.cloud2.activity.medicalwisdom.ExamSettlementDetailNewActivity;
import com.drarodor.cloud2.activity.medicalwisdom.ExamSettlementDetailXyActivity;
import com.drarodor.cloud2.auth.AppConfig;
import com.drarodor.cloud2.common.DateUtils;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppPrefs;

import java.util.ArrayList;
import java.util.Date;

/**
 * 门诊缴费提醒Adapter
 *
 */
public class ClinicPayRemindAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied. getCount dereferences it with no null check, so the
     * constructor must receive a non-null list.
     */
    private ArrayList<GeiTuiMessage> items;
    private LayoutInflater inflater;
    protected Context context;

    public ClinicPayRemindAdapter(Context context, ArrayList<GeiTuiMessage> items) {
        this.items = items;
        inflater = LayoutInflater.from(context);
        this.context = context;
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
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A row is inflated and its three child views cached in a ViewHolder only when no recycled
        // view is offered. Otherwise the cached holder is read back from the tag, which skips the
        // findViewById calls.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.clinic_pay_remind_layout, parent, false);
            holder = new ViewHolder();
            holder.noticeText = (TextView) convertView.findViewById(R.id.clinic_pay_notice);
            holder.detailLayout = (RelativeLayout) convertView.findViewById(R.id.clinic_pay_detail);
            holder.timeText = (TextView) convertView.findViewById(R.id.clinic_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (items != null && !items.isEmpty()) {
            final String hosId = items.get(position).getHosId();
            final String orderId = items.get(position).getOrderId();
            final String tsTime = items.get(position).getTsTime();
            String info = items.get(position).getInfo();

            // tsTime must be a decimal string of epoch milliseconds. Long.parseLong throws
            // NumberFormatException for null or non-numeric text, and the list then fails to bind
            // this row.
            long time = Long.parseLong(tsTime);
            holder.timeText.setText(DateUtils.formatSlashDateTimeMinute(new Date(time)));
            holder.noticeText.setText(info);

            // Visibility is set in both branches because a recycled row may still show the detail
            // area of the message it displayed before.
            if (StringUtils2.isNotBlank(orderId)) {
                holder.detailLayout.setVisibility(View.VISIBLE);
            } else {
                holder.detailLayout.setVisibility(View.GONE);
            }

            // A new listener is attached on each bind, so a recycled row's click uses the orderId
            // and hosId captured for the message it shows now, not an earlier one.
            holder.detailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (StringUtils2.isNotBlank(orderId)) {
                        // The order id is stored as an int, so orderId must parse as a decimal
                        // integer or Integer.parseInt throws. These entries are written before
                        // startActivity, and the intent carries only the title, so this is the
                        // only order data handed over here.
                        AppPrefs.putInt("settlementPlatOrderId", Integer.parseInt(orderId));
                        AppPrefs.putString("hosId", hosId);
                        AppPrefs.putString("settlementPayState", "");

                        // AppConfig.isXy3eySystem() picks the target screen. Both branches pass
                        // the same title extra.
                        if (AppConfig.isXy3eySystem()) {
                            Intent intent = new Intent(context, ExamSettlementDetailXyActivity.class);
                            intent.putExtra("activityTitle", "门诊缴费");
                            context.startActivity(intent);
                        } else {
                            Intent intent = new Intent(context, ExamSettlementDetailNewActivity.class);
                            intent.putExtra("activityTitle", "门诊缴费");
                            context.startActivity(intent);
                        }
                    }
                }
            });

        }
        return convertView;
    }

    /**
     * Caches a row's views so findViewById runs once per inflated row rather than on every bind.
     */
    private final class ViewHolder {
        public TextView noticeText;
        public TextView timeText;
        public RelativeLayout detailLayout;
    }

}
