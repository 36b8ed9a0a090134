package com.dalvavex.video.params;

import android.view.View;

import com.dalvavex.video.datamanager.VideoResInfo;

/**
 * What the detail page is opened with (VideoNavigator.openVideoDetailsByParams). Built with
 * {@link LaunchParamsBuilder}; unset values are the page's defaults (auto play on, nothing else).
 */
public class LaunchParams {

    public VideoResInfo videoResInfo;
    /** Where the open came from, reported by the page as "clickfrom". */
    public String clickFrom;
    public int videoPos;
    public boolean jumpFromHomePage;
    public boolean scrollToComment;
    /** Package of the app that opened the page, to go back to when it closes. */
    public String fromPkg;
    public String appId;
    public boolean fromOnNewIntent;
    public boolean autoPlay = true;
    /** View the page's opening transition starts from; null for a plain start. */
    public View transitionView;

    public static class LaunchParamsBuilder {

        private final LaunchParams params = new LaunchParams();

        public LaunchParamsBuilder setVideo(VideoResInfo video) {
            params.videoResInfo = video;
            return this;
        }

        public LaunchParamsBuilder setSource(String clickFrom) {
            params.clickFrom = clickFrom;
            return this;
        }

        public LaunchParams build() {
            return params;
        }
    }
}
