/*
 * Holds the retry progress of one video image load: its pending timeout, retry count and video.
 */
package com.dalvavex.video.ad;

import com.dalvavex.video.datamanager.VideoResInfo;

class CycleState {

    Runnable pendingTask;
    int retryCount;
    VideoResInfo videoItem;

    public CycleState(VideoResInfo videoItem) {
        this.videoItem = videoItem;
    }
}
