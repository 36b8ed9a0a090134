/*
 * Warms the image cache for the top tab's video list by listening to its page loads. When a
 * refresh starts, it preloads the covers of the first four videos; after a successful load, it
 * preloads the covers of every loaded item. In each batch, author avatars are added only for the
 * first three video items. As a PageGate it allows a remote fetch only when the time stored in
 * TabRequestPrefs for TAB_0 is more than two hours old.
 */
package com.dalvavex.video.video;

import com.dalvavex.video.base.data.VideoItem;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.datamanager.page.PageGate;
import com.dalvavex.video.datamanager.page.PageListener;
import com.dalvavex.video.datamanager.page.PageLoader;
import com.dalvavex.video.datamanager.page.PageLoaderRegistry;
import com.dalvavex.video.image.ImagePreloader;

import java.util.ArrayList;
import java.util.List;

/**
 * 预加载首个Tab视频列表的图片
 */

public class TabPreloader implements PageListener, PageGate{

    public static final int TOP_TAB_INDEX = 0;
    public static final String TOP_TAB_KEY = "TAB_0";

    public static final String DIRECTION_UP = "up";

    /**
     * Two hours: 2 × 60 × 60 × 1000 = 7,200,000 ms.
     */
    public static final long EXPIRE_MS = 2 * 60 * 60 * 1000;

    public static final int PRELOAD_COUNT = 4;

    public static final int IMAGE_LIMIT = 3;

    private static final TabPreloader INSTANCE = new TabPreloader();

    public static void cacheTabs(List<VideoItem> items){
        if(items != null){
            List<String> urls = new ArrayList<>();
            int i =0;
            for(VideoItem item : items){
                // Non-video items are skipped and do not count towards the avatar limit.
                if(item == null || !(item instanceof VideoResInfo)){
                    continue;
                }
                VideoResInfo info = (VideoResInfo) item;
                urls.add(info.cover);
                // i counts only video items, so five videos yield five cover URLs plus three
                // avatar URLs.
                if(i < IMAGE_LIMIT){
                    urls.add(info.author.avatar);
                    i++;
                }
            }
            ImagePreloader.getInstance().preload(urls);
        }
    }

    public static void cacheFirstTabs(List<VideoItem> infos, int count) {
        if(infos != null){
            // With fewer items than count the whole list is used; e.g. 3 items with count 4
            // preload all 3, while 10 items preload the first 4.
            if(infos.size() < count){
                cacheTabs(infos);
            } else {
                List<VideoItem> top = new ArrayList<>();
                for(int i = 0; i < count; i++){
                    top.add(infos.get(i));
                }
                cacheTabs(top);
            }
        }
    }

    @Override
    public boolean shouldFetchRemote() {
        long lastTime = TabRequestPrefs.getTabRequestTime(TOP_TAB_KEY, 0);
        // Because of abs, a stored time more than two hours ahead of the clock also allows a
        // fetch; a missing entry reads as 0 and always does.
        return Math.abs(System.currentTimeMillis() - lastTime) > EXPIRE_MS;
    }

    @Override
    public void onRefreshStart() {
        PageLoader first = PageLoaderRegistry.getInstance().getLoader(TOP_TAB_INDEX);
        if(first != null) {
            List<VideoResInfo> videos = first.getVideos();
            if (videos != null) {
                // Copies the list into the VideoItem element type before trimming it to
                // PRELOAD_COUNT.
                cacheFirstTabs(new ArrayList<VideoItem>(videos), PRELOAD_COUNT);
            }
        }
    }

    @Override
    public void onLoadSuccess() {
        PageLoader full = PageLoaderRegistry.getInstance().getLoader(TOP_TAB_INDEX);
        if(full != null){
            List<? extends VideoItem> items = full.getVideoItems();
            if(items != null){
                cacheTabs(new ArrayList<>(items));
            }
        }
    }

    @Override
    public void onLoadError(int error) {
    }
}
