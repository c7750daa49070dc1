/*
 * Feeds an expandable list of daily expense categories. Each group row shows a category name and
 * cost, with an arrow and background that follow its expanded state. Each child row shows one
 * charge's name, amount, unit, quantity and unit price, and the last child of a group also shows
 * the group's child count. Group and child data come from two parallel lists indexed alike:
 * children.get(groupPosition) holds the children of groups.get(groupPosition). Both row kinds are
 * recycled through their own holder class stored in the view tag.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.DailyExpenseChildBean;
import com.drarodor.cloud2.activity.bean.DailyExpenseFatherBean;

import java.util.List;

/**
 * 每日费用清单可扩展listview适配器
 */
public class DailyExpenseAdapter extends BaseExpandableListAdapter {

    private List<DailyExpenseFatherBean> groups;  //父项数据项
    private List<List<DailyExpenseChildBean>> children; //对应子项数据项集合
    private final LayoutInflater inflater;
    private final Context context;

    /**
     * Both lists are kept by reference. children needs an entry for every group index, or
     * getChildrenCount throws IndexOutOfBoundsException when the list asks about that group.
     */
    public DailyExpenseAdapter(Context context, List<DailyExpenseFatherBean> groups, List<List<DailyExpenseChildBean>> children) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.groups = groups;
        this.children = children;
    }

    //获取组项的数量
    @Override
    public int getGroupCount() {
        return groups.size();
    }

    //获取指定组项的数据
    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    //获取每组项的数据id
    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so they change when the data is reordered. hasStableIds reports
        // false to match.
        return groupPosition;
    }

    //获取显示指定组项的视图view
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            // A group row is inflated and its four views cached only when no recycled view is
            // offered.
            convertView = inflater.inflate(R.layout.item_daily_expense_father, parent, false);
            holder = new GroupViewHolder();
            holder.arrowImage = (ImageView) convertView.findViewById(R.id.iv_isExpand);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_item_name);
            holder.costText = (TextView) convertView.findViewById(R.id.tv_item_cost);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.ll_father_item);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        if (groups.size() > 0) {
            DailyExpenseFatherBean bean = groups.get(groupPosition);
            // Background and arrow are both set in each branch, so a recycled group row never
            // keeps the look of its former expanded or collapsed state.
            if (isExpanded) {
                holder.layout.setBackgroundResource(R.color.home_bg_light_gray);
                holder.arrowImage.setImageResource(R.drawable.ic_arrow_up_round);
            } else {
                holder.layout.setBackgroundResource(R.color.white);
                holder.arrowImage.setImageResource(R.drawable.ic_arrow_down_round);
            }
            holder.nameText.setText(bean.getCategory());
            holder.costText.setText(bean.getCategoryCost());
        }
        return convertView;
    }

    //获取相应父项下的子项的数量
    @Override
    public int getChildrenCount(int groupPosition) {
        // Throws IndexOutOfBoundsException if children has no entry for groupPosition. Throws
        // NullPointerException if that entry is null.
        return children.get(groupPosition).size();
    }

    //获取相应父项下子项的数据
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    //获取相应父项子项的数据id
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    //获取显示指定组项和子项的视图view
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            // A child row is inflated and its seven views cached only when no recycled view is
            // offered.
            convertView = inflater.inflate(R.layout.item_daily_expense_child, parent, false);
            holder = new ChildViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_sub_item_name);
            holder.costText = (TextView) convertView.findViewById(R.id.tv_sub_item_cost);
            holder.unitText = (TextView) convertView.findViewById(R.id.tv_unit);
            holder.numberText = (TextView) convertView.findViewById(R.id.tv_number);
            holder.unitPriceText = (TextView) convertView.findViewById(R.id.tv_unit_price);
            holder.numLayout = (LinearLayout) convertView.findViewById(R.id.ll_child_item_num);
            holder.numText = (TextView) convertView.findViewById(R.id.tv_child_item_num);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        List<DailyExpenseChildBean> list = children.get(groupPosition);
        if (list.size() > 0) {
            DailyExpenseChildBean bean = list.get(childPosition);
            holder.nameText.setText(bean.getCostName());
            holder.costText.setText(bean.getValuationAmount());
            holder.unitText.setText(bean.getUnit());
            holder.numberText.setText(bean.getQuantity());
            holder.unitPriceText.setText(bean.getUnitPrice());
            // Only the last child shows the count row, and its text is the group's child count. A
            // group of 3 children shows "3" under child index 2, while indexes 0 and 1 hide the
            // row. The else branch hides it again on a recycled view that was a last child before.
            if(childPosition == getChildrenCount(groupPosition)-1){
                holder.numLayout.setVisibility(View.VISIBLE);
                holder.numText.setText(getChildrenCount(groupPosition)+"");
            }else{
                holder.numLayout.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    //组项和子项的ID是否稳定不变
    @Override
    public boolean hasStableIds() {
        return false;
    }

    //子项是否可选中
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are reported as not selectable, so the list treats them as display only.
        return false;
    }


    //父组项元素控件
    static class GroupViewHolder {
        /**
         * Group row views cached once per inflated group row.
         */
        LinearLayout layout;
        ImageView arrowImage;
        TextView nameText;
        TextView costText;
    }

    //子项元素控件
    static class ChildViewHolder {
        /**
         * Child row views cached once per inflated child row, including the count row shown only
         * under a group's last child.
         */
        TextView nameText;
        TextView costText;
        TextView unitText;
        TextView numberText;
        TextView unitPriceText;
        LinearLayout numLayout;
        TextView numText;
    }
}
