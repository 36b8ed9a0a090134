/*
 * Stand-in for the 360 live cloud SDK statistics/tools class com.qihoo.livecloud.tools.Stats. The vendor
 * class is a Java face over the native "transcore" library (config decryption, play statistics).
 * Here: the ids QHVCSdk.init hands over become the common url parameters of SDK requests; the cloud
 * config needs no decryption (the vendor's key lives in its native library, so a stand-in config
 * server sends the JSON in the clear and decryptConfig reads it as UTF-8); no native library is
 * needed, so the tools count as loaded.
 */
package com.qihoo.livecloud.tools;

import android.content.Context;
import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class Stats {
    private static final String TAG = "Stats";
    private static final String VERSION = "2.0.2.0";

    private static volatile Context context;
    private static volatile String businessId;
    private static volatile String appVersion;
    private static volatile String userId;
    private static volatile String machineId;

    public static synchronized void init(Context ctx, String bid, String version, String uid, String mid) {
        context = ctx != null ? ctx.getApplicationContext() : null;
        businessId = bid;
        appVersion = version;
        userId = uid;
        machineId = mid;
    }

    /** The application context given to QHVCSdk.init, or null before it. */
    public static Context getContext() {
        return context;
    }

    /** Query parameters every SDK request carries. */
    public static Map<String, String> getCommonUrlParam() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("bid", nonNull(businessId));
        params.put("ver", nonNull(appVersion));
        params.put("sdkver", VERSION);
        params.put("uid", nonNull(userId));
        params.put("mid", nonNull(machineId));
        params.put("os", "android");
        params.put("osver", nonNull(Build.VERSION.RELEASE));
        params.put("model", nonNull(Build.MODEL));
        return params;
    }

    public static String decryptConfig(byte[] data) throws UnsupportedEncodingException {
        return data == null ? "" : new String(data, "UTF-8");
    }

    public static String getVersion() {
        return VERSION;
    }

    public static boolean isSoLoaded() {
        return true;
    }

    /** The user ended the play session sid. */
    public static void userStop(String sid) {
        Logger.d(TAG, "userStop sid=" + sid);
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
