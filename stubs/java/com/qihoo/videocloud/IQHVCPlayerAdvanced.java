/*
 * Stand-in for the 360 video cloud ("QHVC") player SDK interface
 * com.qihoo.videocloud.IQHVCPlayerAdvanced: the player with display, P2P, speed, recording and
 * snapshot controls, as the app calls it. Implemented by QHVCPlayer.
 */
package com.qihoo.videocloud;

import com.qihoo.livecloud.play.RecordConfig;
import com.qihoo.videocloud.view.QHVCTextureView;

import java.util.Map;

public interface IQHVCPlayerAdvanced extends IQHVCPlayer {

    /** True when the player decodes through the platform's MediaPlayer. */
    boolean isSystemMediaPlayer();

    void enableP2P(boolean enable);

    void setDisplay(QHVCTextureView view);

    void disableRender(boolean disable) throws IllegalStateException;

    void setPlayBackRate(float rate) throws IllegalStateException;

    /** Returns 0 when recording started. */
    int startRecorder(String path, String format, RecordConfig config, OnRecordListener listener);

    /** Returns 0 when a running recording was stopped and saved. */
    int stopRecorder();

    /** Writes the current frame as PNG to path. */
    boolean snapshot(String path);

    /**
     * Transfer statistics (keys "p2p_download_speed", "cdn_download_speed", Long bytes/s), or null
     * when the player has none.
     */
    Map<String, Object> getMediaInformation();

    void setOnPlayerNetStatsListener(OnPlayerNetStatsListener l);

    interface OnPlayerNetStatsListener {
        void onPlayerNetStats(int handle, long dvbps, long dabps, long dvfps, long dafps, long fps, long bitrate,
                              long param1, long param2, long param3);
    }

    interface OnRecordListener {
        void onRecordSuccess();
    }
}
