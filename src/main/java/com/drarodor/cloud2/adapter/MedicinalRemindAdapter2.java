/*
 * Shows the user's medication reminders, one row per MedicinalRemindBean with drug name, dose
 * text, up to three reminder times and a radio button that toggles reminding. With reminding on,
 * each shown time whose todayAt value is later than now is drawn in the theme color and the rest
 * in gray; with reminding off everything is gray. A course whose last reminder on its final day
 * has passed gets the inactive style and a hidden toggle, while its data stays. A toggle flips
 * isRemind in the list, redraws, saves the bean through MedicinalDbHelper under the stored psnId,
 * and asks RCApplication to refresh reminders.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.MedicinalRemindBean;
import com.drarodor.cloud2.application.RCApplication;
import com.drarodor.cloud2.common.DateUtils;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.storage.MedicinalDbHelper;

import java.util.Date;
import java.util.List;

public class MedicinalRemindAdapter2 extends BaseAdapter {

	private Context context;
	/**
	 * 用药提醒数据结构
	 */
	private List<MedicinalRemindBean> medicinalRemindList;

	public MedicinalRemindAdapter2(Context context,
			List<MedicinalRemindBean> medicinalRemindList) {
		this.context = context;
		this.medicinalRemindList = medicinalRemindList;
	}

	@Override
	public int getCount() {
		return this.medicinalRemindList.size();
	}

	@Override
	public Object getItem(int position) {

		return medicinalRemindList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item ID.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_medicinal_remind_for_user, parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.timeOne = (TextView) convertView.findViewById(R.id.tv_time1);
			holder.timeTwo = (TextView) convertView.findViewById(R.id.tv_time2);
			holder.timeThree = (TextView) convertView
					.findViewById(R.id.tv_time3);
			holder.info = (TextView) convertView.findViewById(R.id.tv_info);
			holder.usableFrequency = (TextView) convertView
					.findViewById(R.id.tv_usable_frequency);
			holder.remindCheck = (RadioButton) convertView
					.findViewById(R.id.rb_isRemind);
			holder.timeLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_time);

			// The listener is attached once per inflated view, so it finds its row through the
			// position stored as the button's tag at the end of getView.
			holder.remindCheck.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The tag holds the Integer set by setTag(position); toString and parseInt
					// recover it.
					int clickPosition = Integer.parseInt(v.getTag().toString());
					MedicinalRemindBean remind = medicinalRemindList
							.get(clickPosition);
					// A value of 1 becomes 0 and any other value becomes 1.
					remind.setIsRemind(remind.getIsRemind() == 1 ? 0 : 1);
					// The bean is changed in place, so the redraw shows the new state, and the
					// same object is then saved.
					MedicinalRemindAdapter2.this.notifyDataSetChanged();
					// 更新数据库
					MedicinalDbHelper.saveRemind(context, remind,
							AppPrefs.getString("psnId",""));

					// The application object must be an RCApplication, otherwise this cast throws
					// ClassCastException.
					RCApplication app = (RCApplication) context
							.getApplicationContext();
					app.refreshMedicinalReminders();
				}
			});
			convertView.setTag(holder);
		}
		// Runs for fresh and recycled views alike, reading back the holder kept as the tag.
		holder = (ViewHolder) convertView.getTag();
		MedicinalRemindBean medicinalRemindBean = medicinalRemindList
				.get(position);

		holder.name.setText(medicinalRemindBean.getMedicinalName());
		holder.info.setText(medicinalRemindBean.getUsableStyle()
				+ medicinalRemindBean.getUsableNumber());
		// Only null hides a time; INVISIBLE keeps its space so the other time slots stay in place.
		if (medicinalRemindBean.getRemindTimeOne() != null) {
			holder.timeOne.setText(medicinalRemindBean.getRemindTimeOne());
			holder.timeOne.setVisibility(View.VISIBLE);
		} else {
			holder.timeOne.setVisibility(View.INVISIBLE);
		}
		if (medicinalRemindBean.getRemindTimeTwo() != null) {
			holder.timeTwo.setText(medicinalRemindBean.getRemindTimeTwo());
			holder.timeTwo.setVisibility(View.VISIBLE);
		} else {
			holder.timeTwo.setVisibility(View.INVISIBLE);
		}
		// The third slot also signals further times: when a fourth exists, "20:00" is shown as
		// "20:00...".
		if (medicinalRemindBean.getRemindTimeThree() != null) {
			String str = medicinalRemindBean.getRemindTimeThree();
			if (medicinalRemindBean.getRemindTimeFour() != null) {
				str += "...";
			}
			holder.timeThree.setText(str);
			holder.timeThree.setVisibility(View.VISIBLE);
		} else {
			holder.timeThree.setVisibility(View.INVISIBLE);
		}
		if (medicinalRemindBean.getIsRemind() == 1) {
			holder.remindCheck.setChecked(true);
		} else {
			holder.remindCheck.setChecked(false);
		}

		int colorGrayDefault = context.getResources().getColor(
				R.color.gray_medicinal_remind_tv_time_default);
		int colorGray = context.getResources().getColor(
				R.color.gray_medicinal_remind_tv_name_default);
		int colorGreen = context.getResources().getColor(
				R.color.app_theme);
		int colorTextNamePressed = context.getResources().getColor(
				R.color.black_two_font);
		int colorInfoPressed = context.getResources().getColor(
				R.color.gray_medicinal_remind_tv_info);
		if (medicinalRemindBean.getIsRemind() == 1) {
			holder.name
					.setTextColor(colorTextNamePressed);
			holder.info.setTextColor(colorInfoPressed);

			holder.icon
					.setBackgroundResource(R.drawable.ic_clock_green);
			if (medicinalRemindBean.getRemindTimeOne() != null) {
				// Compares now with todayAt of the first time; a result below zero means that time
				// is later than now, so it is drawn in the theme color.
				Date now = new Date(); // 取出当前时间.
				if (now.compareTo(DateUtils.todayAt(medicinalRemindBean
						.getRemindTimeOne())) < 0) {
					holder.timeOne
							.setTextColor(colorGreen);
				} else {
					holder.timeOne.setTextColor(colorGrayDefault);
				}
			} else {
				holder.timeOne.setTextColor(colorGrayDefault);
			}

			if (medicinalRemindBean.getRemindTimeTwo() != null) {
				Date now = new Date(); // 取出当前时间.
				if (now.compareTo(DateUtils.todayAt(medicinalRemindBean
						.getRemindTimeTwo())) < 0) {
					holder.timeTwo
							.setTextColor(colorGreen);
				} else {
					holder.timeTwo.setTextColor(colorGrayDefault);
				}
			} else {
				holder.timeTwo.setTextColor(colorGrayDefault);
			}

			if (medicinalRemindBean.getRemindTimeThree() != null) {
				Date now = new Date(); // 取出当前时间.
				if (now.compareTo(DateUtils.todayAt(medicinalRemindBean
						.getRemindTimeThree())) < 0) {
					holder.timeThree
							.setTextColor(colorGreen);
				} else {
					holder.timeThree.setTextColor(colorGrayDefault);
				}
			} else {
				holder.timeThree.setTextColor(colorGrayDefault);
			}

		} else {
			holder.name.setTextColor(colorGray);
			holder.info.setTextColor(colorGrayDefault);

			holder.icon.setBackgroundResource(R.drawable.ic_clock_gray);
			holder.timeOne.setTextColor(colorGrayDefault);
			holder.timeTwo.setTextColor(colorGrayDefault);
			holder.timeThree.setTextColor(colorGrayDefault);
		}

        /* 如果开始日期不为空, 且最后一次提醒时间早于当前时间, 用药已结束,只隐藏 复选button, 不删除数据*/
		String startDate = medicinalRemindBean.getStartDate();
		// The start date counts as day one, so a 3-day course adds 2 days to its start date to
		// reach its last day.
		int durationDays = medicinalRemindBean.getDurationDays() - 1;
		// Reset because setInactiveStyle may have hidden the button on a recycled row.
		holder.remindCheck.setVisibility(View.VISIBLE);
		// Without a start date no end check runs, and the row keeps the styling set above.
		if (!TextUtils.isEmpty(startDate)) {
			String endDate = DateUtils.addDaysFormatted(
					medicinalRemindBean.getStartDate(), DateUtils.isoDateFormat,
					durationDays);
			String remindTimeOne = medicinalRemindBean.getRemindTimeOne();
			String remindTimeTwo = medicinalRemindBean.getRemindTimeTwo();
			String remindTimeThree = medicinalRemindBean.getRemindTimeThree();
			String remindTimeFour = medicinalRemindBean.getRemindTimeFour();
			String remindTimeFive = medicinalRemindBean.getRemindTimeFive();
			String remindTimeSix = medicinalRemindBean.getRemindTimeSix();
			String remindTimeSeven = medicinalRemindBean.getRemindTimeSeven();
			String remindTimeEight = medicinalRemindBean.getRemindTimeEight();
			String lastRemindTime = "";
			// The last reminder is the slot before the first empty one: slots one and two set with
			// three empty gives slot two, and all eight set gives slot eight.
			if (!TextUtils.isEmpty(remindTimeOne)) {
				if (TextUtils.isEmpty(remindTimeTwo)) {
					lastRemindTime = remindTimeOne;
				} else if (TextUtils.isEmpty(remindTimeThree)) {
					lastRemindTime = remindTimeTwo;
				} else if (TextUtils.isEmpty(remindTimeFour)) {
					lastRemindTime = remindTimeThree;
				} else if (TextUtils.isEmpty(remindTimeFive)) {
					lastRemindTime = remindTimeFour;
				} else if (TextUtils.isEmpty(remindTimeSix)) {
					lastRemindTime = remindTimeFive;
				} else if (TextUtils.isEmpty(remindTimeSeven)) {
					lastRemindTime = remindTimeSix;
				} else if (TextUtils.isEmpty(remindTimeEight)) {
					lastRemindTime = remindTimeSeven;
				} else {
					lastRemindTime = remindTimeEight;
				}
			}
			// A start date with no first reminder time is treated as an inactive course.
			if (TextUtils.isEmpty(lastRemindTime)) {
				setInactiveStyle(holder, colorGray, colorGrayDefault);
			}else{
				// The end moment is the end date, a space and the last time, compared as a plain
				// string with the current time formatted by the given pattern; sorting earlier
				// marks the course as ended.
				String endDateTime = endDate+" "+lastRemindTime;
				if(endDateTime.compareTo(DateUtils.formatMillis(System.currentTimeMillis(), "yyy-MM-dd HH:mm"))<0){
					setInactiveStyle(holder, colorGray, colorGrayDefault);
				}else{
					holder.remindCheck.setVisibility(View.VISIBLE); 
				}
				
			}
		}
		// Set on every bind so a recycled button's listener reads the position it now shows.
		holder.remindCheck.setTag(position);
		return convertView;
	}

	class ViewHolder {
		ImageView icon;
		TextView name;
		TextView timeOne;
		TextView timeTwo;
		TextView timeThree;
		TextView info;
		TextView usableFrequency;
		RadioButton remindCheck;
		LinearLayout timeLayout;
	}

	/*
	 * Set style for prescription that is inactive
	 */
	private void setInactiveStyle(ViewHolder holder, int colorGray,
			int colorGrayDefault) {
		// Hides the toggle and repeats the gray styling of the reminder-off branch, replacing any
		// theme-colored times set earlier in getView.
		holder.remindCheck.setVisibility(View.GONE);
		holder.name.setTextColor(colorGray);
		holder.info.setTextColor(colorGrayDefault);
		holder.icon.setBackgroundResource(R.drawable.ic_clock_gray);
		holder.timeOne.setTextColor(colorGrayDefault);
		holder.timeTwo.setTextColor(colorGrayDefault);
		holder.timeThree.setTextColor(colorGrayDefault);
	}
}
