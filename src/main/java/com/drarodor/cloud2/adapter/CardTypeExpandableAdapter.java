/*
 * Backs an ExpandableListView in which each group row shows a hospital name and each child row
 * shows the type name of a VisitCardBean. groupNames and childLists are parallel lists: entry i of
 * childLists holds the cards under groupNames entry i, and every count and lookup indexes both
 * lists together. Group rows also show an up or down arrow that follows the expansion state. Both
 * row kinds inflate their layout once and keep a holder in the view tag, so a recycled row skips
 * the findViewById lookups.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.VisitCardBean;
import com.drarodor.cloud2.activity.personalcenter.ChooseVisitCardTypeActivity;

import java.util.List;

public class CardTypeExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Group labels, shown as the hospital text of each group row; the size of this list is the
     * group count.
     */
    private List<String> groupNames;
    /**
     * Entry i holds the cards listed under group i, so this list must match groupNames in length
     * and order.
     */
    private List<List<VisitCardBean>> childLists;
    private Context context;
    private ChooseVisitCardTypeActivity activity;

    public CardTypeExpandableAdapter(Context context, ChooseVisitCardTypeActivity activity,
                                     List<String> groupNames, List<List<VisitCardBean>> childLists) {
        this.groupNames = groupNames;
        this.childLists = childLists;
        this.context = context;
        this.activity = activity;
    }

    //获得指定位置的子元素
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childLists.get(groupPosition).get(childPosition);
    }

    //子元素id
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are just the index inside the group, so two groups share ids; hasStableIds
        // returning false tells the list not to depend on them.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View
            convertView, ViewGroup parent) {
        ChildViewHolder childViewHolder = null;
        // Inflates a new row only when no recycled view is offered and stores the holder in the
        // view tag; a recycled view brings its holder back through getTag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_card_type_child, parent, false);
            childViewHolder = new ChildViewHolder();
            childViewHolder.typeView = (TextView) convertView.findViewById(R.id.tv_card_type);
            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }
        List<VisitCardBean> visitCardBeans = childLists.get(groupPosition);
        // An empty group skips the text update, so the row keeps its inflated or last bound text.
        if (visitCardBeans.size() > 0) {
            VisitCardBean bean = visitCardBeans.get(childPosition);
            childViewHolder.typeView.setText(bean.getCardTypeName());
        }
        return convertView;
    }


    //获取当前父item下的子item个数
    @Override
    public int getChildrenCount(int groupPosition) {
        return childLists.get(groupPosition).size();
    }


    //获取当前父item的数据
    @Override
    public Object getGroup(int groupPosition) {
        return groupNames.get(groupPosition);
    }


    //获取一共有几组父item
    @Override
    public int getGroupCount() {
        return groupNames.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        GroupViewHolder groupViewHolder = null;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_card_type_father, parent, false);
            groupViewHolder = new GroupViewHolder();
            groupViewHolder.hospitalView =
                    (TextView) convertView.findViewById(R.id.tv_card_hospital);
            groupViewHolder.arrowView = (ImageView) convertView.findViewById(R.id.iv_arrow_isExpand);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }
        if (groupNames.size() > 0) {
            String groupName = groupNames.get(groupPosition);
            groupViewHolder.hospitalView.setText(groupName);
            // The arrow follows the expansion state passed in by the list, so it flips each time
            // the group is expanded or collapsed and the row is redrawn.
            if (isExpanded) {
                groupViewHolder.arrowView.setImageResource(R.drawable.ic_arrow_up_round);
            } else {
                groupViewHolder.arrowView.setImageResource(R.drawable.ic_arrow_down_round);
            }
        }
        return convertView;
    }

    //当选择子节点的时候，调用该方法
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true makes every child row clickable, so the list's child-click handling
        // receives it.
        return true;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    static class GroupViewHolder {
        TextView hospitalView;
        ImageView arrowView;
    }

    static class ChildViewHolder {
        TextView typeView;
    }

}
