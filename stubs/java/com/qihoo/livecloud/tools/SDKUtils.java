/*
 * Stand-in for the 360 live cloud SDK helper com.qihoo.livecloud.tools.SDKUtils: loads a native library
 * by name; false when it is not on the device (as under Robolectric), with the failure reported.
 */
package com.qihoo.livecloud.tools;

import android.content.Context;

public class SDKUtils {
    public static boolean loadLibrary(Context context, String name) {
        try {
            System.loadLibrary(name);
            return true;
        } catch (Throwable e) {
            SoErrorReport.report(name, -1, false, false);
            return false;
        }
    }
}
