package com.dalvavex.video.sdk;

/**
 * A source of ads (income) for one ad slot: the built-in ad space loaders, or loaders the host app
 * gives with VideoSdk.setIncomeLoaders.
 */
public interface IncomeLoader {

    /**
     * The next ad ready to show, null when none is loaded. take true hands it out (it is not given
     * again); false only looks at it.
     */
    IncomeData getAdItem(boolean take);

    /** Starts loading count more ads. */
    void loadAds(int count);
}
