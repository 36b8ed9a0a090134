package com.dalvavex.utils;

import android.content.Context;

/**
 * Holds the application context of the video SDK. VideoSdk.init sets it first, before anything
 * else of the SDK runs; every other class reads it from here.
 */
public class AppContextHolder {

    private static volatile Context context;

    /**
     * Keeps the application context of the given one, so an Activity passed in is not leaked.
     */
    public static void setContext(Context ctx) {
        if (ctx == null) {
            context = null;
            return;
        }
        Context app = ctx.getApplicationContext();
        context = app != null ? app : ctx;
    }

    public static Context getContext() {
        return context;
    }

    public static Context getAppContext() {
        return context;
    }

    public static Context get() {
        return context;
    }
}
