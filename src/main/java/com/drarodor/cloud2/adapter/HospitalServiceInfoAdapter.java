/*
 * Shows health service institutions as list rows with a photo, a name and a distance. getView
 * inflates a row once, keeps its three views in a static holder tagged on the row, and fills them
 * from the institution at the position. The photo goes through ImageLoader with the download
 * directory and a placeholder drawable, and a blank distance shows a fixed placeholder text.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.MedicalAndHealthServiceInstitutionsInfo;
import com.drarodor.cloud2.common.ImageLoader;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppDataStore;

import java.util.List;

public class HospitalServiceInfoAdapter extends BaseAdapter {
	private Context context;// 上下文
	private List<MedicalAndHealthServiceInstitutionsInfo> hospitals;// 数据资源

	public HospitalServiceInfoAdapter(Context context, List<MedicalAndHealthServiceInstitutionsInfo> hospitals) {
		this.context = context;
		this.hospitals = hospitals;
	}

	@Override
	public int getCount() {
		// getCount reads the list directly, so the constructor's list must not be null.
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
		HospitalServiceInfoHolder holder;

		if (null == convertView) {
			// A new row takes the inflater from the context's system service, not from a field.
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_hosservice_info_layout, parentView, false);
			holder = new HospitalServiceInfoHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_hos_service_name);
			holder.iconView = (ImageView) convertView.findViewById(R.id.iv_hos_service_img);
			holder.distanceView = (TextView) convertView.findViewById(R.id.tv_hos_service_info_distance);
			convertView.setTag(holder);
		} else {
			holder = (HospitalServiceInfoHolder) convertView.getTag();
		}
		// An empty list gives a count of 0, so a list view never reaches this point; the guard
		// only affects direct calls.
		if (hospitals.size() > 0) {
			// getItem returns Object, so the result is cast back to the bean type.
			MedicalAndHealthServiceInstitutionsInfo hospitalInfo = (MedicalAndHealthServiceInstitutionsInfo) getItem(position);
			// 设置服务站名称
			if (StringUtils2.isNotBlank(hospitalInfo.getHosName()))
				holder.nameView.setText(hospitalInfo.getHosName());
			// 服务站距离
			if (StringUtils2.isNotBlank(hospitalInfo.getDistance())) {
				// The distance is shown as received with a kilometre unit appended, e.g. "0.8"
				// becomes "0.8千米".
				holder.distanceView.setText(hospitalInfo.getDistance() + "千米");
			} else
				holder.distanceView.setText("未知");
			//显示医院门诊照片
			ImageLoader.display(holder.iconView, hospitalInfo.getHosPhoto(), AppDataStore.getDownloadDir(), R.drawable.placeholder);
		}
		return convertView;
	}

	/**
	 * Static holder created once per inflated row and recovered from the view tag.
	 */
	static class HospitalServiceInfoHolder {
		ImageView iconView;// 照片
		TextView nameView;// 医院名称
		TextView distanceView;// 距离
	}
}
