/*
 * Stores text log entries in the AD_LOG table and reads, counts and deletes them by ID. Each call
 * borrows the shared connection from DatabaseManager and releases it in a finally block, which
 * keeps the open count balanced.
 */
package com.bririrex.ad.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.bririrex.ad.model2.CacheRecord;
import com.bririrex.ad.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class LogDao {

	private LogDao() {}

	static class LogDaoHolder {

		private static final LogDao INSTANCE = new LogDao();

	}

	public static LogDao getInstance() {
		return LogDaoHolder.INSTANCE;
	}

	/** Returns up to 50 of the newest log records, or null if there are none. */
	public List<CacheRecord> queryLogs(int num) {
		// Zero or negative counts return before any database is opened, so no matching close is
		// needed.
		if (num <= 0) {
			return null;
		}
		if (num > 50) {
			num = 50;
		}
		List<CacheRecord> logs = null;
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = null;
		try {
			// The limit "0," + num means offset 0 and num rows; with ID descending, num 3 gives
			// the rows with the three highest IDs.
			cursor = db.query("AD_LOG",
					null,
					null,
					null,
					null,
					null,
					"ID DESC",
					"0," + num);
			// logs stays null when the table is empty or the query throws, so callers must check
			// for null rather than for an empty list.
			if (cursor != null && cursor.getCount() > 0) {
				CacheRecord cRecord = null;
				logs = new ArrayList<CacheRecord>();
				while (cursor.moveToNext()) {
					cRecord = new CacheRecord();

					cRecord.setId(cursor.getInt(cursor.getColumnIndex("ID")));
					cRecord.setInfo(cursor.getString(cursor.getColumnIndex("INFO")));
					logs.add(cRecord);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			DatabaseManager.getInstance().closeDatabase();
		}
		return logs;
	}

	public void deleteLogs(List<CacheRecord> logs) {
		if (logs == null || logs.size() <= 0) {
			return;
		}
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		try {
			// All deletes run in one transaction; if any one throws, setTransactionSuccessful is
			// skipped and endTransaction rolls back every delete in the batch.
			db.beginTransaction();
			for (CacheRecord cRecord : logs) {
				db.delete("AD_LOG", "ID=?", new String[] { String.valueOf(cRecord.getId()) });
				Logger.info("log delete success id=" + cRecord.getId());
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	public boolean insertLog(String info) {
		boolean flag = false;
		if (TextUtils.isEmpty(info)) {
			return flag;
		}
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		try {
			db.beginTransaction();
			ContentValues values = new ContentValues();
			// The lowercase key still matches the INFO column read in queryLogs, because SQLite
			// column names are case-insensitive.
			values.put("info", info);

			long id = db.insert("AD_LOG", null, values);
			db.setTransactionSuccessful();
			flag = true;
			Logger.info("log insert succ id=" + id);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			DatabaseManager.getInstance().closeDatabase();
		}
		return flag;
	}

	public int getCount() {
		Cursor cursor = null;
		int count = 0;
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT COUNT(ID) ").append("FROM AD_LOG");
			cursor = db.rawQuery(sql.toString(), null);
			// COUNT always yields one row; the early return still runs the finally block, which
			// closes the cursor and releases the connection.
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
				return count;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			DatabaseManager.getInstance().closeDatabase();
		}
		return count;
	}
}
