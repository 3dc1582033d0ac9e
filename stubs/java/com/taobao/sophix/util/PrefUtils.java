/*
 * 替身(stand-in): Sophix SDK 的 PrefUtils: 补丁状态存放在 SharedPreferences 文件 "sophix" 中。
 */
package com.taobao.sophix.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefUtils {
    private static final String PREF_NAME = "sophix";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).commit();
    }
}
