/*
 * Stand-in for the 360 live cloud SDK queue com.qihoo.livecloud.tools.RunnableManager: work that needs the
 * tools library waits here until the library is loaded, then runAll() runs it once, in order. The app
 * queues no work, so the queue stays empty.
 */
package com.qihoo.livecloud.tools;

import java.util.ArrayList;
import java.util.List;

public class RunnableManager {
    private static RunnableManager instance;

    private final List<Runnable> pending = new ArrayList<Runnable>();

    public static synchronized RunnableManager getInstance() {
        if (instance == null) {
            instance = new RunnableManager();
        }
        return instance;
    }

    public void runAll() {
        List<Runnable> work;
        synchronized (pending) {
            work = new ArrayList<Runnable>(pending);
            pending.clear();
        }
        for (Runnable r : work) {
            r.run();
        }
    }
}
