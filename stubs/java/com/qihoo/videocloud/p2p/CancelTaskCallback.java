/*
 * Stand-in for the 360 video cloud ("QHVC") SDK P2P callback com.qihoo.videocloud.p2p.CancelTaskCallback:
 * result of cancelling a P2P task (code 0 = success) and the name of the P2P core that answered.
 */
package com.qihoo.videocloud.p2p;

public interface CancelTaskCallback {
    void onCallback(int code, String coreName);
}
