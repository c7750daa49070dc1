/*
 * Binds a list of AllergicQueryInfo records to rows of the allergic_history_item layout. Each row
 * shows the allergy date, the allergen name, the record source and the symptom. The constructor
 * keeps the caller's list by reference, and getCount and getView read it on each call, so changes
 * to that list appear once the view is refreshed. Row views are found once and kept in a holder
 * stored in the row's tag.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.AllergicQueryInfo;

import java.util.List;

public class AllergicHistoryAdapter extends BaseAdapter {
    /**
     * Created once from the constructor's context and reused for every row that has to be
     * inflated.
     */
    protected LayoutInflater inflater;

    private Context context;
    private List<AllergicQueryInfo> records;

    public AllergicHistoryAdapter(Context context, List<AllergicQueryInfo> records) {
        this.inflater = LayoutInflater.from(context);
        this.records = records;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int i) {
        return records.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AllergicHistoryViewHolder holder = null;
        if (convertView == null) {
            // Inflating with the parent but attachToRoot false gives the row layout params from
            // the list without adding it to the list directly.
            convertView = inflater.inflate(R.layout.allergic_history_item, parent, false);
            holder = new AllergicHistoryViewHolder();
            holder.dateText = (TextView) convertView.findViewById(R.id.tv_data);
            holder.titleText1 = (TextView) convertView.findViewById(R.id.tv_title1);
            holder.titleText2 = (TextView) convertView.findViewById(R.id.tv_title2);
            holder.contentText = (TextView) convertView.findViewById(R.id.tv_allergic_content);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries the holder set when it was first inflated, so
            // findViewById is not repeated.
            holder = (AllergicHistoryViewHolder) convertView.getTag();
        }

        // All four texts are written on every call, so a reused row never keeps text from the
        // record it showed before.
        holder.dateText.setText(records.get(position).allergyDate);
        holder.titleText1.setText(records.get(position).anaphylactogenName);
        holder.titleText2.setText(records.get(position).recordSource);
        holder.contentText.setText(records.get(position).symptom);

        return convertView;
    }

    private final class AllergicHistoryViewHolder {
        public TextView dateText;
        public TextView titleText1;
        public TextView titleText2;
        public TextView contentText;
    }
}
