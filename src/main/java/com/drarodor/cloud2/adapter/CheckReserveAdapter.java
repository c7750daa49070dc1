/*
 * Lists check reservations from a CheckReserveBean list, showing each exam's name and its exam
 * time with a half-day label. Taps on a row go to the OnReserveClickListener given at
 * construction, which receives that row's bean. Rows are recycled through a ViewHolder kept in the
 * view tag.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.CheckReserveBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class CheckReserveAdapter extends BaseAdapter {

    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private ArrayList<CheckReserveBean> reserves;
    private Context context;
    /**
     * Called without a null check when a row is tapped, so it must be non-null by then.
     */
    private OnReserveClickListener listener;

    public CheckReserveAdapter(Context context, ArrayList<CheckReserveBean> reserves, OnReserveClickListener listener) {
        this.reserves = reserves;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list gives 0 rows, so getView is never asked for a position.
        return reserves != null ? reserves.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return reserves.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = inflater.inflate(R.layout.layout_check_reserve, parent, false);
            vh.examNameText = (TextView) convertView.findViewById(R.id.check_name_text);
            vh.examTimeText = (TextView) convertView.findViewById(R.id.check_time_text);
            vh.checkLayout = convertView.findViewById(R.id.check_layout);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        final CheckReserveBean reserve = reserves.get(i);
        // A null element is skipped, and nothing is bound for it.
        if (reserve != null) {
            vh.examNameText.setText(reserve.getExamName());

            String ampm = "";
            // Ampm "1" maps to 上午 and "2" to 下午; anything else gives an empty label. So exam time
            // "T" with ampm "3" shows "T " with a trailing space.
            if ("1".equals(reserve.getAmpm())) {
                ampm = "上午";
            } else if ("2".equals(reserve.getAmpm())) {
                ampm = "下午";
            }
            String examTime = reserve.getExamTime() + " " + ampm;
            vh.examTimeText.setText(examTime);
            // The listener is replaced on each bind, so a tap reports the bean the row currently
            // shows.
            vh.checkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onReserveClick(reserve);
                }
            });
        }
        return convertView;
    }

    private static class ViewHolder {
        private TextView examNameText;
        private TextView examTimeText;
        private View checkLayout;
    }


    /**
     * Callback that receives the bean of the tapped reservation row.
     */
    public interface OnReserveClickListener {
        public void onReserveClick(CheckReserveBean info);
    }


}
