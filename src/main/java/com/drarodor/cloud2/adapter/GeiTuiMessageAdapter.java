/*
 * Feeds a ListView with push-message rows, each with a title, body text and icon chosen by the
 * message's type code, a send time built from getTsTime parsed as epoch milliseconds and shown in
 * slash date format, and an unread badge. Rows are recycled through a ViewHolder kept as the
 * view's tag, so each getView call rebinds its fields. A tap passes only the message's type code
 * to the OnMessageClickListener given at construction.
 */
package com.drarodor.cloud2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.bean.GeiTuiMessage;
import com.drarodor.cloud2.common.DateUtils;
import com.drarodor.cloud2.common.StringUtils2;

import java.util.ArrayList;
import java.util.Date;

public class GeiTuiMessageAdapter extends BaseAdapter {
	/**
	 * The constructor stores the caller's list reference, so getCount and getView read whatever
	 * that list holds at call time.
	 */
	private ArrayList<GeiTuiMessage> messages;
	private LayoutInflater inflater;
	protected Context context;
	private OnMessageClickListener listener;

	public GeiTuiMessageAdapter(Context context,
			ArrayList<GeiTuiMessage> messages, OnMessageClickListener listener) {
		super();
		this.messages = messages;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return this.messages.size();
	}

	@Override
	public Object getItem(int positon) {
		return this.messages.get(positon);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vholder;
		if (convertView == null) {
			// Passing attachToRoot false applies the parent's layout params but leaves attaching
			// the row to the ListView.
			convertView = this.inflater.inflate(
					R.layout.message_adapter_layout, parent, false);
			vholder = new ViewHolder();
			vholder.info = (TextView) convertView
					.findViewById(R.id.message_info);
			vholder.type = (TextView) convertView
					.findViewById(R.id.message_type);
			vholder.count = (TextView) convertView
					.findViewById(R.id.message_count);
			vholder.time = (TextView) convertView
					.findViewById(R.id.message_time);
			vholder.icon = (ImageView) convertView
					.findViewById(R.id.message_icon);
			vholder.layout = (RelativeLayout) convertView
					.findViewById(R.id.message_layout);
			// With the holder kept as the tag, a recycled row skips the findViewById lookups.
			convertView.setTag(vholder);
		} else {
			vholder = (ViewHolder) convertView.getTag();
		}
		if (messages != null && !messages.isEmpty()) {
			final GeiTuiMessage message = messages.get(position);
			// 根据消息的类型，设置对应的标题和显示内容
			if (message.getType().equals("1")) {
				vholder.type.setText("预约挂号提醒");
				vholder.info.setText(message.getInfo());
				vholder.icon
						.setBackgroundResource(R.drawable.icon_registeredinlist);
			}
			if (message.getType().equals("2")) {
				vholder.type.setText("意见反馈回复");
				// Feedback replies show getContent as the body, where the other types show
				// getInfo.
				vholder.info.setText(message.getContent());
				vholder.icon.setBackgroundResource(R.drawable.icon_feedbackinlist);
			}
			if (message.getType().equals("3")) {
				vholder.type.setText("排队叫号提醒");
				// The queue text is built around getBeforeNum, so a value of 4 reads "...还有4人...".
				vholder.info.setText("您好，你前面的就诊人数还有"
						+ message.getBeforeNum() + "人，请安排时间至相应就诊区就诊！");
				vholder.icon.setBackgroundResource(R.drawable.icon_queueinlist);
			}
			if (message.getType().equals("4")) {
				vholder.type.setText("就诊提醒");
				vholder.info.setText(message.getInfo());
				vholder.icon.setBackgroundResource(R.drawable.icon_medicine);
			}
			if (message.getType().equals("5")) {
				vholder.type.setText("用药提醒");
				vholder.info.setText(message.getInfo());
				vholder.icon.setBackgroundResource(R.drawable.ic_medicinal_riemind_item);
			}
			if(message.getType().equals("6")){
				vholder.type.setText("停诊提醒");
				vholder.info.setText(message.getInfo());
				vholder.icon.setBackgroundResource(R.drawable.icon_suspend);
			}
			if(message.getType().equals("11")){
				vholder.type.setText("门诊缴费提醒");
				vholder.info.setText(message.getInfo());
				vholder.icon.setBackgroundResource(R.drawable.clinic_notice);
			}
			if(message.getType().equals("21")){
				vholder.type.setText("床位预约提醒");
				vholder.info.setText(message.getInfo());
				vholder.icon.setBackgroundResource(R.drawable.bed_notice);
			}
			// 设置消息发送的时间
			vholder.time.setText(DateUtils.formatSlashDate(new Date(Long
					.parseLong(message.getTsTime()))));
			// 设置每条消息对应未查看的信息次数
			if (StringUtils2.isNotBlank(message.getCount())) {
				// The count string goes through Integer.parseInt, so "3" shows a badge reading 3
				// and "0" hides it; a blank count also hides it.
				if (Integer.parseInt(message.getCount()) > 0) {
					vholder.count.setText(message.getCount());
					vholder.count.setVisibility(View.VISIBLE);
				} else {
					vholder.count.setVisibility(View.GONE);
				}
			} else {
				vholder.count.setVisibility(View.GONE);
			}
			// 为每条消息设置点击监听器
			vholder.layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The listener is set again on every bind, so a recycled row reports the type
					// of the message it now shows.
					listener.onMessageClick(message.getType());
				}
			});
		}
		return convertView;
	}

	// 每条消息的对应holder模块
	private final class ViewHolder {
		public TextView info;
		public TextView type;
		public TextView count;
		public TextView time;
		private ImageView icon;
		private RelativeLayout layout;
	}

	/**
	 * Receives the tapped message's type code as a string, such as "3" for a queue reminder.
	 */
	public interface OnMessageClickListener {
		void onMessageClick(String type);
	}
}
