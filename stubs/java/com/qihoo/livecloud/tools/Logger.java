/*
 * Stand-in for the 360 live cloud SDK log com.qihoo.livecloud.tools.Logger: writes to logcat once
 * enable() was called (the app does so in debug mode), quiet before.
 */
package com.qihoo.livecloud.tools;

import android.util.Log;

public class Logger {
    private static volatile boolean enabled;

    public static void enable() {
        enabled = true;
    }

    public static void v(String tag, String msg) {
        if (enabled) {
            Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }
    }
}
