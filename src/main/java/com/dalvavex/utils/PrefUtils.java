/*
 * Reads and writes single typed values in one private preferences file, obtained through
 * PrefsProvider with the holder's context. Each put opens an editor, sets one key and passes the
 * editor to PrefsHelper.apply, so the disk write finishes in the background.
 */
package com.dalvavex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalvavex.prefs.PrefsProvider;

/**
 * The video SDK's default SharedPreferences file (flags, per-tab times, tab corner marks).
 */
public class PrefUtils {

    public static final String PREFS_NAME = "qvideo_sdk_prefs";

    /**
     * The preferences are fetched on every call, not cached, so each call uses whatever context
     * AppContextHolder returns at that moment.
     */
    private static SharedPreferences prefs() {
        return PrefsProvider.getPrefs(AppContextHolder.getContext(), PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        // A get right after a put already sees the new value, because apply updates the in-memory
        // copy before writing to disk.
        PrefsHelper.apply(prefs().edit().putBoolean(key, value));
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        PrefsHelper.apply(prefs().edit().putInt(key, value));
    }

    public static long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        PrefsHelper.apply(prefs().edit().putLong(key, value));
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        PrefsHelper.apply(prefs().edit().putString(key, value));
    }
}
