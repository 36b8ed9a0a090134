/*
 * Stand-in for the 360 video cloud ("QHVC") SDK P2P callback com.qihoo.videocloud.p2p.CreateTaskCallback:
 * result of creating a P2P task (code 0 = success), the url to play (the P2P url, or the original one)
 * and the name of the P2P core that answered.
 */
package com.qihoo.videocloud.p2p;

public interface CreateTaskCallback {
    void onCallback(int code, String playUrl, String coreName);
}
