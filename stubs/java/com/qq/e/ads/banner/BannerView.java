/*
 * Stand-in for the GDT (Tencent ads) SDK's banner view (com.qq.e.ads.banner.BannerView), which no
 * registry serves. There is no ad service here: it stays an empty view, and loadAD answers "no ad"
 * through the listener's onNoAD, on the main thread after the call returns.
 */
package com.qq.e.ads.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

public class BannerView extends FrameLayout {

    private AbstractBannerADListener listener;

    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
    }

    /** Seconds between reloads of a shown ad; with no ad shown nothing reloads. */
    public void setRefresh(int seconds) {
    }

    public void setADListener(AbstractBannerADListener listener) {
        this.listener = listener;
    }

    /** Requests an ad for the banner; the answer is always "no ad". */
    public void loadAD() {
        final AbstractBannerADListener target = listener;
        if (target == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onNoAD(AdError.noAdError());
            }
        });
    }

    /** Releases the banner; with no ad shown there is nothing to stop. */
    public void destroy() {
    }
}
