package com.telvovex.posonline.kashangke.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 全应用共用的 SharedPreferences 读写（一个文件 "config"）
 */
public class SPUtils {
    public static final String FILE_NAME = "config";

    public static SharedPreferences getThis(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        getThis(context).edit().putString(key, value).commit();
    }

    public static String getString(Context context, String key, String defValue) {
        return getThis(context).getString(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        getThis(context).edit().putInt(key, value).commit();
    }

    public static int getInt(Context context, String key, int defValue) {
        return getThis(context).getInt(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        getThis(context).edit().putLong(key, value).commit();
    }

    public static long getLong(Context context, String key, long defValue) {
        return getThis(context).getLong(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getThis(context).edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getThis(context).getBoolean(key, defValue);
    }
}
