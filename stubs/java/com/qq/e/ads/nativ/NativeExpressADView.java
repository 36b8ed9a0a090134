/*
 * Stand-in for the GDT (Tencent ads) SDK's native express ad view
 * (com.qq.e.ads.nativ.NativeExpressADView), which no registry serves. Only the SDK makes these,
 * for a loaded ad; the stand-in loader never loads one. render() has no ad content to draw and
 * reports onRenderFail.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeExpressADView extends FrameLayout {

    private final NativeExpressAD.NativeExpressADListener listener;

    NativeExpressADView(Context context, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.listener = listener;
    }

    /** Draws the ad into this view; there is no ad content here, so rendering fails. */
    public void render() {
        if (listener != null) {
            listener.onRenderFail(this);
        }
    }

    /** Releases the ad view; the stand-in holds nothing to release. */
    public void destroy() {
    }
}
