/*
 * Shows each not-yet-displayed type-1 push message stored for the current user as a dialog, then
 * marks them as shown. showPendingMessages reads rows through DatabaseHelper, wraps each row in a
 * GeiTuiMessage and passes it to showMessageDialog, whose details button opens
 * RegistrationDetailActivity for that order and hospital. The user id comes from the AppPrefs key
 * psnId, and both the query and the update key on it.
 */
package com.drarodor.cloud2.common;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import com.drarodor.cloud2.activity.bean.GeiTuiMessage;
import com.drarodor.cloud2.activity.medicalwisdom.RegistrationDetailActivity;
import com.drarodor.cloud2.storage.AppPrefs;
import com.drarodor.cloud2.view.AlertDialogBuilder;

import java.util.Vector;

public class ActivityInitHelper {
	public static void showPendingMessages(final Context context) {
		DatabaseHelper db = DatabaseHelper.getInstance(context);
		// Three keys with three values build psnID = '<id>' and type = '1' and showDialog = '0';
		// null columns return every column, sorted by tstime so older messages open first.
		Cursor cursor = db.query(DatabaseHelper.tableName, new String[] {
			DatabaseHelper.psnIdColumn,
			DatabaseHelper.typeColumn,
			DatabaseHelper.showDialogColumn }, new String[] {
			AppPrefs.getString("psnId", ""), "1", "0" },
			 null, DatabaseHelper.tstimeColumn);

		if (cursor != null && cursor.moveToFirst()) {
			do {
				GeiTuiMessage geiTuiMessage = new GeiTuiMessage();
				geiTuiMessage.setOrderId(cursor.getString(cursor
						.getColumnIndex(DatabaseHelper.orderIdColumn)));
				geiTuiMessage.setType(cursor.getString(cursor
						.getColumnIndex(DatabaseHelper.typeColumn)));
				geiTuiMessage.setInfo(cursor.getString(cursor
						.getColumnIndex(DatabaseHelper.infoColumn)));
				geiTuiMessage.setHosId(cursor.getString(cursor
						.getColumnIndex(DatabaseHelper.hosIdColumn)));
				showMessageDialog(context, geiTuiMessage);
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}

		// Marks every type-1 row of this user as shown, not only the rows just read, so each
		// pending message gets one dialog. One ContentValues pairs with one where-array, as
		// DatabaseHelper.update expects.
		Vector<ContentValues> arrValues = new Vector<ContentValues>();
		ContentValues values = new ContentValues();
		values.put(DatabaseHelper.showDialogColumn, "1");
		arrValues.add(values);
		Vector<String[]> arrWhereValues = new Vector<String[]>();
		arrWhereValues.add(new String[]{AppPrefs.getString("psnId", ""),
				"1"});
		db.update(DatabaseHelper.tableName, arrValues, new String[] {
				DatabaseHelper.psnIdColumn, DatabaseHelper.typeColumn },
				arrWhereValues);

	}

	private static void showMessageDialog(final Context context,
			final GeiTuiMessage message) {
		AlertDialogBuilder adb = new AlertDialogBuilder(context);
		adb.builder().setTitle(AppPrefs.getString("app_name", " "))
				.setMsg(message.getInfo()).setNegativeButton("关闭", null)
				.setPositiveButton("查看详情", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The message is read back from the clicked view's tag; a tag that is not
						// a GeiTuiMessage fails the cast.
						GeiTuiMessage tag = (GeiTuiMessage) v.getTag();
						
							Intent intent = new Intent(context,
									RegistrationDetailActivity.class);
							intent.putExtra("orderId", tag.getOrderId());
							intent.putExtra("hosId", tag.getHosId());
							intent.putExtra("flag", "1");
							context.startActivity(intent);
						
					}
				}, message).setCancelable(false).show();
	}
}
