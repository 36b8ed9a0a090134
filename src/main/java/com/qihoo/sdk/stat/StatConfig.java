package com.qihoo.sdk.stat;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.qihoo.stats.agent.util.ContextUtil;

/**
 * Upload modes of the agent, a bit set from the manifest meta-data "qhstat_modes" (0 when absent).
 * Mode 2: a stored package is dropped even when its upload failed.
 */
public class StatConfig {

    private static Integer modes;

    public static synchronized boolean isModeEnabled(int mode) {
        if (modes == null) {
            Context context = ContextUtil.getContext();
            int value = 0;
            if (context != null) {
                try {
                    ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
                    if (info.metaData != null) {
                        value = info.metaData.getInt("qhstat_modes", 0);
                    }
                } catch (Throwable ignored) {
                    // No package info: no mode.
                }
                modes = value;
            }
            return (value & (1 << mode)) != 0;
        }
        return (modes & (1 << mode)) != 0;
    }
}
