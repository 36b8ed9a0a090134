package com.dalvavex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalvavex.prefs.PrefsProvider;

/**
 * Typed access to named SharedPreferences files. The type of a value is the type of the value
 * given (Integer, Long, Boolean, Float or String).
 */
public class PrefsHelper {

    /** Writes an editor's changes in the background. */
    public static void apply(SharedPreferences.Editor editor) {
        editor.apply();
    }

    public static void setValue(String prefsName, Context context, String key, Object value) {
        SharedPreferences.Editor editor = PrefsProvider.getPrefs(context, prefsName, Context.MODE_PRIVATE).edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value.toString());
        }
        apply(editor);
    }

    /**
     * The stored value of key, read as the type of defValue; defValue when none is stored.
     */
    public static Object getValue(String prefsName, Context context, String key, Object defValue) {
        SharedPreferences sp = PrefsProvider.getPrefs(context, prefsName, Context.MODE_PRIVATE);
        if (!sp.contains(key)) {
            return defValue;
        }
        if (defValue instanceof Integer) {
            return sp.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Long) {
            return sp.getLong(key, (Long) defValue);
        } else if (defValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Float) {
            return sp.getFloat(key, (Float) defValue);
        } else {
            return sp.getString(key, defValue == null ? null : defValue.toString());
        }
    }
}
