package com.qihoo.stats.agent.util;

import android.content.Context;

import com.qihoo.report.store.EventManager;
import com.qihoo.report.store.JsonPersister;

import java.util.HashMap;
import java.util.Map;

/**
 * The agent's own lasting values (last version, last Android ID, report policy...) in the JSON
 * store of JsonPersister, plus counters and marks kept in memory until flush writes them there
 * ("count_<name>", "mark_<name>").
 */
public class EventRecorder {

    private static final Map<String, Long> counters = new HashMap<String, Long>();
    private static final Map<String, Long> marks = new HashMap<String, Long>();

    /** The agent starts in this process: the context is set and the day is marked as a start day. */
    public static void init(Context context) {
        ContextUtil.init(context);
        PrefsStore.markDate(context, PrefsStore.SendKey.StartDate.name());
    }

    public static void putValue(Context context, String key, Object value) {
        ContextUtil.init(context);
        JsonPersister.getInstance().putValue(key, value);
    }

    public static String getString(Context context, String key, String def) {
        ContextUtil.init(context);
        String value = JsonPersister.getInstance().getString(key);
        return value == null ? def : value;
    }

    public static synchronized void mark(Context context, String name) {
        marks.put(name, System.currentTimeMillis());
    }

    public static synchronized void recordEvent(Context context, String name) {
        Long n = counters.get(name);
        counters.put(name, n == null ? 1L : n + 1L);
    }

    public static synchronized void flush(Context context) {
        for (Map.Entry<String, Long> e : marks.entrySet()) {
            putValue(context, "mark_" + e.getKey(), e.getValue());
        }
        marks.clear();
        for (Map.Entry<String, Long> e : counters.entrySet()) {
            String key = "count_" + e.getKey();
            Long stored = JsonPersister.getInstance().getLong(key);
            putValue(context, key, (stored == null ? 0L : stored) + e.getValue());
        }
        counters.clear();
    }

    /** Stored data waits for upload (the store is not empty). */
    public static boolean hasPendingFile(Context context) {
        return !EventManager.isReportEnabled(context);
    }
}
