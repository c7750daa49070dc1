/*
 * Lists clinic time periods and reports a tapped row to the OnPeriodClickListener given at
 * construction. Each row shows the start and end time joined by "~" plus a number value. Views are
 * recycled through a ViewHolder kept in the tag. getItem returns null, so callers receive period
 * data only through the listener callback.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.ClinicPeriod;

import java.util.ArrayList;

/**
 * 时段信息adapter
 *
 */
public class ClinicPeriodAdapter extends BaseListAdapter {

    private final ArrayList<ClinicPeriod> periods;
    private Context periodContext;
    /**
     * Invoked on every row tap with no null check, so the constructor must receive a non-null
     * listener.
     */
    private OnPeriodClickListener listener;

    public ClinicPeriodAdapter(Context context, ArrayList<ClinicPeriod> periods, OnPeriodClickListener listener) {
        super(context);
        this.periods = periods;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return periods.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position. Period data reaches callers only through onPeriodClick.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A row is inflated and its two text views cached only when no recycled view is offered.
        // Otherwise the holder comes back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.activity_arrange_by_time_item, parent, false);
            holder.periodText = (TextView) convertView.findViewById(R.id.clinicPeriod);
            holder.disNoText = (TextView) convertView.findViewById(R.id.disno);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Values are read on each bind and captured as finals by the click listener. A recycled
        // row therefore reports its current period, not the one it showed earlier.
        final String startTime = periods.get(position).getStartTime();
        final String endTime = periods.get(position).getEndTime();
        final String numId = periods.get(position).getNumId();
        String disNo = periods.get(position).getDisNo();
        final String timeDesc = periods.get(position).getTimeDesc();
        final String timePoint = periods.get(position).getTimePoint();
        //trick 把startTime和endTime合到一起
        holder.periodText.setText(startTime + "~" + endTime);
        holder.disNoText.setText(disNo);
        // The listener is replaced on each bind so the row view always carries a handler for its
        // present position.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //调用接口
                listener.onPeriodClick(endTime, startTime, numId, timeDesc, timePoint);
            }
        });

        return convertView;
    }

    public interface OnPeriodClickListener {
        /**
         * The parameter order puts endTime before startTime, and the adapter passes its values in
         * that same order.
         */
        void onPeriodClick(String endTime, String startTime, String numId, String timeDesc, String timePoint);
    }

    private class ViewHolder {
        private TextView periodText;
        private TextView disNoText;
    }


}
