/*
 * Backs an expandable list of arrears bill categories. Each group row shows a type name and a
 * total amount to pay, and each child row shows one bill line's name, cost, unit, quantity and
 * unit price. The two lists run in parallel: the inner list at index i in children belongs to
 * group i in groups, and every lookup indexes children by the group position. Rows are recycled
 * through holder objects kept as the view's tag. A group row switches its background and arrow
 * icon with its expanded state, and only the last child of a group shows that group's child count.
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
import com.drarodor.cloud2.activity.bean.PaymentArrearsBillBean;
import com.drarodor.cloud2.activity.bean.PaymentArrearsBillTypeBean;

import java.util.List;

public class ArrearsBillExpandableAdapter extends BaseExpandableListAdapter{
    
    private List<PaymentArrearsBillTypeBean> groups;
    /**
     * Index-aligned with groups, so it needs at least as many inner lists as groups has entries; a
     * missing inner list makes getChildrenCount fail with an index error from List.get.
     */
    private List<List<PaymentArrearsBillBean>> children;
    private final LayoutInflater inflater;
    private final Context context;
    
    public ArrearsBillExpandableAdapter(Context context, 
            List<PaymentArrearsBillTypeBean> groups, 
            List<List<PaymentArrearsBillBean>> children) {
        this.context = context;
        
        // The inflater is taken once from the context's system service and reused for every group
        // and child row this adapter creates.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.groups = groups;
        this.children = children;
    }

    @Override
    public int getGroupCount() {
        return this.groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.children.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return this.children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, which fits hasStableIds returning false: the list does not
        // expect an id to follow the same item after the data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are unique only within one group, so child 0 of group 0 and child 0 of group 1
        // both get id 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        GroupViewHolder groupHolder = null;
        if (convertView == null) {
            // The row is inflated with parent and false, so the parent's layout params apply but
            // the view is not attached here; the list attaches it.
            convertView = inflater.inflate(R.layout.item_daily_expense_father, parent, false);
            groupHolder = new GroupViewHolder();
            groupHolder.expandIcon = (ImageView) convertView.findViewById(R.id.iv_isExpand);
            
            groupHolder.nameText = (TextView) convertView.findViewById(R.id.tv_item_name);
            groupHolder.costText = (TextView) convertView.findViewById(R.id.tv_item_cost);
            groupHolder.container = (LinearLayout) convertView.findViewById(R.id.ll_father_item);
            convertView.setTag(groupHolder);
        }
        else {
            groupHolder = (GroupViewHolder) convertView.getTag();
        }
        // If groups is empty, the inflated or recycled view is returned without binding any data.
        if(groups.size() > 0){
            PaymentArrearsBillTypeBean bean = this.groups.get(groupPosition);
            // Both branches set the background and the icon, because a recycled row may still show
            // the other state. Expanded rows get light gray with an up arrow, collapsed rows get
            // white with a down arrow.
            if (isExpanded) {// 控制图标
                groupHolder.container.setBackgroundResource(R.color.home_bg_light_gray);
                groupHolder.expandIcon.setImageResource(R.drawable.ic_arrow_up_round);
            }
            else {
                groupHolder.container.setBackgroundResource(R.color.white);
                groupHolder.expandIcon.setImageResource(R.drawable.ic_arrow_down_round);
            }
            groupHolder.nameText.setText(bean.getTypeName());
            groupHolder.costText.setText(bean.getTotalAmountToPay());
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder childHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_daily_expense_child, parent, false);
            childHolder = new ChildViewHolder();
            childHolder.subNameText = (TextView) convertView.findViewById(R.id.tv_sub_item_name);
            childHolder.subCostText = (TextView) convertView.findViewById(R.id.tv_sub_item_cost);
            childHolder.unitText = (TextView) convertView.findViewById(R.id.tv_unit);
            childHolder.numberText = (TextView) convertView.findViewById(R.id.tv_number);
            childHolder.unitPriceText = (TextView) convertView.findViewById(R.id.tv_unit_price);
            childHolder.numLayout = (LinearLayout) convertView.findViewById(R.id.ll_child_item_num);
            childHolder.numText = (TextView) convertView.findViewById(R.id.tv_child_item_num);
            convertView.setTag(childHolder);
        }
        else {
            childHolder = (ChildViewHolder) convertView.getTag();
        }
        // An empty inner list skips binding, and the view comes back with whatever it showed
        // before.
        if(this.children.get(groupPosition).size() > 0){
            PaymentArrearsBillBean billBean = (PaymentArrearsBillBean)getChild(groupPosition, childPosition);
            childHolder.subNameText.setText(billBean.getBillItemName());
            childHolder.subCostText.setText(billBean.getBillItemCost());
            childHolder.unitText.setText(billBean.getBillItemUnit());
            childHolder.numberText.setText(billBean.getBillItemAmount());
            childHolder.unitPriceText.setText(billBean.getBillItemUnitPrice());
            
            // Only the last child shows the count. For a group with 3 children, positions 0 and 1
            // hide the count layout and position 2 shows "3". The else branch must hide it, or a
            // reused former last row would keep showing a count.
            if(childPosition == getChildrenCount(groupPosition) - 1){
                //免得都显示总条数
                childHolder.numLayout.setVisibility(View.VISIBLE);
                // Prepending "" turns the int into a string, so the CharSequence overload of
                // setText runs and not the resource-id overload.
                childHolder.numText.setText("" + getChildrenCount(groupPosition));
            }else{
                childHolder.numLayout.setVisibility(View.GONE);
            }
            
        }
        return convertView;
    }

    /**
     * 注意此方法返回值
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning false marks child rows as not selectable, so the expandable list does not
        // deliver child clicks for them.
        return false;
    }

    /**
     * Caches the views of one group row so findViewById runs only when the row is first inflated.
     */
    static class GroupViewHolder {
        LinearLayout container;
        ImageView expandIcon;
        TextView costText;
        TextView nameText;
    }

    /**
     * Caches the views of one child row; numLayout and numText hold the count that only the last
     * child shows.
     */
    static class ChildViewHolder {
        TextView subNameText;
        TextView subCostText;
        TextView unitText;
        TextView numberText;
        TextView unitPriceText;
        LinearLayout numLayout;
        TextView numText;
    }
}
