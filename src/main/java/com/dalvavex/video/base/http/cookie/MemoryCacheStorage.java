/*
 * Keeps cookies in memory, grouped by host only. save merges cookies by name, load hands out
 * copies, and both are synchronized on the instance.
 */
package com.dalvavex.video.base.http.cookie;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 内存缓存
 *
 */
public class MemoryCacheStorage implements CacheStorage {

    /**
     * Keyed by url.host(). The value lists are changed in place by save.
     */
    private final Map<String, List<Cookie>> cache = new ConcurrentHashMap<String, List<Cookie>>();

    @Override
    public synchronized void save(HttpUrl url, List<Cookie> cookies) {
        if (url == null || cookies == null) {
            return;
        }

        List<Cookie> list = cache.get(url.host());
        // With [a=1, b=2] stored, saving [b=3, c=4] removes b=2 and appends the new list, giving
        // [a=1, b=3, c=4]; cookies are matched by name only, not by domain or path.
        if (list != null) { //可能新的cookie中的值覆盖已有的值
            Set<String> cookieNames = new HashSet<String>();
            for (Cookie cookie : cookies) {
                if (cookie != null) {
                    cookieNames.add(cookie.name());
                }
            }

            Iterator<Cookie> iterator = list.iterator();
            while (iterator.hasNext()) {
                Cookie cookie = iterator.next();
                if (cookie == null) {
                    continue;
                }

                if (cookieNames.contains(cookie.name())) {
                    //发现同名的cookie，将已有的删除
                    iterator.remove();
                }
            }

            //原有的移除了同名的值,然后是移动新的cookie到缓存
            list.addAll(cookies);
        } else {
            // The caller's list itself becomes the stored list, so later saves for this host
            // change that same list.
            cache.put(url.host(), cookies);
        }
    }

    @Override
    public synchronized List<Cookie> load(HttpUrl url) {
        List<Cookie> curCookies = null;
        if (url != null) {
            curCookies = cache.get(url.host());
        }

        // An unknown host gets an empty list entry, so the next save merges into it instead of
        // storing the caller's list.
        if (curCookies == null) {
            curCookies = new ArrayList<Cookie>();
            cache.put(url.host(), curCookies);
        }


        return new ArrayList<Cookie>(curCookies);   //返回列表的复本，避免外面添加cookie造成列表数据错乱
    }

    @Override
    public synchronized boolean clear() {
        cache.clear();
        return true;
    }
}
