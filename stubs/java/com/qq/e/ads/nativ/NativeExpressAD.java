/*
 * Stand-in for the GDT (Tencent ads) SDK's native express ad loader
 * (com.qq.e.ads.nativ.NativeExpressAD), which no registry serves. There is no ad service here:
 * every load answers "no ad" through the listener's onNoAD, on the main thread after the call
 * returns, as the SDK answers a request it has no ad for.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class NativeExpressAD {

    private final NativeExpressADListener listener;

    public NativeExpressAD(Context context, ADSize adSize, String appId, String posId,
            NativeExpressADListener listener) {
        this.listener = listener;
    }

    /** Options for video ads of the next requests. */
    public void setVideoOption(VideoOption option) {
    }

    /** Requests up to count ads; the answer is always "no ad". */
    public void loadAD(int count) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onNoAD(AdError.noAdError());
            }
        });
    }

    public interface NativeExpressADListener {
        void onNoAD(AdError error);

        void onADLoaded(List<NativeExpressADView> adList);

        void onRenderFail(NativeExpressADView adView);

        void onRenderSuccess(NativeExpressADView adView);

        void onADExposure(NativeExpressADView adView);

        void onADClicked(NativeExpressADView adView);

        void onADClosed(NativeExpressADView adView);

        void onADLeftApplication(NativeExpressADView adView);

        void onADOpenOverlay(NativeExpressADView adView);

        void onADCloseOverlay(NativeExpressADView adView);
    }
}
