/*
 * Instance-style access to the same preferences file as PreferenceHelper, through a singleton
 * created on first use. getString defaults to "" and getInt to 0, so missing keys read as empty or
 * zero rather than null.
 */
package com.dormetro.booklibrary.util;

import android.content.SharedPreferences;

/**
 * 实例形式的偏好设置，与 PreferenceHelper 同一存储；getString 不返回 null。
 */
public class SharedPreferencesUtil {
    private static SharedPreferencesUtil instance;

    /**
     * synchronized so that two threads arriving first at the same time cannot create two
     * instances; the object holds no state of its own.
     */
    public static synchronized SharedPreferencesUtil getInstance() {
        if (instance == null) {
            instance = new SharedPreferencesUtil();
        }
        return instance;
    }

    /**
     * Looked up again on every call rather than cached.
     */
    private SharedPreferences prefs() {
        return PreferenceHelper.getPreferences();
    }

    public String getString(String key) {
        return prefs().getString(key, "");
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public int getInt(String key) {
        return prefs().getInt(key, 0);
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }
}
