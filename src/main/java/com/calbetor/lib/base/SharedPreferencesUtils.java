/*
 * Wraps one private SharedPreferences file: the typed get calls read its stored values, while put
 * calls pile changes onto a single editor that apply writes in one asynchronous step and then
 * drops.
 */
package com.calbetor.lib.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One preferences file. put collects changes in one editor; apply writes them all.
 */
public class SharedPreferencesUtils {
    public final SharedPreferences preferences;
    /**
     * Null when nothing has been put since the last apply; editor() creates it on the first put.
     */
    public SharedPreferences.Editor editor;

    public SharedPreferencesUtils(Context context, String fileName) {
        preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /**
     * Reads only applied values, so a put that has not yet been applied is still invisible here.
     */
    public String get(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public int get(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public long get(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public float get(String key, float defaultValue) {
        return preferences.getFloat(key, defaultValue);
    }

    public boolean get(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * Returns this so calls chain; for example, put("a", 1).put("b", true).apply() writes both
     * keys in one edit.
     */
    public SharedPreferencesUtils put(String key, String value) {
        editor().putString(key, value);
        return this;
    }

    public SharedPreferencesUtils put(String key, int value) {
        editor().putInt(key, value);
        return this;
    }

    public SharedPreferencesUtils put(String key, long value) {
        editor().putLong(key, value);
        return this;
    }

    public SharedPreferencesUtils put(String key, float value) {
        editor().putFloat(key, value);
        return this;
    }

    public SharedPreferencesUtils put(String key, boolean value) {
        editor().putBoolean(key, value);
        return this;
    }

    public void apply() {
        // With no pending put this does nothing. Clearing the field makes the next put start a
        // fresh editor.
        if (editor != null) {
            editor.apply();
            editor = null;
        }
    }

    private SharedPreferences.Editor editor() {
        if (editor == null) {
            editor = preferences.edit();
        }
        return editor;
    }
}
