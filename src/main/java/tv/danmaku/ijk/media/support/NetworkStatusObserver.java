/*
 * Connects the shared NetworkMonitor to one StatusCallback per instance. register and unregister
 * add and remove this object as a listener, and each status change maps to a Wi-Fi,
 * other-connection or disconnection callback. Separately, a single process-wide flag recording
 * whether mobile data is allowed is read and written through the static methods.
 */
package tv.danmaku.ijk.media.support;

import com.dalvavex.network.NetworkMonitor;
import com.dalvavex.network.NetworkUtils;

public class NetworkStatusObserver implements NetworkMonitor.NetworkListener {
    /**
     * Shared by all instances. It changes only through setMobileAllowed, never through
     * onNetworkStatusChanged.
     */
    private static volatile boolean available;

    /**
     * Optional; while it is null, status changes are ignored.
     */
    private StatusCallback callback;

    public static boolean isMobileAllowed() {
        return available;
    }

    public static void setMobileAllowed(boolean available) {
        NetworkStatusObserver.available = available;
    }

    public void setCallback(StatusCallback callback) {
        this.callback = callback;
    }

    public void register() {
        NetworkMonitor.getInstance().addListener(this);
    }

    public void unregister() {
        NetworkMonitor.getInstance().removeListener(this);
    }

    public boolean isWifi() {
        return NetworkUtils.isWifi();
    }

    public boolean isMobile() {
        return NetworkUtils.isMobile();
    }

    public interface StatusCallback {
        void onConnected();
        void onWifiConnected();
        void onDisconnected();
    }

    /**
     * Wi-Fi is checked through NetworkUtils when the event arrives, not taken from the event, so
     * any available network that is not Wi-Fi reports onConnected.
     */
    @Override
    public void onNetworkStatusChanged(boolean isNetAvailable) {
        if (this.callback != null) {
            if (isNetAvailable) {
                if (isWifi()) {
                    callback.onWifiConnected();
                } else {
                    callback.onConnected();
                }
            } else {
                callback.onDisconnected();
            }
        }
    }
}
