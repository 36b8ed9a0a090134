package com.qihoo.stats.agent.core;

import android.content.Context;

import com.qihoo.stats.timer.ReportTimer;

/**
 * Starts the scheduled uploads of the agent: the report timer runs with the configured interval
 * until it is stopped (or, in a multi-process app, for one tick per start).
 */
public class ReportSender {

    private static ReportSender instance;

    public static synchronized ReportSender getInstance() {
        if (instance == null) {
            instance = new ReportSender();
        }
        return instance;
    }

    public void start(Context context) {
        ReportTimer.getInstance(context).start(Long.MAX_VALUE);
    }
}
