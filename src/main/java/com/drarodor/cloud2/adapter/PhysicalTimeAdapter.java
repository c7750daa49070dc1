/*
 * Shows available exam schedule slots, one row each with the date converted by
 * DateUtils.compactToSlashDate, the ampmName and the remaining count. Tapping a row passes that
 * slot's raw date, ampm and ampmName to the OnSchemeSelectListener. The inflater comes from the
 * inherited BaseListAdapter field, which is set up through super(context). Selection data reaches
 * the caller only through the listener, because getItem and getItemId return fixed values.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.PhysicalSchemeBean;
import com.drarodor.cloud2.common.DateUtils;

import java.util.ArrayList;

public class PhysicalTimeAdapter extends BaseListAdapter {

    private final ArrayList<PhysicalSchemeBean> schemes;
    /**
     * Called without a null check, so it must be non-null by the time any row is tapped.
     */
    private OnSchemeSelectListener listener;
    private Context context2;

    public PhysicalTimeAdapter(Context context, ArrayList<PhysicalSchemeBean> schemes, OnSchemeSelectListener listener) {
        super(context);
        this.schemes = schemes;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return schemes.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null, so callers cannot get a slot through the adapter; the selected slot's
        // values reach them only through the listener.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TimeViewHolder holder = null;
        if (convertView == null) {
            holder = new TimeViewHolder();
            convertView = inflater.inflate(R.layout.physical_time_item, parent, false);
            holder.dateText = (TextView) convertView.findViewById(R.id.tv_date);
            holder.ampmText = (TextView) convertView.findViewById(R.id.tv_ampm);
            holder.remainText = (TextView) convertView.findViewById(R.id.tv_numRemain);
            convertView.setTag(holder);
        }else{
            holder = (TimeViewHolder) convertView.getTag();
        }
        // The slot's values are read at bind time into final locals, so the click listener below
        // can capture them.
        final String date = schemes.get(position).getSchDate();
        final String ampmName = schemes.get(position).getAmpmName();
        final String ampm = schemes.get(position).getAmpm();
        final String numRemain = schemes.get(position).getNumRemain();

        // The date is stored in a compact form and converted for display, while the raw date is
        // what the listener receives.
        holder.dateText.setText(DateUtils.compactToSlashDate(date));
        holder.ampmText.setText(ampmName);
        holder.remainText.setText(numRemain);

        // A new listener replaces the old one on every bind. A row first bound to position 0 and
        // reused for position 4 therefore reports the slot at position 4.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSchemeSelected(date,ampm,ampmName);

            }
        });

        return convertView;
    }

    private class TimeViewHolder {
        private TextView dateText;
        private TextView ampmText;
        private TextView remainText;
    }

    /**
     * Receives the raw date, the ampm value and its display name for the slot that was tapped.
     */
    public interface OnSchemeSelectListener {
        void onSchemeSelected(String date, String amPm, String ampmName);
    }

}
