/*
 * Stand-in for the 360 video cloud ("QHVC") player SDK interface com.qihoo.videocloud.IQHVCPlayer.
 * The vendor SDK (Java face over native player libraries) is not served by any registry; this
 * declares the members and listener types the app calls. QHVCPlayer implements it on top of
 * android.media.MediaPlayer. Every callback carries the player's handle (QHVCPlayer.getPlayerId).
 */
package com.qihoo.videocloud;

import java.util.Map;

public interface IQHVCPlayer {

    void setDataSource(int playType, String url, String channelId, String sn, Map<String, Object> options)
            throws IllegalStateException;

    void prepareAsync() throws IllegalStateException;

    void start() throws IllegalStateException;

    void pause() throws IllegalStateException;

    void stop(int reason) throws IllegalStateException;

    void release();

    boolean isPlaying();

    boolean isPaused();

    boolean isMute();

    void setMute(boolean mute) throws IllegalStateException;

    long getPlayerId();

    int getCurrentPosition();

    int getDuration();

    void seekTo(int msec, boolean accurate) throws IllegalStateException;

    void setOnPreparedListener(OnPreparedListener l);

    void setOnInfoListener(OnInfoListener l);

    void setOnBufferingEventListener(OnBufferingEventListener l);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener l);

    void setOnCompletionListener(OnCompletionListener l);

    void setOnErrorListener(OnErrorListener l);

    void setOnSeekCompleteListener(OnSeekCompleteListener l);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l);

    void setOnProgressChangeListener(onProgressChangeListener l);

    interface OnPreparedListener {
        void onPrepared();
    }

    /**
     * what: 2001 first frame rendered, 2010 a frame is ready for render_proc, 2012 playback stalled,
     * 2013 render device error, 2014 rendering stopped.
     */
    interface OnInfoListener {
        void onInfo(int handle, int what, int extra);
    }

    interface OnBufferingEventListener {
        void onBufferingStart(int handle);

        void onBufferingProgress(int handle, int progress);

        void onBufferingStop(int handle);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(int handle, int percent);
    }

    interface OnCompletionListener {
        void onCompletion(int handle);
    }

    interface OnErrorListener {
        boolean onError(int handle, int what, int extra);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(int handle);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(int handle, int width, int height);
    }

    /** Lower-case "on" as in the SDK. total and progress are in milliseconds. */
    interface onProgressChangeListener {
        void onProgressChange(int handle, int total, int progress);
    }
}
