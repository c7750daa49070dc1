/*
 * Lists medication-reminder notification entries, each row showing the bean's text and its time,
 * which is passed to DateUtils.reformatDate with the ISO date-time format as source and the slash
 * date-time format as target. Rows are recycled through a ViewHolder kept as the view's tag.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.NotificationDetailBean;
import com.drarodor.cloud2.common.DateUtils;

import java.util.List;

public class NotificationDetailAdapter extends BaseAdapter {
    private Context context;
    private List<NotificationDetailBean> details;

    public NotificationDetailAdapter(Context context, List<NotificationDetailBean> details) {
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
        // The row position doubles as the item ID.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is built only when inflating; the following lookup reads it back for both new
        // and recycled rows.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_medicinal_remind_notification, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.info = (TextView) convertView.findViewById(R.id.tv_info);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.layout_time);

            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder)convertView.getTag();
        NotificationDetailBean bean = (NotificationDetailBean) getItem(position);
        // Whatever getContext returns on the bean is shown as the entry's text.
        holder.info.setText(bean.getContext());
        // The stored time is expected in isoDateTimeFormat so it can be rewritten in
        // slashDateTimeFormat.
        holder.time.setText(DateUtils.reformatDate(bean.getTime(),
                DateUtils.isoDateTimeFormat, DateUtils.slashDateTimeFormat));
        return convertView;
    }

    class ViewHolder{
        TextView info;
        TextView time;
        RelativeLayout layout;
    }
}
