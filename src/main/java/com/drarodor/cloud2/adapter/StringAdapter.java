/*
 * Shows a list of strings, such as search keywords, in item_search_expect_history rows, reusing
 * rows through a one-field ViewHolder kept as the row tag. getItem returns the string at a
 * position, and the row id is the position.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.common.StringUtils2;

import java.util.List;

/**
 * 搜索历史适配器
 */

public class StringAdapter extends BaseAdapter {

    private Context context;

    /**
     * Stored as passed in; getCount reads its size directly, so it must be non-null.
     */
    private List<String> items;


    public StringAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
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
    public boolean isEnabled(int position) {
        return super.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_search_expect_history, parent, false);

            holder = new ViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_doc_name);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Guards binding against an empty list.
        if (items.size() > 0) {
            String keyWord = (String) getItem(position);

            // A blank keyword leaves the recycled TextView's current text in place.
            if (StringUtils2.isNotBlank(keyWord)) holder.nameText.setText(keyWord);

        }
        return convertView;
    }

    static class ViewHolder {
        TextView nameText;
    }
}
