/*
 * Base activity that owns a PlayerView and routes the activity's lifecycle to a swappable
 * PlayerLifecycle policy. initContentView sets the layout and creates the player through
 * PlayerFactory, with PausePlayerLifecycle as the default policy. Each lifecycle callback then
 * hands the player to that policy. Back presses go first to an optional BackPressHandler, then to
 * the factory's player view, and only then to the default action. onDestroy releases the factory's
 * view for this activity and drops the field.
 */
package com.dalvavex.video.base;

import android.content.Intent;
import android.view.LayoutInflater;

import com.dalvavex.video.R;
import com.dalvavex.video.base.lifecycle.PausePlayerLifecycle;
import com.dalvavex.video.base.lifecycle.PlayerLifecycle;
import com.dalvavex.video.video.model.AppPathUtil;
import com.dalvavex.video.widget.video.VideoCtrlLayer;
import com.dalvavex.video.widget.video.VideoFullCtrlLayer;

import tv.danmaku.ijk.media.PlayerView;
import tv.danmaku.ijk.media.PlayerFactory;

/**
 * 播放器基类
 */
public abstract class PlayerActivity extends BaseVideoActivity {

    protected PlayerView player;

    private PlayerLifecycle lifecycle;
    private boolean pendingResume = false;
    private BackPressHandler backListener;
    private VideoCtrlLayer ctrlLayer;

    /**
     * Replaces the policy the lifecycle callbacks use; a call made before initPlayer runs is
     * overwritten by the default set there. Passing null stops forwarding, since every callback
     * checks for null.
     */
    public void setLifecycle(PlayerLifecycle lifecycle) {
        this.lifecycle = lifecycle;
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_video_wrapper);
        initPlayer();
    }

    protected void initPlayer() {
        // This activity is the argument here and also the one later given to getPlayerView and
        // releasePlayerView, so onBackPressed and onDestroy reach the view through the factory.
        player = PlayerFactory.getInstance().createPlayerView(this, AppPathUtil.getStoragePath());
        lifecycle = new PausePlayerLifecycle();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The policy runs after super.onResume here, while the pause, stop, start and restart
        // callbacks run it before calling super.
        if (lifecycle != null) {
            lifecycle.onResume(player);
        }
        if (pendingResume) {
            pendingResume = false;
        }
    }

    @Override
    protected void onPause() {
        if (lifecycle != null) {
            lifecycle.onPause(player);
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (lifecycle != null) {
            lifecycle.onStop(player);
        }
        super.onStop();
    }

    @Override
    protected void onStart() {
        if (lifecycle != null) {
            lifecycle.onStart(player);
        }
        super.onStart();
    }

    @Override
    protected void onRestart() {
        if (lifecycle != null) {
            lifecycle.onRestart(player);
        }
        super.onRestart();
    }

    public void setBackListener(BackPressHandler backListener) {
        this.backListener = backListener;
    }

    @Override
    public void onBackPressed() {
        // The back handler is asked first, then the PlayerView from PlayerFactory. If either returns true,
        // the default back action is skipped.
        if (backListener != null && backListener.onBackIntercepted()) {
            return;
        }

        PlayerView player = PlayerFactory.getInstance().getPlayerView(this);
        if (player != null && player.handleBackPress()) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        PlayerFactory.getInstance().releasePlayerView(this);
        player = null;
        super.onDestroy();
    }

    public VideoCtrlLayer getCtrlLayer() {
        // Inflated once on first use with no parent and then cached; the layout's root must be a
        // VideoFullCtrlLayer or the cast throws ClassCastException.
        if (ctrlLayer == null) {
            ctrlLayer = (VideoFullCtrlLayer) LayoutInflater.from(this).inflate(
                    R.layout.video_controller_full_imp_layout, null, false);
        }
        return ctrlLayer;
    }

    /**
     * Return true from onBackIntercepted to consume the back press; false lets the player and then
     * the activity handle it.
     */
    public interface BackPressHandler {
        public boolean onBackIntercepted();
    }
}
