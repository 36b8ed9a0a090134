package com.dalvavex.video.base.lifecycle;

import tv.danmaku.ijk.media.PlayerView;

/**
 * What a player activity does with its PlayerView at each lifecycle step. PlayerActivity forwards
 * its onResume, onPause, onStop, onStart and onRestart here; the player may be null once the
 * activity has been destroyed.
 */
public interface PlayerLifecycle {

    void onResume(PlayerView player);

    void onPause(PlayerView player);

    void onStop(PlayerView player);

    void onStart(PlayerView player);

    void onRestart(PlayerView player);
}
