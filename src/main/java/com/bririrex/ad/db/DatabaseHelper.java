/*
 * Opens a fixed-name SQLite database at version 1. The framework calls onCreate only when the
 * database is first created, and IF NOT EXISTS leaves any table that already exists untouched.
 */
package com.bririrex.ad.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates AD_LOG (cached reports) and AD_ORDERINFO (orders waiting for a server check).
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "bririrex_ad.db";
	private static final int DB_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS AD_LOG (ID INTEGER PRIMARY KEY AUTOINCREMENT, INFO TEXT)");
		// Every order column is TEXT, so user ids, order ids and timestamps are stored and
		// compared as strings.
		db.execSQL("CREATE TABLE IF NOT EXISTS AD_ORDERINFO (ID INTEGER PRIMARY KEY AUTOINCREMENT, UID TEXT, ORDERID TEXT, TOKEN TEXT, TS TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
