/*
 * Stand-in for the 360 video cloud ("QHVC") SDK P2P type com.qihoo.videocloud.p2p.TaskInfo: the state of
 * one P2P download task, filled by a P2P core (YfP2PCore.getTaskInfo) from the engine's status
 * struct (com.yunfan.net.b_2, whose fields are long). Speeds in bytes/s, sizes in bytes.
 */
package com.qihoo.videocloud.p2p;

public class TaskInfo {
    public long downSpeed;
    public long p2pDownSpeed;
    public long cdnDownSpeed;
    public long p2pDownSize;
    public long cdnDownSize;
    public long cachedSize;
    public long totalSize;
    /** The whole file is in the cache. */
    public boolean cacheFinish;
}
