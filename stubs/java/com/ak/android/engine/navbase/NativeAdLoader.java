/*
 * Stand-in for the ak native ad SDK's loader (com.ak.android.engine.navbase.NativeAdLoader), which
 * no registry serves. Obtained from com.ak.android.shell.AKAD.getNativeAdLoader.
 */
package com.ak.android.engine.navbase;

public interface NativeAdLoader {

    /** Requests the ads of the ad space; the listener gets the answer. */
    void loadAds();
}
