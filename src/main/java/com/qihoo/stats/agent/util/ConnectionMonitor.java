package com.qihoo.stats.agent.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells listeners about connectivity changes and the screen going on or off, each time with
 * whether a network is available and its class: NETWORK_WIFI (-101), NETWORK_NONE (-1), or the
 * ConnectivityManager type of another network.
 */
public class ConnectionMonitor {

    public static final int NETWORK_WIFI = -101;
    public static final int NETWORK_NONE = -1;

    public interface ConnectivityListener {
        void onConnectivityChanged(boolean networkIsAvailable, int networkClass);

        void onScreenOn(boolean networkIsAvailable, int networkClass);

        void onScreenOff(boolean networkIsAvailable, int networkClass);
    }

    /** The listener stays registered for the life of the process (on the application context). */
    public static void register(Context context, final ConnectivityListener listener) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
                boolean available = info != null && info.isConnected();
                int networkClass = !available ? NETWORK_NONE
                        : info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : info.getType();
                String action = intent.getAction();
                if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    listener.onScreenOn(available, networkClass);
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    listener.onScreenOff(available, networkClass);
                } else {
                    listener.onConnectivityChanged(available, networkClass);
                }
            }
        }, filter);
    }
}
