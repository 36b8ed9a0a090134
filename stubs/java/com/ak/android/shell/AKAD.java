/*
 * Stand-in for the ak native ad SDK's entry point (com.ak.android.shell.AKAD), which no registry
 * serves. There is no ad service here: a loader's loadAds answers onAdLoadFailed on the main
 * thread after the call returns, as the SDK answers a request it has no ad for.
 */
package com.ak.android.shell;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ak.android.engine.nav.NativeAdLoaderListener;
import com.ak.android.engine.navbase.AdSpace;
import com.ak.android.engine.navbase.NativeAdLoader;

public class AKAD {

    /** Error code of the failed answer: no ad for the ad space. */
    public static final int ERROR_NO_AD = -1;

    private AKAD() {
    }

    public static NativeAdLoader getNativeAdLoader(Context context, NativeAdLoaderListener listener,
            AdSpace adSpace) {
        return new NoAdLoader(listener);
    }

    private static final class NoAdLoader implements NativeAdLoader {
        private NativeAdLoaderListener listener;

        NoAdLoader(NativeAdLoaderListener listener) {
            this.listener = listener;
        }

        @Override
        public void loadAds() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    NativeAdLoaderListener target = listener;
                    if (target != null) {
                        target.onAdLoadFailed(ERROR_NO_AD, "no ad: no ad service in this build");
                    }
                }
            });
        }
    }
}
