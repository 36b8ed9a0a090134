package com.dalvavex.video.base.http.cookie;

import d.m;
import d.v;

import java.util.List;

/**
 * 缓存存储
 */
public interface CacheStorage {
    /**
     * 保存
     */
    void save(v url, List<m> cookies);

    /**
     * 读取
     */
    List<m> load(v url);

    /**
     * 清除
     */
    boolean clear();
}
