/*
 * Builds the detail page's ad view and feeds it from the loader that
 * IncomeLoaderManager.getDetailBigImageLoader returns. GetView resets earlier state, inflates a
 * hidden view and tries takeAds; if nothing is queued yet, it asks the loader for a load and polls
 * on the main looper. takeAds moves queued ads into the local list, shows the first one and tells
 * the page the count and the switch interval. playNextAd then cycles through them, and ReleaseView
 * stops polling and drops the view and the ads.
 */
package com.dalvavex.video.income.view.listener;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvavex.video.R;
import com.dalvavex.video.VideoSdk;
import com.dalvavex.video.VideoSetting;
import com.dalvavex.video.category.AdSpace;
import com.dalvavex.video.image.ImageLoader;
import com.dalvavex.video.income.IncomeLoaderManager;
import com.dalvavex.video.sdk.IncomeData;
import com.dalvavex.video.sdk.IncomeLoader;
import com.dalvavex.video.sdk.listener.AdViewListener;
import com.dalvavex.video.sdk.listener.IncomeAdLoadListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The detail page's big image ad when the host app gives none of its own: the ads of the
 * "detail_bigimage" ad space shown one at a time in R.layout.detail_big_image_ad. The page is told
 * how many there are and switches to the next one with playNextAd. When no ad is loaded yet, a
 * load is started and the view fills in once the ads have come (checked for a short while).
 */
public class DefaultAdViewListener implements AdViewListener {

    private static final int MAX_ADS = 5;
    /**
     * Polling for a first ad lasts at most WAIT_STEPS times WAIT_STEP_MS, i.e. 10 × 1000 ms = 10
     * seconds after GetView.
     */
    private static final long WAIT_STEP_MS = 1000L;
    private static final int WAIT_STEPS = 10;
    /**
     * Used when the setting has no space from getAdSpace(3) or its interval is not positive.
     */
    private static final int DEFAULT_INTERVAL_MS = 10000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<IncomeData> ads = new ArrayList<>();
    private View adView;
    /**
     * Index in ads of the ad on screen; -1 before the first playNextAd.
     */
    private int current = -1;
    private IncomeAdLoadListener loadListener;
    private int waitSteps;

    @Override
    public View GetView(Context context, String title, String[] tags, IncomeAdLoadListener listener) {
        IncomeLoader loader = IncomeLoaderManager.getDetailBigImageLoader();
        if (loader == null || context == null) {
            return null;
        }
        // Releasing first cancels polling left from a previous view and drops its ads, so only the
        // new view gets filled.
        ReleaseView();
        loadListener = listener;
        adView = LayoutInflater.from(context).inflate(R.layout.detail_big_image_ad, null, false);
        adView.setVisibility(View.GONE);
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are passed on only while an ad is shown and only when the view's context is
                // an Activity.
                if (current >= 0 && current < ads.size() && v.getContext() instanceof Activity) {
                    ads.get(current).OnAdClick((Activity) v.getContext(), v);
                }
            }
        });
        if (!takeAds(loader)) {
            loader.loadAds(1);
            waitSteps = 0;
            handler.postDelayed(waitForAds, WAIT_STEP_MS);
        }
        return adView;
    }

    private final Runnable waitForAds = new Runnable() {
        @Override
        public void run() {
            IncomeLoader loader = IncomeLoaderManager.getDetailBigImageLoader();
            // Polling ends once the view is released, the loader is gone, or ads have arrived.
            if (adView == null || loader == null || takeAds(loader)) {
                return;
            }
            // The first check is posted from GetView and waitSteps counts the checks, so they run
            // at 1 s through 10 s and then stop.
            if (++waitSteps < WAIT_STEPS) {
                handler.postDelayed(this, WAIT_STEP_MS);
            }
        }
    };

    /**
     * Takes the ads that are loaded; false when there is none yet.
     */
    private boolean takeAds(IncomeLoader loader) {
        IncomeData ad;
        // Takes from the loader, so each ad held here leaves the loader's queue, which the loader
        // may answer with a refill.
        while (ads.size() < MAX_ADS && (ad = loader.getAdItem(true)) != null) {
            ads.add(ad);
        }
        if (ads.isEmpty()) {
            return false;
        }
        // Reset so that playNextAd shows ads.get(0) first.
        current = -1;
        playNextAd();
        if (loadListener != null) {
            loadListener.OnAdLoadSucess(ads.size(), getInterval());
        }
        return true;
    }

    private int getInterval() {
        VideoSetting setting = VideoSdk.getInstance().getSetting();
        AdSpace space = setting == null ? null : setting.getAdSpace(3);
        return space != null && space.getInterval() > 0 ? space.getInterval() : DEFAULT_INTERVAL_MS;
    }

    @Override
    public boolean playNextAd() {
        if (adView == null || ads.isEmpty()) {
            return false;
        }
        // Wraps around; e.g. with 3 ads, current goes 0, 1, 2, 0.
        current = (current + 1) % ads.size();
        IncomeData ad = ads.get(current);
        ImageLoader.load((SimpleDraweeView) adView.findViewById(R.id.detail_ad_image), ad.getContentImgUrl());
        ((TextView) adView.findViewById(R.id.detail_ad_title)).setText(ad.getTitle());
        adView.setVisibility(View.VISIBLE);
        // Each switch reports a show of the ad now on screen.
        ad.OnAdShow(adView);
        // True only when there is another ad to switch to.
        return ads.size() > 1;
    }

    @Override
    public void ReleaseView() {
        handler.removeCallbacks(waitForAds);
        ads.clear();
        current = -1;
        adView = null;
        loadListener = null;
    }
}
