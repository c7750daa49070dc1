/*
 * Feeds an ExpandableListView for an exam report: each group is a PhysicalExamReportDetailListBean
 * shown by its project name, and its children are the list at the same index in children. The
 * group's getListType picks one child layout for all its children: simple rows with an item and a
 * result, or detail rows with a value, a reference value and a unit, the value coloured by a flag.
 * The first child of a group shows a tip header, and the last child shows a footer with the
 * group's doctor and, for simple rows, its summary. groups and children are parallel lists, so
 * index i in both must describe the same project.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.PhysicalExamReportDetailItemListBean;
import com.drarodor.cloud2.activity.bean.PhysicalExamReportDetailListBean;
import com.drarodor.cloud2.common.StringUtils2;

import java.util.List;

public class PhysicalExamReportAdapter2 extends BaseExpandableListAdapter {

    private List<PhysicalExamReportDetailListBean> groups;
    /**
     * One inner list per group, matched to groups by index; a null inner list counts as zero
     * children.
     */
    private List<List<PhysicalExamReportDetailItemListBean>> children;
    private Context context;
    /**
     * Child view types; they must equal the values a group's getListType returns, and there are
     * two of them, which is why getChildTypeCount returns 2.
     */
    final int TYPE_SIMPLE = 0;
    final int TYPE_DETAIL = 1;


    public PhysicalExamReportAdapter2(Context context, List<PhysicalExamReportDetailListBean> groups
            ,List<List<PhysicalExamReportDetailItemListBean>> children){
        this.groups = groups;
        this.children = children;
        this.context=context;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // The type comes from the group, not the child, so every child of one group uses the same
        // layout; with no groups it falls back to TYPE_SIMPLE.
        return (groups != null) & (groups.size() > 0) ? groups.get(groupPosition).getListType() : TYPE_SIMPLE;
    }
    @Override
    public int getChildTypeCount() {
        // Reporting two types makes the list keep recycled views per type, so a convertView handed
        // to getChildView was built for the same type and its tag holds the matching holder class.
        return 2;
    }
    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // type decides both which layout a new row inflates and which holder class the tag is cast
        // to below; the switches here and in the binding step must stay in step.
        int type = getChildType(groupPosition,childPosition);
        ReportSimpleItemHolder holder_simple = null;
        ReportDetailItemHolder holder_detail = null;
        if (convertView == null){
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            switch (type) {
                case TYPE_SIMPLE:
                    convertView = inflater.inflate(R.layout.item_physical_exam_report_detail_a_child, parent, false);
                    holder_simple = new ReportSimpleItemHolder();
                    holder_simple.tipLayout = convertView.findViewById(R.id.ll_item_tip);
                    holder_simple.itemName = convertView.findViewById(R.id.tv_item_name);
                    holder_simple.itemResult = convertView.findViewById(R.id.tv_item_result);
                    holder_simple.bottomLayout = convertView.findViewById(R.id.ll_item_bottom);
                    holder_simple.summary = convertView.findViewById(R.id.tv_item_summary);
                    holder_simple.doctor = convertView.findViewById(R.id.tv_item_doctor);
                    convertView.setTag(holder_simple);
                    break;
                case TYPE_DETAIL:
                    convertView = inflater.inflate(R.layout.item_physical_exam_report_detail_b_child, parent, false);
                    holder_detail = new ReportDetailItemHolder();
                    holder_detail.tipLayout = convertView.findViewById(R.id.ll_item_tip);
                    holder_detail.itemName = convertView.findViewById(R.id.tv_item_name);
                    holder_detail.itemValue = convertView.findViewById(R.id.tv_item_value);
                    holder_detail.normalValue = convertView.findViewById(R.id.tv_item_normal_value);
                    holder_detail.itemUnit = convertView.findViewById(R.id.tv_item_unit);
                    holder_detail.bottomLayout = convertView.findViewById(R.id.ll_item_bottom);
                    holder_detail.doctor = convertView.findViewById(R.id.tv_item_doctor);
                    convertView.setTag(holder_detail);
                    break;
                default:
                    break;
            }
        }else{
            switch (type) {
                case TYPE_SIMPLE:
                    holder_simple = (ReportSimpleItemHolder) convertView.getTag();
                    break;
                case TYPE_DETAIL:
                    holder_detail = (ReportDetailItemHolder)convertView.getTag();
                    break;
                default:
                    break;
            }
        }
        // detailListBean supplies the footer's summary and doctor; the size check skips binding
        // when the group has no children.
        List<PhysicalExamReportDetailItemListBean> detailBeans = children.get(groupPosition);
        PhysicalExamReportDetailListBean detailListBean = groups.get(groupPosition);
        if(detailBeans.size() > 0) {
            PhysicalExamReportDetailItemListBean itemListBean = children.get(groupPosition).get(childPosition);
            switch (type) {
                case TYPE_SIMPLE:
                    // Each text is set in both branches, blank values clearing to "", because a
                    // recycled row would otherwise keep the previous child's text.
                    if (StringUtils2.isNotBlank(itemListBean.getItem())) {
                        holder_simple.itemName.setText(itemListBean.getItem());
                    } else {
                        holder_simple.itemName.setText("");
                    }
                    if (StringUtils2.isNotBlank(itemListBean.getResult())) {
                        holder_simple.itemResult.setText(itemListBean.getResult());
                    } else {
                        holder_simple.itemResult.setText("");
                    }
                    // Tip header only above the first child of the group; set to GONE otherwise
                    // because a recycled row may still have it visible.
                    if (childPosition == 0) {
                        holder_simple.tipLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder_simple.tipLayout.setVisibility(View.GONE);
                    }
                    // The footer closes the group: on the last child it shows the group summary
                    // and "医生：" plus the doctor name, so a group with three children shows it only
                    // under the third.
                    if (isLastChild) {
                        holder_simple.bottomLayout.setVisibility(View.VISIBLE);
                        holder_simple.summary.setText(detailListBean.getSummary());
                        holder_simple.doctor.setText("医生：" + detailListBean.getDoctor());
                    } else {
                        holder_simple.bottomLayout.setVisibility(View.GONE);
                    }

                    break;

                case TYPE_DETAIL:
                    if (StringUtils2.isNotBlank(itemListBean.getItemName())) {
                        holder_detail.itemName.setText(itemListBean.getItemName());
                    } else {
                        holder_detail.itemName.setText("");
                    }

                    if (StringUtils2.isNotBlank(itemListBean.getItemVal())) {
                        // The flag drives colour and arrow: "H" gives red with " ↑" appended
                        // (value "5.6" becomes "5.6 ↑"), "L" blue with " ↓", "Y" blue with no
                        // arrow, "N" and any other or blank flag the default black. Colour is set
                        // in every branch because a recycled row keeps its last colour.
                        if (StringUtils2.isNotBlank(itemListBean.getFlag()) && "H".equals(itemListBean.getFlag())) {
                            holder_detail.itemValue.setTextColor(context.getResources().getColor(R.color.red_check_report));
                            holder_detail.itemValue.setText(itemListBean.getItemVal() + " ↑");
                        } else if (StringUtils2.isNotBlank(itemListBean.getFlag()) && "L".equals(itemListBean.getFlag())) {
                            holder_detail.itemValue.setTextColor(context.getResources().getColor(R.color.blue_check_report));
                            holder_detail.itemValue.setText(itemListBean.getItemVal() + " ↓");
                        } else if (StringUtils2.isNotBlank(itemListBean.getFlag()) && "N".equals(itemListBean.getFlag())) {
                            holder_detail.itemValue.setTextColor(context.getResources().getColor(R.color.black_two_font));
                            holder_detail.itemValue.setText(itemListBean.getItemVal());
                        } else if (StringUtils2.isNotBlank(itemListBean.getFlag()) && "Y".equals(itemListBean.getFlag())) {
                            holder_detail.itemValue.setTextColor(context.getResources().getColor(R.color.blue_check_report));
                            holder_detail.itemValue.setText(itemListBean.getItemVal());
                        }else {
                            holder_detail.itemValue.setTextColor(context.getResources().getColor(R.color.black_two_font));
                            holder_detail.itemValue.setText(itemListBean.getItemVal());
                        }
                    } else {
                        // With no value the colour is reset to black as well as the text cleared,
                        // so a previous red or blue row does not carry its colour over.
                        holder_detail.itemValue.setTextColor(context.getResources().getColor(R.color.black_two_font));
                        holder_detail.itemValue.setText("");
                    }

                    // Reference value and unit are cleared when blank for the same recycling
                    // reason as the other texts.
                    if (StringUtils2.isNotBlank(itemListBean.getNormalVal())) {
                        holder_detail.normalValue.setText(itemListBean.getNormalVal());
                    } else {
                        holder_detail.normalValue.setText("");
                    }
                    if (StringUtils2.isNotBlank(itemListBean.getItemUnits())) {
                        holder_detail.itemUnit.setText(itemListBean.getItemUnits());
                    } else {
                        holder_detail.itemUnit.setText("");
                    }
                    if (childPosition == 0) {
                        holder_detail.tipLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder_detail.tipLayout.setVisibility(View.GONE);
                    }
                    // Detail rows have no summary view; their footer shows only the doctor line.
                    if (isLastChild) {
                        holder_detail.bottomLayout.setVisibility(View.VISIBLE);
                        holder_detail.doctor.setText("医生：" + detailListBean.getDoctor());
                    } else {
                        holder_detail.bottomLayout.setVisibility(View.GONE);
                    }
                    break;

            }
        }


        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns 0 when children is null or empty or this group's entry is null, so a group
        // without child data still shows as a header.
        return children != null && children.size() > 0 && children.get(groupPosition) != null ? children.get(groupPosition).size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // A null or empty groups list gives zero groups.
        return groups != null && groups.size() > 0 ? groups.size() : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        ReportGroupHolder holder = null;
        if (convertView == null){
            LayoutInflater inflater = (LayoutInflater)context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_physical_exam_report_detail_father, parent, false);
            holder = new ReportGroupHolder();
            holder.projectName = convertView.findViewById(R.id.tv_project_name);
            convertView.setTag(holder);

        }else {
            holder = (ReportGroupHolder)convertView.getTag();
        }
        // Only the project name is bound; the empty check mirrors getGroupCount.
        if (groups.size() > 0) {
            holder.projectName.setText(groups.get(groupPosition).getProjectName());
        }
        // Marks the header clickable so it handles its own touches rather than ExpandableListView
        // treating them as group clicks that expand or collapse it.
        convertView.setClickable(true);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Group and child ids are positions, so they are declared unstable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Views of a simple child row, including its footer summary and doctor lines.
     */
    static class ReportSimpleItemHolder {
        LinearLayout tipLayout;
        TextView itemName;
        TextView itemResult;
        LinearLayout bottomLayout;
        TextView summary;
        TextView doctor;

    }
    /**
     * Views of a detail child row: value, reference value and unit, plus tip and doctor footer.
     */
    static class ReportDetailItemHolder {
        LinearLayout tipLayout;
        TextView itemName;
        TextView itemValue;
        TextView normalValue;
        TextView itemUnit;
        LinearLayout bottomLayout;
        TextView doctor;
    }
    /**
     * Caches the group header's project name view.
     */
    static class ReportGroupHolder {
        TextView projectName;

    }
}
