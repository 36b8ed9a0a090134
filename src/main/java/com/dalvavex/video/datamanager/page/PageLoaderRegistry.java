/*
 * Process-wide singleton that keeps one PageLoader per tab type. Each loader is created on first
 * request and dropped by removeLoader.
 */
package com.dalvavex.video.datamanager.page;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PageLoaderRegistry {
    private static final PageLoaderRegistry instance = new PageLoaderRegistry();

    public static PageLoaderRegistry getInstance() {
        return instance;
    }

    protected Map<Integer, PageLoader> loaders = new ConcurrentHashMap<>();

    /**
     * Synchronized, so two callers asking for the same tab at once get the same instance.
     */
    public synchronized PageLoader getLoader(int tabType) {
        PageLoader loader = loaders.get(tabType);
        if (loader == null) {
            loader = new PageLoader();
            loaders.put(tabType, loader);
        }
        return loader;
    }

    public void removeLoader(int tabType) {
        loaders.remove(tabType);
    }

}
