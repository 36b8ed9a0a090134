package com.dalvavex.video.sdk.listener;

import android.content.Context;
import android.view.View;

/**
 * Supplies the ad view shown under the player on the detail page.
 */
public interface AdViewListener {

    /**
     * The ad view for the video with this title and these tags; loadListener is told when the ad
     * has loaded. Null when there is no ad.
     */
    View GetView(Context context, String title, String[] tags, IncomeAdLoadListener loadListener);

    /** The page is going away: free the view. */
    void ReleaseView();

    /** Switches to the next ad; false when there is none. */
    boolean playNextAd();
}
