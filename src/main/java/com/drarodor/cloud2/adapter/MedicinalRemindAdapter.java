/*
 * Shows medicine reminder entries, each with a name, a usage line, up to three reminder times and
 * a reminder on/off button, and lets the user switch each reminder. Tapping the button flips the
 * entry's isRemind flag in the shared list, redraws the list, saves the entry through
 * MedicinalDbHelper for the psnId kept in AppPrefs and asks RCApplication to refresh its
 * reminders. getView styles each row from isRemind, from the current clock, and from the usage
 * frequency, which above three per day replaces the time slots with a count. Rows are matched to
 * list entries through the button's tag, which is reset to the position on every bind.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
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

/**
 * 用药提醒适配器
 */
public class MedicinalRemindAdapter extends BaseAdapter {
	public MedicinalRemindAdapter(Context context, List<MedicinalRemindBean> medicinalList) {
		super();
		this.context = context;
		this.medicinalList = medicinalList;
	}

	@Override
	public int getCount() {
		// The list must not be null; its live size is the row count.
		return medicinalList.size();
	}

	@Override
	public Object getItem(int position) {
		return medicinalList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an entry's id changes when entries before it are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_medicinal_remind, parent, false);
			MedicinalViewHolder medicinalViewHolder = new MedicinalViewHolder();
			medicinalViewHolder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
			medicinalViewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			medicinalViewHolder.time1View = (TextView) convertView.findViewById(R.id.tv_time1);
			medicinalViewHolder.time2View = (TextView) convertView.findViewById(R.id.tv_time2);
			medicinalViewHolder.time3View = (TextView) convertView.findViewById(R.id.tv_time3);
			medicinalViewHolder.infoView = (TextView) convertView.findViewById(R.id.tv_info);
			medicinalViewHolder.frequencyView = (TextView) convertView.findViewById(R.id.tv_usable_frequency);
			medicinalViewHolder.remindCheck = (RadioButton) convertView.findViewById(R.id.rb_isRemind);
			medicinalViewHolder.timeLayout = (LinearLayout) convertView.findViewById(R.id.ll_time);
			
			// Made once per inflated view; it finds its entry through the button's tag, which
			// getView sets to the current position at the end of every bind, so a recycled view
			// always acts on the entry it shows.
			medicinalViewHolder.remindCheck.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int item = Integer.parseInt(view.getTag().toString());
					MedicinalRemindBean medicinalRemindBean = medicinalList.get(item);
					// Any value other than 1, including 0, becomes 1, and 1 becomes 0.
					medicinalRemindBean.setIsRemind(medicinalRemindBean.getIsRemind() == 1 ? 0 : 1);
					// Redraws right away so the checked state and colours follow the new flag
					// before the save and the refresh run.
					notifyDataSetChanged();
					// Saved for the person id in AppPrefs, falling back to an empty string when
					// none is stored.
					MedicinalDbHelper.saveRemind(context, medicinalRemindBean, AppPrefs.getString("psnId", ""));

					// The application object must be an RCApplication, or this cast throws
					// ClassCastException.
					RCApplication application = (RCApplication)context.getApplicationContext();
					application.refreshMedicinalReminders();
				}
			});
			convertView.setTag(medicinalViewHolder);
		}
		
		MedicinalViewHolder medicinalViewHolder = (MedicinalViewHolder) convertView.getTag();
		MedicinalRemindBean medicinalRemindBean = medicinalList.get(position);
		
		medicinalViewHolder.nameView.setText(medicinalRemindBean.getMedicinalName());
		medicinalViewHolder.infoView.setText(medicinalRemindBean.getUsableStyle() + medicinalRemindBean.getUsableNumber());
		
		// A missing time hides its slot as INVISIBLE, so the slot keeps its space and the other
		// times stay in place.
		if (medicinalRemindBean.getRemindTimeOne() != null) {
			medicinalViewHolder.time1View.setText(medicinalRemindBean.getRemindTimeOne());
			medicinalViewHolder.time1View.setVisibility(View.VISIBLE);
		} else {
			medicinalViewHolder.time1View.setVisibility(View.INVISIBLE);
		}
		
		if (medicinalRemindBean.getRemindTimeTwo() != null) {
			medicinalViewHolder.time2View.setText(medicinalRemindBean.getRemindTimeTwo());
			medicinalViewHolder.time2View.setVisibility(View.VISIBLE);
		} else {
			medicinalViewHolder.time2View.setVisibility(View.INVISIBLE);
		}
		
		if (medicinalRemindBean.getRemindTimeThree() != null) {
			medicinalViewHolder.time3View.setText(medicinalRemindBean.getRemindTimeThree());
			medicinalViewHolder.time3View.setVisibility(View.VISIBLE);
		} else {
			medicinalViewHolder.time3View.setVisibility(View.INVISIBLE);
		}
		
		// Only isRemind equal to 1 shows as checked; any other value shows unchecked.
		medicinalViewHolder.remindCheck.setChecked(medicinalRemindBean.getIsRemind() == 1 ? true : false);
		
		int defaultTimeColor = context.getResources().getColor(R.color.gray_medicinal_remind_tv_time_default);
		int defaultItemTitleColor = context.getResources().getColor(R.color.gray_medicinal_remind_tv_name_default);
		int todayRemindTimeOver = context.getResources().getColor(R.color.app_theme);
		int todayRemindTimeNotOver = context.getResources().getColor(R.color.black_two_font);
		int todayRemindAll = context.getResources().getColor(R.color.gray_medicinal_remind_tv_info);
		if (medicinalRemindBean.getIsRemind() == 1) {
			medicinalViewHolder.nameView.setTextColor(todayRemindTimeNotOver);
			medicinalViewHolder.infoView.setTextColor(todayRemindAll);
			medicinalViewHolder.iconView.setBackgroundResource(R.drawable.ic_clock_green);
			// A time is drawn in the app_theme colour only while its today-at moment is still
			// ahead: compareTo is then negative. Once that moment passes, the next bind draws it
			// in the default time colour, as it does any null slot.
			if (medicinalRemindBean.getRemindTimeOne() != null && new Date().compareTo(DateUtils.todayAt(medicinalRemindBean.getRemindTimeOne())) < 0) {
				medicinalViewHolder.time1View.setTextColor(todayRemindTimeOver);
			} else {
				medicinalViewHolder.time1View.setTextColor(defaultTimeColor);
			}
			
			if (medicinalRemindBean.getRemindTimeTwo() != null && new Date().compareTo(DateUtils.todayAt(medicinalRemindBean.getRemindTimeTwo())) < 0) {
				medicinalViewHolder.time2View.setTextColor(todayRemindTimeOver);
			} else {
				medicinalViewHolder.time2View.setTextColor(defaultTimeColor);
			}
			
			if (medicinalRemindBean.getRemindTimeThree() != null && new Date().compareTo(DateUtils.todayAt(medicinalRemindBean.getRemindTimeThree())) < 0) {
				medicinalViewHolder.time3View.setTextColor(todayRemindTimeOver);
			} else {
				medicinalViewHolder.time3View.setTextColor(defaultTimeColor);
			}
		} else {
			// With the reminder off, every text and the icon use the gray defaults whatever the
			// times are.
			medicinalViewHolder.nameView.setTextColor(defaultItemTitleColor);
			medicinalViewHolder.infoView.setTextColor(defaultTimeColor);
			medicinalViewHolder.iconView.setBackgroundResource(R.drawable.ic_clock_gray);
			medicinalViewHolder.time1View.setTextColor(defaultTimeColor);
			medicinalViewHolder.time2View.setTextColor(defaultTimeColor);
			medicinalViewHolder.time3View.setTextColor(defaultTimeColor);
		}
		
		// More than three doses a day hides the time slots, icon and button and shows a count
		// instead; e.g. 4.5 is cut by intValue to 4 and reads 4次/天. Name and info then always get
		// the active colours, even when isRemind is 0.
		if (medicinalRemindBean.getUsableFrequency() > 3) {
			int frequency = Float.valueOf(medicinalRemindBean.getUsableFrequency()).intValue();
			medicinalViewHolder.frequencyView.setText(frequency + "次/天");
			medicinalViewHolder.frequencyView.setVisibility(View.VISIBLE);
			medicinalViewHolder.timeLayout.setVisibility(View.GONE);
			medicinalViewHolder.iconView.setVisibility(View.INVISIBLE);
			medicinalViewHolder.remindCheck.setVisibility(View.INVISIBLE);
			medicinalViewHolder.nameView.setTextColor(todayRemindTimeNotOver);
			medicinalViewHolder.infoView.setTextColor(todayRemindAll);
		} else {
			// Restores the visibility the branch above may have removed from a recycled row.
			medicinalViewHolder.timeLayout.setVisibility(View.VISIBLE);
			medicinalViewHolder.frequencyView.setVisibility(View.GONE);
			medicinalViewHolder.iconView.setVisibility(View.VISIBLE);
			medicinalViewHolder.remindCheck.setVisibility(View.VISIBLE);
		}
		
		// Written last so the button's handler reads the position of the entry this view now
		// shows.
		medicinalViewHolder.remindCheck.setTag(position);
		return convertView;
	}
	
	/**
	 * Caches the row's child views so each bind skips findViewById; it is stored as the row's tag.
	 */
	class MedicinalViewHolder {
		ImageView iconView;
		TextView nameView;
		TextView time1View;
		TextView time2View;
		TextView time3View;
		TextView infoView;
		TextView frequencyView;
		RadioButton remindCheck;
		LinearLayout timeLayout;
	}
	
	private Context context;
	private List<MedicinalRemindBean> medicinalList;
}
