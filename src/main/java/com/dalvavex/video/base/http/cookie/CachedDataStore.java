/*
 * Adapts a CacheStorage to OkHttp's CookieJar. Cookies from responses go into the storage, and
 * cookies for requests come from it, or an empty list when no storage was given. saveFromResponse
 * then tells every registered CacheListener on the main thread through ThreadDispatcher, even when
 * there is no storage. saveToDelegate only stores.
 */
package com.dalvavex.video.base.http.cookie;

import com.dalvavex.video.base.http.ThreadDispatcher;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Cached Datastore
 *
 */
public class CachedDataStore implements CookieJar {
    private CacheStorage delegate = null;
    /**
     * A synchronized set, so adding the same listener twice registers it once.
     */
    private Set<CacheListener> listeners = Collections.synchronizedSet(new HashSet<CacheListener>());

    public CachedDataStore(CacheStorage storage) {
        this.delegate = storage;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        if (delegate != null) {
            delegate.save(url, cookies);
        }
        // Listeners are notified after the save has finished, so a listener that loads cookies for
        // this url sees the new ones.
        notifyListeners(url, cookies);
    }

    /**
     * 仅保存, 不通知监听器
     */
    public void saveToDelegate(HttpUrl url, List<Cookie> cookies) {
        if (delegate != null) {
            delegate.save(url, cookies);
        }
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        return delegate != null ? delegate.load(url) : new ArrayList<Cookie>();
    }


    public void addListener(CacheListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(CacheListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    private void notifyListeners(final HttpUrl url, final List<Cookie> cookies) {
        ThreadDispatcher.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                List<CacheListener> snapshot;
                // Copies the listeners under the set's own lock, so a callback can add or remove
                // listeners without disturbing the loop.
                synchronized (listeners) {
                    snapshot = new ArrayList<CacheListener>(listeners);
                }
                for (CacheListener listener : snapshot) {
                    if (listener != null) {
                        listener.onCacheUpdated(url, cookies);
                    }
                }
            }
        });
    }
}
