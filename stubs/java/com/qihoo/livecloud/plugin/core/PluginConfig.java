/*
 * Stand-in for the 360 live cloud SDK holder com.qihoo.livecloud.plugin.core.PluginConfig: the application
 * context the plugin parts use (set by QHVCSdk.init, or by the first plugin install).
 */
package com.qihoo.livecloud.plugin.core;

import android.content.Context;

public class PluginConfig {
    private static volatile Context appContext;

    public static void setAppContext(Context context) {
        appContext = context != null ? context.getApplicationContext() : null;
    }

    /** Null until a context was set. */
    public static Context getAppContext() {
        return appContext;
    }
}
