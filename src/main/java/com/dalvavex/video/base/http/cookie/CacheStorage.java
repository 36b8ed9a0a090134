package com.dalvavex.video.base.http.cookie;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import java.util.List;

/**
 * 缓存存储
 */
public interface CacheStorage {
    /**
     * 保存
     */
    void save(HttpUrl url, List<Cookie> cookies);

    /**
     * 读取
     */
    List<Cookie> load(HttpUrl url);

    /**
     * 清除
     */
    boolean clear();
}
