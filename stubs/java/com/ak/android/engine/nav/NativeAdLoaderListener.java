/*
 * Stand-in for the ak native ad SDK's load listener
 * (com.ak.android.engine.nav.NativeAdLoaderListener), which no registry serves.
 */
package com.ak.android.engine.nav;

import java.util.ArrayList;

public interface NativeAdLoaderListener {

    void onAdLoadSuccess(ArrayList<NativeAd> ads);

    void onAdLoadFailed(int errorCode, String errorMsg);
}
