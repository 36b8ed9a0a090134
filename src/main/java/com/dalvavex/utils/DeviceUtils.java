package com.dalvavex.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.File;

/**
 * Device and install facts sent with the video requests (m, m2, ch, uid) and screen facts.
 */
public class DeviceUtils {

    /** Manifest meta-data that names the install channel; "default" when absent. */
    public static final String CHANNEL_META = "VIDEO_SDK_CHANNEL";
    private static final String DEFAULT_CHANNEL = "default";

    private static String deviceId;
    private static String deviceId2;
    private static String channel;

    @SuppressLint("HardwareIds")
    private static String androidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * "m": MD5 of the device's ANDROID_ID.
     */
    public static synchronized String getDeviceId(Context context) {
        if (deviceId == null) {
            deviceId = Md5Util.md5(androidId(context));
        }
        return deviceId;
    }

    /**
     * "m2": MD5 of ANDROID_ID, the hardware serial and the model together; it tells apart devices
     * that share an ANDROID_ID.
     */
    @SuppressLint("HardwareIds")
    public static synchronized String getDeviceId2(Context context) {
        if (deviceId2 == null) {
            deviceId2 = Md5Util.md5(androidId(context) + Build.SERIAL + Build.MODEL);
        }
        return deviceId2;
    }

    /** Same as {@link #getDeviceId2(Context)}. */
    public static String getM2(Context context) {
        return getDeviceId2(context);
    }

    /**
     * The user id of the comment service. The SDK has no login, so a device is one user.
     */
    public static String getUid(Context context) {
        return getDeviceId(context);
    }

    /**
     * The install channel from the application's meta-data {@link #CHANNEL_META}.
     */
    public static synchronized String getChannel(Context context) {
        if (channel == null) {
            String value = null;
            try {
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle meta = info.metaData;
                if (meta != null && meta.get(CHANNEL_META) != null) {
                    value = String.valueOf(meta.get(CHANNEL_META));
                }
            } catch (PackageManager.NameNotFoundException e) {
                Logger2.e("DeviceUtils", "getChannel", e);
            }
            channel = TextUtils.isEmpty(value) ? DEFAULT_CHANNEL : value;
        }
        return channel;
    }

    /** The app's version name, "" when unknown. */
    public static String getVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The SDK's storage directory: <external files dir>/qvideosdk, or <files dir>/qvideosdk when
     * there is no external storage.
     */
    public static String getStoragePath(Context context) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, "qvideosdk");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * A tablet: a screen of the large size class or more.
     */
    public static boolean isTablet(Activity activity) {
        int size = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Same as {@link #isTablet(Activity)}. */
    public static boolean isPad(Activity activity) {
        return isTablet(activity);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
