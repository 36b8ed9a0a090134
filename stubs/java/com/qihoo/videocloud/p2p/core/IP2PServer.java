/*
 * Stand-in for the 360 video cloud ("QHVC") SDK P2P interface com.qihoo.videocloud.p2p.core.IP2PServer:
 * the tasks and cache a P2P engine adapter serves (implemented by YfP2PCore). Codes as YfP2PCore gives
 * them: 0 success, 1000 bad input, 1001 unknown url, 1002 not initialised, 2000-2009 engine errors.
 */
package com.qihoo.videocloud.p2p.core;

import com.qihoo.videocloud.p2p.CancelTaskCallback;
import com.qihoo.videocloud.p2p.CreateTaskCallback;
import com.qihoo.videocloud.p2p.TaskInfo;

public interface IP2PServer {
    int setCacheSize(int cacheSize);

    int clearCache();

    int enableUpload(boolean enable);

    void createTask(String url, CreateTaskCallback callback);

    void cancelTask(String url, CancelTaskCallback callback);

    int setVideoDuration(String url, int duration);

    int getTaskInfo(String url, TaskInfo info);

    long getContinuousCacheSizeFromPos(String url, long pos);
}
