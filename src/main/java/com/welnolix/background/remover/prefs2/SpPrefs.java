/*
 * Typed getters and setters for one named preferences file opened from App.context. Each getter
 * returns its default when the key is missing. A value stored under a key with another type makes
 * the getter throw ClassCastException.
 */
package com.welnolix.background.remover.prefs2;

import android.content.Context;
import android.content.SharedPreferences;

import com.welnolix.background.remover.App;

/**
 * Wraps a MODE_PRIVATE SharedPreferences file. Writes use apply, so they return before the data
 * reaches disk.
 */
public class SpPrefs {
    private SharedPreferences prefs;

    /**
     * Package-private, so code outside this package gets instances through SpManager.
     */
    SpPrefs(String prefsName) {
        this.prefs = App.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public void putBoolean(String key, boolean value) {
        this.prefs.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return this.prefs.getBoolean(key, defaultValue);
    }

    /**
     * Takes an Integer and unboxes it, so a null value throws NullPointerException.
     */
    public void putInt(String key, Integer value) {
        this.prefs.edit().putInt(key, value.intValue()).apply();
    }

    public int getInt(String key, int defaultValue) {
        return this.prefs.getInt(key, defaultValue);
    }

    public void putLong(String key, long value) {
        this.prefs.edit().putLong(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return this.prefs.getLong(key, defaultValue);
    }

    /**
     * A null value removes the key, since SharedPreferences.Editor treats putString with null like
     * remove.
     */
    public void putString(String key, String value) {
        this.prefs.edit().putString(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return this.prefs.getString(key, defaultValue);
    }
}
