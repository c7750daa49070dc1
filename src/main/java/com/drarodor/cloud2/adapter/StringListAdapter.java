/*
 * Shows a list of strings in text_item rows, keeping the list in its own field items3, which
 * getItems2 returns. Each built row is tagged with its string. A passed-in row is returned
 * unchanged only when its tag is null, so any tagged recycled row is rebuilt with the string at
 * the current position.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarodor.cloud2.R;

import java.util.List;

public class StringListAdapter extends BaseListAdapter {
    /**
     * Stored as passed in; getCount and getItem read it directly, so it must be non-null.
     */
    private List<String> items3;
    public List<String> getItems2() {
        return items3;
    }

    public StringListAdapter(Context context, List<String> items3) {
        super(context);
        this.items3 = items3;
    }

    @Override
    public int getCount() {
        return items3.size();
    }

    @Override
    public Object getItem(int position) {
        return items3.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        boolean flag = true;
        if (convertView != null) {
            String tag = (String) convertView.getTag();
            if (tag == null) {
                flag = false;
            }
        }
        if (flag) {
            // For a null or empty list, the passed-in row is returned as it is.
            if (items3 == null || items3.isEmpty()) {
                return convertView;
            }
            Context context = parent.getContext();

            convertView = LayoutInflater.from(context).inflate(R.layout.text_item, parent, false);
            TextView textName = (TextView) convertView.findViewById(R.id.text_name);
            String item = items3.get(position);
            textName.setText(item);

            // Tagging the row with its string makes the next reuse check rebuild it.
            convertView.setTag(item);
        }
        return convertView;
    }
}
