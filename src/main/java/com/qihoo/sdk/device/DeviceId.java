package com.qihoo.sdk.device;

import android.content.Context;
import android.provider.Settings;

/**
 * Device identifiers.
 */
public class DeviceId {

    public enum IdType {
        AndroidID
    }

    /** The id of the given type, "" when the device has none. */
    public static String getId(Context context, IdType type) {
        String id = null;
        if (type == IdType.AndroidID && context != null) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id == null ? "" : id;
    }
}
