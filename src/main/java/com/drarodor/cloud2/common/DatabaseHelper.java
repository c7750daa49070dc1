/*
 * Stores push messages in one SQLite table and offers insert, query, batch update and delete over
 * it. Each operation uses the handle opened when the shared instance is built and runs in its own
 * transaction; exceptions are printed and swallowed, so callers see a null cursor or an unchanged
 * table instead of an error. Clauses with several keys or values are built as SQL text with quotes
 * doubled by escapeValue; one key with one value uses a bound ? argument.
 */
package com.drarodor.cloud2.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.drarodor.cloud2.storage.AppPrefs;

import java.util.Vector;

public class DatabaseHelper extends SQLiteOpenHelper {
	public static final String psnIdColumn = "psnID";
	public static final String typeColumn = "type";
	public static final String orderIdColumn = "orderId";
	public static final String hosNameColumn = "hosName";
	public static final String deptNameColumn = "deptName";
	public static final String docNameColumn = "docName";
	public static final String appointmentDateColumn = "appointmentDate";
	public static final String appointmentTimeColumn = "appointmentTime";
	public static final String ampmColumn = "ampm";
	public static final String infoColumn = "info";
	public static final String readColumn = "read";
	public static final String tstimeColumn = "tstime";
	public static final String contentColumn = "content";
	public static final String operateTimeColumn = "operateTime";
	public static final String userContentColumn = "userContent";
	public static final String cardNumberColumn = "cardNumber";
	public static final String cardTypeColumn = "cardType";
	public static final String beforeNumColumn = "beforeNum";
	public static final String showDialogColumn = "showDialog";
	public static final String hosIdColumn = "hosId";
	/**
	 * Not final, but TABLE_NAME and TABLE_MESSAGE copy its value once at class initialization, so
	 * reassigning it later leaves them unchanged.
	 */
	public static String tableName = "msg";
	public static final String TABLE_NAME = tableName;
	public static final String TABLE_MESSAGE = tableName;

	SQLiteDatabase database = null;
	private static DatabaseHelper instance = null;

