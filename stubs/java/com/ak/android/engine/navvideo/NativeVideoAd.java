/*
 * Stand-in for the ak native ad SDK's video ad (com.ak.android.engine.navvideo.NativeVideoAd),
 * which no registry serves. A NativeAd that may carry a video.
 */
package com.ak.android.engine.navvideo;

import com.ak.android.engine.nav.NativeAd;

public interface NativeVideoAd extends NativeAd {

    boolean hasVideo();
}
