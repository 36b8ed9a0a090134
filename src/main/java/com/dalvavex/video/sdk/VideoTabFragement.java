package com.dalvavex.video.sdk;

import com.dalvavex.video.home.HomeFragment;

/**
 * The video home (category tabs with their feeds) as a fragment for the host app's own screen
 * (VideoSdk.getTabFragment). Hosts switch their tabs by hiding and showing fragments, which does
 * not pause a fragment, so the player is paused while this one is hidden and resumed when shown.
 */
public class VideoTabFragement extends HomeFragment {

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (mPlayer != null) {
            if (hidden) {
                mPlayer.onPause();
            } else {
                mPlayer.onResume(true);
            }
        }
    }
}
