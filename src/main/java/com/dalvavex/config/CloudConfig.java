package com.dalvavex.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalvavex.utils.AppContextHolder;

/**
 * Values of the cloud (server-side) configuration, kept in a SharedPreferences file whose name the
 * caller gives ("cloud_config_file"): a value that was never delivered reads as the caller's default.
 * Values can be stored as text too ("33", "true"); they are converted on reading.
 */
public class CloudConfig {

    private static SharedPreferences prefs(String file) {
        return AppContextHolder.getContext().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static String getString(String file, String key, String defValue) {
        Object value = prefs(file).getAll().get(key);
        return value == null ? defValue : value.toString();
    }

    public static int getInt(String file, String key, int defValue) {
        Object value = prefs(file).getAll().get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException e) {
                return defValue;
            }
        }
        return defValue;
    }

    public static boolean getBoolean(String file, String key, boolean defValue) {
        Object value = prefs(file).getAll().get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        if (value instanceof String) {
            String s = ((String) value).trim();
            if ("true".equalsIgnoreCase(s) || "1".equals(s)) {
                return true;
            }
            if ("false".equalsIgnoreCase(s) || "0".equals(s)) {
                return false;
            }
        }
        return defValue;
    }
}
