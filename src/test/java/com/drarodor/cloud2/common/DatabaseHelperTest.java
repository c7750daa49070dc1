/*
 * Exercises DatabaseHelper's generic table access on the message table under Robolectric. setUp
 * seeds three rows, and each test reads results back through orderIds, which queries with key and
 * value arrays and joins the orderId of each matching row in tstime order. Several keys must all
 * match, while one key with several values matches any of them. Updates and deletes take the same
 * key arrays, so the tests check that only the matching rows change.
 */
package com.drarodor.cloud2.common;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;

import com.drarodor.cloud2.storage.AppPrefs;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    private DatabaseHelper db;

    @Before
    public void setUp() {
        AppPrefs.initPrefs(RuntimeEnvironment.getApplication());
        db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // The apostrophe in this name lets a later query check that quoted values are matched
        // literally and do not break the statement.
        db.insert(DatabaseHelper.tableName, message("P1", "1", "O1", "李'四", "20240102"));
        db.insert(DatabaseHelper.tableName, message("P1", "7", "O2", "张三", "20240101"));
        db.insert(DatabaseHelper.tableName, message("P2", "1", "O3", "王五", "20240103"));
    }

    /**
     * Builds one row from the given fields with read set to "0", so every seeded row starts
     * unread.
     */
    private static ContentValues message(String psnId, String type, String orderId, String docName, String tstime) {
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.psnIdColumn, psnId);
        values.put(DatabaseHelper.typeColumn, type);
        values.put(DatabaseHelper.orderIdColumn, orderId);
        values.put(DatabaseHelper.docNameColumn, docName);
        values.put(DatabaseHelper.tstimeColumn, tstime);
        values.put(DatabaseHelper.readColumn, "0");
        return values;
    }

    /**
     * Sorting by tstime fixes the order: O2 has the earliest time, then O1, then O3. Null keys and
     * values read the whole table, and an empty table yields "" after the trim.
     */
    private String orderIds(String[] keys, String[] values) {
        Cursor cursor = db.query(DatabaseHelper.tableName, keys, values, null, DatabaseHelper.tstimeColumn);
        StringBuilder sb = new StringBuilder();
        while (cursor.moveToNext()) {
            sb.append(cursor.getString(cursor.getColumnIndex(DatabaseHelper.orderIdColumn))).append(' ');
        }
        cursor.close();
        return sb.toString().trim();
    }

    @Test
    public void queriesMatchOneKeyOrAllKeysOrAnyOfSeveralValues() {
        // Both P1 rows match, and O2 comes first because its tstime is earlier.
        assertEquals("O2 O1", orderIds(new String[]{"psnID"}, new String[]{"P1"}));
        // Both keys must match, so O2, whose type is 7, drops out.
        assertEquals("O1", orderIds(new String[]{"psnID", "type"}, new String[]{"P1", "1"}));
        // One key with two values matches either value, so O1 and O3 are returned.
        assertEquals("O1 O3", orderIds(new String[]{"orderId"}, new String[]{"O1", "O3"}));
        assertEquals("O1", orderIds(new String[]{"docName", "psnID"}, new String[]{"李'四", "P1"}));
        assertEquals("O2 O1 O3", orderIds(null, null));
    }

    @Test
    public void updatesAndDeletesOnlyTouchMatchingRows() {
        Vector<ContentValues> values = new Vector<ContentValues>();
        ContentValues read = new ContentValues();
        read.put(DatabaseHelper.readColumn, "1");
        values.add(read);
        Vector<String[]> where = new Vector<String[]>();
        where.add(new String[]{"1", "P1"});
        // Each where entry holds values in the order of the key array, here type "1" and psnID
        // "P1", so only O1 is marked read.
        db.update(DatabaseHelper.tableName, values, new String[]{"type", "psnID"}, where);
        assertEquals("O1", orderIds(new String[]{"read"}, new String[]{"1"}));

        db.delete(DatabaseHelper.tableName, new String[]{"psnID", "type"}, new String[]{"P1", "7"});
        assertEquals("O1", orderIds(new String[]{"psnID"}, new String[]{"P1"}));
        // Null keys and values delete every row, so the final query returns nothing.
        db.delete(DatabaseHelper.tableName, null, null);
        assertEquals("", orderIds(null, null));
    }
}
