/*
 * Binds a list of CostBean fee items to rows of the item_settlement_detail_new layout, reusing
 * rows through a ViewHolder kept as the row's tag. For each item, getView fills in the name, unit,
 * quantity, formatted amount, an expand arrow and an optional apply-number line, and the compact
 * flag hides unit and quantity. A tap on a row's barcode image goes to the OnBarCodeClickListener
 * with the CostBean at the position last written to that image's tag. The constructor stores the
 * list reference as passed, so changes to that list show once notifyDataSetChanged is called.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.CostBean;
import com.drarodor.cloud2.common.StringUtils2;

import java.util.List;

/**
 * 费用列表适配器
 */
public class CostAdapter extends BaseAdapter {
    /**
     * Backing list, stored as passed in; getCount and getItem read it directly, so it must be
     * non-null.
     */
    private List<CostBean> costs;
    private Context context;
    /**
     * When true, the unit and quantity views are hidden in every bound row.
     */
    private boolean compact;
    /**
     * May be null, in which case barcode taps do nothing.
     */
    private OnBarCodeClickListener listener;

    public CostAdapter(Context context, List<CostBean> costs, OnBarCodeClickListener listener, boolean compact) {
        this.context = context;
        this.costs = costs;
        this.listener = listener;
        this.compact = compact;
    }

    public CostAdapter(Context context, List<CostBean> costs) {
        // No barcode listener and full, non-compact rows.
        this(context, costs, null, false);
    }

    /**
     * @param partPayListener 分项支付勾选变化的监听器
     * @param partPay         是否可分项支付（未支付时）
     */
    public CostAdapter(Context context, List<CostBean> costs, OnBarCodeClickListener listener, boolean compact,
                       OnLoginCheckedListener partPayListener, boolean partPay) {
        // Builds the same adapter as the four-argument constructor from context, costs, listener
        // and compact.
        this(context, costs, listener, compact);
    }

    @Override
    public boolean isEnabled(int position) {
        return super.isEnabled(position);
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
        // The row id is the position itself, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Only newly inflated rows look up their child views and get a click listener; recycled
        // rows reuse both through the ViewHolder tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_settlement_detail_new, parent, false);
            holder = new ViewHolder();
            holder.subItemNameText = (TextView) convertView.findViewById(R.id.tv_subitem_name);
            holder.unitText = (TextView) convertView.findViewById(R.id.tv_subitem_unit);
            holder.numText = (TextView) convertView.findViewById(R.id.tv_subitem_num);
            holder.priceText = (TextView) convertView.findViewById(R.id.tv_subitem_price);
            holder.arrowImage = (ImageView) convertView.findViewById(R.id.iv_arrow);
            holder.applyNumLayout = (LinearLayout) convertView.findViewById(R.id.ll_apply_num);
            holder.applyNumText = (TextView) convertView.findViewById(R.id.tv_apply_num);
            holder.barCodeImage = (ImageView) convertView.findViewById(R.id.iv_barCode);
            // There is one listener per inflated row, so it cannot capture position, because the
            // same row is later rebound to other items.
            holder.barCodeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The position is read from the image's tag at click time, which is the
                        // value written when the row was last bound with an apply number.
                        int position = (int) v.getTag();
                        CostBean cost = (CostBean) getItem(position);
                        listener.onBarCodeClick(cost);
                    }
                }
            });

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Guards the bind against an empty list; when items are present, position is taken to be
        // within range.
        if (costs.size() > 0) {
            // A blank sub-item name leaves the name TextView with the text it already had, while
            // empty unit and quantity fall back to "--".
            CostBean cost = (CostBean) getItem(position);
            // 费用子项目名称
            if (StringUtils2.isNotBlank(cost.getSubCostTypeName()))
                holder.subItemNameText.setText(cost.getSubCostTypeName());

            // 单位
            holder.unitText.setText(TextUtils.isEmpty(cost.getUnits()) ? "--" : cost.getUnits());
            holder.numText.setText(TextUtils.isEmpty(cost.getAmount()) ? "--" : cost.getAmount()); //数量
            // 金额
            holder.priceText.setText(StringUtils2.formatMoney(cost.getSubCost()));

            // 展开箭头
            // 如果listObject为空的话，说明此费用子项目不需要展开
            holder.arrowImage.setVisibility(TextUtils.isEmpty(cost.getListObject()) ? View.GONE : View.VISIBLE);
            // 单位 数量 弱化展示
            holder.unitText.setVisibility(compact ? View.GONE : View.VISIBLE);
            // For example, compact=true sets both unit and quantity to GONE, so only name, amount
            // and arrow remain.
            holder.numText.setVisibility(compact ? View.GONE : View.VISIBLE);

            // 申请单号
            if (TextUtils.isEmpty(cost.getApplyNo())) {
                // With no apply number, the whole apply-number row, including its text and barcode
                // tag, is hidden.
                holder.applyNumLayout.setVisibility(View.GONE);
            } else {
                holder.applyNumLayout.setVisibility(View.VISIBLE);
                // The label string resource is followed directly by the number, with no separator
                // added here.
                holder.applyNumText.setText(context.getString(R.string.info_exam_settlement_apply_num_tag) + cost.getApplyNo());
                // Stores the position that the barcode click handler reads; rows bound without an
                // apply number keep their previous tag.
                holder.barCodeImage.setTag(position);
            }
        }
        return convertView;
    }

    static class ViewHolder {
        TextView subItemNameText; // 费用子项目名称
        TextView unitText; //单位
        TextView numText; //数量
        TextView priceText; //价格
        ImageView arrowImage; //向右箭头
        LinearLayout applyNumLayout;
        TextView applyNumText; //申请单号
        ImageView barCodeImage; // 条码图片
    }

    /**
     * 条码图片点击的监听器
     */
    public interface OnBarCodeClickListener {
        /**
         * Receives the CostBean at the position stored on the tapped image.
         */
        void onBarCodeClick(CostBean cost);
    }

    /**
     * 分项支付勾选变化的监听器
     */
    public interface OnLoginCheckedListener {
        void onLoginChecked();
    }
}
