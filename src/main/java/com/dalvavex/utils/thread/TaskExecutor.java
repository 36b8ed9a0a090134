package com.dalvavex.utils.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks one after another on a single background thread, in the order they are given.
 */
public class TaskExecutor {

    private static volatile TaskExecutor instance;

    private final ExecutorService serial;

    private TaskExecutor() {
        serial = Executors.newSingleThreadExecutor(new BackgroundExecutors.NamedThreadFactory("video-task"));
    }

    public static TaskExecutor getInstance() {
        if (instance == null) {
            synchronized (TaskExecutor.class) {
                if (instance == null) {
                    instance = new TaskExecutor();
                }
            }
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        serial.execute(runnable);
    }
}
