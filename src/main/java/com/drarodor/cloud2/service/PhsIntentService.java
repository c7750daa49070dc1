/*
 * Receives events from the push SDK's intent service. The client id is stored in
 * RCApplication.clientId. Pass-through payloads are parsed as JSON, dispatched on the top-level
 * messageType, saved as rows in the message table through DatabaseHelper, and announced with a
 * custom-layout notification. The fields for every type are read from the nested data object up
 * front, so each branch only picks the columns it needs. showMessageNotification chooses where a
 * tap leads from the current top task, and it uses RCApplication.notificationId, incremented after
 * each post, as both the request code and the notification id.
 */
package com.drarodor.cloud2.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.drarodor.cloud2.R;
import com.drarodor.cloud2.activity.medicalwisdom.LoginMsgDialogActivity;
import com.drarodor.cloud2.activity.medicalwisdom.MainActivity;
import com.drarodor.cloud2.activity.medicalwisdom.RegisterMsgDialogActivity;
import com.drarodor.cloud2.activity.multiregion.MyMessageActivity;
import com.drarodor.cloud2.application.RCApplication;
import com.drarodor.cloud2.common.AppCommon;
import com.drarodor.cloud2.common.DatabaseHelper;
import com.drarodor.cloud2.common.JsonUtils;
import com.drarodor.cloud2.common.LogUtils;
import com.drarodor.cloud2.common.StringUtils2;
import com.drarodor.cloud2.common.UserSession;
import com.drarodor.cloud2.request2.ToastLogger;
import com.drarodor.cloud2.storage.AppPrefs;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import org.json.JSONObject;

import java.util.List;

public class PhsIntentService extends GTIntentService {

	/**
	 * Assigned from the context at the start of each payload, before any branch inserts into it.
	 */
	private DatabaseHelper dbHelper;
	/**
	 * Used to refresh the message list in place when MyMessageActivity is already the top
	 * activity.
	 */
	AppCommon commonHelper=AppCommon.getInstance();

	@Override
	public void onReceiveServicePid(Context context, int pid) {
	}

