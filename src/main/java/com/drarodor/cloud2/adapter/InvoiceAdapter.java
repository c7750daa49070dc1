/*
 * Lists invoices with time, number, amount and reimbursement amount. The data is not passed to the
 * constructor but read from the public invoices field, so the field must be assigned before the
 * adapter is attached to a list. getView reuses rows through a holder in the view tag and writes
 * the four strings as received.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.InvoiceInfo;

import java.util.List;

public class InvoiceAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Set by the caller; getCount, getItem and getView all read it with no null check.
	 */
	public List<InvoiceInfo> invoices;

	 public InvoiceAdapter(Context context) {
		 inflater = LayoutInflater.from(context);
	 }
	@Override
	public int getCount() {
		// Throws if invoices has not been assigned yet.
		return invoices.size();
	}

	@Override
	public Object getItem(int position) {
		return invoices.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids do not tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		InvoiceHolder holder;
		if (convertView == null) {
			convertView =inflater.inflate(R.layout.item_invoice_layout, parent, false);
			holder = new InvoiceHolder();
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_invoice_time);
			holder.numView = (TextView) convertView.findViewById(R.id.tv_invoice_num);
			holder.amountView = (TextView) convertView.findViewById(R.id.tv_invoice_amount);
			holder.reimbursementView=(TextView)convertView.findViewById(R.id.tv_invoice_reimbursementAmount);
			convertView.setTag(holder);
		} else {
			holder = (InvoiceHolder) convertView.getTag();
		}
		// All four fields are overwritten on every bind, so a recycled row takes the new invoice's
		// values.
		holder.timeView.setText(invoices.get(position).getInvoiceTime());
		holder.numView.setText(invoices.get(position).getInvoiceNum());
		holder.amountView.setText(invoices.get(position).getAmount());
		holder.reimbursementView.setText(invoices.get(position).getReimbursementAmount());
		return convertView;
	}

	private final class InvoiceHolder {
		public TextView timeView, numView, amountView,reimbursementView;
	}
}
