package com.dalvavex.utils.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * Hands work to the main (UI) thread.
 */
public class MainThreadExecutor {

    private static volatile MainThreadExecutor instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static MainThreadExecutor getInstance() {
        if (instance == null) {
            synchronized (MainThreadExecutor.class) {
                if (instance == null) {
                    instance = new MainThreadExecutor();
                }
            }
        }
        return instance;
    }

    /** Queues the runnable on the main thread, also when called from it. */
    public void post(Runnable runnable) {
        handler.post(runnable);
    }
}
