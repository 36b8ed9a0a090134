package com.dalvavex.video.base.http.cookie;

import d.m;
import d.v;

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
     * Keyed by url.i(). The value lists are changed in place by save.
     */
    private final Map<String, List<m>> cache = new ConcurrentHashMap<String, List<m>>();

    /**
     * The methods are synchronized because save edits a stored list in place, and the concurrent
     * map alone does not guard that.
     */
    @Override
    public synchronized void save(v url, List<m> cookies) {
        if (url == null || cookies == null) {
            return;
        }

        List<m> list = cache.get(url.i());
        if (list != null) { //可能新的cookie中的值覆盖已有的值
            // Cookies in the new batch that share a name are all kept. Only cookies already stored
            // are replaced.
            Set<String> cookieNames = new HashSet<String>();
            for (m cookie : cookies) {
                if (cookie != null) {
                    cookieNames.add(cookie.a());
                }
            }

            Iterator<m> iterator = list.iterator();
            while (iterator.hasNext()) {
                m cookie = iterator.next();
                if (cookie == null) {
                    continue;
                }

                if (cookieNames.contains(cookie.a())) {
                    //发现同名的cookie，将已有的删除
                    iterator.remove();
                }
            }

            //原有的移除了同名的值,然后是移动新的cookie到缓存
            list.addAll(cookies);
        } else {
            // The caller's list is stored as given, not copied, so later saves for this URL edit
            // that same list.
            cache.put(url.i(), cookies);
        }
    }

    @Override
    public synchronized List<m> load(v url) {
        List<m> curCookies = null;
        if (url != null) {
            curCookies = cache.get(url.i());
        }

        // An unknown URL gets an empty list stored, so the next save for it takes the merge path.
        if (curCookies == null) {
            curCookies = new ArrayList<m>();
            cache.put(url.i(), curCookies);
        }


        return new ArrayList<m>(curCookies);   //返回列表的复本，避免外面添加cookie造成列表数据错乱
    }

    @Override
    public synchronized boolean clear() {
        cache.clear();
        return true;
    }
}
