package com.dalvavex.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.dalvavex.utils.AppContextHolder;

/**
 * The device's network state. The forms without arguments answer from the state last seen (kept
 * up to date by {@link NetworkMonitor} while it has listeners); the forms taking {@code refresh}
 * read the system again first when it is true.
 */
public class NetworkUtils {

    /** Last seen network: null when not connected. */
    private static volatile NetworkInfo lastInfo;
    private static volatile boolean known = false;

    /** Reads the active network from the system and keeps it as the last seen state. */
    static NetworkInfo refresh(Context context) {
        NetworkInfo info = null;
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                info = cm.getActiveNetworkInfo();
            }
        }
        lastInfo = info != null && info.isConnected() ? info : null;
        known = true;
        return lastInfo;
    }

    private static NetworkInfo current(boolean refresh) {
        if (refresh || !known) {
            return refresh(AppContextHolder.getContext());
        }
        return lastInfo;
    }

    public static boolean isConnected() {
        return current(false) != null;
    }

    public static boolean isConnected(boolean refresh) {
        return current(refresh) != null;
    }

    public static boolean isConnected(Context context) {
        return refresh(context) != null;
    }

    public static boolean isNetworkAvailable() {
        return isConnected();
    }

    public static boolean isNetworkAvailable(boolean refresh) {
        return isConnected(refresh);
    }

    public static boolean isAvailable(boolean refresh) {
        return isConnected(refresh);
    }

    public static boolean checkNetwork(boolean refresh) {
        return isConnected(refresh);
    }

    public static boolean isWifi() {
        return isWifi(false);
    }

    public static boolean isWifi(boolean refresh) {
        NetworkInfo info = current(refresh);
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** Connected through mobile data. */
    public static boolean isMobile() {
        NetworkInfo info = current(false);
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /** Same as {@link #isMobile()}, read from the system now. */
    public static boolean isMobileNetwork() {
        NetworkInfo info = current(true);
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * The request parameter "net": "wifi", "2g", "3g", "4g", "mobile" (other mobile), "other" or
     * "none".
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = refresh(context);
        if (info == null) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "other";
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            default:
                return "mobile";
        }
    }
}
