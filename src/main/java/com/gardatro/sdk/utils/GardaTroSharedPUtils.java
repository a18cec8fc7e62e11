/*
 * Reads and writes strings in one private SharedPreferences file used by the SDK code, including
 * the saved token and the last account name. Writes use apply, so they update memory at once and
 * reach disk asynchronously.
 */
package com.gardatro.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class GardaTroSharedPUtils {
    private static final String FILE = "gardatro_sdk";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String def) {
        return sp(context).getString(key, def);
    }

    public static void putString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public static void remove(Context context, String key) {
        sp(context).edit().remove(key).apply();
    }
}
