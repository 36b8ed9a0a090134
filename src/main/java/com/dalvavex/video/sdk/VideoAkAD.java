package com.dalvavex.video.sdk;

import android.content.Context;

import com.dalvavex.utils.Logger2;

/**
 * Setup of the native-ad engine the built-in ad spaces load from. VideoSdk.init calls Init once;
 * the ad space loaders read the context and the debug switches from here when they create their
 * ad requests.
 */
public class VideoAkAD {

    private static volatile Context appContext;
    private static volatile boolean debug;

    /**
     * @param debugMode ad requests in the engine's test mode
     * @param log       engine logging on
     */
    public static void Init(Context context, boolean debugMode, boolean log) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        debug = debugMode;
        Logger2.debug("VideoAkAD", "ad engine set up, debug=" + debugMode + ", log=" + log);
    }

    /** Null before Init. */
    public static Context getContext() {
        return appContext;
    }

    public static boolean isDebug() {
        return debug;
    }
}
