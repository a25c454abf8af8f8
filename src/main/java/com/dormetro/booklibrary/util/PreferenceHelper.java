/*
 * Static access to one SharedPreferences file shared by this library and the host app. Each call
 * opens the store by name through the application context. Every put goes through apply, so a
 * write is visible in memory at once and reaches disk in the background.
 */
package com.dormetro.booklibrary.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 偏好设置：库与宿主共用一个存储（宿主的 PreferenceHelper 继承本类）。
 */
public class PreferenceHelper {
    public static final String NAME = "huaxi";

    public static SharedPreferences getPreferences() {
        // If AppUtil.getAppContext returns null, this line throws a NullPointerException.
        return AppUtil.getAppContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }
}
