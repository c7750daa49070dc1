/*
 * Supplies the texts for settlement orders grouped by visit date and reports a tap on an order to
 * the listener with its group and child positions. Views come from TwoLevelListAdapter;
 * getChildView only adds the click handler on top.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.drarodor.cloud2.activity.bean.ExamSettlementDateBean;
import com.drarodor.cloud2.activity.bean.ExamSettlementOrderBean;

import java.util.List;

/**
 * 诊间结算订单：按就诊日期分组，点击订单回调监听器
 */
public class OrderExpandAdapter extends TwoLevelListAdapter<ExamSettlementDateBean, ExamSettlementOrderBean> {

    /**
     * Must be non-null, since each child tap calls it without a check.
     */
    private final OrderExpandListener listener;

    public interface OrderExpandListener {
        void onChildClick(int groupPosition, int childPosition);
    }

    public OrderExpandAdapter(Context context, List<ExamSettlementDateBean> dates,
                              List<List<ExamSettlementOrderBean>> orders, OrderExpandListener listener) {
        super(context, dates, orders);
        this.listener = listener;
    }

    @Override
    String getGroupText(ExamSettlementDateBean date) {
        return date.getVisitDate();
    }

    @Override
    String getChildTitle(ExamSettlementOrderBean order) {
        return order.getDeptName() + "  " + order.getDocName();
    }

    @Override
    String getChildText(ExamSettlementOrderBean order) {
        // The child text shows cost type, then total with 元 appended.
        return order.getCostTypeName() + "  " + order.getTotalCost() + "元";
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        View view = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
        // The listener is set on every bind because rows are recycled; a reused view would
        // otherwise report the positions of the row it last showed.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onChildClick(groupPosition, childPosition);
            }
        });
        return view;
    }
}
