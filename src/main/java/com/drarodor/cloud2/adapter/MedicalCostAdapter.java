/*
 * Serves cost data either as an expandable list grouped by visit date or as a flat list, chosen by
 * the constructor used. The grouped constructor leaves costs empty, so the flat ListAdapter side
 * has zero rows. The flat constructor passes empty groups and children, so the expandable side has
 * no groups. Flat rows reuse the child row of TwoLevelListAdapter, and the remaining ListAdapter
 * methods come from BaseExpandableListAdapter.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.drarodor.cloud2.activity.bean.ExamSettlementOrderBean;
import com.drarodor.cloud2.activity.bean.MedicaCostFatherBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 诊间结算费用：按就诊日期分组（可展开列表），或不分组的费用列表
 */
public class MedicalCostAdapter extends TwoLevelListAdapter<MedicaCostFatherBean, ExamSettlementOrderBean>
        implements ListAdapter {

    // 不分组时的费用
    private final List<ExamSettlementOrderBean> costs;

    public MedicalCostAdapter(Context context, List<MedicaCostFatherBean> groups,
                              List<List<ExamSettlementOrderBean>> children) {
        super(context, groups, children);
        this.costs = new ArrayList<ExamSettlementOrderBean>();
    }

    public MedicalCostAdapter(Context context, List<ExamSettlementOrderBean> costs) {
        super(context, new ArrayList<MedicaCostFatherBean>(), new ArrayList<List<ExamSettlementOrderBean>>());
        // The caller's list object is kept as is.
        this.costs = costs;
    }

    @Override
    String getGroupText(MedicaCostFatherBean group) {
        return group.getVisitDate() + "  " + group.getWeekday() + "  " + group.getHosName();
    }

    @Override
    String getChildTitle(ExamSettlementOrderBean cost) {
        return cost.getDeptName() + "  " + cost.getCostTypeName();
    }

    @Override
    String getChildText(ExamSettlementOrderBean cost) {
        // For example, a total of "12.5" shows as "12.5元".
        return cost.getVisitDate() + "  " + cost.getTotalCost() + "元";
    }

    @Override
    public int getCount() {
        return costs.size();
    }

    @Override
    public Object getItem(int position) {
        return costs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Uses the same row builder as an expanded child, so a flat row shows department and cost
        // type over visit date and total.
        return getChildView(costs.get(position), convertView, parent);
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public int getItemViewType(int position) {
        // A single view type lets the list recycle any row for any position.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        // True only when both the grouped and the flat data are empty, so the check holds in
        // either mode.
        return getGroupCount() == 0 && costs.isEmpty();
    }
}
