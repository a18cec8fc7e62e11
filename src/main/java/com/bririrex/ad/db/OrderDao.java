/*
 * Persists payment orders in AD_ORDERINFO so their results can be checked again later: rows are
 * inserted, looked up by user ID, counted and deleted by row ID. Each method opens the shared
 * connection from DatabaseManager and closes it in finally, and errors are printed and turned into
 * false, 0 or null.
 */
package com.bririrex.ad.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bririrex.ad.model2.OrderInfo2;
import com.bririrex.ad.util.Logger;

public class OrderDao {
	private OrderDao() {
	}

	static class OrderDaoHolder {

		private static final OrderDao INSTANCE = new OrderDao();

	}

	public static OrderDao getInstance() {
		return OrderDaoHolder.INSTANCE;
	}

	public boolean insertOrder(OrderInfo2 info) {
		boolean flag = false;
		if (info == null) {
			return flag;
		}
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		try {
			// Single-row writes still run in a transaction; an exception skips
			// setTransactionSuccessful, so endTransaction rolls the write back and flag stays
			// false.
			db.beginTransaction();
			ContentValues values = new ContentValues();
			// The object's id is not written here; queryByUid reads ID back from the stored row.
			values.put("uid", info.getUid());
			values.put("orderId", info.getOrderId());
			values.put("token", info.getToken());
			values.put("ts", info.getTs());

			long id = db.insert("AD_ORDERINFO", null, values);
			db.setTransactionSuccessful();
			flag = true;
			Logger.info("order insert success id=" + id);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			DatabaseManager.getInstance().closeDatabase();
		}
		return flag;
	}

	public boolean deleteOrder(int id) {
		boolean flag = false;
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		try {
			db.beginTransaction();
			// Deleting an ID that no row has changes nothing but still returns true.
			db.delete("AD_ORDERINFO", "ID=?", new String[] { String.valueOf(id) });
			db.setTransactionSuccessful();
			flag = true;
			Logger.info("order delete success id=" + id);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			DatabaseManager.getInstance().closeDatabase();
		}
		return flag;
	}

	public int countByUid(String uid) {
		Cursor cursor = null;
		int count = 0;
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT COUNT(ID) ").append("FROM AD_ORDERINFO")
					.append(" WHERE UID=? ");
			// The user ID is bound as an argument rather than joined into the SQL text.
			cursor = db.rawQuery(sql.toString(), new String[] { uid });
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

	/** Returns the newest stored order of the given user, or null. */
	public OrderInfo2 queryByUid(String uid) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = null;
		try {
			// With ID descending and limit "0,1", only the row with the highest ID for this user
			// is read, so older orders of the same user stay stored.
			cursor = db.query("AD_ORDERINFO",
					null,
					"UID=?",
					new String[] { uid },
					null,
					null,
					"ID DESC",
					"0,1");
			if (cursor != null && cursor.getCount() > 0) {
				// The loop body returns on its first pass; the finally block still closes the
				// cursor and the connection.
				while (cursor.moveToNext()) {
					OrderInfo2 info = new OrderInfo2();
					info.setId(cursor.getInt(cursor.getColumnIndex("ID")));
					info.setUid(cursor.getString(cursor.getColumnIndex("UID")));
					info.setOrderId(cursor.getString(cursor.getColumnIndex("ORDERID")));
					info.setToken(cursor.getString(cursor.getColumnIndex("TOKEN")));
					info.setTs(cursor.getString(cursor.getColumnIndex("TS")));

					return info;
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

		// Reached when no row matches or when the query throws.
		return null;
	}

}
