/*
 * Two identical lookup tables turn a SharePlatform ordinal into a small case number: WECHAT gives
 * 1, WXCIRCLE 2, QQ 3 and QZONE 4.
 */
package com.zensalia.rubik.fragment;

import com.uubee.socialshare.SharePlatform;

/**
 * Maps share platforms to their switch case indices.
 */
public final class ShareSwitchMap {
    /**
     * Sized by the enum's value count, so every ordinal is a valid index; platforms not listed
     * read 0.
     */
    public static final int[] PLATFORM_SWITCH_MAP = new int[SharePlatform.values().length];
    public static final int[] PLATFORM_SWITCH_MAP_ALT;

    static {
        PLATFORM_SWITCH_MAP[SharePlatform.WECHAT.ordinal()] = 1;
        PLATFORM_SWITCH_MAP[SharePlatform.WXCIRCLE.ordinal()] = 2;
        PLATFORM_SWITCH_MAP[SharePlatform.QQ.ordinal()] = 3;
        PLATFORM_SWITCH_MAP[SharePlatform.QZONE.ordinal()] = 4;
        // Filled the same way as the first table, so for example QQ's ordinal gives 3 in both.
        PLATFORM_SWITCH_MAP_ALT = new int[SharePlatform.values().length];
        PLATFORM_SWITCH_MAP_ALT[SharePlatform.WECHAT.ordinal()] = 1;
        PLATFORM_SWITCH_MAP_ALT[SharePlatform.WXCIRCLE.ordinal()] = 2;
        PLATFORM_SWITCH_MAP_ALT[SharePlatform.QQ.ordinal()] = 3;
        PLATFORM_SWITCH_MAP_ALT[SharePlatform.QZONE.ordinal()] = 4;
    }
}
