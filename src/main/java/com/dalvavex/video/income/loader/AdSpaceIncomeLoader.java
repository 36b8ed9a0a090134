/*
 * Wraps one ad space of the native-ad engine as an IncomeLoader. loadAds starts an engine load.
 * onAdLoadSuccess binds each returned ad into NativeAdIncomeData, using the video binding for
 * video ads, appends the bound ones to the queue and reports them. getAdItem serves from that
 * queue. The loading flag, under the instance lock, keeps one engine load running at a time, and
 * both engine callbacks clear it.
 */
package com.dalvavex.video.income.loader;

import android.content.Context;

import com.ak.android.engine.nav.NativeAd;
import com.ak.android.engine.nav.NativeAdLoaderListener;
import com.ak.android.engine.navbase.AdSpace;
import com.ak.android.engine.navbase.NativeAdLoader;
import com.ak.android.engine.navvideo.NativeVideoAd;
import com.ak.android.shell.AKAD;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.video.income.NativeAdIncomeData;
import com.dalvavex.video.income.listener.IncomeListener;
import com.dalvavex.video.sdk.IncomeData;
import com.dalvavex.video.sdk.IncomeLoader;
import com.dalvavex.video.sdk.VideoAkAD;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Ads of one ad space of the native-ad engine. Loaded ads wait in a queue; handing one out
 * (getAdItem(true)) takes it from the queue, and an emptied queue is filled again with a new load
 * of the ad space's count. One load runs at a time.
 */
public class AdSpaceIncomeLoader implements IncomeLoader, NativeAdLoaderListener {

    private final String adSpaceId;
    private final int count;
    private final LinkedList<IncomeData> queue = new LinkedList<>();
    private IncomeListener incomeListener;
    private NativeAdLoader loader;
    private boolean loading = false;

    public AdSpaceIncomeLoader(String adSpaceId, int count) {
        this.adSpaceId = adSpaceId;
        // Clamped to at least 1, so a refill always asks for one ad or more; e.g. a count of 0
        // becomes 1.
        this.count = Math.max(1, count);
    }

    public void setIncomeListener(IncomeListener listener) {
        this.incomeListener = listener;
    }

    @Override
    public synchronized IncomeData getAdItem(boolean take) {
        // With take false it only peeks, leaving the ad queued and starting no load; null means
        // the queue is empty.
        IncomeData ad = take ? queue.poll() : queue.peek();
        // Taking the last ad, or taking from an already empty queue, starts a refill of count ads;
        // if a load is running this does nothing.
        if (take && queue.isEmpty()) {
            loadAds(count);
        }
        return ad;
    }

    @Override
    public synchronized void loadAds(int number) {
        if (loading) {
            return;
        }
        // Prefers the SDK's context and falls back to the app context; with neither, no load
        // starts and loading stays false, so a later call can try again.
        Context context = VideoAkAD.getContext() != null ? VideoAkAD.getContext() : AppContextHolder.getContext();
        if (context == null) {
            return;
        }
        loading = true;
        AdSpace space = new AdSpace(adSpaceId);
        // Never asks for fewer than count; e.g. loadAds(1) with count 3 requests 3.
        space.setAdNum(Math.max(number, count));
        loader = AKAD.getNativeAdLoader(context, this, space);
        loader.loadAds();
    }

    @Override
    public void onAdLoadSuccess(ArrayList<NativeAd> ads) {
        List<IncomeData> loaded = new ArrayList<>();
        if (ads != null) {
            for (NativeAd ad : ads) {
                NativeAdIncomeData data = new NativeAdIncomeData();
                // Ads that fail to bind are dropped, so loaded may be shorter than ads, or empty.
                boolean bound = ad instanceof NativeVideoAd
                        ? data.bindNativeVideoAd((NativeVideoAd) ad) : data.bindNativeAd(ad);
                if (bound) {
                    loaded.add(data);
                }
            }
        }
        // The flag is cleared and the ads are queued under one lock, so getAdItem never sees
        // loading false while the new ads are still missing.
        synchronized (this) {
            loading = false;
            queue.addAll(loaded);
        }
        // Called outside the lock with the ads just queued; an empty list is still reported as
        // loaded.
        if (incomeListener != null) {
            incomeListener.onIncomeLoaded(adSpaceId, loaded);
        }
    }

    @Override
    public void onAdLoadFailed(int code, String message) {
        // Clearing the flag lets the next getAdItem(true) or loadAds start a new load.
        synchronized (this) {
            loading = false;
        }
        if (incomeListener != null) {
            incomeListener.onIncomeFailed(adSpaceId, code, message);
        }
    }
}
