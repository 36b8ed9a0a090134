/*
 * Keeps one process-wide list of play-state listeners and broadcasts a playing or paused flag to
 * all of them. Every method locks the same list, so registration and notification can come from
 * different threads.
 */
package com.dalvavex.video.widget.video;

import java.util.ArrayList;

public class PlayerListenerRegistry {

    private static final ArrayList<PlayStateListener> listeners = new ArrayList<>();

    public static void addListener(PlayStateListener listener) {
        synchronized (listeners) {
            // contains compares with equals, so registering the same listener twice leaves one
            // entry and one callback per notification.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public static void removeListener(PlayStateListener listener) {
        synchronized (listeners) {
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }

    public static void notifyPlayState(boolean isPlaying) {
        synchronized (listeners) {
            // Callbacks run while the lock is held and the loop walks the live list, so a callback
            // that adds or removes a listener would throw ConcurrentModificationException.
            for (PlayStateListener listener : listeners) {
                if (null != listener) {
                    listener.onPlayStateChanged(isPlaying);
                }
            }
        }
    }

    public static void clearListeners() {
        synchronized (listeners) {
            listeners.clear();
        }
    }

    public interface PlayStateListener {

        void onPlayStateChanged(boolean isPlaying);
    }
}
