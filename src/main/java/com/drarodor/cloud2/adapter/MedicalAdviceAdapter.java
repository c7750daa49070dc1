/*
 * Lists medical orders with class, text, route, frequency, dosage and a start-to-stop time range.
 * The data is read from the public advices field, which the constructor leaves unset, so it must
 * be assigned before the adapter is used. getView reuses rows through a holder in the view tag and
 * builds the dosage and time-range strings from several bean fields.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.MedicalAdviceInfo;

import java.util.List;

public class MedicalAdviceAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Set by the caller; getCount, getItem and getView read it with no null check.
	 */
	public List<MedicalAdviceInfo> advices;

	 public MedicalAdviceAdapter(Context context) {
		 inflater = LayoutInflater.from(context);
	 }
	@Override
	public int getCount() {
		return advices.size();
	}

	@Override
	public Object getItem(int position) {
		return advices.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
    	MedicalAdviceHolder holder;
		if (convertView == null) {
			convertView =inflater.inflate(R.layout.item_medical_advice_layout, parent, false);
			holder = new MedicalAdviceHolder();
			holder.orderClassView = (TextView) convertView.findViewById(R.id.tv_orderclass);
			holder.orderTextView = (TextView) convertView.findViewById(R.id.tv_ordertext);
			holder.administrationView = (TextView) convertView.findViewById(R.id.tv_administration);
			holder.frequencyView = (TextView) convertView.findViewById(R.id.tv_frequency);
			holder.dosageView = (TextView) convertView.findViewById(R.id.tv_dosage);
			holder.dateTimeView = (TextView) convertView.findViewById(R.id.tv_date_time);
			convertView.setTag(holder);
		} else {
			holder = (MedicalAdviceHolder) convertView.getTag();
		}
		holder.orderClassView.setText(advices.get(position).getOrderClass());
		holder.orderTextView.setText(advices.get(position).getOrderText());
		holder.administrationView.setText(advices.get(position).getAdministration());
		holder.frequencyView.setText(advices.get(position).getFrequency());
		// Dosage, unit and a fixed per-dose suffix are joined with no separator, e.g. "2" and "mg"
		// give "2mg/次".
		holder.dosageView.setText(advices.get(position).getDosage()+advices.get(position).getDosageUnit()+"/次");
		// TextUtils.isEmpty treats null and "" alike, so a missing start or stop time becomes an
		// empty string and the separator still shows, e.g. a start time alone gives "start 至 ".
		holder.dateTimeView.setText((TextUtils.isEmpty(advices.get(position).getStartDateTime())?"":advices.get(position).getStartDateTime()) 
				+" 至 "+(TextUtils.isEmpty(advices.get(position).getStopDateTime())?"":advices.get(position).getStopDateTime()));
		return convertView;
	}

	/**
	 * Holds the six text views of one row; created once per inflated row.
	 */
	private final class MedicalAdviceHolder {
		public TextView orderClassView, orderTextView, administrationView,frequencyView,dosageView,dateTimeView;
	}
}
