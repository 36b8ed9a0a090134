/*
 * Stand-in for the 360 video cloud ("QHVC") SDK P2P interface com.qihoo.videocloud.p2p.core.IP2PCore:
 * a P2P engine adapter's life cycle and identity (implemented by YfP2PCore).
 */
package com.qihoo.videocloud.p2p.core;

import android.content.Context;

public interface IP2PCore {
    int initialize(Context context, String cacheDir);

    void destroy();

    boolean isInit();

    String getName();

    String getVersion();
}
