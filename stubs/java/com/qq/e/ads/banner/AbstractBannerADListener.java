/*
 * Stand-in for the GDT (Tencent ads) SDK's banner listener base class
 * (com.qq.e.ads.banner.AbstractBannerADListener), which no registry serves. Only the callbacks the
 * app overrides.
 */
package com.qq.e.ads.banner;

import com.qq.e.comm.util.AdError;

public abstract class AbstractBannerADListener {

    /** No ad was returned for the request. */
    public abstract void onNoAD(AdError error);

    /** An ad was received and shown in the banner. */
    public abstract void onADReceiv();
}
