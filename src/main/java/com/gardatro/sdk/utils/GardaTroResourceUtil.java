/*
 * Resolves resource names to ids at run time in the app's own package through
 * Resources.getIdentifier, with one wrapper per resource type. A missing name yields 0 rather than
 * an error, so the failure only shows where the id is used.
 */
package com.gardatro.sdk.utils;

import android.content.Context;

/**
 * 按名称查资源 id。
 */
public class GardaTroResourceUtil {

    private static int get(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayout(Context context, String name) {
        return get(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return get(context, name, "id");
    }

    public static int getString(Context context, String name) {
        return get(context, name, "string");
    }

    public static int getColor(Context context, String name) {
        return get(context, name, "color");
    }

    public static int getDrawable(Context context, String name) {
        return get(context, name, "drawable");
    }
}
