package com.qihoo.stats.agent.data;

import android.content.Context;

import com.qihoo.stats.agent.util.EventRecorder;

/**
 * Before data leaves the device, the counters and marks the agent keeps in memory are written to
 * its store, so an upload carries them.
 */
public class DataFlusher {

    public static void flush(Context context) {
        EventRecorder.flush(context);
    }
}
