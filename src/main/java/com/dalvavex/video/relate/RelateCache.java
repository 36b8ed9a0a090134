/*
 * Keeps per-video queues of related videos in memory, filled in the background and used one at a
 * time. prefetch requests related videos for a key only when its queue is missing or empty. The
 * response is parsed on a background executor and appended to that key's queue. take removes and
 * returns the head of a queue and peek returns it without removing it; both return null for an
 * empty key or an empty queue. Every read and write of the map happens under the map's own lock.
 */
package com.dalvavex.video.relate;

import android.text.TextUtils;

import com.dalvavex.utils.thread.BackgroundExecutors;
import com.dalvavex.video.base.data.NetDataLoader;
import com.dalvavex.video.videodetails.search.RawUrlRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 缓存相关推荐请求数据。
 */

public class RelateCache {

    private static final RelateCache instance = new RelateCache();

    //按视频缓存相关推荐的结果。
    private final HashMap<String, ArrayList<com.dalvavex.video.datamanager.VideoResInfo>> cache =
            new HashMap<String, ArrayList<com.dalvavex.video.datamanager.VideoResInfo>>();

    private RelateCache() {}

    public static RelateCache getInstance() {
        return instance;
    }

    /*获取并移除某视频的一条推荐数据
    * @param key 某视频的id
    * */
    public com.dalvavex.video.datamanager.VideoResInfo take(String key) {
        com.dalvavex.video.datamanager.VideoResInfo item = null;
        if (!TextUtils.isEmpty(key)) {
            synchronized (cache) {
                ArrayList<com.dalvavex.video.datamanager.VideoResInfo> list = cache.get(key);
                if (list != null && list.size() != 0) {
                    item = list.remove(0);
                }
            }
        }

        return item;
    }

    /** 查看某视频的第一条推荐数据，不移除。 */
    public com.dalvavex.video.datamanager.VideoResInfo peek(String key) {
        com.dalvavex.video.datamanager.VideoResInfo item = null;
        if (!TextUtils.isEmpty(key)) {
            synchronized (cache) {
                ArrayList<com.dalvavex.video.datamanager.VideoResInfo> list = cache.get(key);
                if (list != null && list.size() != 0) {
                    item = list.get(0);
                }
            }
        }

        return item;
    }

    /**
     * Appends to an existing list instead of replacing it, so a later response for the same key
     * lands after the items not yet taken. An empty key is ignored.
     */
    private void addToCache(String key, List<com.dalvavex.video.datamanager.VideoResInfo> data) {
        if (!TextUtils.isEmpty(key)) {
            synchronized (cache) {
                ArrayList<com.dalvavex.video.datamanager.VideoResInfo> list = cache.get(key);
                if (list == null) {
                    list = new ArrayList<com.dalvavex.video.datamanager.VideoResInfo>();
                }
                list.addAll(data);
                cache.put(key, list);
            }
        }
    }

    /** 预先缓存指定视频的相关推荐信息。 */
    public void prefetch(String key, String videoId) {
        synchronized (cache) {
            //尚无该视频的缓存或缓存条数为 0，则请求相关推荐数据。
            ArrayList<com.dalvavex.video.datamanager.VideoResInfo> list = cache.get(key);
            // Only a missing or empty queue triggers a request, so a key that still has cached
            // items is not refetched until take has drained it.
            if(list == null || list.size() == 0){
                requestRelated(key, videoId);
            }
        }
    }

    private void requestRelated(final String key, String videoId) {
        // The related-videos url is built from key, a fixed second argument "0" and videoId. It
        // also includes whatever SelectionCache.takeClickedFeaturedIds returns when the request is
        // built.
        NetDataLoader loader = new NetDataLoader(
                new RawUrlRequest(com.dalvavex.video.category.UrlBuilder.relatedVideosUrl(key, "0", videoId,
                        com.dalvavex.video.blur.SelectionCache.takeClickedFeaturedIds(), null))) {

            @Override
            protected void onError(int errCode) {
                //请求出错时不做处理。
            }

            @Override
            protected void onData(final JSONObject object, int count) {
                // Parsing runs on the background executor, passing the relate referer suffix to
                // the parser. The result is then appended under the cache lock by addToCache.
                BackgroundExecutors.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        final List<com.dalvavex.video.datamanager.VideoResInfo> videos = com.dalvavex.video.datamanager.page.VideoListParser.parseVideosFrom(object, "&referer=relate");
                        addToCache(key, videos);
                    }
                });
            }
            @Override
            public boolean isEmpty() {
                return true;
            }
        };
        loader.setUseCache(true);
        loader.setPaged(true);
        loader.loadData();
    }
}
