/*
 * Binds ScheduleInfo2 entries to doctor rows that show the doctor's name, title, specialty, photo
 * and a booking-state badge. Each bind copies the schedule's fields into a DoctorBean, which is
 * stored as the memo view's tag and captured by the row's click listener. A click writes that
 * bean's fields into AppPrefs and then starts the doctor-scheme screen for a result. The click
 * path casts the context to Activity, so the adapter must be built with an Activity.
 */
package com.drarodor.cloud2.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.DoctorBean;
import com.drarodor.cloud2.activity.bean.ScheduleInfo2;
import com.drarodor.cloud2.common.CommonCodes;
import com.drarodor.cloud2.common.ImageLoader;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.request2.ActivityIntentFactory;
import com.drarodor.cloud2.storage.AppDataStore;
import com.drarodor.cloud2.storage.AppPrefs;

import java.util.List;

public class DoctorScheduleAdapter extends BaseAdapter {
	private List<ScheduleInfo2> schedules;
	private Context context;
	private String categoryName;
	private String userSign = AppPrefs.getString("sign", "");

	public DoctorScheduleAdapter(Context context,
			List<ScheduleInfo2> schs,String categoryName) {
		this.schedules = schs;
		this.context = context;
		this.categoryName = categoryName;
	}

	@Override
	public int getCount() {
		// A null or empty list yields zero rows, so getView is never asked for a position in that
		// case.
		return (schedules != null && schedules.size() > 0) ? schedules.size() : 0;
	}

	/**
	 * Returns null only for a null or empty list; otherwise List.get is used directly, so a
	 * position outside the list throws.
	 */
	public ScheduleInfo2 getSchedule(int position) {
		return (schedules != null && schedules.size() > 0) ? schedules
				.get(position) : null;
	}

	@Override
	public Object getItem(int position) {
		return getSchedule(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DoctorViewHolder holder = null;
		// A new row is inflated and its views are looked up once into a holder kept as the view's
		// tag; a recycled row takes that holder back instead of searching again.
		if (convertView == null) {
			holder = new DoctorViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			// The row is inflated without a parent, so the layout_* attributes on the item
			// layout's root are not applied.
			convertView = inflater.inflate(R.layout.select_doctor_item, null);
			holder.doctorImage = (ImageView) convertView
					.findViewById(R.id.doctor_img);
			holder.doctorImage.setImageResource(R.drawable.iv_doctor_img);
			holder.specialText = (TextView) convertView
					.findViewById(R.id.tv_doctor_special_content);
			holder.memoView = convertView.findViewById(R.id.doctor_memo);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.doctor_name);
			holder.gradeText = (TextView) convertView
					.findViewById(R.id.doctor_grade);
			holder.stateText = (TextView) convertView
					.findViewById(R.id.yuyue_state);
			holder.arrangeText = (TextView) convertView
					.findViewById(R.id.arrange_info);
			/*** 可挂号天数 **/
			holder.daysText = (TextView) convertView.findViewById(R.id.days);
			holder.showDaysLayout = (LinearLayout) convertView
					.findViewById(R.id.showdays);

			// The days row is hidden for the day-registration and elastic-clinic sign codes and
			// shown for any other non-blank sign; a blank or missing sign leaves the visibility
			// set in the layout. This runs only when a row is inflated, so recycled rows keep the
			// visibility chosen at that time.
			String sign = AppPrefs.getString("sign", null);
			if (StringUtils2.isNotBlank(sign)) {
				if (sign
						.equals(CommonCodes.RegistrationType.DAY_REGISTRATION
								.getCode())
						|| sign
								.equals(CommonCodes.RegistrationType.ELASTIC_CLINIC.getCode())) {
					holder.showDaysLayout.setVisibility(View.GONE);
				} else {
					holder.showDaysLayout.setVisibility(View.VISIBLE);

				}
			}

			convertView.setTag(holder);
		} else {
			holder = (DoctorViewHolder) convertView.getTag();
		}
		ScheduleInfo2 schedule = getSchedule(position);
		if(schedule!=null){
			   String docName = schedule.getDocName();
				/** 医生职称 **/
				String title = schedule.getTitle();
				/** 医生ID **/
				String docId = schedule.getDocId();
				/** 医生擅长 **/
				String goodat = schedule.getGoodat();
				/** 号分类 **/
				String categor = schedule.getCategor();
				/** 号源状态 **/
				String schstate = schedule.getSchState();
				/** 挂号说明 **/
				String schStateName = schedule.getSchStateName();
				/** 可挂号天数 **/
				String days = schedule.getDays();
				/** 日期 */
				String date = schedule.getSchDate();
				/** 号源ID */
				String schId = schedule.getSchId();
				/** 头像信息 **/
				String head = schedule.getDocPhoto();
				/** 科室ID */
				String deptId = schedule.getDeptId();
				/** 医生科室信息 **/
				String deptName = schedule.getDeptName();
				/** 医生级别信息 **/
				String doctorTitle = schedule.getTitle();
				/** 医生sex **/
				String doctorSex = schedule.getDocSex();
				// When the days value is empty, the schedule date is shown instead, so the label
				// reads "可挂号:" followed by schDate.
				if (TextUtils.isEmpty(days)) {
					days = date;
				}

				// The bean is final so the click listener below can capture it. Its category name
				// comes from the adapter's categoryName, not from the schedule.
				final DoctorBean dbsTemp = new DoctorBean();
				dbsTemp.setDocId(docId);
				dbsTemp.setDeptName(deptName);
				dbsTemp.setDocName(docName);
				dbsTemp.setCategor(categor);
				dbsTemp.setCategorName(categoryName);
				dbsTemp.setState(schstate);
				dbsTemp.setSchemeId(schId);
				dbsTemp.setDeptId(deptId);
				dbsTemp.setDocTitle(doctorTitle);
				dbsTemp.setSex(doctorSex);

				// State "0" shows the available badge, "1" the stopped badge and "2" the full
				// badge. State "3", any other code, or a blank state hides the badge with
				// INVISIBLE, which keeps its space in the row. The state name text is set only
				// when it is non-blank.
				if (StringUtils2.isNotBlank(schstate)) {
					if (StringUtils2.isNotBlank(schStateName))
						holder.stateText.setText(schStateName);
					if ("0".equals(schstate)) {// 可预约
						holder.stateText.setVisibility(View.VISIBLE);
						holder.stateText.setBackgroundResource(R.drawable.btn_yuyue);
					} else if ("1".equals(schstate)) {// 停诊
						holder.stateText.setVisibility(View.VISIBLE);
						holder.stateText.setBackgroundResource(R.drawable.btn_registration_stop);
					} else if ("2".equals(schstate)) {// 约满
						holder.stateText.setVisibility(View.VISIBLE);
						holder.stateText.setBackgroundResource(R.drawable.btn_registration_full);
					} else if ("3".equals(schstate)) {// 无号
						holder.stateText.setVisibility(View.INVISIBLE);
					} else {
						holder.stateText.setVisibility(View.INVISIBLE);
					}

				} else {
					holder.stateText.setVisibility(View.INVISIBLE);
				}
				// The days label is set on every bind, including for rows whose days layout is
				// hidden.
				holder.daysText.setText("可挂号:" + days);
				holder.memoView.setTag(dbsTemp);
				holder.nameText.setText(docName);
				holder.gradeText.setText(title);
				// A new listener is set on each bind and replaces the previous one on a recycled
				// row, so a click always uses the bean for the current position.
				convertView.setOnClickListener(new DoctorClickListener(dbsTemp));
				// Loads the doctor photo from the head value, passing the app download directory
				// and the default doctor drawable that was also set on inflation.
				ImageLoader.loadImage(holder.doctorImage, head,
						AppDataStore.getDownloadDir(), R.drawable.iv_doctor_img);
				// A blank or empty specialty shows the "暂无" placeholder rather than an empty
				// field.
				if (TextUtils.isEmpty(goodat) || "".equals(goodat))
					holder.specialText.setText("暂无");
				else
					holder.specialText.setText(goodat);
		}
		
		return convertView;
	}