	public DatabaseHelper(Context context) {
		// File name is the AppPrefs apk_name value plus .db, schema version 3; opening it here
		// runs onCreate or onUpgrade when needed.
		super(context, AppPrefs.getString("apk_name", "") + ".db", null, 3);
		database = getReadableDatabase();
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.beginTransaction();
		try {
			db.execSQL("create table if not exists "
					+ tableName
					+ "(id integer primary key AUTOINCREMENT,psnID text,type integer,orderId text,hosName text,cardNumber text,cardType text,deptName text,docName text,appointmentDate text,appointmentTime text,ampm text,info text,tstime text,content text,operateTime text,userContent text,beforeNum text,hosId text,showDialog text,read text)");
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Lazily builds one shared helper; synchronized so concurrent first calls cannot create two,
	 * and only the first caller's context is used.
	 */
	public synchronized static DatabaseHelper getInstance(final Context context) {
		if (instance == null) {
			instance = new DatabaseHelper(context);
		}
		return instance;
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i("SQLHelper", "onUpgrade:\toldVersion:" + oldVersion
				+ "\tnewVersion:" + newVersion);
		// Any version increase drops the table and recreates it, so all stored messages are lost.
		if (newVersion > oldVersion) {
			db.execSQL("drop table if exists " + tableName);
			onCreate(db);
		}
	}

	public void insert(String tablename, ContentValues values) {
		database.beginTransaction();
		try {
			database.insert(tablename, null, values);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Returns null if the query throws. One key: a single value is bound as ?, several values are
	 * ORed on that key. Several keys: key[i] = value[i] for each key, ANDed, so values needs at
	 * least as many entries.
	 */
	public synchronized Cursor query(String tablename, String[] queryKeys, String[] queryValues, String[] columns, String orderBy) {
		database.beginTransaction();
		Cursor cursor = null;
		try {
			if (queryKeys == null) {
				cursor = database.query(tablename, columns, null, null, null, null, orderBy);
			} else if (queryKeys.length == 1) {
				if (queryValues.length == 1) {
					cursor = database.query(tablename, columns, queryKeys[0] + "= ?", queryValues, null, null, orderBy);
				} else {
					cursor = database.query(tablename, columns, buildWhereClause(queryKeys, queryValues, queryValues.length), null, null, null, orderBy);
				}
			} else {
				cursor = database.query(tablename,columns,buildWhereClause(queryKeys, queryValues, queryKeys.length),null,null,null,orderBy);
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
		}
		return cursor;
	}

	// 拼凑查询语句。key1,key2 values 1,2 --> key1 = '1' and key2 = '2'
	private String buildWhereClause(String[] keys, String[] values, int length) {
		// Example: keys {a, b} with values {1, O'Neil} give " a = '1' and b = 'O''Neil'"; one key
		// with values {1, 2} gives " a = '1' or a = '2'". A null value becomes the text 'null'.
		StringBuffer sBuffer = new StringBuffer(" ");
		if (keys.length == 1) {
			for (int j = 0; j < length; j++) {
				sBuffer.append(keys[0] + " = '" + escapeValue(values[j]) + "'");
				if (j < length - 1) {
					sBuffer.append(" or ");
				}
			}
		} else {
			for (int j = 0; j < length; j++) {
				sBuffer.append(keys[j] + " = '" + escapeValue(values[j]) + "'");
				if (j < length - 1) {
					sBuffer.append(" and ");
				}
			}
		}
		return sBuffer.toString();

	}

	// 转义单引号，防止值破坏SQL字符串
	private static String escapeValue(String value) {
		// Doubles each single quote, the SQL escape inside a quoted literal; null stays null.
		return value == null ? null : value.replace("'", "''");
	}

	// 批量更新
	public void update(String tablename, Vector<ContentValues> arrValues,
			String[] keys, Vector<String[]> arrWhereValues) {
		// An empty batch does nothing and opens no transaction.
		if (arrValues.size() == 0) {
			return;
		}
		database.beginTransaction();
		try {
			// With no keys each ContentValues is applied to every row of the table.
			if (keys == null) {
				for (ContentValues cv : arrValues) {
					database.update(tablename, cv, null, null);
				}
			} else if (keys.length == 1) {
				// Entry i pairs arrValues.get(i) with arrWhereValues.get(i), so arrValues needs at
				// least as many entries; a single key reads only the first element of each where
				// array.
				int size = arrWhereValues.size();
				for (int i = 0; i < size; i++) {
					database.update(tablename, arrValues.get(i),
							keys[0]+"='"+escapeValue(arrWhereValues.get(i)[0])+"'",null);
				}
			} else {
				int size = arrWhereValues.size();
				for (int i = 0; i < size; i++) {
					database.update(tablename, arrValues.get(i),
							buildWhereClause(keys, arrWhereValues.get(i), keys.length),
							null);
				}
			}
			// Reached only if every update succeeded; otherwise endTransaction rolls back the
			// whole batch.
			database.setTransactionSuccessful();
		} catch(Exception e){
			e.printStackTrace();
			
		}finally {
			database.endTransaction();
		}
	}

	public void delete(String tablename, String[] keys, String[] values) {

		database.beginTransaction();
		try {

			if (keys == null) {// 默认删除整个表数据
				database.delete(tablename, null, null);

			} else if (keys.length == 1) {

				if (values.length == 1) {

					database.delete(tablename, keys[0] + " = ?", values);

				} else {

					// One key with several values deletes rows matching any of them, through raw
					// SQL from buildDeleteSql.
					database.execSQL(buildDeleteSql(tablename, buildWhereClause(keys, values, values.length)));
				}

			} else { // 多个删除条件

				database.execSQL(buildDeleteSql(tablename,
						buildWhereClause(keys, values, keys.length)));
			}

			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();

		}

	}

	private String buildDeleteSql(String tablename, String whereClause) {
		StringBuffer sBuffer = new StringBuffer("delete from " + tablename
				+ " where " + whereClause);

		return sBuffer.toString();

	}

}
