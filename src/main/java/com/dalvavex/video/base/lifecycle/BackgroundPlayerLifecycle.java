/*
 * Keeps the player running while the activity is only paused. It pauses the player on stop and
 * resumes it with onResume(true) on start or restart; null players are ignored.
 */
package com.dalvavex.video.base.lifecycle;

import tv.danmaku.ijk.media.PlayerView;

public class BackgroundPlayerLifecycle implements PlayerLifecycle {
    @Override
    public void onResume(PlayerView player) {
        //do nothing
    }

    @Override
    public void onPause(PlayerView player) {
        // do nothing
    }

    @Override
    public void onStop(PlayerView player) {
        if (player != null) {
            player.onPause();
        }
    }

    @Override
    public void onStart(PlayerView player) {
        if (player != null) {
            player.onResume(true);
        }
    }

    @Override
    public void onRestart(PlayerView player) {
        // When Android brings an activity back from stopped it calls onRestart before onStart, so
        // the player gets onResume(true) from both.
        if (player != null) {
            player.onResume(true);
        }
    }
}
