/*
 * Stand-in for the 360 video cloud SDK net.qihoo.videocloud.LocalServer: a native caching proxy on the
 * loopback that the player reads through (getPlayUrl) and that pre-loads the start of upcoming videos.
 * No native proxy runs here: getPlayUrl hands the url back unchanged, so the player fetches it
 * directly and nothing is cached locally (getFileAvailedSize answers 0 cached milliseconds). The
 * settings and the pre-cache requests are kept, so they can be inspected.
 */
package net.qihoo.videocloud;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class LocalServer {
    private static final String TAG = "LocalServer";
    public static final String VERSION = "1.0.0.0";

    private static Context context;
    private static String cacheDir;
    private static String appVersion;
    private static String sdkName;
    private static int logLevel;
    private static int cacheSizeMb;
    private static boolean initialized;
    private static final Map<String, String> precaching = new LinkedHashMap<String, String>();

    /** extra: vendor options, null for the defaults. */
    public static synchronized void initialize(Context ctx, String dir, String version, String name, Object extra) {
        context = ctx != null ? ctx.getApplicationContext() : null;
        cacheDir = dir;
        appVersion = version;
        sdkName = name;
        initialized = true;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static synchronized String getCacheDir() {
        return cacheDir;
    }

    public static synchronized void setLogLevel(int level) {
        logLevel = level;
    }

    public static synchronized void setCacheSize(int sizeMb) {
        cacheSizeMb = sizeMb;
    }

    public static synchronized int getCacheSize() {
        return cacheSizeMb;
    }

    public static synchronized void destroy() {
        precaching.clear();
        initialized = false;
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
        precaching.put(id, url);
        if (logLevel >= 4) {
            Log.d(TAG, "precache " + id + " (" + sdkName + " " + appVersion + ") " + url);
        }
    }

    public static synchronized void cancelPrecache(String id) {
        precaching.remove(id);
    }

    public static synchronized boolean isPrecaching(String id) {
        return precaching.containsKey(id);
    }
}
