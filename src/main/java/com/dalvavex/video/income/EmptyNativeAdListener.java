/*
 * Implements the native ad loader callbacks with empty bodies, for callers that must pass a
 * listener but ignore load success and failure.
 */
package com.dalvavex.video.income;

import com.ak.android.engine.nav.NativeAd;
import com.ak.android.engine.nav.NativeAdLoaderListener;

import java.util.ArrayList;

public class EmptyNativeAdListener implements NativeAdLoaderListener {
    @Override
    public void onAdLoadSuccess(ArrayList<NativeAd> arrayList) {

    }

    @Override
    public void onAdLoadFailed(int i, String s) {

    }
}
