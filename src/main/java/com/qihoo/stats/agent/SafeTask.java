package com.qihoo.stats.agent;

import com.qihoo.stats.agent.util.LogUtil;

/**
 * A task of the agent's executors and threads. The body runs in runTask; whatever it throws is
 * logged here, so no failure of the statistics code reaches the thread or the app.
 */
public abstract class SafeTask implements Runnable {

    public abstract void runTask() throws Throwable;

    @Override
    public final void run() {
        try {
            runTask();
        } catch (Throwable t) {
            LogUtil.error(StatAgent.TAG, "task failed", t);
        }
    }
}
