/*
 * Full-screen host activity: on creation it inflates activity_main and adds a HomeFragment into
 * fragment_stub, and VideoSdk.launchMain starts it with no transition animation. Back presses are
 * reported to EventReporter, then offered to the PlayerView that PlayerFactory keeps for this
 * activity. Only when there is no such player, or it does not consume the press, does exitApp
 * release PlayerConst, clear the global mute flag and finish.
 */
package com.dalvavex.video;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.dalvavex.stats.EventReporter;
import com.dalvavex.video.base.BaseActivity;
import com.dalvavex.video.home.HomeFragment;
import com.dalvavex.video.player.PlayerConst;

import tv.danmaku.ijk.media.PlayerView;

public class MainActivity extends BaseActivity {
    private FrameLayout fragmentStub;

    private static final String TAG = "MainActivity";

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected String getPageId() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // If restoring from savedInstanceState throws, onCreate is retried with null, so the
        // activity starts without restored state instead of failing to launch.
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception e) {
            super.onCreate(null);
        }

        getWindow().setFormat(PixelFormat.TRANSPARENT);
        setFeatureEnabled(false);
        setContentView(R.layout.activity_main);
        fragmentStub = (FrameLayout) findViewById(R.id.fragment_stub);

        final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        HomeFragment mChannelFragment = new HomeFragment();

        fragmentTransaction.add(R.id.fragment_stub, mChannelFragment).show(mChannelFragment);

        fragmentTransaction.commit();
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void init() {
        initExtras();
    }

    private void initExtras() {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see the newest launch intent
        // rather than the one that first created this instance.
        setIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Passes this activity to PlayerFactory before super.onDestroy(), the same call VideoSdk.stopPlayer
        // makes.
        tv.danmaku.ijk.media.PlayerFactory.getInstance().releasePlayerView(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        EventReporter.onEvent(this, "scream_home_back", "click_home_back");

        // The player is looked up per activity, so only a player registered for this activity can
        // intercept back.
        final PlayerView player = tv.danmaku.ijk.media.PlayerFactory.getInstance().getPlayerView(this);

        // For example, with a player that returns true from handleBackPress the activity stays
        // open; with no player, or a false return, the app exits.
        if (player == null || !player.handleBackPress()) {
            exitApp();
        }
    }

    private void exitApp() {
        // Player state and the global mute flag are reset before finish so that the next launch
        // does not inherit them.
        PlayerConst.release();
        PlayerView.setGlobalMute(false);

        finish();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
