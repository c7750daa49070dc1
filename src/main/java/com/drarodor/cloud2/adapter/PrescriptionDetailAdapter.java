/*
 * Displays the drugs of one prescription, one row per PrescriptionItemInfo with name, spec,
 * quantity, route with frequency, and the amount per dose. The inflater is made once from the
 * constructor's context, and rows reuse a DrugViewHolder kept in the view's tag.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.PrescriptionItemInfo;

import java.util.ArrayList;

public class PrescriptionDetailAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<PrescriptionItemInfo> prescriptions;

	public PrescriptionDetailAdapter(Context context, ArrayList<PrescriptionItemInfo> prescriptions) {
		this.prescriptions = prescriptions;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return prescriptions.size();
	}

	@Override
	public Object getItem(int position) {
		return prescriptions.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DrugViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_prescription_detail, parent, false);
			holder = new DrugViewHolder();
			holder.drugTitle = (TextView) convertView.findViewById(R.id.tv_drug_title);
			holder.drugDescription1 = (TextView) convertView.findViewById(R.id.tv_drug_description1);
			holder.drugDescription2 = (TextView) convertView.findViewById(R.id.tv_drug_description2);
			holder.drugDescription3 = (TextView) convertView.findViewById(R.id.tv_drug_description3);
			holder.drugDescription4 = (TextView) convertView.findViewById(R.id.tv_drug_description4);
			convertView.setTag(holder);
		} else {
			holder = (DrugViewHolder) convertView.getTag();
		}

		// Row text reads the item's fields directly, with no blank checks.
		holder.drugTitle.setText(prescriptions.get(position).drugName);
		holder.drugDescription1.setText(prescriptions.get(position).drugSpec);
		// Amount and units are joined with no separator between them.
		holder.drugDescription2.setText(prescriptions.get(position).amount  +  prescriptions.get(position).units);

		// Route and frequency are separated by a comma.
		holder.drugDescription3.setText(prescriptions.get(position).administration  + "," + prescriptions.get(position).frequency);
		// Per-dose line: dosage "0.5" with dosageUnits "g" shows as "0.5(g)/次".
		holder.drugDescription4.setText(prescriptions.get(position).dosage + "(" + prescriptions.get(position).dosageUnits + ")/次");

		return convertView;
	}

	/**
	 * Holds the title and four description TextViews of a drug row.
	 */
	private final class DrugViewHolder {
		public TextView drugTitle;
		public TextView drugDescription1;
		public TextView drugDescription2;
		public TextView drugDescription3;
		public TextView drugDescription4;
	}
}
