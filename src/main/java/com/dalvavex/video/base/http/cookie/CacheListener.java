package com.dalvavex.video.base.http.cookie;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import java.util.List;

/**
 * 缓存变更监听器
 */
public interface CacheListener {

    /**
     * 缓存更新回调
     * @param url 缓存数据对应的url
     * @param cookies 缓存数据
     */
    void onCacheUpdated(HttpUrl url, List<Cookie> cookies);
}
