/*
 * Runs work either on the Android main thread or on one shared fixed pool, sized at twice the
 * processor count and created once per process.
 */
package com.dalvavex.video.base.http;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ThreadDispatcher {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final ExecutorService workers
            = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 2);

    public static void runOnMainThread(Runnable action) {
        if(action != null) {
            // Comparing thread ids detects the main thread; running inline there keeps order with
            // the caller, and otherwise the action is queued on the main Looper.
            if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
                // 已经在主线程, 直接执行
                action.run();
            } else {
                mainHandler.post(action);
            }
        }
    }

    public static Future<?> submitToPool(Runnable runnable) {
        // A null runnable gets null back instead of a Future.
        return runnable == null ? null : workers.submit(runnable);
    }

}
