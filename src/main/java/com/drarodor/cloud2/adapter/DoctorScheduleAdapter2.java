/*
 * Lists ScheduleInfo2 doctor schedule entries in select_doctor_item_of_301 rows, showing the
 * doctor name, registration fee, a fee label read from AppPrefs, a booking-state badge and
 * specialty text. Each bind also builds a DoctorBean from the schedule plus the adapter's
 * categorName and attaches it to the row through a click listener. Clicking a row writes the
 * bean's fields into AppPrefs under fixed keys and then starts DoctorSchemeAndMemoOf301 for a
 * result with request code 15. The Intent carries no extras, and the context must be an Activity.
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
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.DoctorBean;
import com.drarodor.cloud2.activity.bean.ScheduleInfo2;
import com.drarodor.cloud2.activity.medicalwisdom.DoctorSchemeAndMemoOf301;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.storage.AppPrefs;

import java.util.List;

public class DoctorScheduleAdapter2 extends BaseAdapter
{

	private List<ScheduleInfo2> schedules;

	private Context context;

	/**
	 * Category name copied into every DoctorBean; it comes from the constructor, not from the
	 * schedule.
	 */
	private String categorName;

	@Override
	public Object getItem(int position)
	{
		return getSchedule(position);

	}

	public DoctorScheduleAdapter2(Context context, List<ScheduleInfo2> schedules, String categorName)
	{
		this.schedules = schedules;
		this.context = context;
		this.categorName = categorName;
	}

	@Override
	public int getCount()
	{
		// A null list and an empty list both give 0 rows.
		return schedules != null && schedules.size() > 0 ? schedules.size() : 0;
	}

	public ScheduleInfo2 getSchedule(int position)
	{
		// Returns null for a null or empty list; otherwise position must be within range.
		return schedules != null && schedules.size() > 0 ? schedules.get(position) : null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	private String signCode = AppPrefs.getString("sign", "");

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.select_doctor_item_of_301, null);

			holder.goodAtText = ((TextView) convertView.findViewById(R.id.goodat_txt));
			holder.doctorNameText = (TextView) convertView.findViewById(R.id.doctor_name);
			holder.stateText = (TextView) convertView.findViewById(R.id.yuyue_state);
			holder.moneyText = ((TextView) convertView.findViewById(R.id.money_text));
			holder.feeNameText = ((TextView) convertView.findViewById(R.id.fee_name_text));
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		String key = "REGISTER_AMOUNT_DISP_CONTENT";

		// The fee label is looked up on every bind under this key, scoped by the stored hosId;
		// when it is empty, the label text already on the view stays.
		String str = AppPrefs.getScopedString(key, AppPrefs.getString("hosId", ""), "");
		if (!TextUtils.isEmpty(str))
			holder.feeNameText.setText(str + ":");
		// Rows are filled only when a schedule exists for the position.
		ScheduleInfo2 schedule = getSchedule(position);
		if (schedule != null)
		{
			String doctorName = schedule.getDocName();
			String title = schedule.getTitle();
			String docId = schedule.getDocId();

			String goodat = schedule.getGoodat();
			String categor = schedule.getCategor();

			String state = schedule.getSchState();// 该排班挂号状态：0 有号 1 无号 2号源已约满
			String stateName = schedule.getSchStateName();
			String days = schedule.getDays();
			String sech = schedule.getSchId();
			String schemeId = schedule.getSchId();
			String deptId = schedule.getDeptId();
			String money = schedule.getRegFee();
			String goodAt = schedule.getGoodat();
			DoctorBean bean = new DoctorBean();
			bean.setDocId(docId);
			bean.setDocName(doctorName);
			bean.setCategor(categor);
			bean.setCategorName(categorName);
			bean.setState(state);
			bean.setSchemeId(schemeId);
			bean.setDeptId(deptId);
			bean.setRegFee(money);
			bean.setGoodAt(goodAt);
			// State codes map to badges. "0" shows 有号 on the booking background. "1" and "2" show
			// 无号 on the stop and full backgrounds. "3" shows 无号 and keeps whatever background the
			// view already had. Any other code, or a blank one, hides the badge but keeps its
			// space (INVISIBLE).
			if (StringUtils2.isNotBlank(state))
			{
				if ("0".equals(state))
				{
					holder.stateText.setVisibility(View.VISIBLE);
					holder.stateText.setBackgroundResource(R.drawable.btn_yuyue);
					holder.stateText.setText("有号");
				} else if ("1".equals(state))
				{
					holder.stateText.setVisibility(View.VISIBLE);
					holder.stateText.setBackgroundResource(R.drawable.btn_registration_stop);
					holder.stateText.setText("无号");
				} else if ("2".equals(state))
				{
					holder.stateText.setVisibility(View.VISIBLE);
					holder.stateText.setBackgroundResource(R.drawable.btn_registration_full);
					holder.stateText.setText("无号");
				} else if ("3".equals(state))
				{
					holder.stateText.setVisibility(View.VISIBLE);
					holder.stateText.setText("无号");
				} else
				{
					holder.stateText.setVisibility(View.INVISIBLE);
				}
			} else
			{
				holder.stateText.setVisibility(View.INVISIBLE);
			}

			holder.doctorNameText.setText(doctorName);

			// The fee string is shown as returned with 元 appended; for example, "15" becomes
			// "15元".
			holder.moneyText.setText(money + "元");
			// A new listener is set on every bind, so a recycled row always carries the bean for
			// its current position.
			convertView.setOnClickListener(new DoctorClickListener(bean));
			// An empty specialty shows 暂无.
			if (!TextUtils.isEmpty(goodat) && !"".equals(goodat))
			{
				holder.goodAtText.setText(goodat);

			} else
			{
				holder.goodAtText.setText("暂无");

			}
		}
		return convertView;
	}

	private class DoctorClickListener implements View.OnClickListener
	{
		/**
		 * Snapshot of the schedule fields taken when the row was bound.
		 */
		private final DoctorBean doctorBean;

		public DoctorClickListener(DoctorBean doctorBean)
		{
			this.doctorBean = doctorBean;
		}

		@Override
		public void onClick(View v)
		{
			// The doctor's fields reach the next screen only through the AppPrefs writes below,
			// which run before the activity starts; context is cast to Activity to start it.
			Intent intent = new Intent(context, DoctorSchemeAndMemoOf301.class);
			AppPrefs.putString("docId", doctorBean.getDocId());
			AppPrefs.putString("doctorname", doctorBean.getDocName());
			AppPrefs.putString("categor", doctorBean.getCategor());
			AppPrefs.putString("categorName", doctorBean.getCategorName());
			AppPrefs.putString("schemeId", doctorBean.getSchemeId());
			AppPrefs.putString("deptid", doctorBean.getDeptId());
			AppPrefs.putString("regFee", doctorBean.getRegFee());
			AppPrefs.putString("goodAt", doctorBean.getGoodAt());
			((Activity) context).startActivityForResult(intent, 15);

		}
	}

	private static class ViewHolder
	{
		// 擅长
		private TextView goodAtText;
		// 医生名
		private TextView doctorNameText;
		private TextView stateText;
		private TextView moneyText;
		private TextView feeNameText;
	}
}
