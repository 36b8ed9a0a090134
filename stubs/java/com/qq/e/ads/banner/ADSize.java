/*
 * Stand-in for the GDT (Tencent ads) SDK's banner sizes (com.qq.e.ads.banner.ADSize), which no
 * registry serves.
 */
package com.qq.e.ads.banner;

public enum ADSize {
    BANNER
}
