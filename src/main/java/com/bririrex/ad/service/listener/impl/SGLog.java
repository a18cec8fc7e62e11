/*
 * Static logging helpers that write to Android Log only while isDebug is true, which it is not by
 * default. Messages go under a fixed tag unless a caller supplies its own.
 */
package com.bririrex.ad.service.listener.impl;

import android.util.Log;

public class SGLog {

	private static final String TAG = "SGFramework";

	public static boolean isDebug = false;
	public static final String HTTP_TAG = "QWHttpClient";
	public static final String DATA_TAG = "database";

	public static void i(String msg) {
		if (isDebug)
			Log.i(TAG, msg);
	}

	public static void e(String msg) {
		if (isDebug)
			Log.e(TAG, msg);
	}

	public static void w(String msg) {
		if (isDebug)
			Log.w(TAG, msg);
	}

	public static void d(String msg) {
		if (isDebug)
			Log.d(TAG, msg);
	}

	public static void v(String msg) {
		if (isDebug)
			Log.v(TAG, msg);
	}

	/**
	 * Same as i(String), but logs under the given tag, such as HTTP_TAG or DATA_TAG.
	 */
	public static void i(String TAG, String msg) {
		if (isDebug)
			Log.i(TAG, msg);
	}

}
