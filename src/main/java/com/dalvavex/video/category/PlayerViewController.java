/*
 * Adapts a PlayerView to the PlayerControler callbacks: stop resets the view, pause calls onPause
 * and resume calls onResume(true). Each call does nothing when the view is null.
 */
package com.dalvavex.video.category;

import com.dalvavex.video.sdk.listener.PlayerControler;

import tv.danmaku.ijk.media.PlayerView;

public class PlayerViewController implements PlayerControler {

    private PlayerView playerView;

    public PlayerViewController(PlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public void stopVideo() {
        if (playerView != null) {
            playerView.reset();
        }
    }

    @Override
    public void pauseVideo() {
        if (playerView != null) {
            playerView.onPause();
        }
    }

    @Override
    public void resumevideo() {
        if (playerView != null) {
            playerView.onResume(true);
        }
    }
}
