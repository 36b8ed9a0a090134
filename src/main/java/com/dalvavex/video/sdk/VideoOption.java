package com.dalvavex.video.sdk;

import com.dalvavex.video.sdk.listener.AdViewListener;
import com.dalvavex.video.sdk.listener.FragmentLifeCycle;
import com.dalvavex.video.sdk.listener.VideoPlayListener;

/**
 * The host app's hooks into the video SDK, given to VideoSdk.init: the view for the big ad on the
 * detail page, the play events, and the detail page's lifecycle.
 */
public class VideoOption {

    /** Supplies the ad view under the player on the detail page; null uses the SDK's own. */
    public AdViewListener bigImgListener;
    /** Told when a video starts, pauses, resumes, finishes, is left or goes full screen. */
    public VideoPlayListener playCtrlListener;
    /** Told of the detail page's lifecycle steps. */
    public FragmentLifeCycle DetailFragmentListener;

    public VideoOption() {
    }

    /** A copy of other's hooks; null gives an option without hooks. */
    public VideoOption(VideoOption other) {
        if (other != null) {
            bigImgListener = other.bigImgListener;
            playCtrlListener = other.playCtrlListener;
            DetailFragmentListener = other.DetailFragmentListener;
        }
    }
}
