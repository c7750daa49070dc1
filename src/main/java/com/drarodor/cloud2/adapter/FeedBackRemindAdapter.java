/*
 * Lists GeiTuiMessage reminders in feedback_remind_layout rows, showing each message's content and
 * its timestamp formatted by DateUtils. Tapping a row's detail area starts
 * FeedBackRemindDetailActivity and passes the content, operate time, user content and raw
 * timestamp as string extras. The list is held by reference. The context given to the constructor
 * is both the source of the inflater and the one used to start the activity.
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
import com.drarodor.cloud2.activity.medicalwisdom.FeedBackRemindDetailActivity;
import com.drarodor.cloud2.common.DateUtils;

import java.util.ArrayList;
import java.util.Date;

public class FeedBackRemindAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Also used by the click listener to start the detail activity.
     */
    protected Context context;
    private ArrayList<GeiTuiMessage> reminders;

    public FeedBackRemindAdapter(Context context, ArrayList<GeiTuiMessage> reminders) {
        this.reminders = reminders;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return reminders.size();
    }

    @Override
    public Object getItem(int position) {
        return reminders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FeedBackRemindViewHolder holder = null;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.feedback_remind_layout, parent, false);
            holder = new FeedBackRemindViewHolder();
            holder.infoText = (TextView) convertView
                    .findViewById(R.id.feedback_info);
            holder.timeText = (TextView) convertView
                    .findViewById(R.id.feedback_time);
            holder.detailLayout = (RelativeLayout) convertView.findViewById(R.id.feedback_detail);
            convertView.setTag(holder);
        } else {
            holder = (FeedBackRemindViewHolder) convertView.getTag();
        }

        // The null and empty checks skip binding entirely, leaving the inflated or recycled row as
        // it was.
        if (reminders != null && !reminders.isEmpty()) {
            final String content = reminders.get(position).getContent();
            holder.infoText.setText(content);

            // tsTime must hold a decimal count of milliseconds since the epoch, as new Date(long)
            // expects; a null or non-numeric value makes Long.parseLong throw
            // NumberFormatException before the row is bound. For example "1500000000000" is parsed
            // to that long and then formatted by formatSlashDateTimeMinute.
            final String tsTime = reminders.get(position).getTsTime();
            long time = Long.parseLong(tsTime);
            final String operateTime = reminders.get(position).getOperateTime();
            final String userContent = reminders.get(position).getUserContent();

            holder.timeText.setText(DateUtils.formatSlashDateTimeMinute(new Date(time)));
            // A new listener is set on every bind, so a recycled row opens the message it shows
            // now and not the one it showed earlier; the values are captured in final locals for
            // the anonymous class.
            holder.detailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, FeedBackRemindDetailActivity.class);
                    i.putExtra("content", content);
                    i.putExtra("operateTime", operateTime);
                    i.putExtra("userContent", userContent);
                    // This key is "ts_time" while the others are camel case; the detail activity
                    // has to read these exact keys.
                    i.putExtra("ts_time", tsTime);
                    context.startActivity(i);
                }
            });
        }
        return convertView;
    }

    private final class FeedBackRemindViewHolder {
        public RelativeLayout detailLayout;
        public TextView infoText;
        public TextView timeText;
    }
}
