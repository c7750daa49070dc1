/*
 * Base for two-level lists whose groups and children use stock Android layouts, with subclasses
 * supplying only the texts. children is parallel to groups: children.get(i) holds the children of
 * groups.get(i), and every lookup indexes both by the same position. The position-based
 * getChildView resolves the child and delegates to the one-child getChildView, which
 * MedicalCostAdapter also calls for its flat rows.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 两级列表适配器：组项显示一行文字，子项显示标题和说明两行文字
 */
abstract class TwoLevelListAdapter<G, C> extends BaseExpandableListAdapter {

    protected final LayoutInflater inflater;
    protected final List<G> groups;
    /**
     * Must hold one inner list per group; a shorter outer list makes getChildrenCount throw for
     * the later groups.
     */
    protected final List<List<C>> children;

    TwoLevelListAdapter(Context context, List<G> groups, List<List<C>> children) {
        this.inflater = LayoutInflater.from(context);
        this.groups = groups;
        this.children = children;
    }

    abstract String getGroupText(G group);

    abstract String getChildTitle(C child);

    abstract String getChildText(C child);

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are the positions themselves, which is why hasStableIds reports false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getGroupText(groups.get(groupPosition)));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        return getChildView(children.get(groupPosition).get(childPosition), convertView, parent);
    }

    /**
     * Package-private, so subclasses can draw a child row without group and child positions.
     */
    View getChildView(C child, View convertView, ViewGroup parent) {
        // Recycled views are reused as they are; only the two texts are reset below.
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getChildTitle(child));
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(getChildText(child));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets taps on child rows reach an OnChildClickListener.
        return true;
    }
}
