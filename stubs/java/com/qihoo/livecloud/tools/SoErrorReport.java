/*
 * Stand-in for the 360 live cloud SDK reporter com.qihoo.livecloud.tools.SoErrorReport: a native library
 * failed to load (where, error code, whether it was a plugin library, whether it was retried). The
 * vendor sends this to its statistics; here it goes to the SDK log.
 */
package com.qihoo.livecloud.tools;

public class SoErrorReport {
    public static void report(String where, int code, boolean plugin, boolean retry) {
        Logger.e("SoErrorReport", "load failed: " + where + " code=" + code + " plugin=" + plugin + " retry=" + retry);
    }
}
