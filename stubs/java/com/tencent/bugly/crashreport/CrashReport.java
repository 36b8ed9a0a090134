/*
 * Stand-in for the Bugly crash report SDK (com.tencent.bugly.crashreport.CrashReport). Bugly is
 * served (com.tencent.bugly:crashreport aar) but ships native code, so this plain class is used
 * instead. There is no report service: a caught exception is written to the log only, and no
 * JavaScript monitor is installed. Only the members the app calls.
 */
package com.tencent.bugly.crashreport;

import android.util.Log;
import android.webkit.WebView;

public class CrashReport {

    private static final String TAG = "CrashReport";

    private CrashReport() {
    }

    /** Reports a caught exception; with no report service it goes to the log. */
    public static void postCatchedException(Throwable thr) {
        Log.w(TAG, "caught exception (not reported, no crash report service)", thr);
    }

    /**
     * Would install Bugly's JavaScript exception monitor in the page. There is none here, so
     * nothing is installed and false is returned.
     */
    public static boolean setJavascriptMonitor(WebView webView, boolean autoInject) {
        return false;
    }
}
