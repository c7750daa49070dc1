/*
 * Lists check appointments from a CheckAppointmentBean list, showing the item name, an optional
 * hospital name, a status badge, the scheduled time and an optional check number. The hospital
 * name is shown only when AppConfig.isTypeThree() returns true. Rows are recycled through a
 * ViewHolder kept in the view tag. Each bind sets the content or visibility of every variable
 * view, so a recycled row carries nothing over from its previous item.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.CheckAppointmentBean;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.auth.AppConfig;

import java.util.List;

public class CheckAppointmentAdapter extends BaseAdapter {
	private List<CheckAppointmentBean> appointments;
	private LayoutInflater inflater;
	private Context context;

	/**
	 * 创建一个新的实例 CheckAppointmentAdapter.
	 */
	public CheckAppointmentAdapter(Context fContext,List<CheckAppointmentBean> fAppointments) {
		inflater = LayoutInflater.from(fContext);
		context  = fContext;
		appointments = fAppointments;
	}

	@Override
	public int getCount() {
		// A null list and an empty list both give 0 rows.
		return appointments!= null && appointments.size() > 0 ? appointments.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getAppointment(position);
	}
	public CheckAppointmentBean getAppointment(int position){
		// Returns null for a missing or empty list. An out-of-range position on a non-empty list
		// still throws.
		return appointments != null && appointments.size() > 0 ? appointments.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null ){
			// Inflated with a null parent, so the layout params on the row's root element are not
			// resolved against the list.
			convertView = inflater.inflate(R.layout.item_check_appointment, null);
			holder = new ViewHolder();
			holder.itemNameText = (TextView) convertView.findViewById(R.id.tv_item_name);
			holder.hosNameText = (TextView) convertView.findViewById(R.id.tv_hos_name);
			holder.statusImage  = (ImageView) convertView.findViewById(R.id.iv_item_status);
			holder.checkTimeText = (TextView) convertView.findViewById(R.id.tv_check_time);
			holder.checkNumLayout = (LinearLayout) convertView.findViewById(R.id.ll_check_num);
			holder.checkNumText = (TextView) convertView.findViewById(R.id.tv_check_num);
			convertView.setTag(holder);
		}
		// Read back for both new and recycled views, because the new-view branch has just stored
		// the holder in the tag.
		holder = (ViewHolder) convertView.getTag();
		if(appointments !=null && appointments.size() > 0 ){
			CheckAppointmentBean data  = getAppointment(position);
			holder.itemNameText.setText(data.getItemName());
			if(AppConfig.isTypeThree()){
			holder.hosNameText.setText(data.getHosName());
			holder.hosNameText.setVisibility(View.VISIBLE);
			}else{
				holder.hosNameText.setVisibility(View.GONE);
			}
			String apptStatus = data.getApptStatus();
			// Status codes "0", "1", "2" and "3" each map to their own badge. A blank or any other
			// value shows the unknown icon.
			if (StringUtils2.isNotBlank(apptStatus) && apptStatus.equals("0")) {
				holder.statusImage.setImageResource(R.drawable.ic_mark_wyy);
			} else if (StringUtils2.isNotBlank(apptStatus) && apptStatus.equals("1")) {
				holder.statusImage.setImageResource(R.drawable.ic_mark_yyz);
			} else if (StringUtils2.isNotBlank(apptStatus) && apptStatus.equals("2")) {
				holder.statusImage.setImageResource(R.drawable.ic_mark_yycg);
			} else if (StringUtils2.isNotBlank(apptStatus) && apptStatus.equals("3")) {
				holder.statusImage.setImageResource(R.drawable.ic_mark_ygh);
			} else {
				holder.statusImage.setImageResource(R.drawable.icon_unknow);// 未知
			}
			// Null parts become empty strings so the concatenation never prints "null". The row
			// shows 未知 only when all three parts are empty. Otherwise the parts are joined with
			// single spaces, so date "A", empty ampm and time "B" give "A  B", with two spaces.
			String ampm  = nullToEmpty(data.getCheckAmpm());
			String checkDate = nullToEmpty(data.getCheckDate());
			String checkTime = nullToEmpty(data.getCheckTime());
			if (checkDate.equals("") && ampm.equals("") && checkTime.equals("")) {
				holder.checkTimeText.setText("未知");
			} else {
				holder.checkTimeText.setText(checkDate + " " + ampm + " " + checkTime);
			}
			// The check-number row is hidden when the number is blank and shown with the number
			// otherwise.
			if (StringUtils2.isNotBlank(data.getCheckNum())) {
				holder.checkNumLayout.setVisibility(View.VISIBLE);
				holder.checkNumText.setText(data.getCheckNum());
			} else {
				holder.checkNumLayout.setVisibility(View.GONE);
			}	
		}
		return convertView;
	}
	/**
	 * Maps null to an empty string and returns any other string unchanged.
	 */
	private String nullToEmpty(String str){
		if(str == null){
			return "";
		}
		return str;
	}

	class ViewHolder {
		TextView itemNameText;
		TextView hosNameText;
		TextView checkTimeText;
		TextView checkNumText;
		ImageView statusImage;
		LinearLayout checkNumLayout;
	}
}