	/**
	 * Holds the DoctorBean of one bind and hands it to the doctor-scheme screen through AppPrefs.
	 */
	private class DoctorClickListener implements View.OnClickListener {
		private final DoctorBean doctor;

		public DoctorClickListener(DoctorBean item) {
			super();
			doctor = item;
		}

		@Override
		public void onClick(View v) {
			// Every preference is written before startActivityForResult is called with request
			// code 15.
			Intent intent = ActivityIntentFactory.createDoctorSchemeIntent(context);
			AppPrefs.putString("docId", doctor.getDocId());
			AppPrefs.putString("doctorname", doctor.getDocName());
			// SCHEME_DISPLAY_TYPE is read in the scope of the current hosId and defaults to "0".
			// Only in mode "0" is the doctor's category stored; any other mode stores an empty
			// category.
			String schemeType = AppPrefs.getScopedString("SCHEME_DISPLAY_TYPE", AppPrefs.getString("hosId", ""), "0");
			if("0".equals(schemeType)){
				AppPrefs.putString("categor", doctor.getCategor());
			}else{
				AppPrefs.putString("categor", "");
			}
			AppPrefs.putString("categorName", doctor.getCategorName());
			AppPrefs.putString("schemeId", doctor.getSchemeId());
			AppPrefs.putString("deptid", doctor.getDeptId());
			AppPrefs.putString("departName", doctor.getDeptName());
			AppPrefs.putString("doctorTitle", doctor.getDocTitle());
			AppPrefs.putString("doctor_sex", doctor.getSex());
			((Activity) context).startActivityForResult(intent, 15);
		}

	}

	/**
	 * Caches the row's child views so each bind avoids findViewById.
	 */
	private static class DoctorViewHolder {
		/** 医生头像 */
		private ImageView doctorImage;
		/** 医生擅长 */
		private TextView specialText;
		/** 医生姓名 */
		private TextView nameText;
		/** 医生信息 */
		private View memoView;
		/** 医生职称 */
		private TextView gradeText;
		/**
		 * 号源状态<br>
		 * 
		 * <pre>
		 * 0：可预约；
		 * 1：停诊；
		 * 2：约满；
		 * 3：无号
		 * </pre>
		 */

		private TextView stateText;
		/** 医生排班信息 */
		private TextView arrangeText;
		/** 可挂号天数 */
		private TextView daysText;
		private LinearLayout showDaysLayout;

	}
}
