/*
 * Keeps one lazily created cached thread pool behind a double-checked singleton. execute hands
 * each runnable to an idle pool thread or to a new one, with no upper bound on thread count.
 * NamedThreadFactory also names the threads of TaskExecutor and ThreadHelper.
 */
package com.dalvavex.utils.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared pool for the SDK's background work (init steps, file and cache work, parsing).
 */
public class BackgroundExecutors {

    /**
     * The field is volatile so the unlocked first check in getInstance never sees a partly built
     * instance.
     */
    private static volatile BackgroundExecutors instance;

    private final ExecutorService pool;

    private BackgroundExecutors() {
        pool = Executors.newCachedThreadPool(new NamedThreadFactory("video-bg"));
    }

    public static BackgroundExecutors getInstance() {
        if (instance == null) {
            synchronized (BackgroundExecutors.class) {
                if (instance == null) {
                    instance = new BackgroundExecutors();
                }
            }
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        pool.execute(runnable);
    }

    /** Names the pool's threads prefix-1, prefix-2, ... as background threads. */
    static class NamedThreadFactory implements ThreadFactory {
        private final String prefix;
        /**
         * The counter starts at 0 and is incremented before use, so the first thread gets the
         * suffix 1.
         */
        private final AtomicInteger count = new AtomicInteger();

        NamedThreadFactory(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, prefix + "-" + count.incrementAndGet());
            // Daemon threads do not keep the process's JVM from exiting. A priority one below
            // normal lets the UI thread win when both compete.
            thread.setDaemon(true);
            thread.setPriority(Thread.NORM_PRIORITY - 1);
            return thread;
        }
    }
}
