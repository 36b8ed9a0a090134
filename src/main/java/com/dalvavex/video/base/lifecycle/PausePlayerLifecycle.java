/*
 * Ties playback to the foreground: onPause pauses the player and onResume resumes it with
 * onResume(false), while stop, start and restart leave it alone; null players are ignored.
 */
package com.dalvavex.video.base.lifecycle;

import tv.danmaku.ijk.media.PlayerView;

public class PausePlayerLifecycle implements PlayerLifecycle {

    @Override
    public void onResume(PlayerView player) {
        if (player != null) {
            player.onResume(false);
        }
    }

    @Override
    public void onPause(PlayerView player) {
        if (player != null) {
            player.onPause();
        }
    }

    @Override
    public void onStop(PlayerView player) {
        //do nothing
    }

    @Override
    public void onStart(PlayerView player) {
        // do nothing
    }

    @Override
    public void onRestart(PlayerView player) {
        // do nothing
    }
}
