package com.dalvavex.video.player;

import com.dalvavex.utils.Logger2;

/**
 * Events of one PlayerViewProxy play, on the player's callback thread. Implementers override the
 * events they handle (PlayerView handles nearly all, the share screen only errors and completion);
 * an event that is not overridden is only logged.
 */
public abstract class PlayerListener {

    private static final String TAG = "PlayerListener";

    /** A start was asked for: the url is being opened. */
    public void onLoadStart() {
        Logger2.log(TAG, "onLoadStart");
    }

    public void onPrepared() {
        Logger2.log(TAG, "onPrepared");
    }

    public void onVideoSizeChanged(int width, int height) {
        Logger2.log(TAG, "onVideoSizeChanged " + width + "x" + height);
    }

    /** The first frame is on screen. */
    public void onRenderStart() {
        Logger2.log(TAG, "onRenderStart");
    }

    /** The stream stalled (no data); PlayerViewProxy.isStalled stays true until stopPlay. */
    public void onStalled() {
        Logger2.log(TAG, "onStalled");
    }

    public void onBufferingStart() {
        Logger2.log(TAG, "onBufferingStart");
    }

    public void onBufferingStop() {
        Logger2.log(TAG, "onBufferingStop");
    }

    public void onError(int what, long extra) {
        Logger2.log(TAG, "onError " + what + " " + extra);
    }

    public void onSeekComplete() {
        Logger2.log(TAG, "onSeekComplete");
    }

    public void onCompletion() {
        Logger2.log(TAG, "onCompletion");
    }

    /** duration and position in milliseconds. */
    public void onProgressChange(int duration, int position) {
        Logger2.log(TAG, "onProgressChange " + position + "/" + duration);
    }

    public void onBufferingUpdate(long percent) {
        Logger2.log(TAG, "onBufferingUpdate " + percent);
    }

    /** A recording started with PlayerViewProxy.startRecord was saved. */
    public void onRecordSuccess() {
        Logger2.log(TAG, "onRecordSuccess");
    }
}
