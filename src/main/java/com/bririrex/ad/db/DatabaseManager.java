/*
 * Shares one writable SQLite connection among the DAOs through a reference count. Each
 * openDatabase call must be paired with a closeDatabase call: the connection opens on the first
 * open and closes on the last close.
 */
package com.bririrex.ad.db;

import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.bririrex.ad.core.AdFrameCore;

import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseManager {

	// number of callers currently holding the shared database open
	private AtomicInteger openCount = new AtomicInteger();

	private static DatabaseHelper openHelper;
	private SQLiteDatabase database;

	private DatabaseManager() {
		// The context comes from AdFrameCore the first time getInstance is called, so AdFrameCore
		// must already hold a context by then.
		openHelper = new DatabaseHelper(AdFrameCore.getInstance().getContext());
	}

	static class DatabaseManagerHolder {

		private static final DatabaseManager INSTANCE = new DatabaseManager();

	}

	public static DatabaseManager getInstance() {
		return DatabaseManagerHolder.INSTANCE;
	}

	public synchronized SQLiteDatabase openDatabase() {
		if(openCount.incrementAndGet() == 1) {
			database = openHelper.getWritableDatabase();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				database.enableWriteAheadLogging();
			}
		}
		return database;
	}

	public synchronized void closeDatabase() {
		if (openCount.decrementAndGet() == 0) {
			database.close();
			database = null;
		}
	}

}
