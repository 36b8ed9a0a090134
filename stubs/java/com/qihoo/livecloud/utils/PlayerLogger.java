/*
 * Stand-in for the 360 live cloud SDK player log com.qihoo.livecloud.utils.PlayerLogger, which writes to logcat.
 */
package com.qihoo.livecloud.utils;

import android.util.Log;

public class PlayerLogger {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
