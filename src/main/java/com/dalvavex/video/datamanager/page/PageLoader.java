/*
 * Loads one tab's video list. A first load reads VideoCacheLoader for the keyword and then may go
 * to the network; a next-page load goes straight to the network. startLoad sets loading, and
 * finishLoad clears it, records the status and posts a listener callback on the main thread. Page
 * numbers for tab types 97 and 98 are kept in preferences and advanced once per request. Results
 * are held in synchronized lists and handed out as copies.
 */
package com.dalvavex.video.datamanager.page;

import android.text.TextUtils;

import com.dalvavex.utils.PrefUtils;
import com.dalvavex.utils.thread.MainThreadExecutor;
import com.dalvavex.video.base.net.UrlUtils;
import com.dalvavex.video.base.http.request.JsonRequest;
import com.dalvavex.video.base.http.HttpClient;
import com.dalvavex.video.base.http.HttpException;
import com.dalvavex.video.base.http.ResponseCallback;
import com.dalvavex.video.category.UrlBuilder;
import com.dalvavex.video.datamanager.SubjectItem;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.datamanager.cache.VideoCacheLoader;
import com.dalvavex.video.datamanager.keyword.KeywordList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class PageLoader {
    protected int loadStatus;
    protected boolean hasMore;
    protected VideoCacheLoader dataSource;
    protected int videoPageNo;
    protected int premierePageNo;
    protected final int videoTabType = 97;
    protected final int premiereTabType = 98;
    protected final int initialPage = 0;
    protected final int maxPage = 9999;
    protected String requestUrl;
    protected int tabType;
    protected int sourceType;
    protected PageListener listener;
    protected PageGate gate;
    protected String keyword;
    private volatile String keywordText;
    private volatile KeywordList keywordList;
    private List<VideoResInfo> cachedVideos = Collections.synchronizedList(new ArrayList<VideoResInfo>());
    private List<VideoResInfo> videoItems = Collections.synchronizedList(new ArrayList<VideoResInfo>());
    private List<SubjectItem> specialList = Collections.synchronizedList(new ArrayList<SubjectItem>());
    private AtomicBoolean loading = new AtomicBoolean(false);
    private AtomicBoolean loaded = new AtomicBoolean(false);
    private AtomicBoolean refreshing = new AtomicBoolean(false);
    private AtomicBoolean reloading = new AtomicBoolean(false);

    /**
     * Only the first call with a non-empty keyword takes effect, because the guard checks the
     * keyword already stored. It restores saved page numbers before it creates the cache loader,
     * and loadFromSource needs that loader.
     */
    public void setup(int tabType, String keyword) {
        if (TextUtils.isEmpty(this.keyword)) {
            this.tabType = tabType;
            this.keyword = keyword;
            syncVideoPageNo(false);
            syncPremierePageNo(false);
            if (!TextUtils.isEmpty(this.keyword)) {
                this.dataSource = new VideoCacheLoader(this.keyword);
            }
        }
    }

    /**
     * Acts only when tabType is 97. A save writes videoPageNo; otherwise the value is read back,
     * and it defaults to 0.
     */
    public void syncVideoPageNo(boolean save) {
        if (videoTabType == tabType) {
            if (save) {
                PrefUtils.putInt("key_video_tab_page_no", videoPageNo);
            } else {
                videoPageNo = PrefUtils.getInt("key_video_tab_page_no", 0);
            }
        }
    }

    /**
     * Same as syncVideoPageNo, but for tab type 98 and premierePageNo.
     */
    public void syncPremierePageNo(boolean save) {
        if (premiereTabType == tabType) {
            if (save) {
                PrefUtils.putInt("key_premiere_tab_page_no", premierePageNo);
            } else {
                premierePageNo = PrefUtils.getInt("key_premiere_tab_page_no", 0);
            }
        }
    }

    public void setListener(PageListener listener) {
        this.listener = listener;
    }

    public void setGate(PageGate gate) {
        this.gate = gate;
    }

    public boolean loadPage(boolean hasMore, String url, String query, int sourceType) {
        return startLoad(hasMore, url, query, sourceType, false);
    }

    public boolean loadNextPage(boolean hasMore, String url, String query, int sourceType) {
        return startLoad(hasMore, url, query, sourceType, true);
    }

    public boolean isLoading() {
        return loading.get();
    }

    public boolean isLoaded() {
        return loaded.get();
    }

    public boolean isRefreshing() {
        return refreshing.get();
    }

    public boolean isReloading() {
        return reloading.get();
    }

    /**
     * Clears the results and the loaded flag. The loading, refreshing and reloading flags, the
     * page numbers and loadStatus are kept.
     */
    public void reset() {
        loaded.set(false);
        cachedVideos.clear();
        videoItems.clear();
        specialList.clear();
        keywordList = null;
        keywordText = null;
    }

    /**
     * 0 marks success; any other value is the error code passed to finishLoad.
     */
    public boolean isSucceeded() {
        return loadStatus == 0;
    }

    public int getLoadStatus() {
        return loadStatus;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public int getSourceType() {
        return sourceType;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /**
     * Returns a copy, so callers can iterate without holding the synchronized list's lock.
     */
    public List<VideoResInfo> getVideos() {
        return new ArrayList<>(cachedVideos);
    }

    public List<VideoResInfo> getVideoItems() {
        return new ArrayList<>(videoItems);
    }

    public List<SubjectItem> getSpecialList() {
        return new ArrayList<>(specialList);
    }

    public KeywordList getKeywordList() {
        return keywordList;
    }

    public String getKeywordText() {
        return keywordText;
    }

    /**
     * The call is ignored while a load is running, and it returns true in every case. reloading is
     * true for a first load and false for a next page.
     */
    private boolean startLoad(boolean hasMore, String url, String query, int sourceType, boolean isNextPage) {
        if (!isLoading()) {
            this.sourceType = sourceType;
            this.requestUrl = UrlBuilder.videoListUrlForChannel(url, tabType);
            // The channel URL for the tab type is built first, then the caller's query is
            // appended.
            this.requestUrl = UrlUtils.appendQuery(this.requestUrl, query);
            setHasMore(hasMore);
            loading.set(true);
            reloading.set(!isNextPage);
            if (isNextPage) {
                requestRemote();
            } else {
                loadFromSource();
            }
        }
        return true;
    }

    /**
     * Example: on tab 97, videoPageNo 4 becomes 5 and pageNo=5 is added. At 9999 the increment
     * gives 10000, which wraps to 0. Other tab types, and an empty URL, get no pageNo and their
     * counters do not move.
     */
    private String appendPageNo(String requestUrl) {
        if (!TextUtils.isEmpty(requestUrl)) {
            if (videoTabType == tabType) {
                videoPageNo++;
                if (videoPageNo < initialPage || videoPageNo > maxPage) {
                    videoPageNo = initialPage;
                }
                requestUrl = UrlUtils.addQueryParam(requestUrl, "pageNo", String.valueOf(videoPageNo));
            } else if (premiereTabType == tabType) {
                premierePageNo++;
                if (premierePageNo < initialPage || premierePageNo > maxPage) {
                    premierePageNo = initialPage;
                }
                requestUrl = UrlUtils.addQueryParam(requestUrl, "pageNo", String.valueOf(premierePageNo));
            }
        }
        return requestUrl;
    }

    /**
     * When the cache returns videos, they replace cachedVideos. The load then goes remote only if
     * the gate asks for it. Null or empty results always go to the network.
     */
    protected void loadFromSource() {
        dataSource.load(new VideoCacheLoader.LoadCallback() {
            @Override
            public void onResult(List<VideoResInfo> videos, boolean isCache) {
                if (videos != null && !videos.isEmpty()) {
                    cachedVideos.clear();
                    cachedVideos.addAll(videos);
                    if (gate != null && gate.shouldFetchRemote()) {
                        requestRemote();
                    } else {
                        // Finishing as a cache result sets refreshing, and the listener gets
                        // onRefreshStart instead of onLoadSuccess.
                        finishLoad(true, true, 0);
                    }
                } else {
                    requestRemote();
                }
            }
        });
    }

    protected void requestRemote() {
        // appendPageNo advances the page counter on each request, whether or not the request later
        // succeeds.
        JsonRequest jsonRequest = new JsonRequest(appendPageNo(requestUrl), hashCode(), new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                // Null or empty parse results leave the previous videoItems in place, and the same
                // holds for specialList below.
                List<VideoResInfo> videos = VideoListParser.parseVideosForTab(response, tabType, 0);
                if (videos != null && !videos.isEmpty()) {
                    videoItems.clear();
                    videoItems.addAll(videos);
                }

                List<SubjectItem> specialList = SpecialListParser.parseSpecialListForTab(response, tabType, 0);
                if (specialList != null && !specialList.isEmpty()) {
                    PageLoader.this.specialList.clear();
                    PageLoader.this.specialList.addAll(specialList);
                }

                // keywordText is overwritten on every success, even with "". keywordList is
                // replaced only when that text is non-empty, so an older list can remain next to
                // empty text.
                KeywordList keywordList = new KeywordList();
                keywordText = keywordList.buildKeywords(response);
                if (!TextUtils.isEmpty(keywordText)) {
                    PageLoader.this.keywordList = keywordList;
                }

                finishLoad(false, true, 0);
            }

            @Override
            public void onFailure(HttpException exception) {
                // -500000 is the code used when no exception object is supplied.
                finishLoad(false, false, exception != null ? exception.getErrorCode() : -500000);
            }
        });
        jsonRequest.setEncryptedRetry(true);
        HttpClient.enqueue(jsonRequest, true);
        // Page numbers are saved as soon as the request is queued, before any response arrives.
        syncVideoPageNo(true);
        syncPremierePageNo(true);
    }

    /**
     * The check on loading turns a second completion of the same load into a no-op. refreshing
     * ends true only for results that came from the cache.
     */
    protected void finishLoad(boolean isFromCache, boolean isSucceeded, int errno) {
        if (loading.get()) {
            this.refreshing.set(isFromCache);
            loaded.set(true);
            loading.set(false);
            loadStatus = isSucceeded ? 0 : errno;
            notifyListener(isFromCache, isSucceeded);
        }
    }

    /**
     * The listener runs on the main thread. loadStatus is read when the runnable executes, not
     * when it is posted.
     */
    public void notifyListener(final boolean isFromCache, final boolean isSucceeded) {
        MainThreadExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    if (isFromCache) {
                        listener.onRefreshStart();
                    } else {
                        if (isSucceeded) {
                            listener.onLoadSuccess();
                        } else {
                            listener.onLoadError(loadStatus);
                        }
                    }
                }
            }
        });
    }
}
