package com.qihoo.stats.agent.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates and times of the agent's sends, in the SharedPreferences file "qhstat_prefs": a date mark
 * is the day (yyyyMMdd), a time mark the moment in milliseconds.
 */
public class PrefsStore {

    private static final String NAME = "qhstat_prefs";

    public enum SendKey {
        StartDate, LastSendDate, LastSendTime, SurvivalSendDate, SurvivalSendTime, SurvivalSaveDate
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    public static void markDate(Context context, String key) {
        prefs(context).edit().putString(key, today()).apply();
    }

    /** True when key was marked today. */
    public static boolean checkDate(Context context, String key) {
        return today().equals(prefs(context).getString(key, null));
    }

    public static void markTime(Context context, String key) {
        prefs(context).edit().putLong(key, System.currentTimeMillis()).apply();
    }

    /** True when at least intervalSeconds passed since key was marked, or it never was. */
    public static boolean checkInterval(Context context, String key, long intervalSeconds) {
        long last = prefs(context).getLong(key, 0L);
        return last == 0L || Math.abs(System.currentTimeMillis() - last) >= intervalSeconds * 1000L;
    }
}
