/*
 * Shows each GroupBean's team name in a fam_doc_group_item row. It uses no view holder: each row's
 * tag holds the position the row was inflated for, and a recycled row is reused only when it comes
 * back for that same position.
 */
package com.drarodor.cloud2.activity.familydoctor;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.adapter.BaseListAdapter;
import com.drarodor.cloud2.activity.familydoctor.bean.GroupBean;

import java.util.ArrayList;

public class GroupAdapter extends BaseListAdapter {

    private ArrayList<GroupBean> groups;

    public GroupAdapter(Context context, ArrayList<GroupBean> groups) {
        super(context);
        this.groups = groups;
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        boolean newView = true;
        if (convertView != null) {
        	int tag = (Integer) convertView.getTag();
            // A recycled row built for another position is dropped and a new one is inflated. For
            // example, a row tagged 3 offered for position 7 is replaced, so the tag must always
            // be an Integer.
            if (tag != position) {
                newView = true;
            } else {
                newView = false;
            }
        }

        if (newView) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fam_doc_group_item, parent, false);
            convertView.setTag(position);
        }

        GroupBean group = groups.get(position);
        
        if (group != null) {
            String groupName = group.getTeamName();
            // The text is written only when the bean and its team name are present. An empty name
            // leaves whatever the row already shows.
            if (!TextUtils.isEmpty(groupName)) {
                TextView textView = (TextView) convertView.findViewById(R.id.text_name);
                textView.setText(groupName);
            }
        }

        return convertView;
    }
}
