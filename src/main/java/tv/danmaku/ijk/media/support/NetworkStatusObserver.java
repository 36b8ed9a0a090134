package tv.danmaku.ijk.media.support;

import com.dalvavex.network.NetworkMonitor;
import com.dalvavex.network.NetworkUtils;

public class NetworkStatusObserver implements NetworkMonitor.NetworkListener {
    /**
     * Shared by all instances. It changes only through setAvailable, never through
     * onNetworkStatusChanged.
     */
    private static volatile boolean available;

    private StatusCallback callback;

    public static boolean isAvailable() {
        return available;
    }

    public static void setAvailable(boolean available) {
        NetworkStatusObserver.available = available;
    }

    public void setCallback(StatusCallback callback) {
        this.callback = callback;
    }

    /**
     * Pair with unregister, or the shared monitor keeps calling this instance.
     */
    public void register() {
        NetworkMonitor.getInstance().addListener(this);
    }

    public void unregister() {
        NetworkMonitor.getInstance().removeListener(this);
    }

    public boolean isWifi() {
        return NetworkUtils.isWifi();
    }

    public interface StatusCallback {
        void onConnected();
        void onWifiConnected();
        void onDisconnected();
    }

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
