package com.dalvavex.video.playcount;

import android.text.TextUtils;

import com.dalvavex.utils.Logger2;

import java.util.HashMap;
import java.util.Map;

/**
 * Play counts as shown: the count the server gave plus the plays started here since (the server's
 * count lags). Local plays are kept in memory for this run, per video and per source it was played
 * from.
 */
public class PlayCountManager {

    private static final String TAG = "PlayCountManager";
    private static volatile PlayCountManager instance;

    /** video id → (source → local plays). */
    private final Map<String, Map<String, Integer>> localPlays = new HashMap<>();

    public static PlayCountManager getInstance() {
        if (instance == null) {
            synchronized (PlayCountManager.class) {
                if (instance == null) {
                    instance = new PlayCountManager();
                }
            }
        }
        return instance;
    }

    /** Records count plays of the video, started from source (may be empty). */
    public synchronized void addRecord(String videoId, String source, int count) {
        if (TextUtils.isEmpty(videoId)) {
            return;
        }
        String key = source == null ? "" : source;
        Map<String, Integer> bySource = localPlays.get(videoId);
        if (bySource == null) {
            bySource = new HashMap<>();
            localPlays.put(videoId, bySource);
        }
        Integer old = bySource.get(key);
        bySource.put(key, (old == null ? 0 : old) + count);
        Logger2.debug(TAG, "play recorded: " + videoId + " from " + key);
    }

    /** The count to show: serverCount plus the plays started here. */
    public synchronized long getPlayCount(String videoId, long serverCount) {
        long total = serverCount;
        Map<String, Integer> bySource = videoId == null ? null : localPlays.get(videoId);
        if (bySource != null) {
            for (Integer n : bySource.values()) {
                total += n;
            }
        }
        return total;
    }

    /** Same as {@link #getPlayCount(String, long)}. */
    public long getCount(String videoId, long serverCount) {
        return getPlayCount(videoId, serverCount);
    }
}
