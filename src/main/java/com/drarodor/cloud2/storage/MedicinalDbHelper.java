package com.drarodor.cloud2.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drarodor.cloud2.activity.bean.MedicinalRemindBean;
import com.drarodor.cloud2.activity.bean.NotificationDetailBean;
import com.drarodor.cloud2.common.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 用药提醒及用药通知的本地数据库（按用户 psnId 区分）
 */
public class MedicinalDbHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "medicinal_remind.db";
	private static final String REMIND_TABLE = "medicinal_remind";
	private static final String NOTIFICATION_TABLE = "medicinal_notification";
	/**
	 * The eight reminder time slots. onCreate builds the column list from this array and toValues
	 * pairs it by index with the bean's eight getters, so their order must match.
	 */
	private static final String[] REMIND_TIME_COLUMNS = {"remindTimeOne", "remindTimeTwo", "remindTimeThree",
			"remindTimeFour", "remindTimeFive", "remindTimeSix", "remindTimeSeven", "remindTimeEight"};

	/**
	 * Single helper shared by all callers; it is created inside the synchronized open, so
	 * concurrent first calls do not build two.
	 */
	private static MedicinalDbHelper instance = null;

	private MedicinalDbHelper(Context context) {
		super(context, DB_NAME, null, 1);
	}

	/**
	 * Uses the application context so the shared helper holds no Activity. getWritableDatabase
	 * creates or upgrades the file on first use.
	 */
	private synchronized static SQLiteDatabase open(Context context) {
		if (instance == null) {
			instance = new MedicinalDbHelper(context.getApplicationContext());
		}
		return instance.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Produces "remindTimeOne text,...,remindTimeEight text," with a trailing comma, so the
		// following column definitions can be appended directly.
		StringBuilder times = new StringBuilder();
		for (String column : REMIND_TIME_COLUMNS) {
			times.append(column).append(" text,");
		}
		// The composite key lets one remindId exist once per user. This key is what makes replace
		// overwrite and CONFLICT_IGNORE skip.
		db.execSQL("create table if not exists " + REMIND_TABLE
				+ "(remindId text,psnId text," + times
				+ "hospitalName text,officeName text,medicinalName text,usableStyle text,usableNumber text,"
				+ "startDate text,isRemind integer,durationDays integer,usableFrequency real,remark text,"
				+ "primary key(remindId,psnId))");
		// Notification text is stored in a column named context, and isRead holds 0 or 1 as an
		// integer.
		db.execSQL("create table if not exists " + NOTIFICATION_TABLE
				+ "(id integer primary key AUTOINCREMENT,psnId text,time text,context text,isRead integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change discards all stored reminders and notifications and recreates empty
		// tables.
		db.execSQL("drop table if exists " + REMIND_TABLE);
		db.execSQL("drop table if exists " + NOTIFICATION_TABLE);
		onCreate(db);
	}

	/** 保存提醒：同一用户同一 remindId 的已有记录被覆盖 */
	public static void saveRemind(Context context, MedicinalRemindBean remind, String psnId) {
		// replace handles the key conflict by deleting the old row and inserting the new one. The
		// row therefore typically gets a new rowid and moves to the end of getRemindList's order.
		open(context).replace(REMIND_TABLE, null, toValues(remind, psnId));
	}

	/** 新增提醒：已有同一 remindId 时不变 */
	public static void insertRemindIfAbsent(Context context, MedicinalRemindBean remind, String psnId) {
		// With CONFLICT_IGNORE the call returns -1 instead of throwing when the key already
		// exists.
		open(context).insertWithOnConflict(REMIND_TABLE, null, toValues(remind, psnId), SQLiteDatabase.CONFLICT_IGNORE);
	}

	/** 没有该提醒时返回 null */
	public static MedicinalRemindBean getRemind(Context context, String remindId, String psnId) {
		// Answered as not found up front, since a null entry in the selection arguments cannot be
		// bound as a string.
		if (remindId == null) {
			return null;
		}
		List<MedicinalRemindBean> reminds = queryReminds(context, "remindId=? and psnId=?", new String[]{remindId, psnId});
		// The key is unique per user, so at most one row matches.
		return reminds.isEmpty() ? null : reminds.get(0);
	}

	public static List<MedicinalRemindBean> getRemindList(Context context, String psnId) {
		// Rows come back in rowid order, oldest insertion first.
		return queryReminds(context, "psnId=?", new String[]{psnId});
	}

	public static void saveNotification(Context context, NotificationDetailBean notification, String psnId) {
		ContentValues values = new ContentValues();
		values.put("psnId", psnId);
		values.put("time", notification.getTime());
		values.put("context", notification.getContext());
		values.put("isRead", notification.getIsRead());
		// insert returns the new row id, or -1 on failure, and that value becomes the notification
		// id; the cast assumes ids stay within int range.
		notification.setNotificationId((int) open(context).insert(NOTIFICATION_TABLE, null, values));
	}

	public static void deleteNotification(Context context, int notificationId) {
		// Deletes by id alone, regardless of user; an id with no row deletes nothing.
		open(context).delete(NOTIFICATION_TABLE, "id=?", new String[]{String.valueOf(notificationId)});
	}

	/** 所有用户的全部通知（含尚未到时的） */
	public static List<NotificationDetailBean> getAllNotifications(Context context) {
		// There is no filter, so rows for every user come back, latest time first.
		return queryNotifications(context, null, null);
	}

	/** 用户已到时的通知，新的在前 */
	public static List<NotificationDetailBean> queryRemindList(Context context, String psnId) {
		// The time filter compares text. It is correct only while stored times are written in the
		// same format as DateUtils.formatDateTime, with fields ordered from largest to smallest.
		return queryNotifications(context, "psnId=? and time<=?",
				new String[]{psnId, DateUtils.formatDateTime(System.currentTimeMillis())});
	}

	/** 通知页面显示用户已到时的通知，显示后记为已读 */
	public static List<NotificationDetailBean> getDueNotifications(Context context, String psnId) {
		// Reads first and marks afterwards, so the returned beans still carry the isRead value
		// they had before this call.
		List<NotificationDetailBean> notifications = queryRemindList(context, psnId);
		ContentValues values = new ContentValues();
		values.put("isRead", 1);
		for (NotificationDetailBean notification : notifications) {
			// One update per returned id; an empty list changes nothing.
			open(context).update(NOTIFICATION_TABLE, values, "id=?", new String[]{String.valueOf(notification.getNotificationId())});
		}
		return notifications;
	}

	/**
	 * Builds one full row that serves both the replace and the insert-if-absent paths; null getter
	 * results are stored as SQL NULL.
	 */
	private static ContentValues toValues(MedicinalRemindBean remind, String psnId) {
		ContentValues values = new ContentValues();
		values.put("remindId", remind.getRemindId());
		values.put("psnId", psnId);
		String[] times = {remind.getRemindTimeOne(), remind.getRemindTimeTwo(), remind.getRemindTimeThree(),
				remind.getRemindTimeFour(), remind.getRemindTimeFive(), remind.getRemindTimeSix(),
				remind.getRemindTimeSeven(), remind.getRemindTimeEight()};
		for (int i = 0; i < REMIND_TIME_COLUMNS.length; i++) {
			values.put(REMIND_TIME_COLUMNS[i], times[i]);
		}
		values.put("hospitalName", remind.getHospitalName());
		values.put("officeName", remind.getOfficeName());
		values.put("medicinalName", remind.getMedicinalName());
		values.put("usableStyle", remind.getUsableStyle());
		values.put("usableNumber", remind.getUsableNumber());
		values.put("startDate", remind.getStartDate());
		values.put("isRemind", remind.getIsRemind());
		values.put("durationDays", remind.getDurationDays());
		values.put("usableFrequency", remind.getUsableFrequency());
		values.put("remark", remind.getRemark());
		return values;
	}

	private static List<MedicinalRemindBean> queryReminds(Context context, String selection, String[] args) {
		List<MedicinalRemindBean> reminds = new ArrayList<MedicinalRemindBean>();
		// Passing null columns selects all columns, which the getColumnIndex lookups below rely
		// on. The cursor is closed once the loop ends.
		Cursor c = open(context).query(REMIND_TABLE, null, selection, args, null, null, "rowid");
		while (c.moveToNext()) {
			MedicinalRemindBean remind = new MedicinalRemindBean();
			remind.setRemindId(c.getString(c.getColumnIndex("remindId")));
			remind.setRemindTimeOne(c.getString(c.getColumnIndex("remindTimeOne")));
			remind.setRemindTimeTwo(c.getString(c.getColumnIndex("remindTimeTwo")));
			remind.setRemindTimeThree(c.getString(c.getColumnIndex("remindTimeThree")));
			remind.setRemindTimeFour(c.getString(c.getColumnIndex("remindTimeFour")));
			remind.setRemindTimeFive(c.getString(c.getColumnIndex("remindTimeFive")));
			remind.setRemindTimeSix(c.getString(c.getColumnIndex("remindTimeSix")));
			remind.setRemindTimeSeven(c.getString(c.getColumnIndex("remindTimeSeven")));
			remind.setRemindTimeEight(c.getString(c.getColumnIndex("remindTimeEight")));
			remind.setHospitalName(c.getString(c.getColumnIndex("hospitalName")));
			remind.setOfficeName(c.getString(c.getColumnIndex("officeName")));
			remind.setMedicinalName(c.getString(c.getColumnIndex("medicinalName")));
			remind.setUsableStyle(c.getString(c.getColumnIndex("usableStyle")));
			remind.setUsableNumber(c.getString(c.getColumnIndex("usableNumber")));
			remind.setStartDate(c.getString(c.getColumnIndex("startDate")));
			remind.setIsRemind(c.getInt(c.getColumnIndex("isRemind")));
			remind.setDurationDays(c.getInt(c.getColumnIndex("durationDays")));
			remind.setUsableFrequency(c.getFloat(c.getColumnIndex("usableFrequency")));
			remind.setRemark(c.getString(c.getColumnIndex("remark")));
			reminds.add(remind);
		}
		c.close();
		return reminds;
	}

	private static List<NotificationDetailBean> queryNotifications(Context context, String selection, String[] args) {
		List<NotificationDetailBean> notifications = new ArrayList<NotificationDetailBean>();
		// "time desc" puts the latest time first, again by text comparison of the stored strings.
		Cursor c = open(context).query(NOTIFICATION_TABLE, null, selection, args, null, null, "time desc");
		while (c.moveToNext()) {
			NotificationDetailBean notification = new NotificationDetailBean();
			notification.setNotificationId(c.getInt(c.getColumnIndex("id")));
			notification.setTime(c.getString(c.getColumnIndex("time")));
			notification.setContext(c.getString(c.getColumnIndex("context")));
			notification.setIsRead(c.getInt(c.getColumnIndex("isRead")));
			notifications.add(notification);
		}
		c.close();
		return notifications;
	}
}
