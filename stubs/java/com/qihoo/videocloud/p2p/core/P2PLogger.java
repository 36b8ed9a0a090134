/*
 * Stand-in for the 360 video cloud ("QHVC") SDK P2P log com.qihoo.videocloud.p2p.core.P2PLogger, which
 * writes to logcat.
 */
package com.qihoo.videocloud.p2p.core;

import android.util.Log;

public class P2PLogger {
    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
