/*
 * Wraps one private SharedPreferences file that holds the logged-in user's JSON under a fixed key
 * and caller-named flags and numbers. Every method reads or writes that file directly, so separate
 * instances see the same data.
 */
package com.sybetec.android.bswashcar.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * 本地存储：登录用户（登录接口返回的 JSON）和一些标记
 */
public class PreferencesUtil {
    private static final String USER = "user";
    private final SharedPreferences sp;

    /**
     * Each instance opens the same named file, so getInstatnce can create a new wrapper on every
     * call without losing state.
     */
    private PreferencesUtil(Context context) {
        sp = context.getSharedPreferences("bswashcar", Context.MODE_PRIVATE);
    }

    public static PreferencesUtil getInstatnce(Context context) {
        return new PreferencesUtil(context);
    }

    public void saveUser(String json) {
        // apply updates the in-memory copy at once and writes to disk in the background.
        sp.edit().putString(USER, json).apply();
    }

    /**
     * @return 保存的用户，没有时为 null
     */
    public JSONObject getUser() {
        String json = sp.getString(USER, null);
        // Parsed again on every call, so changes made to the returned object are not saved.
        return json == null ? null : JSON.parseObject(json);
    }

    public void clearLoginUser() {
        sp.edit().remove(USER).apply();
    }

    /**
     * All the save overloads share one key space; reading a key back as a different type than it
     * was written throws ClassCastException.
     */
    public void save(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public void save(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public void save(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public int getInt(String key) {
        // A missing key reads as 0.
        return sp.getInt(key, 0);
    }
}
