package com.qihoo.stats.agent.core;

import android.content.Context;

import com.qihoo.stats.agent.util.ConfigStore;

import java.util.UUID;

/**
 * The app's use sessions. A resume more than SESSION_GAP_MS after the last pause starts a new
 * session with a new id; the ids and times are kept in ConfigStore, so a session outlives a process.
 */
public class SessionTracker {

    public static final long SESSION_GAP_MS = 30 * 1000L;

    /** The current session's id; one is made if there is none yet. */
    public static synchronized String getSessionId(Context context) {
        String id = ConfigStore.getString(context, "session_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            ConfigStore.putString(context, "session_id", id);
        }
        return id;
    }

    /** True when this resume starts a new session. */
    public static synchronized Boolean recordResume(Context context, long time) {
        long lastPause = ConfigStore.getLong(context, "session_pause", 0L);
        boolean newSession = lastPause == 0L || time - lastPause > SESSION_GAP_MS
                || ConfigStore.getString(context, "session_id", null) == null;
        if (newSession) {
            ConfigStore.putString(context, "session_id", UUID.randomUUID().toString());
            ConfigStore.putLong(context, "session_start", time);
            ConfigStore.putLong(context, "session_duration", 0L);
        }
        ConfigStore.putLong(context, "session_resume", time);
        return newSession;
    }

    public static synchronized void recordPause(Context context, long time) {
        ConfigStore.putLong(context, "session_pause", time);
    }

    /** Adds a stretch of use (ms) ending at end to the current session. */
    public static synchronized void updateSession(Context context, String name, long duration, long end) {
        ConfigStore.putLong(context, "session_duration",
                ConfigStore.getLong(context, "session_duration", 0L) + Math.max(0L, duration));
        ConfigStore.putLong(context, "session_end", end);
        ConfigStore.putString(context, "session_last_page", name);
    }
}