	// 透传数据接收事件处理
	@Override
	public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
		dbHelper = DatabaseHelper.getInstance(context);
		byte[] payload = msg.getPayload();
		if (payload != null) {
			// Decoded with the platform default charset.
			String data = new String(payload);
			JSONObject json = JsonUtils.parse(data);
			LogUtils.logVerbose(data + "----");
			ToastLogger.logDebug(getPackageName(), json.toString());
			// 获取需要的数据
			JSONObject dataJson = JsonUtils.getJSONObject(json, "data");
			// 登陆人ID
			String psnId = JsonUtils.getString(dataJson, "psnId");
			// 订单号
			String orderId = JsonUtils.getString(dataJson, "orderId");
			// 医院名
			String hosName = JsonUtils.getString(dataJson, "hosName");
			// 科室
			String deptName = JsonUtils.getString(dataJson, "deptName");
			// 医生
			String docName = JsonUtils.getString(dataJson, "docName");
			// 预约日期
			String appointmentDate = JsonUtils.getString(dataJson,
					"appointmentDate");
			// 预约时间
			String appointmentTime = JsonUtils.getString(dataJson,
					"appointmentTime");
			//卡类型
			String cardType = JsonUtils.getString(dataJson,
					"cardType");
			//卡号
			String cardNumber = JsonUtils.getString(dataJson,
					"cardNumber");
			// 上下午
			String ampm = JsonUtils.getString(dataJson, "ampm");
			// 消息
			String message = JsonUtils.getString(dataJson, "message");
			// 医院ID
			String hosId = JsonUtils.getString(dataJson, "hosId");
			// 消息类型
			String messageType = JsonUtils.getString(json, "messageType");
			// 时间戳
			String time = JsonUtils.getString(json, "time");
			// 是否弹框提示
			String alert = JsonUtils.getString(dataJson, "alert");
			// Inverts the payload flag: alert "0" gives toAlert 1, and any other value, including
			// missing or empty, gives 0.
			int toAlert;
			if (!TextUtils.isEmpty(alert)&&alert.equals("0")) {
				toAlert = 1;
			} else {
				toAlert = 0;
			}
			// 意见反馈处理
			String content = JsonUtils.getString(dataJson, "content");
			// 操作时间
			String operateTime = JsonUtils.getString(dataJson, "operateTime");
			// 用户内容
			String userContent = JsonUtils.getString(dataJson, "userContent");

			// 排队信息
			JSONObject jsonQueuing = JsonUtils.getJSONObject(dataJson,
					"queuingBean");
			// 排队人数
			String beforeNum = "";
			// beforeNum stays empty when the payload has no queuingBean object; only type 3 reads
			// it.
			if (jsonQueuing != null) {
				beforeNum = JsonUtils.getString(jsonQueuing, "beforeNum");
			}

			// 预约挂号提醒
			if (StringUtils2.isNotBlank(messageType)
					&& "1".equals(messageType)) {
				ContentValues values = new ContentValues();
				values.put("psnID", psnId);
				values.put("type", messageType);
				// For appointment reminders, a blank order, hospital, department, doctor, date,
				// time or period is stored as a fixed fallback string instead of being left empty.
				values.put("orderId",
						StringUtils2.isNotBlank(orderId)?orderId:"M001");
				values.put("hosName",
						StringUtils2.isNotBlank(hosName)?hosName:"1");
				values.put("deptName",
						StringUtils2.isNotBlank(deptName)?deptName:"1");
				values.put("docName",
						StringUtils2.isNotBlank(docName)?docName:"1");
				values.put("appointmentDate",
						StringUtils2.isNotBlank(appointmentDate)?appointmentDate:"1");
				values.put("appointmentTime",
						StringUtils2.isNotBlank(appointmentTime)?appointmentTime:"1");
				values.put("ampm",
						StringUtils2.isNotBlank(ampm)?ampm:"1");
				values.put("info", message);
				values.put("tstime", time);
				values.put("read", "0");
				values.put("hosId", hosId);
				// showDialog is "0" only when alert was "0" and a user is logged in; for example,
				// alert "0" while logged out stores "1" and also opens RegisterMsgDialogActivity
				// just below.
				values.put("showDialog", (toAlert == 0 || !AppPrefs
						.isLoggedIn()) ? "1" : "0");
				dbHelper.insert(dbHelper.TABLE_NAME, values);
				showMessageNotification(context, message, "预约挂号提醒");
				// Opens the appointment dialog only for alert "0" while no user is logged in.
				if (!AppPrefs.isLoggedIn()&& toAlert != 0) {
					RegisterMsgDialogActivity.start(context, orderId, hosId,
							message);
				}
				// 意见反馈
			} else if (StringUtils2.isNotBlank(messageType)
					&& "2".equals(messageType)) {
				// Feedback replies store content, operate time and user text instead of info, and
				// their notification shows the content field.
				ContentValues values = new ContentValues();
				values.put("type", messageType);
				values.put("psnID", psnId);
				values.put("content", content);
				values.put("operateTime", operateTime);
				values.put("userContent", userContent);
				values.put("tstime", time);
				values.put("read", "0");
				dbHelper.insert(dbHelper.TABLE_NAME, values);
				showMessageNotification(context, content, "意见反馈回复");
				// 排队叫号信息
			} else if (StringUtils2.isNotBlank(messageType)
					&& "3".equals(messageType)) {
				// Only the count of patients ahead is stored; the notification sentence is built
				// here around beforeNum, so an empty count produces a sentence with no number.
				ContentValues values = new ContentValues();
				values.put("psnID", psnId);
				values.put("type", messageType);
				values.put("beforeNum", beforeNum);
				values.put("tstime", time);
				values.put("read", "0");
				dbHelper.insert(dbHelper.TABLE_NAME, values);
				showMessageNotification(
						context,
						"您好，你前面的就诊人数还有" + beforeNum
								+ "人，请安排时间至相应就诊区就诊！", "排队叫号提醒");
				// 就诊提醒
			} else if (StringUtils2.isNotBlank(messageType)
					&& "4".equals(messageType)) {
				ContentValues values = new ContentValues();
				values.put("psnID", psnId);
				values.put("type", messageType);
				values.put("orderId", orderId);
				values.put("info", message);
				values.put("tstime", time);
				values.put("read", "0");
				dbHelper.insert(dbHelper.TABLE_NAME, values);
				showMessageNotification(context, message, "就诊提醒");
				// 停诊
			} else if (StringUtils2.isNotBlank(messageType)
					&& "6".equals(messageType)) {
				ContentValues values = new ContentValues();
				values.put("psnID", psnId);
				values.put("type", messageType);
				values.put("orderId", orderId);
				values.put("info", message);
				values.put("tstime", time);
				values.put("read", "0");
				dbHelper.insert(dbHelper.TABLE_NAME, values);
				showMessageNotification(context, message, "停诊提醒");
				// 未登录消息提醒
			} else if (StringUtils2.isNotBlank(messageType)
					&& "7".equals(messageType)) {
				// Type 7 is handled only while UserSession reports no login. It is stored already
				// marked read and posts no notification. The login dialog opens only if AppPrefs
				// also reports no login and the stored isInMainActivity flag is "no"; a missing
				// flag counts as "yes".
				if (!UserSession.getInstance().isLoggedIn()) {
					ContentValues values = new ContentValues();
					values.put("psnID", psnId);
					values.put("type", messageType);
					values.put("info", message);
					values.put("tstime", time);
					values.put("read", "1");
					dbHelper.insert(dbHelper.TABLE_NAME, values);
					String isInMainActivity = AppPrefs.getString(
							"isInMainActivity", "yes");
					if (!AppPrefs.isLoggedIn()&& isInMainActivity.equals("no")) {
						LoginMsgDialogActivity.start(context, message);
					}
				}

				// 门诊缴费提醒
			} else if (StringUtils2.isNotBlank(messageType)
					&& "11".equals(messageType)) {
				ContentValues values = new ContentValues();
				values.put("psnID", psnId);
				values.put("type", messageType);
				values.put("orderId", orderId);
				values.put("info", message);
				values.put("tstime", time);
				values.put("hosId", hosId);
				values.put("read", "0");
				dbHelper.insert(dbHelper.TABLE_NAME, values);
				showMessageNotification(context, message, "门诊缴费提醒");
				// 床位预约提醒
			} else if (StringUtils2.isNotBlank(messageType)
					&& "21".equals(messageType)) {
				// Bed-booking reminders also store the card number, card type and hospital id
				// alongside the message.
				ContentValues values = new ContentValues();
				values.put("psnID", psnId);
				values.put("type", messageType);
				values.put("cardNumber", cardNumber);
				values.put("cardType", cardType);
				values.put("info", message);
				values.put("tstime", time);
				values.put("hosId", hosId);
				values.put("read", "0");
				dbHelper.insert(dbHelper.TABLE_NAME, values);
				showMessageNotification(context, message, "床位预约提醒");
				// 其他消息
			} else {
				// Unknown, blank or missing types are not saved; only a notification with the
				// message text is posted.
				showMessageNotification(context, message, "消息提醒");
			}
		}
	}

	// 接收 cid
	@Override
	public void onReceiveClientId(Context context, String clientId) {
		Log.e("GTIntentService", "onReceiveClientId -> " + "clientid = " + clientId);
		// Kept in a static field that other code can read.
		RCApplication.clientId = clientId;
	}

	@Override
	public void onReceiveOnlineState(Context context, boolean online) {

	}

	@Override
	public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
	}

	private void showMessageNotification(Context context, String message,
			String title) {
		Notification n = new Notification(com.drarodor.cloud2.R.drawable.logo_icon,
				message, System.currentTimeMillis());
		// Combines ongoing, no-clear and auto-cancel, so the notification survives "clear all" but
		// is dismissed when tapped.
		n.flags = Notification.FLAG_ONGOING_EVENT | // 将此通知放到通知栏的"Ongoing"即"正在运行"组中
				Notification.FLAG_NO_CLEAR | // 表明在点击了通知栏中的"清除通知"后，此通知不清除，经常与FLAG_ONGOING_EVENT一起使用
				Notification.FLAG_AUTO_CANCEL; // 点击通知后自动取消

		RemoteViews rv = new RemoteViews(context.getPackageName(),
				com.drarodor.cloud2.R.layout.notification);
		rv.setTextViewText(com.drarodor.cloud2.R.id.notification_title, title);
		rv.setTextViewText(com.drarodor.cloud2.R.id.notification_name, message);
		rv.setImageViewResource(com.drarodor.cloud2.R.id.notification_icon,
				com.drarodor.cloud2.R.drawable.logo_icon);
		n.contentView = rv;

		Intent intent = new Intent();
		
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is read, and activityName keeps the simple class name: for example,
		// a.b.MyMessageActivity becomes MyMessageActivity, and no tasks leaves it empty.
		List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
		String activityName = "";
		if (!runningTasks.isEmpty()) {
			ActivityManager.RunningTaskInfo runningTaskInfo = runningTasks.get(0);
			ComponentName componentName = runningTaskInfo.topActivity;
			String className = componentName.getClassName();
			activityName= className.substring(className.lastIndexOf(".")+1);
		}
		// When the message list is already in front, it is refreshed in place and the intent is
		// left without a target component.
		if (activityName.equals("MyMessageActivity")) {
		    commonHelper.refreshMessages();
		} else 
		if (activityManager.getRunningTasks(1).isEmpty()) {
			intent.setClass(context, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 这个必须设置 要不 不起作用
		} else {
			intent.setClass(context, MyMessageActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 这个必须设置 要不 不起作用
		}

		// PendingIntent的第4个参数为PendingIntent.FLAG_UPDATE_CURRENT
		n.contentIntent = PendingIntent.getActivity(context,
				RCApplication.notificationId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// 声音提示
		n.defaults = Notification.DEFAULT_SOUND;
		// 发出通知
		RCApplication.notificationManager.notify(RCApplication.notificationId++, n);
	}
}
