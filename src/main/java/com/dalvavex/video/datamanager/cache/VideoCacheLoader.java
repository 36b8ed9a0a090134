package com.dalvavex.video.datamanager.cache;

import com.dalvavex.video.base.data.DataLoader;
import com.dalvavex.video.datamanager.VideoResInfo;

import java.util.List;

/**
 * Reads the cached videos of one list (a cache table of {@link VideoCacheManager}): the first
 * {@link VideoCacheManager#DEFAULT_LIMIT} videos not handed out before. Results come on the main
 * thread.
 */
public class VideoCacheLoader extends DataLoader {

    public interface LoadCallback {
        /** videos is empty when the cache has none; fromCache tells they come from the cache. */
        void onResult(List<VideoResInfo> videos, boolean fromCache);
    }

    private final String table;
    private List<VideoResInfo> lastLoaded;

    public VideoCacheLoader(String table) {
        this.table = table;
    }

    public void load(final LoadCallback callback) {
        setLoadState(STATE_LOADING);
        VideoCacheManager.getInstance().loadPage(table, new VideoCacheManager.ResultCallback() {
            @Override
            public void onResult(List<VideoResInfo> records, boolean allLoaded) {
                lastLoaded = records;
                setLoadState(allLoaded ? STATE_END : STATE_LOADED);
                if (callback != null) {
                    callback.onResult(records, true);
                }
            }
        }, VideoCacheManager.DEFAULT_LIMIT, false);
    }

    @Override
    public void loadData() {
        load(null);
    }

    /** Drops the running read; its result is not delivered. */
    @Override
    public void cancel() {
        VideoCacheManager.getInstance().cancelPending(table);
        setLoadState(STATE_IDLE);
    }

    /** A cache has no address: the data comes from the local database. */
    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public boolean isEmpty() {
        return lastLoaded == null || lastLoaded.isEmpty();
    }
}
