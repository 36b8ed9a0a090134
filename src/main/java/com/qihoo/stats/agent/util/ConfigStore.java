package com.qihoo.stats.agent.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo.stats.agent.StatAgent;

/**
 * Settings of the agent (user id, tags, the last server IP, the last failed transport, the
 * statistics config) in the SharedPreferences file "qhstat_config".
 */
public class ConfigStore {

    private static final String NAME = "qhstat_config";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static long getLong(Context context, String key, long def) {
        return prefs(context).getLong(key, def);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }

    /** The app's extra tag of one category, kept as "extraTag_<category>". */
    public static void putExtraTag(Context context, String extraTag, StatAgent.EventCategory category) {
        putString(context, "extraTag_" + category.name(), extraTag);
    }
}
