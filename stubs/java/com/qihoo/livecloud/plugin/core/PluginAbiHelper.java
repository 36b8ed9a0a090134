/*
 * Stand-in for the 360 live cloud SDK helper com.qihoo.livecloud.plugin.core.PluginAbiHelper: the ABI
 * whose native libraries the app uses (the device's preferred one), e.g. "arm64-v8a" or "x86_64".
 */
package com.qihoo.livecloud.plugin.core;

import android.content.Context;
import android.os.Build;

public class PluginAbiHelper {
    @SuppressWarnings("deprecation")
    public static String getCurrentAbi(Context context) {
        if (Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0) {
            return Build.SUPPORTED_ABIS[0];
        }
        return Build.CPU_ABI;
    }
}
