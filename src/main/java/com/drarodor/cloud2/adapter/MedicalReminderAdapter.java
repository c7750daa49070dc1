/*
 * Binds a list of OrderRecordInfo orders to rows of medical_reminder_layout for a list view,
 * showing hospital, department, doctor, order date, a reminder time and reminder text. The
 * constructor keeps the list by reference along with a LayoutInflater and the Context. getView
 * inflates a row only when no recycled view is offered and caches its child views in an
 * OrderViewHolder kept as the view's tag. Each bind also attaches a click handler on the detail
 * area that opens RegistrationDetailActivity for that order. Because the list is shared rather
 * than copied here, callers that change it must call notifyDataSetChanged before rows are rebound.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.OrderRecordInfo;
import com.drarodor.cloud2.activity.medicalwisdom.RegistrationDetailActivity;
import com.drarodor.cloud2.common.DateUtils;

import java.util.ArrayList;
import java.util.Date;

/**
 * Description : 就医提醒
 */
public class MedicalReminderAdapter extends BaseAdapter {
	/**
	 * 构造函数
	 * @param context 上下文
	 * @param orderList 订单列表
	 */
	public MedicalReminderAdapter(Context context, ArrayList<OrderRecordInfo> orderList) {
		this.orderList = orderList;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}
	
	@Override
	public int getCount() {
		// Needs a non-null list from the constructor; the row count is whatever size the shared
		// list has at the moment of the call.
		return orderList.size();
	}
	
	@Override
	public Object getItem(int position) {
		return orderList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so rows are told apart only by position.
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderViewHolder holder = null;
		// A new row is inflated only when the list view offers no recycled view; the child lookups
		// then run once and are stored in the tag, and later binds read them back through getTag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.medical_reminder_layout, parent, false);
			holder = new OrderViewHolder();
			holder.successView = (TextView) convertView.findViewById(R.id.medical_succuess);
			holder.hospitalView = (TextView) convertView.findViewById(R.id.medical_hospital);
			holder.deptsView = (TextView) convertView.findViewById(R.id.medical_depts);
			holder.doctorView = (TextView) convertView.findViewById(R.id.medical_doctor);
			holder.dateView = (TextView) convertView.findViewById(R.id.medical_date);
			holder.detailLayout = (RelativeLayout) convertView.findViewById(R.id.medical_detail);
			holder.timeView = (TextView) convertView.findViewById(R.id.medical_time);
			convertView.setTag(holder);
			
		} else {
			holder = (OrderViewHolder) convertView.getTag();
		}
		
		// Every bind rereads the row's fields from orderList and overwrites each text, so a
		// recycled row keeps nothing from the order it showed before.
		if (orderList != null && !orderList.isEmpty()) {
			final String hospId = orderList.get(position).getHospId();
			final String orderId = orderList.get(position).getOrderId();
			final String hosOrderId = orderList.get(position).getHosOrderId();
			final String hospName = orderList.get(position).getHospName();
			String doName = orderList.get(position).getDoName();
			String depName = orderList.get(position).getDepName();
			String orderDate = orderList.get(position).getOrderDate();
			final String orderState = orderList.get(position).getOrderState();
			final String registerType = orderList.get(position).getRegisterType();
			String appointmentNumber = orderList.get(position).getAppointmentNumber();
			String ts_time = orderList.get(position).getTs_time();
			String ts_info = orderList.get(position).getTs_info();
			
			holder.hospitalView.setText(hospName);
			holder.deptsView.setText(depName);
			holder.doctorView.setText(doName);
			holder.dateView.setText(orderDate);
			// ts_time must be a decimal count of milliseconds since the epoch, as Date(long)
			// expects; Long.parseLong throws NumberFormatException on null or non-numeric text,
			// which ends this bind.
			long longTime = Long.parseLong(ts_time);
			holder.timeView.setText(DateUtils.formatSlashDateTimeMinute(new Date(longTime)));
			holder.successView.setText(ts_info);
			
			// The handler is replaced on every bind and captures this row's final values, so a
			// recycled view opens the order it currently shows, not the one it was first built
			// for.
			holder.detailLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, RegistrationDetailActivity.class);
					// The hospital-side order number travels under the key orderNum and the
					// separate orderId under orderId; RegistrationDetailActivity reads them by
					// key, so these strings must match there.
					intent.putExtra("orderNum", hosOrderId);
					intent.putExtra("orderId", orderId);
					intent.putExtra("orderState", orderState);
					intent.putExtra("registerType", registerType);
					intent.putExtra("hosId", hospId);
					intent.putExtra("hosName", hospName);
					context.startActivity(intent);
				}
			});
		}
		return convertView;
	}
	
	/*
	 * 填充ViewHodler
	 */
	private final class OrderViewHolder {
		/**
		 * 成功显示控件
		 */
		public TextView successView;
		/**
		 * 医院名称控件
		 */
		public TextView hospitalView;
		/**
		 * 科室名称控件
		 */
		public TextView deptsView;
		/**
		 * 医生名称控件
		 */
		public TextView doctorView;
		/**
		 * 订单日期控件
		 */
		public TextView dateView;
		/**
		 * 详情控件
		 */
		public RelativeLayout detailLayout;
		/**
		 * 时间
		 */
		public TextView timeView;
		
	}
	
	/**
	 * orderList  订单列表
	 */
	 private  ArrayList<OrderRecordInfo>  orderList;	
	/**
	 * inflater  布局渲染
	 */
	private LayoutInflater inflater;
	/**
	 * context 上下文
	 */
	protected Context context;
}
