/*
 * Stand-in for the 360 live cloud SDK helper com.qihoo.livecloud.tools.SoLoadTool: after native libraries
 * were loaded, checks that the SDK's tools are usable and logs the result.
 */
package com.qihoo.livecloud.tools;

import android.content.Context;

public class SoLoadTool {
    public static boolean verifyLibrary(Context context) {
        boolean loaded = Stats.isSoLoaded();
        Logger.d("SoLoadTool", "verifyLibrary loaded=" + loaded + " version=" + Stats.getVersion());
        return loaded;
    }
}
