package com.qihoo.stats.agent;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.qihoo.stats.agent.util.ContextUtil;

/**
 * Options of the agent for this app, read once from the application's manifest meta-data:
 * qhstat_file_prefix (string, prefix of the data files of a secondary process), qhstat_multi_process,
 * qhstat_persistent, qhstat_appkey_file_name (default true), qhstat_external_storage, qhstat_cache_only,
 * qhstat_report_blocked (booleans) and qhstat_flags (int, bit set). Without a context or meta-data
 * every option has its default.
 */
public class AppState {

    private static Bundle options;

    private static synchronized Bundle options() {
        if (options == null) {
            Context context = ContextUtil.getContext();
            if (context == null) {
                return Bundle.EMPTY;
            }
            Bundle meta = null;
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                meta = info.metaData;
            } catch (Throwable ignored) {
                // No package info: the defaults apply.
            }
            options = meta != null ? meta : Bundle.EMPTY;
        }
        return options;
    }

    /** "" for the main process. */
    public static String getFilePrefix() {
        String prefix = options().getString("qhstat_file_prefix");
        return prefix == null ? "" : prefix;
    }

    /** Debug builds of the agent (StatAgent.setDebugMode) report at once. */
    public static boolean isDebugEnabled(Context context) {
        return StatAgent.isDebugMode();
    }

    public static boolean isMultiProcess() {
        return options().getBoolean("qhstat_multi_process", false);
    }

    public static boolean isPersistent() {
        return options().getBoolean("qhstat_persistent", false);
    }

    public static boolean useAppKeyFileName() {
        return options().getBoolean("qhstat_appkey_file_name", true);
    }

    public static boolean useExternalStorage() {
        return options().getBoolean("qhstat_external_storage", false);
    }

    /** Events are only stored, never sent in real time. */
    public static boolean isCacheOnly() {
        return options().getBoolean("qhstat_cache_only", false);
    }

    /** The app turned reporting off: events are stored but nothing is uploaded. */
    public static boolean isReportBlocked(Context context) {
        return options().getBoolean("qhstat_report_blocked", false);
    }

    public static boolean isFlagSet(int bit) {
        return (options().getInt("qhstat_flags", 0) & (1 << bit)) != 0;
    }
}
