/*
 * Shows health service institutions as list rows with name, phone, address, opening hours and
 * distance. getView inflates a row once, keeps its five text views in a static holder tagged on
 * the row, and fills each one from the institution at the position. Any field whose value is blank
 * gets a fixed placeholder text, so each bind writes every view.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.MedicalAndHealthServiceInstitutionsInfo;
import com.drarodor.cloud2.common.StringUtils2;

import java.util.List;

public class HospitalServiceAdapter extends BaseAdapter {
	private Context context;// 上下文
	private List<MedicalAndHealthServiceInstitutionsInfo> hospitals;// 数据资源

	public HospitalServiceAdapter(Context context, List<MedicalAndHealthServiceInstitutionsInfo> hospitals) {
		this.context = context;
		this.hospitals = hospitals;
	}

	@Override
	public int getCount() {
		// getCount reads the list directly, so the list passed to the constructor must not be
		// null.
		return hospitals.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem guards against null, but the position must still be inside the list.
		return hospitals != null ? hospitals.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parentView) {
		HospitalServiceHolder holder;

		if (null == convertView) {
			// The inflater is fetched from the context's system service for each new row rather
			// than kept in a field.
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_immunization_details, parentView, false);
			holder = new HospitalServiceHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_hos_service_name);
			holder.telView = (TextView) convertView.findViewById(R.id.tv_hos_service_tel);
			holder.addressView = (TextView) convertView.findViewById(R.id.tv_hos_service_address);
			holder.openTimeView = (TextView) convertView.findViewById(R.id.tv_hos_service_opentime);
			holder.distanceView = (TextView) convertView.findViewById(R.id.tv_hos_service_distance);
			convertView.setTag(holder);
		} else {
			holder = (HospitalServiceHolder) convertView.getTag();
		}
		// With an empty list getCount is 0, so a list view never reaches this point; the check
		// only matters for direct calls.
		if (hospitals.size() > 0) {
			// getItem returns Object, hence the cast back to the bean type.
			MedicalAndHealthServiceInstitutionsInfo hospitalInfo = (MedicalAndHealthServiceInstitutionsInfo) getItem(position);
			// 设置服务站名称
			if (StringUtils2.isNotBlank(hospitalInfo.getHosName()))
				holder.nameView.setText(hospitalInfo.getHosName());
			else
				holder.nameView.setText("未知");
			// 服务站电话
			String tel = hospitalInfo.getTel();
			// Each field gets either its value or the placeholder, so a recycled row never shows
			// text from the previous institution.
			if (StringUtils2.isNotBlank(tel)) {
				holder.telView.setText(tel);
			} else
				holder.telView.setText("未知");
			// 服务站地址
			if (StringUtils2.isNotBlank(hospitalInfo.getAddress()))
				holder.addressView.setText(hospitalInfo.getAddress());
			else
				holder.addressView.setText("未知");
			// 服务站开放时间
			if (StringUtils2.isNotBlank(hospitalInfo.getWorkTime()))
				holder.openTimeView.setText(hospitalInfo.getWorkTime());
			else
				holder.openTimeView.setText("未知");
			// 服务站距离
			if (StringUtils2.isNotBlank(hospitalInfo.getDistance())) {
				// The distance is shown as received with a kilometre unit appended, e.g. "1.2"
				// becomes "1.2千米"; no number formatting happens here.
				holder.distanceView.setText(hospitalInfo.getDistance() + "千米");
			} else
				holder.distanceView.setText("未知");
		}
		return convertView;
	}

	/**
	 * Static holder so it keeps no reference to the adapter; created once per inflated row and
	 * found again through the tag.
	 */
	static class HospitalServiceHolder {
		TextView nameView;// 医院名称
		TextView telView;// 医院电话
		TextView addressView;// 医院地址
		TextView openTimeView;// 服务时间段
		TextView distanceView;// 距离
	}
}
