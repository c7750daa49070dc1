/*
 * Lists bed-reservation notices, one row per GeiTuiMessage, showing the notice's info text and its
 * formatted timestamp. getView recycles rows through a ViewHolder stored in the view tag. Tapping
 * a row's detail area opens BedReserveDetailActivity with that notice's card number and card type.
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
import com.drarodor.cloud2.activity.bean.GeiTuiMessage;
import com.drarodor.cloud2.activity.medicalwisdom.BedReserveDetailActivity;
import com.drarodor.cloud2.common.DateUtils;

import java.util.ArrayList;
import java.util.Date;

public class BedNoticeAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied. getCount dereferences it without a null check, so the
	 * constructor must receive a non-null list.
	 */
	private ArrayList<GeiTuiMessage> notices;
	private LayoutInflater inflater;
	/**
	 * Kept so the click handlers can start the detail activity.
	 */
	protected Context context;

	/**
	 * 创建一个新的实例 BedNoticeAdapter.
	 */
	public BedNoticeAdapter(Context fContext, ArrayList<GeiTuiMessage> notices) {
		this.notices = notices;
		inflater = LayoutInflater.from(fContext);
		this.context = fContext;

	}

	@Override
	public int getCount() {
		return notices.size();
	}

	@Override
	public Object getItem(int position) {
		return notices.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.bed_notice_layout, parent, false);
			holder = new ViewHolder();
			holder.infoText = (TextView) convertView.findViewById(R.id.bed_info);
			holder.timeText = (TextView) convertView.findViewById(R.id.feedback_time);
			holder.detailLayout = (RelativeLayout) convertView.findViewById(R.id.feedback_detail);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Rows are bound only when the list holds items, so position always indexes an existing
		// notice.
		if (notices != null && !notices.isEmpty()) {
			final GeiTuiMessage bean = notices.get(position);
			String info = bean.getInfo();
			holder.infoText.setText(info);
			// tsTime must be a decimal string of epoch milliseconds. Long.parseLong throws
			// NumberFormatException on null or non-numeric text, which would abort this bind.
			long tsTime = Long.parseLong(bean.getTsTime());
			holder.timeText.setText(DateUtils.formatSlashDateTimeMinute(new Date(tsTime)));
			// The listener is replaced on every bind, so a recycled row opens the notice it now
			// shows. bean is final so the anonymous class can capture it.
			holder.detailLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, BedReserveDetailActivity.class);
					intent.putExtra("cardNum", bean.getCardNum());
					intent.putExtra("cardType", bean.getCardType());
					context.startActivity(intent);

				}
			});
		}

		return convertView;
	}

	/**
	 * Caches the three child views once per inflated row, so rebinding a recycled row skips
	 * findViewById.
	 */
	private final class ViewHolder {
		public TextView infoText;
		public RelativeLayout detailLayout;
		public TextView timeText;
	}
}
