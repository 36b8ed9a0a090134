package com.dalvavex.video.sdk.listener;

/**
 * Told when the ads of an ad view have loaded.
 */
public interface IncomeAdLoadListener {

    /**
     * count ads are ready; the view wants to switch to the next one every refreshInterval ms
     * (0: no switching). Returns whether the page shows them.
     */
    boolean OnAdLoadSucess(int count, int refreshInterval);
}
