package com.qihoo.stats.agent.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.dalvavex.config.ServerSettings;
import com.qihoo.stats.agent.config.ConfigData;

import java.io.File;

/**
 * The agent's application context and its statistics config. The config values live in ConfigStore
 * (keys below) and have defaults until a config is stored there. The upload addresses go through
 * com.dalvavex.config.ServerSettings (system property rubik.server).
 */
public class ContextUtil {

    /** First upload of a process (until one succeeds) and the later ones. */
    public static final String INITIAL_URL = "http://stat.example/sdk/init";
    public static final String REPORT_URL = "http://stat.example/sdk/report";

    public static String initialUrl = ServerSettings.url(INITIAL_URL);
    public static String reportUrl = ServerSettings.url(REPORT_URL);

    /** Number of the SDK's own error reports ("dcsdk") sent by this process. */
    public static int errorReportCount = 0;

    private static volatile Context context;

    private static long maxFileSize = 1024L * 1024L;
    private static long maxRecordLength = 200L * 1024L;
    private static long minStorageSize = 5L * 1024L * 1024L;

    public static synchronized void init(Context ctx) {
        if (ctx != null) {
            context = getAppContext(ctx);
        }
        initialUrl = ServerSettings.url(INITIAL_URL);
        reportUrl = ServerSettings.url(REPORT_URL);
    }

    /** Reads the size limits of the stored config (slower, so off the caller's thread). */
    public static void initInBackground(Context ctx) {
        init(ctx);
        maxFileSize = ConfigStore.getLong(ctx, "max_file_size", maxFileSize);
        maxRecordLength = ConfigStore.getLong(ctx, "max_record_length", maxRecordLength);
        minStorageSize = ConfigStore.getLong(ctx, "min_storage_size", minStorageSize);
    }

    /** Null before init. */
    public static Context getContext() {
        return context;
    }

    /** The application context of ctx, or ctx itself when it has none. */
    public static Context getAppContext(Context ctx) {
        if (ctx == null) {
            return context;
        }
        Context app = ctx.getApplicationContext();
        return app != null ? app : ctx;
    }

    /** Bits of the SDK's self-diagnosis: 0 send the server IP, 2 report own errors, 5 check the network. */
    public static int getReportFlags(Context ctx) {
        return ctx == null ? 0 : (int) ConfigStore.getLong(ctx, "report_flags", 0L);
    }

    /** The switches of the config; all on by default. */
    public static ConfigData getSwitches(Context ctx) {
        return new ConfigData(ctx == null ? -1L : ConfigStore.getLong(ctx, "switches", -1L));
    }

    /**
     * Sampling: whether this device reports the events of a plan ("A", "B", "activity"). The
     * config gives a percentage per plan (default 100); the device's place in 0..99 comes from its
     * Android ID.
     */
    public static boolean shouldReport(Context ctx, String plan) {
        long percent = ConfigStore.getLong(ctx, "sample_" + plan, 100L);
        if (percent >= 100) {
            return true;
        }
        int slot = (com.qihoo.sdk.device.DeviceId.getId(ctx, com.qihoo.sdk.device.DeviceId.IdType.AndroidID)
                .hashCode() & 0x7fffffff) % 100;
        return slot < percent;
    }

    /** Successful sends under appKey (the header's "tt"). */
    public static long getSendTimes(Context ctx, String appKey) {
        return ConfigStore.getLong(ctx, "tt_" + appKey, 0L);
    }

    public static void setSendTimes(Context ctx, long times, String appKey) {
        ConfigStore.putLong(ctx, "tt_" + appKey, times);
    }

    /** The digits of the upload transports in order (1 = HTTP). */
    public static long getNetworkConfig(Context ctx) {
        return ConfigStore.getLong(ctx, "networks", 1L);
    }

    /** Seconds: the report timer stops when its next tick is further away. */
    public static long getMaxInterval(Context ctx) {
        return ConfigStore.getLong(ctx, "max_interval", 3600L);
    }

    /** Seconds between two survival reports. */
    public static long getSurvivalInterval(Context ctx) {
        return ConfigStore.getLong(ctx, "survival_interval", 24L * 3600L);
    }

    public static File getFile(Context ctx, String name) {
        return new File(FileUtil.getDataDir(ctx) + name);
    }

    /** The app's version name, "" when unknown. */
    public static String getVersionName() {
        Context ctx = context;
        if (ctx == null) {
            return "";
        }
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Throwable t) {
            return "";
        }
    }

    /** The version name of the last successful upload, "" before the first. */
    public static String getLastVersionName() {
        Context ctx = context;
        return ctx == null ? "" : EventRecorder.getString(ctx, "LastVersion", "");
    }

    public static long getMaxFileSize() {
        return maxFileSize;
    }

    public static long getMaxRecordLength() {
        return maxRecordLength;
    }

    public static long getMinStorageSize() {
        return minStorageSize;
    }
}
