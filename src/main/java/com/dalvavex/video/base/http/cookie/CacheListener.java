package com.dalvavex.video.base.http.cookie;

import d.m;
import d.v;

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
    void onCacheUpdated(v url, List<m> cookies);
}
