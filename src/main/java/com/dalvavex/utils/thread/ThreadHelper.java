package com.dalvavex.utils.thread;

import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;

import com.dalvavex.utils.CallStateUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Small threading helpers: delayed posts to the UI thread and cancellable background tasks.
 */
public class ThreadHelper {

    private static final Handler uiHandler = new Handler(Looper.getMainLooper());
    private static final ExecutorService workers =
            Executors.newFixedThreadPool(2, new BackgroundExecutors.NamedThreadFactory("video-worker"));

    /** Runs the runnable on the UI thread after delayMs milliseconds. */
    public static void post(Runnable runnable, long delayMs) {
        uiHandler.postDelayed(runnable, delayMs);
    }

    /** Runs the runnable on the UI thread: at once when already on it, else queued. */
    public static void postOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            uiHandler.post(runnable);
        }
    }

    /** Runs the runnable on a worker thread; the returned task can cancel it. */
    public static Task submit(Runnable runnable) {
        return new Task(workers.submit(runnable));
    }

    /**
     * A submitted background task.
     */
    public static class Task {
        private final Future<?> future;

        Task(Future<?> future) {
            this.future = future;
        }

        /** Cancels the task: it does not start if still queued, and is interrupted if running. */
        public void cancel() {
            future.cancel(true);
        }
    }

    /**
     * Follows the phone's call state into {@link CallStateUtil}, so that
     * {@link CallStateUtil#isInCall} knows whether a call is going on (no sound or autoplay then).
     */
    public static class CallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            CallStateUtil.setCallState(state);
        }
    }

}
