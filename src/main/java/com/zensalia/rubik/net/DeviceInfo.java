/*
 * Collects device identifiers and adds them, with build values and the app version, to request
 * parameters. The constructor reads IMEI, ANDROID_ID and the package name into fields, and
 * addParams copies those fields plus the Build values into a RequestParams. Unreadable identifiers
 * become empty strings, so the imei and machine_id values are never null.
 */
package com.zensalia.rubik.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 设备参数，每个接口请求都带上（见 addParams）
 * Read once per process from the application context.
 */
public class DeviceInfo {
    private static final String APP_VERSION = "1.1.2";

    /**
     * Built by the first getInstance; the Context passed to later calls is ignored.
     */
    private static DeviceInfo INSTANCE;

    private String imei;
    private String machineId;
    private String packageName;

    private DeviceInfo(Context context) {
        Context appContext = context.getApplicationContext();
        imei = readImei(appContext);
        machineId = readMachineId(appContext);
        packageName = appContext.getPackageName();
    }

    public static synchronized DeviceInfo getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new DeviceInfo(context);
        }
        return INSTANCE;
    }

    /**
     * IMEI，没有电话权限或读不到时为空串
     */
    public String getImei() {
        return imei;
    }

    /**
     * 设备标识（ANDROID_ID）
     */
    public String getMachineId(Context context) {
        // Unlike getImei, this reads ANDROID_ID again on each call instead of returning the cached
        // field.
        return readMachineId(context.getApplicationContext());
    }

    /**
     * Device keys every request carries next to its own fields and transcode.
     */
    public void addParams(RequestParams params) {
        // imei and machine_id are the values cached by the constructor.
        params.put("imei", imei);
        params.put("machine_id", machineId);
        params.put("os_type", "android");
        params.put("os_version", Build.VERSION.RELEASE);
        params.put("device_brand", Build.BRAND);
        params.put("device_model", Build.MODEL);
        params.put("app_version", APP_VERSION);
        params.put("package_name", packageName);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    private static String readImei(Context context) {
        String deviceId = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                deviceId = tm.getDeviceId();
            }
        } catch (SecurityException e) {
            // READ_PHONE_STATE not granted (or not allowed to apps at all on newer systems)
        }
        // Null from the telephony service, a missing service or a caught SecurityException all end
        // as an empty string.
        return deviceId == null ? "" : deviceId;
    }

    @SuppressLint("HardwareIds")
    private static String readMachineId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID can be null, which is reported as an empty string.
        return androidId == null ? "" : androidId;
    }
}
