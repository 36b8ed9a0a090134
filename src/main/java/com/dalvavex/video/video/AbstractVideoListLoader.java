/*
 * Loads a video list by first asking the wrapped VideoCacheLoader for items. When the cache
 * returns nothing, it falls back to the network request of NetDataLoader through startLoad(0). A
 * static map keeps the last load time per tab name, shared by every instance, and isExpired checks
 * it against a one-hour window. refresh and refreshForced clear the cancelled flag and restart at
 * page zero. cancel sets that flag so a late empty cache result does not start a network request.
 * Subclasses receive results through onDataLoaded and failures through onError.
 */
package com.dalvavex.video.video;

import com.dalvavex.video.base.data.ApiUrlBuilder;
import com.dalvavex.video.base.data.DataLoader;
import com.dalvavex.video.base.data.NetDataLoader;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.datamanager.cache.VideoCacheLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频网络返回的列表 数据加载器 抽象类
 */
public abstract class AbstractVideoListLoader extends NetDataLoader{

    public static final int STATE_LOADED = 1;

    private static final int INITIAL_PAGE = 0;
    /**
     * Static, so recorded times persist across loader instances until clearLoadTimes is called.
     */
    private static final Map<String, Long> loadTimes = new HashMap<>();
    private int pageIndex = INITIAL_PAGE;

    private boolean forceRefresh;

    private VideoCacheLoader pageLoader;

    // indicate whether loading is cancelled
    private boolean cancelled;

    // cache time, one hour
    private static final int CACHE_EXPIRE_MS = 3600000;

    public AbstractVideoListLoader(String url, ApiUrlBuilder params, DataLoader pageLoader){
        super(params);
        // The cast throws ClassCastException if the given DataLoader is not a VideoCacheLoader.
        this.pageLoader = (VideoCacheLoader) pageLoader;
        useCache = true;
    }

    @Override
    protected abstract void onError(int errCode);

    @Override
    public void loadData() {
        cancelled= false;
        // Returns without a new request while the state is 3 or 4, so repeated calls do not stack
        // cache lookups.
        if(getLoadState() == 3 || getLoadState() == 4){
            return;
        }
        setLoadState(3);
        pageLoader.load(new VideoCacheLoader.LoadCallback(){
            @Override
            public void onResult(List<VideoResInfo> infos, boolean fromCache) {
                if(infos == null || infos.isEmpty()){
                    if(!cancelled) {
                        // A null or empty cache result falls through to the network load unless
                        // cancel ran in the meantime.
                        startLoad(0);
                    }
                } else {
                    setLoadState(STATE_LOADED);
                    AbstractVideoListLoader.this.onDataLoaded(infos);
                }
            }
        });
    }

    public static void recordLoadTime(String tab){
        loadTimes.put(tab, System.currentTimeMillis());
    }

    public static void clearLoadTimes(){
        loadTimes.clear();
    }

    public static boolean isExpired(String tab){
        long loadTime = getLoadTime(tab);
        // A tab never recorded reads as 0 and counts as expired; e.g. one recorded at 1,000,000 ms
        // expires once the clock passes 4,600,000 ms.
        return loadTime == 0 || System.currentTimeMillis() - loadTime > CACHE_EXPIRE_MS;
    }

    public static long getLoadTime(String tab){
        Long time = loadTimes.get(tab);
        return time == null ? 0 : time;
    }

    public boolean isForceRefresh(){
        return forceRefresh;
    }

    public void refresh(){
        cancelled = false;
        // Only state 3 blocks a plain refresh, while loadData and refreshForced also stop at state
        // 4.
        if(getLoadState() == 3){
            return;
        }
        forceRefresh = false;
        pageIndex = INITIAL_PAGE;
        startLoad(0);
    }

    public void refreshForced(int remaining){
        cancelled = false;
        forceRefresh = true;
        pageIndex = INITIAL_PAGE;
        // The force flag and page index are reset even when the call then returns early.
        if(getLoadState() == 3 || getLoadState() == 4){
            return;
        }
        setLoadState(3);
        if(!cancelled){
            startLoad(0);
        }
    }

    @Override
    public void cancel() {
        // The flag is set before the page loader and the network request are cancelled.
        cancelled = true;
        pageLoader.cancel();
        super.cancel();
    }

    protected abstract void onDataLoaded(List<VideoResInfo> infos);
}
