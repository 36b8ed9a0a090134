/*
 * Stand-in for the 360 video cloud ("QHVC") SDK P2P helper com.qihoo.videocloud.p2p.core.Util: loads a P2P
 * engine's native library. Returns false when the library is not on the device (as here).
 */
package com.qihoo.videocloud.p2p.core;

import android.content.Context;
import android.util.Log;

public class Util {
    public static boolean loadLibrary(Context context, String name) {
        try {
            System.loadLibrary(name);
            return true;
        } catch (Throwable e) {
            Log.w("P2PServer", "loadLibrary " + name + ": " + e);
            return false;
        }
    }
}
