package com.dalvavex.video.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dalvavex.video.base.net.UrlUtils;

/**
 * Keeps the API host this device was given (UrlUtils picks one from the device id) so the device
 * keeps talking to the same host across starts, even if the choice would come out differently
 * later. The first start saves the host UrlUtils chose; later starts put the saved one back.
 */
public class DeviceUrlStore {

    private static final String PREFS_NAME = "video_device_url";
    private static final String KEY_HOST = "api_host";

    public static void initStore(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String saved = prefs.getString(KEY_HOST, null);
        if (TextUtils.isEmpty(saved)) {
            String host = UrlUtils.getHost();
            if (!TextUtils.isEmpty(host)) {
                prefs.edit().putString(KEY_HOST, host).apply();
            }
        } else if (!saved.equals(UrlUtils.getHost())) {
            UrlUtils.setHost(saved);
        }
    }
}
