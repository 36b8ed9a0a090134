/*
 * Stand-in for the 360 video cloud SDK net.qihoo.videocloud.LocalServer: a native caching proxy on the
 * loopback that the player reads through (getPlayUrl) and that pre-loads the start of upcoming videos.
 * No native proxy runs here: getPlayUrl hands the url back unchanged, so the player fetches it
 * directly and nothing is cached locally (getFileAvailedSize answers 0 cached milliseconds). The
 * cache size and the pre-cache requests are taken and dropped; pre-cache requests are logged at log
 * level 4 and up.
 */
package net.qihoo.videocloud;

import android.content.Context;
import android.util.Log;

public class LocalServer {
    private static final String TAG = "LocalServer";
    public static final String VERSION = "1.0.0.0";

    private static String appVersion;
    private static String sdkName;
    private static int logLevel;

    /** extra: vendor options, null for the defaults. */
    public static synchronized void initialize(Context ctx, String dir, String version, String name, Object extra) {
        appVersion = version;
        sdkName = name;
    }

    public static synchronized void setLogLevel(int level) {
        logLevel = level;
    }

    public static synchronized void setCacheSize(int sizeMb) {
    }

    public static synchronized void destroy() {
    }

    /** The url to give the player for the video id: the url itself, as no proxy runs. */
    public static String getPlayUrl(String id, String url) {
        return url;
    }

    /** Milliseconds from pos on that are in the local cache: none, nothing is cached. */
    public static int getFileAvailedSize(String id, String url, int pos, int duration) {
        return 0;
    }

    public static synchronized void doPrecache(String id, String url, int timeoutMs) {
        if (logLevel >= 4) {
            Log.d(TAG, "precache " + id + " (" + sdkName + " " + appVersion + ") " + url);
        }
    }

    public static synchronized void cancelPrecache(String id) {
    }
}
