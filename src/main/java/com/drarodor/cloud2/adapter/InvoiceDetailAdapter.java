/*
 * Lists the cost items of one invoice: name, type, amount with unit, cost and own-pay rate.
 * getView reuses rows through a holder kept in the view tag, shows or hides the own-pay rate
 * column from a global AppConfig setting on every bind, and then fills the fields from the item at
 * the position.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.InvoiceDetails;
import com.drarodor.cloud2.auth.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class InvoiceDetailAdapter extends BaseAdapter {
	private Context context;// 上下文
	private List<InvoiceDetails> details;// 数据资源
	private LayoutInflater inflater;

	@Override
	public Object getItem(int position) {
		// Delegates to getDetail, which yields null for a null or empty list.
		return getDetail(position);
	}

	
	public InvoiceDetailAdapter(Context context, ArrayList<InvoiceDetails> details) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.details = details;
	}

	@Override
	public int getCount() {
		// A null list and an empty list both give zero rows.
		return (details != null && details.size() > 0) ? details.size() : 0;
	}

	public InvoiceDetails getDetail(int position) {
		// Returns null for a null or empty list; otherwise the position must lie inside the list.
		return (details != null && details.size() > 0) ? details.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		InvoiceDetailHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_invoice_detail_layout,
					parent, false);
			holder = new InvoiceDetailHolder();
			holder.itemNameView = (TextView) convertView.findViewById(R.id.tv_item_name_invoice);
			holder.itemTypeView=(TextView)convertView.findViewById(R.id.tv_item_type);
			holder.itemAmountView = (TextView) convertView.findViewById(R.id.tv_item_amount);
			holder.itemCostView = (TextView) convertView.findViewById(R.id.tv_item_cost);
			holder.ownPayRateView=(TextView)convertView.findViewById(R.id.tv_ownpay_rate);
			convertView.setTag(holder);
		} else {
			holder = (InvoiceDetailHolder) convertView.getTag();
		}
		
		// Visibility is set in both branches on each bind because a recycled row may come from
		// either state; the setting is read fresh each time, so a change applies to rows bound
		// after it.
		if(AppConfig.isOwnPayRateHidden())// 不显示自付比率
			holder.ownPayRateView.setVisibility(View.GONE);
		else
			holder.ownPayRateView.setVisibility(View.VISIBLE);

		// Reads the list directly rather than through getDetail; a null element skips the binding
		// below.
		InvoiceDetails detail = details.get(position);
		
		if (detail != null){//获取费用详情信息；
			holder.itemNameView.setText(detail.getItemName());
			holder.itemTypeView.setText(detail.getItemTyep());
			// Amount and unit are joined as amount(unit), e.g. "2" and "box" give "2(box)".
			holder.itemAmountView.setText(detail.getItemAmount()+"("+detail.getUnit()+")");
			holder.itemCostView.setText(detail.getItemCost());
			holder.ownPayRateView.setText(detail.getOwnPayRate());
		}

		return convertView;
	}

	/**
	 * Holder created once per inflated row and recovered from the view tag.
	 */
	class InvoiceDetailHolder {
		public TextView itemNameView,itemTypeView ,itemAmountView, itemCostView,ownPayRateView;
	}
}
