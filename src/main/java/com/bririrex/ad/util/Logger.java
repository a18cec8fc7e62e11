package com.bririrex.ad.util;

import android.util.Log;

/**
 * Writes log lines tagged "ADFramework"; info is printed only when isDebug is true, warning
 * always.
 */
public class Logger {
    public static boolean isDebug = false;

    public static void info(String msg) {
        if (isDebug) {
            Log.i("ADFramework", msg);
        }
    }

    public static void warning(String msg) {
        Log.w("ADFramework", msg);
    }
}
