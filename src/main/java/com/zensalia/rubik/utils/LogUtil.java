/*
 * Writes messages to Android's log at verbose, debug and info level, all under the single tag
 * "Rubik".
 */
package com.zensalia.rubik.utils;

import android.util.Log;

/**
 * 日志输出，统一使用同一个TAG
 */
public class LogUtil {
    private static final String TAG = "Rubik";

    public static void log(String msg) {
        Log.v(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }
}
