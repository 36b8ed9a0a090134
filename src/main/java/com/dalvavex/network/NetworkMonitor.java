/*
 * Keeps one shared list of listeners and registers a connectivity broadcast receiver on the
 * application context when the first listener arrives, unregistering it when the last one leaves.
 * Each broadcast refreshes the cached state in NetworkUtils and passes whether a connected network
 * exists to every listener.
 */
package com.dalvavex.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.dalvavex.utils.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells listeners when the device gets or loses a network. It listens to the system's
 * connectivity broadcasts while it has at least one listener.
 */
public class NetworkMonitor {

    public interface NetworkListener {
        void onNetworkStatusChanged(boolean isNetAvailable);
    }

    private static volatile NetworkMonitor instance;

    private final List<NetworkListener> listeners = new ArrayList<>();
    private BroadcastReceiver receiver;
    private Context registeredOn;

    /**
     * Double-checked creation; the volatile field makes a fully built instance visible to other
     * threads.
     */
    public static NetworkMonitor getInstance() {
        if (instance == null) {
            synchronized (NetworkMonitor.class) {
                if (instance == null) {
                    instance = new NetworkMonitor();
                }
            }
        }
        return instance;
    }

    public synchronized void addListener(NetworkListener listener) {
        // Duplicates are ignored, so one removeListener call always detaches a listener.
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        // Also retries when an earlier register found no context yet.
        if (receiver == null) {
            register();
        }
    }

    public synchronized void removeListener(NetworkListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty() && receiver != null) {
            // Unregisters on the same context it registered on.
            registeredOn.unregisterReceiver(receiver);
            receiver = null;
            registeredOn = null;
        }
    }

    private void register() {
        Context context = AppContextHolder.getContext();
        if (context == null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                // refresh also updates NetworkUtils' cached state, so its no-argument checks
                // follow these broadcasts.
                boolean available = NetworkUtils.refresh(ctx) != null;
                notifyListeners(available);
            }
        };
        registeredOn = context;
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void notifyListeners(boolean available) {
        List<NetworkListener> copy;
        synchronized (this) {
            // Snapshot under the lock so callbacks run unlocked and may add or remove listeners
            // safely.
            copy = new ArrayList<>(listeners);
        }
        for (NetworkListener listener : copy) {
            listener.onNetworkStatusChanged(available);
        }
    }
}
