/*
 * Shows a paged, pull-to-refresh list of videos for one category tab, and mixes income ads, a
 * hot-keyword row, a subject item and a last-refresh marker in among the videos. Pulls, taps and
 * scrolling near the end call requestPage, which asks the VideoLoader for an "up" or "down" page
 * along with extra query text built from SelectionCache and the hot words; the loader answers
 * through onLoaded, onEmpty or onError. fetchVideos turns a returned page into rows and either
 * prepends them (refresh) or appends them (older page), saving results to VideoCacheManager and
 * preferences. The items list is shared with the adapter, so changes to it are followed by
 * setItems, notifyDataSetChanged or onDataLoaded. Rows set aside by a forced refresh wait in
 * cachedVideos and are put back when the refresh brings few rows or fails.
 */
package com.dalvavex.video.video;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dalvavex.report.ErrorReporter;
import com.dalvavex.config.CloudConfig;
import com.dalvavex.stats.EventReporter;
import com.dalvavex.network.NetworkUtils;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.CallStateUtil;
import com.dalvavex.utils.Logger2;
import com.dalvavex.utils.PrefUtils;
import com.dalvavex.utils.thread.BackgroundExecutors;
import com.dalvavex.utils.thread.MainThreadExecutor;
import com.dalvavex.video.R;
import com.dalvavex.video.VideoSdk;
import com.dalvavex.video.VideoSetting;
import com.dalvavex.video.base.net.UrlUtils;
import com.dalvavex.video.base.data.DataLoader;
import com.dalvavex.video.base.data.VideoItem;
import com.dalvavex.video.base.http.HttpClient;
import com.dalvavex.video.base.http.HttpException;
import com.dalvavex.video.base.http.ResponseCallback;
import com.dalvavex.video.base.http.request.JsonRequest;
import com.dalvavex.video.blur.SelectionCache;
import com.dalvavex.video.category.AdSpace;
import com.dalvavex.video.datamanager.SubjectItem;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.datamanager.cache.VideoCacheManager;
import com.dalvavex.video.datamanager.category.CategoryInfo;
import com.dalvavex.video.datamanager.keyword.KeywordList;
import com.dalvavex.video.datamanager.page.PageLoader;
import com.dalvavex.video.datamanager.page.PageLoaderRegistry;
import com.dalvavex.video.datamanager.page.VideoListParser;
import com.dalvavex.video.income.IncomeLoaderManager;
import com.dalvavex.video.sdk.IncomeData;
import com.dalvavex.video.sdk.IncomeLoader;
import com.dalvavex.video.video.adapter.VideoListAdapter;
import com.dalvavex.video.video.adapter.VideoListItemTypes;
import com.dalvavex.video.video.counted.CountedCollection;
import com.dalvavex.video.video.model.ItemIdData;
import com.dalvavex.video.widget.pulltorefresh.PullRefreshLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Acts as its own loader listener, adapter callback target and refresh entry point, so most
 * outside events end in refreshWith or requestPage.
 */
public class VideoListFragment extends BaseVideoListFragment implements VideoLoadListener, VideoListAdapter.OnItemRemovedListener, VideoListAdapter.OnRefreshRequestedListener, VideoListAdapter.OnVideoProgressListener, Refreshable, ItemCounter, OverlayCallback, VideoInfoConsumer {
    private static final String LOG_TAG = "VideoListFragment";
    private static final long MIN_REFRESH_SIZE = 5L;
    private static final String KEY_CATEGORY = "tab_bundle_category";
    private static final String KEY_CATEGORY_ID = "tab_bundle_category_id";
    private static final String KEY_COLUMNS = "tab_bundle_columns";
    private static final String KEY_POSITION = "tab_bundle_position";
    private static final String KEY_TOPIC_LIST = "tab_bundle_topic_list";
    public static final String DIRECTION_UP = "up";
    public static final String DIRECTION_DOWN = "down";
    /**
     * Static, so one pair of flags is shared by every instance; checkForceRefresh clears both once
     * it forces a refresh after the detail page has closed.
     */
    public static boolean sPullJumpDetail = false;
    public static boolean sPullJumpDetailFinish = false;

    /**
     * Label sent with the next pull-refresh report; refreshWith sets it, and the refresh listener
     * sets it back to "pull" after reporting.
     */
    private String refreshSource = "pull";
    private int categoryId = -1;
    private String category;
    private ArrayList<CategoryInfo.Topic> topics;
    private int position = -1;
    private VideoListTopicHeader topicHeader;
    private VideoListAdapter adapter;
    protected VideoLoader dataLoader;
    private boolean loaded = false;
    private boolean homeChecked = false;
    /**
     * Two hours in milliseconds (2 × 60 × 60 × 1000); a tab whose last request is at least this
     * old is cleared and reloaded when it becomes visible.
     */
    public static final long FORCE_REFRESH_INTERVAL = 7200000L;
    /**
     * Percentage of a video's duration that must be played before related videos are fetched for
     * it; onCreate reads it from cloud config with 33 as the default.
     */
    private int playedPercent = 33;
    private boolean progressReportEnabled = false;
    /**
     * Rows moved out of the list by a forced refresh, kept so they can be re-appended after a
     * small new page or restored if the refresh fails.
     */
    private List<VideoItem> cachedVideos = new ArrayList<>();
    private KeywordList hotWordData;
    private String hotWordStr;
    /**
     * Last non-zero result of computeScrollDirection; tryInsertIncomeAd uses -1 and 1 to choose
     * the side where an ad goes.
     */
    private int scrollDirection = 0;
    /**
     * First visible position at which an ad insertion was last tried, so going idle again at the
     * same place does not try a second time.
     */
    private int lastIncomePosition = -1;
    private int lastTotalCount = -1;
    /**
     * Ids of videos whose progress already triggered a related-video request; onProgress guards it
     * with its own lock.
     */
    private final Set<String> reportedVideoIds = new HashSet<>();

    /**
     * Packs the tab settings into fragment arguments so they survive recreation; onCreate reads
     * them back.
     */
    public static VideoListFragment newInstance(int categoryId, String category, int columns, int position, ArrayList<CategoryInfo.Topic> topics) {
        VideoListFragment fragment = new VideoListFragment();
        Bundle args = new Bundle();
        args.putString(KEY_CATEGORY, category);
        args.putInt(KEY_COLUMNS, columns);
        args.putInt(KEY_CATEGORY_ID, categoryId);
        args.putInt(KEY_POSITION, position);
        args.putParcelableArrayList(KEY_TOPIC_LIST, topics);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        category = args.getString(KEY_CATEGORY);
        categoryId = args.getInt(KEY_CATEGORY_ID, -1);
        position = args.getInt(KEY_POSITION, -1);
        // A tab with no name but a valid id gets a made-up name such as "TAB_7", which then serves
        // as the cache and preference key for this tab.
        if (TextUtils.isEmpty(category) && categoryId >= 0) {
            category = "TAB_" + categoryId;
        }
        topics = args.getParcelableArrayList(KEY_TOPIC_LIST);
        playedPercent = CloudConfig.getInt("cloud_config_file", "played_percent", 33);
        progressReportEnabled = false;
        // Keyword text saved by the last buildListItems for this category; buildInterestParam
        // prefers it over hotWordData until resetHotWord clears it.
        hotWordStr = PrefUtils.getString("request_hot_word_str" + categoryId, "");
        initLoader();
    }

    private void setupHook() {
    }

    @Override
    protected AbsListView createListView() {
        ListView view = (ListView) super.createListView();
        // The list is placed inside a pull layout held in the inherited refreshLayout, which later
        // code casts back to PullRefreshLayout.
        PullRefreshLayout layout = new PullRefreshLayout(getActivity());
        refreshLayout = layout;
        layout.setTargetView(view);
        layout.setColorSchemeColors(CallStateUtil.getColor(getResources(), R.color.transparent), CallStateUtil.getColor(getResources(), R.color.themeColorRed));
        layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                resetPlayback();
                if (dataLoader != null) {
                    // loadPending makes onLoadFinished reload the visible rows and makes
                    // fetchVideos show the new-row count for this pull.
                    loadPending = true;
                    // false asks for an "up" page, meaning newer videos that go on top.
                    requestPage(false);
                    EventReporter.report(getActivity(), "scream_load", refreshSource, "timeline_" + categoryId, "position_" + position);
                    // Resets the label so a later manual pull is reported as "pull" and not as the
                    // source that refreshWith set.
                    refreshSource = "pull";
                }
            }
        });
        return view;
    }

    @Override
    protected boolean isDataLoaded() {
        return loaded;
    }

    /**
     * Decides whether the current rows are stale; when it returns true it has already moved them
     * into cachedVideos and cleared the list, and the caller then asks for a new page. If a pull
     * opened the detail page, the refresh waits until that page has closed; otherwise it depends
     * on the tab's last request time.
     */
    private boolean checkForceRefresh() {
        boolean isForce = false;
        Logger2.d(LOG_TAG, "checkIsForceLoadData sPullJumpDetail:" + sPullJumpDetail + ",sPullJumpDetailFinish:" + sPullJumpDetailFinish);
        if (items != null) {
            if (sPullJumpDetail && !items.isEmpty()) {
//通过pull 启动详情页的，则更新
                Logger2.d(LOG_TAG, "checkIsForceLoadData 通过pull 启动详情页,判断是否强制刷新");
                if (sPullJumpDetailFinish) {
                    moveVideosToCache();
                    sPullJumpDetail = false;
                    sPullJumpDetailFinish = false;
                    Logger2.d(LOG_TAG, "checkIsForceLoadData 通过pull 启动详情页,且详情页关闭,所以强制刷新");
                    isForce = true;
                } else {
                    Logger2.d(LOG_TAG, "checkIsForceLoadData 通过pull 启动详情页,但详情页没有关闭,所以不强制刷新");
                }
            } else {
                // The default of 0 makes a tab that was never requested look far older than two
                // hours, so it is refreshed. Math.abs also counts a time in the future as age: a
                // request 90 minutes ago gives 5400000 ms, below 7200000, so no refresh.
                long tabTime = TabRequestPrefs.getTabRequestTime(this.category, 0L);
                Logger2.d(LOG_TAG, "checkIsForceLoadData mtabname:" + this.category + ", lastTime:" + tabTime);
                if (Math.abs(System.currentTimeMillis() - tabTime) < FORCE_REFRESH_INTERVAL) {
                    Logger2.d(LOG_TAG, "checkIsForceLoadData 间隔不足两小时，不强制刷新");
                } else {
                    Logger2.d(LOG_TAG, "checkIsForceLoadData 间隔大于两小时，强制刷新");
                    moveVideosToCache();
                    isForce = true;
                }
            }
        }
        return isForce;
    }

    /**
     * Current rows are kept only when there are some, so an empty list does not wipe a cache
     * filled earlier; the list itself is cleared in every case and the adapter told.
     */
    private void moveVideosToCache() {
        if (!items.isEmpty() && cachedVideos != null) {
            cachedVideos.clear();
            cachedVideos.addAll(items);
        }
        items.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Logger2.d(LOG_TAG, "setUserVisibleHint mtabname:" + this.category + ",setUserVisibleHint:" + isVisibleToUser);
        if (isResumed()) {
            onUserVisibleChanged(isVisibleToUser);
        }

        super.setUserVisibleHint(isVisibleToUser);

        // Playback stops whenever the tab is hidden, so a tab out of view does not keep playing.
        if (!isVisibleToUser) {
            resetPlayback();
        }
    }


    @Override
    public void onResume() {
        Logger2.d(LOG_TAG, "onResume mtabname:" + this.category + ",onResume:");
        if (getUserVisibleHint()) {
            onUserVisibleChanged(true);
        }
        super.onResume();
    }

    /**
     * Becoming visible first checks staleness, which may empty the list, and then calls
     * ensureItemsList.
     */
    private void onUserVisibleChanged(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            checkForceRefresh();
            ensureItemsList();
        }
    }

    @Override
    public void onPause() {
        Logger2.d(LOG_TAG, "mtabname:" + this.category + ",onPause:");
        super.onPause();

    }

    @Override
    protected void initAdapter(AbsListView gridView) {
        addTopicHeader(gridView);
        adapter = new VideoListAdapter(getActivity(), new VideoListItemTypes(), playerView, this, 6, "list");
        // The adapter also serves as the inherited play controller, so playback calls from the
        // base class reach it.
        playController = adapter;

        adapter.setRefreshListener(this);
        adapter.setItemRemovedListener(this);
        adapter.setListView(gridView);
        adapter.setUseVideoCache(false);
        adapter.setProgressListener(this);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(adapter);

        setupHook();
        pauseVideo();
    }

    private void addTopicHeader(AbsListView gridView) {
        if (gridView instanceof ListView) {
            topicHeader = new VideoListTopicHeader(getActivity(), categoryId);
            ((ListView) gridView).addHeaderView(topicHeader);
        }
    }

    /**
     * Replays a loader result that has already succeeded: a refreshing loader is handled as
     * onLoaded, any other as onEmpty, so the list gets that data without a new request. Nothing
     * happens until the loader reports both loaded and succeeded.
     */
    protected void pauseVideo() {
        if (dataLoader == null) {
            initLoader();
        }
        PageLoader loader = getDataSource();
        if (loader.isLoaded() && loader.isSucceeded()) {
            if (loader.isRefreshing()) {
                onLoaded();
            } else {
                onEmpty();
            }
        }
    }

    @Override
    protected void onLoadFinished() {
        if (topicHeader != null) {
            topicHeader.setData(topics);
        }
        if (adapter != null) {
            adapter.setItems(items);
            if (loadPending) {
                reloadVisibleItems();
            }
        }
        markHomeChecked();
    }

    @Override
    protected void release() {
        super.release();
        adapter = null;
        items.clear();
        refreshLayout = null;
        VideoCacheManager.getInstance().clear(category);
        PageLoaderRegistry.getInstance().removeLoader(categoryId);
    }

    @Override
    protected DataLoader createDataLoader() {
        if (dataLoader == null) {
            initLoader();
        }
        return dataLoader;
    }

    protected void setLoadState(int loadState) {
        if (dataLoader != null) {
            dataLoader.setLoadState(loadState);
        }
    }

    private void runAfterRefresh(List<VideoResInfo> newList, Runnable runnable) {
    }

    /**
     * Builds the list saved to VideoCacheManager after a refresh: the new videos first, then the
     * videos already shown, with subject items and rows that are not VideoResInfo left out. For
     * example, 3 new videos and a list of 5 videos plus a SubjectItem give 8 entries.
     */
    private List<VideoResInfo> mergeCachedVideos(List<VideoResInfo> videoItems) {
        List<VideoResInfo> list = new ArrayList<>(videoItems);
        for (VideoItem item : items) {
            if (item != null && item instanceof VideoResInfo && !(item instanceof SubjectItem)) {
                list.add((VideoResInfo) item);
            }
        }
        return list;
    }

    /**
     * Each part is added only when non-empty, joined by "&", so the result is "" or a query for
     * UrlUtils.appendQuery, which puts the "&" before it. For example: "relatedids=a&interest=%7Cx".
     */
    private String buildExtraParams() {
        StringBuilder params = new StringBuilder();
        String featuredIds = SelectionCache.takeClickedFeaturedIds();
        if (!TextUtils.isEmpty(featuredIds)) {
            params.append("&relatedids=").append(featuredIds);
        }

        String listIds = SelectionCache.takeClickedListIds();
        if (!TextUtils.isEmpty(listIds)) {
            params.append("&listids=").append(listIds);
        }

        String interest = buildInterestParam();
        if (!TextUtils.isEmpty(interest)) {
            params.append("&interest=").append(Uri.encode(interest));
        }
        // Dropping the first character removes the leading "&" of the first part.
        return params.length() > 0 ? params.substring(1) : "";
    }

    /**
     * Returns "selected|rated" text for the interest parameter. Saved keyword text wins and
     * becomes "|text"; otherwise selected keywords go before the bar and keywords whose level is
     * not -1 after it, each side comma-joined. For example, keywords a (selected, level -1) and b
     * (not selected, level 2) give "a|b"; with no keywords the result is "".
     */
    private String buildInterestParam() {
        String interest;
        if (!TextUtils.isEmpty(hotWordStr)) {
            StringBuilder builder = new StringBuilder();
            builder.append("|").append(hotWordStr);
            interest = builder.toString();
        } else if (hotWordData != null && hotWordData.keywords != null && hotWordData.keywords.size() != 0) {
            StringBuilder selectSb = new StringBuilder();
            StringBuilder keywordSb = new StringBuilder();
            for (KeywordList.Keyword keyword : hotWordData.keywords) {
                if (keyword != null) {
                    if (keyword.selected) {
                        if (selectSb.length() > 0) {
                            selectSb.append(",");
                        }
                        selectSb.append(keyword.keyword);
                    }
                    if (keyword.level != -1) {
                        if (keywordSb.length() > 0) {
                            keywordSb.append(",");
                        }
                        keywordSb.append(keyword.keyword);
                    }
                }
            }
            interest = selectSb.toString() + "|" + keywordSb.toString();
        } else {
            interest = "";
        }
        return interest;
    }

    /**
     * Formats the number of new rows into the update tip, or shows the no-update text when the
     * count is 0 or less.
     */
    private void showUpdateTip(int count) {
        String tip = (count > 0) ? String.format(AppContextHolder.get().getString(R.string.vedio_update_tip), count) : AppContextHolder.get().getString(R.string.video_list_no_update);
        setRefreshTip(tip);
    }

    /**
     * The tip needs a PullRefreshLayout; without one attached, the tip is dropped.
     */
    private void setRefreshTip(String tip) {
        if (refreshLayout != null && refreshLayout instanceof PullRefreshLayout) {
            ((PullRefreshLayout) refreshLayout).setRefreshTip(tip, false);
        }
    }

    @Override
    protected boolean isViewPagerChild() {
        return true;
    }

    @Override
    protected String getPageId() {
        // Combines a fixed prefix with the category id, for example "DC_rec_3".
        return "DC_rec_" + categoryId;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        int direction = this.computeScrollDirection();
        if (direction != 0) {
            scrollDirection = direction;
        }
        int headCount = ((ListView) view).getHeaderViewsCount();
        int footerCount = ((ListView) view).getFooterViewsCount();
        lastTotalCount = totalItemCount;
        Logger2.d(LOG_TAG, "onScroll headCount:" + headCount + ",footerCount:" + footerCount);
        // Positions count header and footer views, so nothing happens until at least one real row
        // is in the list.
        if (totalItemCount > (footerCount + headCount)) {
            // No request goes out while one is loading or after paging was ended with STATE_END.
            if (dataLoader != null && dataLoader.getDataSource() != null && !dataLoader.getDataSource().isLoading()
                    && dataLoader.getLoadState() != DataLoader.STATE_END) {
                // Loads when the last visible position comes within three of the end: 20 rows with
                // the first at 14 and 3 visible gives 17 >= 17, so a request is sent.
                if (firstVisibleItem + visibleItemCount >= totalItemCount - 3) {
                    requestPage(true);
                    EventReporter.report(AppContextHolder.get(), "scream_load", "slide", "timeline_" + categoryId, "position_" + position);
                }
            }
            if (adapter != null) {
                autoPlayOnScroll(view, totalItemCount, adapter.getCount());
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        // firstVisibleItem and the two counts are inherited fields holding the latest scroll
        // positions.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && VideoSdk.getInstance().getSetting().incomeEable) {
            //LIST需要在Scroll停止时判断再插入广告
            if (lastIncomePosition != firstVisibleItem) {
                tryInsertIncomeAd(view, firstVisibleItem, visibleItemCount, totalItemCount);
                lastIncomePosition = firstVisibleItem;
            }
        }
    }

    /**
     * Tries to add one ad just outside the visible rows, on the side the list is moving toward,
     * unless an ad already lies within the ad interval of that spot. Visible positions are used
     * directly as indexes into items.
     */
    private void tryInsertIncomeAd(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (visibleItemCount == 0 || totalItemCount == 0 || items.size() == 0) {
            return;
        }
        int insertIndex = -1;
        // Direction -1 places the ad after the last visible row and direction 1 before the first;
        // 0 leaves insertIndex at -1, so nothing is added.
        if (scrollDirection == -1) {
            insertIndex = firstVisibleItem + visibleItemCount;
        } else if (scrollDirection == 1) {
            insertIndex = firstVisibleItem - 1;
        }
        if (insertIndex >= 0 && insertIndex < items.size()) {
            Object object = items.get(insertIndex);
            if (!(object instanceof IncomeData)) {
                VideoSetting setting = VideoSdk.getInstance().getSetting();
                // Four videos per ad unless the first ad space in the settings gives another
                // value.
                int incomeInterval = 4; //默认
                AdSpace adSpace;
                if (setting != null && ((adSpace = setting.getAdSpace(0)) != null)) {
                    incomeInterval = adSpace.getVideosPerAd();
                }
                if (scrollDirection == -1) {
                    // Checks the interval rows before the spot: with interval 4 and insertIndex
                    // 10, that is rows 6 to 9.
                    int start = (insertIndex - incomeInterval) < 0 ? 0 : insertIndex - incomeInterval;
                    int end = (insertIndex + 1) > items.size() ? items.size() : insertIndex + 1;
                    for (int i = start; i < end; i++) {
                        if (i == insertIndex) {
                        } else if (items.get(i) instanceof IncomeData) {
                            return;
                        }
                    }
                } else if (scrollDirection == 1) {
                    // Checks the row before the spot and the rows after it: with interval 4 and
                    // insertIndex 5, that is rows 4, 6, 7 and 8.
                    int start = (insertIndex - 1) < 0 ? 0 : insertIndex - 1;
                    int end = (insertIndex + incomeInterval) > items.size() ? items.size() : insertIndex + incomeInterval;
                    for (int i = start; i < end; i++) {
                        if (i == insertIndex) {
                        } else if (items.get(i) instanceof IncomeData) {
                            return;
                        }
                    }
                } else if (scrollDirection == 0) {
                    return;
                }
                // An ad that would land exactly at the interval index goes to index 2 instead;
                // with the default of 4, index 4 becomes 2.
                if (insertIndex == incomeInterval) {
                    insertIndex = 2;
                }
                this.insertIncomeItem(items, insertIndex, true);
            }
        }
    }

    /**
     * Inserts an ad at position, which may equal the size in order to append; nothing is added
     * when the video-list loader or its ad item is null. With notify false, the caller has to push
     * the list to the adapter. loadBeforePlay runs whether or not an ad was added.
     */
    private void insertIncomeItem(List<VideoItem> listData, int position, boolean notify) {
        if (listData == null || position < 0 || position > listData.size()) {
            return;
        }
        IncomeLoader loader;
        if ((loader = IncomeLoaderManager.getVideoListLoader()) != null) {
            IncomeData incomeData = loader.getAdItem(true);
            if (incomeData != null) {
                listData.add(position, incomeData);
                if (notify) {
                    adapter.setItems(listData);
                }
            }
        }
        IncomeLoaderManager.loadBeforePlay();
    }

    @Override
    public void onClick(View v) {
        // The footer retry button asks for the older page again.
        if (v.getId() == R.id.footer_refresh_retry) {
            requestPage(true);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onRefreshRequested() {
        onVisibilityChanged(true);
        EventReporter.report(getActivity(), "scream_load", "click_readbore", "timeline_" + categoryId, "position_" + position);
    }

    @Override
    public void onItemRemoved(KeywordList keywordList, boolean reset) {
        hotWordData = keywordList;
        if (reset) {
            refreshWith(true, "hot_word");
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        refreshWith(visible, "click_channel");
    }

    /**
     * Does nothing while the tab is hidden, before the view exists, or while the loader is in
     * state 3, which loadData sets before requesting. Otherwise it stops playback, jumps to the
     * top, shows the pull spinner, starts the refresh and stores the label for the refresh
     * listener's report.
     */
    private void refreshWith(boolean visible, String refreshSource) {
        if (refreshLayout != null && dataLoader != null && dataLoader.getLoadState() != 3 && visible) {
            resetPlayback();
            listView.setSelection(0);
            ((PullRefreshLayout) refreshLayout).setToCorrectPosition(0);
            ((PullRefreshLayout) refreshLayout).autoRefresh(true, true);
            ((PullRefreshLayout) refreshLayout).refresh();
            this.refreshSource = refreshSource;
        }
    }

    @Override
    public void onHide() {
    }

    protected PageLoader getDataSource() {
        return dataLoader == null ? null : dataLoader.getDataSource();
    }

    /**
     * Reports an automatic load only when the data source says it is reloading.
     */
    private void reportAutoLoad() {
        PageLoader loader = getDataSource();
        if (loader != null && loader.isReloading()) {
            EventReporter.report(AppContextHolder.get(), "scream_load", "auto", "timeline_" + categoryId, "position_" + position);
        }
    }

    @Override
    protected boolean supportsLoadMore() {
        return true;
    }

    @Override
    public int getItemCount() {
        return categoryId;
    }

    private void markHomeChecked() {
        // Only the tab with category id 0 sets homeChecked, and only once.
        if ((categoryId == 0) && !homeChecked) {
            homeChecked = true;
        }
    }

    /**
     * Adds videos to items and then tries to add one ad without telling the adapter. A refresh
     * prepends and puts the ad at index 2; an older page appends and puts the ad at the old size,
     * the seam between old and new rows, so 10 rows plus 8 new gives an ad at index 10. When
     * appending, no ad is added if the new last row is an ad or a refresh marker; null or empty
     * input changes nothing.
     */
    private void appendVideos(List<VideoItem> videos, boolean refresh) {
        if (videos == null || videos.isEmpty()) {
            return;
        }
        boolean needIncome = true;
        int insertPos = refresh ? 2 : items.size();
        if (refresh) {
            items.addAll(0, videos);
        } else {
            items.addAll(videos);
            int position = items.size() - 1;
            if (position > 0) {
                VideoItem lastItem = items.get(position);
                if (lastItem instanceof IncomeData) {
                    needIncome = false;
                }
                if (lastItem instanceof ItemIdData) {
                    needIncome = false;
                }
            }
        }
        if (needIncome) {
            insertIncomeItem(items, insertPos, false);
        }
    }

    /**
     * Turns the data source's current page into rows and merges them into items. A has-more page
     * is appended; otherwise source type 1 keeps only watched rows and appends, while any other
     * type prepends with an update tip and a refresh marker. Afterwards the base class is told
     * that data loaded, the load time is recorded and the spinner stops.
     */
    protected void fetchVideos() {
        PageLoader dataSource = getDataSource();
        if (dataSource != null) {
            boolean hasMore = dataSource.isHasMore();
            int sourceType = dataSource.getSourceType();
            List<VideoResInfo> videoResItems = new ArrayList<>();
            // buildListItems fills videoResItems with the plain videos of the page.
            List<VideoItem> videoListItems = buildListItems(videoResItems, hasMore, sourceType);
            TabPreloader.cacheTabs(videoListItems);
            if (items == null) {
                items = new ArrayList<>();
            }
            if (videoListItems != null && !videoListItems.isEmpty()) {
                if (hasMore) {
                    appendVideos(videoListItems, false);
                    PrefUtils.putLong("home_fresh_scroll_time", System.currentTimeMillis());
                } else {
                    if (sourceType == 1) {
                        replaceUnwatched(videoListItems);
                    } else {
                        if (loadPending) {
                            showUpdateTip(videoListItems.size());
                            loadPending = false;
                        }
                        updateRefreshMarker(videoListItems);
                        appendVideos(videoListItems, true);
                        // With 3 new rows and 20 saved ones, the 3 go on top followed by the 20;
                        // with 6 new rows the saved ones are dropped. cachedVideos is cleared
                        // either way.
                        if (cachedVideos != null && !cachedVideos.isEmpty()) {
                            if (videoListItems.size() < 5) {
                                appendVideos(cachedVideos, false);
                            }
                            cachedVideos.clear();
                        }
                    }
                    PrefUtils.putLong("home_fresh_pull_time", System.currentTimeMillis());
                }
            } else if (!hasMore && cachedVideos != null && !cachedVideos.isEmpty()) {
                appendVideos(cachedVideos, false);
                cachedVideos.clear();
            } else if (hasMore) {
                // An older page without videos ends the paging until the next pull or retry.
                setLoadState(DataLoader.STATE_END);
            }
            onDataLoaded(true);
            reportAutoLoad();
            AbstractVideoListLoader.recordLoadTime(category);
            if (refreshLayout != null) {
                ((PullRefreshLayout) refreshLayout).setRefreshing(false);
            }
            runAfterRefresh(videoResItems, new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Only when rows already exist is the old marker removed and, if more than 5 videos arrived, a
     * marker holding the previous refresh time added at the end of the batch, so after prepending
     * it separates new rows from old. The current time is then stored as the next previous refresh
     * time in every case.
     */
    private void updateRefreshMarker(List<VideoItem> videos) {
        if (items != null && !items.isEmpty()) {
            removeRefreshMarker();
            if (videos.size() > 5) {
                // Defaults to the current time when nothing was stored for this category.
                long lastRefreshId = PrefUtils.getLong("last_refresh_tab_" + categoryId, System.currentTimeMillis());
                ItemIdData refreshData = new ItemIdData(lastRefreshId);
                videos.add(refreshData);
            }
        }
        PrefUtils.putLong("last_refresh_tab_" + categoryId, System.currentTimeMillis());
    }

    private void removeRefreshMarker() {
        if (items != null) {
            Iterator<VideoItem> iterator = items.iterator();
            while (iterator.hasNext()) {
                Object item = iterator.next();
                if (item != null && item instanceof ItemIdData) {
                    iterator.remove();
                    break;
                }
            }
        }
    }

    /**
     * Builds the rows for one page and stores side data: the hot-word list and keyword text are
     * updated per category on every call. A page with videos also saves the request time and the
     * list ids, and updates VideoCacheManager, replacing its records with new plus current videos
     * on a refresh of a type other than 1 and inserting them otherwise. The first subject item
     * goes in at its own position and a non-empty keyword list at the top; a page without videos
     * gives an empty list.
     */
    private List<VideoItem> buildListItems(List<VideoResInfo> videoResItems, boolean hasMore, int sourceType) {
        PageLoader dataSource = getDataSource();
        if (dataSource == null) {
            return null;
        }
        List<VideoItem> videoListItems = new ArrayList<>();
        List<VideoResInfo> videoResInfos = appendClickFrom(dataSource.getVideoItems());
        List<SubjectItem> subjectItems = dataSource.getSpecialList();
        hotWordData = dataSource.getKeywordList();
        String keywordText = dataSource.getKeywordText();
        PrefUtils.putString("request_hot_word_str" + categoryId, keywordText);
        if (videoResInfos != null && !videoResInfos.isEmpty()) {
            TabRequestPrefs.putTabRequestTime(category, System.currentTimeMillis());
            SelectionCache.setListIds(videoResInfos);
            if (!hasMore && sourceType != 1) {
                VideoCacheManager.getInstance().replaceRecords(category, mergeCachedVideos(videoResInfos), 10);
            } else {
                VideoCacheManager.getInstance().insertRecordsReversed(category, videoResInfos, 10);
            }
            videoListItems = toBaseList(videoResInfos);
            videoResItems.addAll(videoResInfos);
            if (subjectItems != null && !subjectItems.isEmpty()) {
                SubjectItem subjectItem = subjectItems.get(0);
                if (subjectItem != null) {
                    int index = subjectItem.position;
                    if (index < 0) {
                        index = 0;
                    }
                    // The index is clamped to 0..size: a subject at position 12 in a 10-row page
                    // goes to index 10, the end.
                    videoListItems.add(index > videoListItems.size() ? videoListItems.size() : index, subjectItem);
                }
            }
            if (hotWordData != null && hotWordData.keywords != null && hotWordData.keywords.size() > 0) {
                videoListItems.add(0, hotWordData);
            }
        }
        return videoListItems;
    }

    /**
     * Adds clickfrom=userlist to the url of each video in place and returns the same list.
     */
    protected List<VideoResInfo> appendClickFrom(List<VideoResInfo> videoResInfos) {
        if (videoResInfos != null) {
            for (VideoResInfo videoResInfo : videoResInfos) {
                if (videoResInfo != null) {
                    videoResInfo.fullUrl = UrlUtils.addQueryParam(videoResInfo.fullUrl, "clickfrom", "userlist");
                }
            }
        }
        return videoResInfos;
    }

    /**
     * For a non-paging page of source type 1: every row not marked watched is removed, and the new
     * rows are appended after the rows that remain. Returns the number of rows kept.
     */
    private int replaceUnwatched(List<VideoItem> videoListItems) {
        if (items.size() > 0) {
            Iterator<VideoItem> iterator = items.iterator();
            while (iterator.hasNext()) {
                Object item = iterator.next();
                if (item instanceof VideoItem) {
                    VideoItem videoItem = (VideoItem) item;
                    if (!videoItem.watched) {
                        iterator.remove();
                    }
                }
            }
        }
        int count = items.size();
        appendVideos(videoListItems, false);
        return count;
    }

    /**
     * refresh carries the data source's has-more flag. When it is false, the spinner stops, the
     * failure tip shows and the rows saved by a forced refresh replace the list. Errors are
     * reported only while the network is connected and the code is not -500008, as timeline_error1
     * or timeline_error2 depending on the flag.
     */
    protected void onLoadFailed(boolean refresh, int errorCode) {
        onDataLoaded(false);
        if (!refresh) {
            if (refreshLayout != null) {
                ((PullRefreshLayout) refreshLayout).setRefreshing(false);
            }
            if (NetworkUtils.isConnected(true)) {
                if (errorCode != -500008) {
                    EventReporter.report(AppContextHolder.get(), "scream_error", "timeline_error1", String.valueOf(errorCode));
                    ErrorReporter.report("list", "onFailure e:" + errorCode);
                }
            }
            setRefreshTip(AppContextHolder.get().getString(R.string.vedio_update_tip_fail));
            if (items != null && cachedVideos != null && !cachedVideos.isEmpty()) {
                items.clear();
                appendVideos(cachedVideos, false);
                cachedVideos.clear();
                onDataLoaded(true);
            }
        } else if (NetworkUtils.isConnected(true) && errorCode != -500008) {
            EventReporter.report(AppContextHolder.get(), "scream_error", "timeline_error2", String.valueOf(errorCode));
            ErrorReporter.report("list", "onFailure e:" + errorCode);
        }
        reportAutoLoad();
    }

    @Override
    public void onEmpty() {
        setLoadState(1);
        resetHotWord();
        fetchVideos();
        PageLoader dataSource = getDataSource();
        if (dataSource != null && dataSource.isLoaded()) {
            dataSource.reset();
        }
    }

    @Override
    public void onError(int errorCode) {
        // State 2 marks a failed load; onLoadFailed is skipped when there is no data source.
        setLoadState(2);
        resetHotWord();
        PageLoader dataSource = getDataSource();
        if (dataSource != null) {
            onLoadFailed(dataSource.isHasMore(), errorCode);
        }
    }

    private void resetHotWord() {
        hotWordStr = null;
        PrefUtils.putString("request_hot_word_str" + categoryId, "");
    }

    /**
     * Creates the loader once. Its emptiness follows the fragment's items, and each loadData sets
     * state 3 before asking for newer videos with the current extra parameters.
     */
    protected void initLoader() {
        if (dataLoader == null) {
            dataLoader = new VideoLoader(categoryId, category, false) {
                @Override
                public boolean isEmpty() {
                    return items == null || items.isEmpty();
                }

                @Override
                public void loadData() {
                    if (dataLoader != null) {
                        VideoListFragment.this.setLoadState(3);
                        loadUp(buildExtraParams());
                    }
                }
            };
            dataLoader.setListener(this);
        }
    }

    @Override
    public void onLoaded() {
        setLoadState(1);
        PageLoader dataSource = getDataSource();
        if (dataSource != null) {
            List<VideoResInfo> resInfos = dataSource.getVideos();
            if (dataSource.isLoaded()) {
                dataSource.reset();
            }
            if (resInfos != null && !resInfos.isEmpty()) {
                List<VideoItem> videoListItems = toBaseList(resInfos);
                if (items instanceof CountedCollection) {
                    ((CountedCollection) items).resetItems(videoListItems);
                } else {
                    appendVideos(videoListItems, true);
                }
                if (checkForceRefresh()) {
                    requestPage(false);
                } else {
                    TabPreloader.cacheFirstTabs(items, 4);
                    onDataLoaded(true);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    private List<VideoItem> toBaseList(List<VideoResInfo> resInfos) {
        List<VideoItem> list = new ArrayList<>();
        for (VideoResInfo resInfo : resInfos) {
            list.add(resInfo);
        }
        return list;
    }

    /**
     * loadMore true asks for older rows with direction "down", false for newer rows with "up"; the
     * last argument is always 0.
     */
    protected void requestPage(boolean loadMore) {
        String direction = loadMore ? DIRECTION_DOWN : DIRECTION_UP;
        if (dataLoader != null) {
            dataLoader.requestData(loadMore, direction, buildExtraParams(), 0);
        }
    }

    @Override
    public void onProgress(VideoResInfo video, int duration, int playTime, int position) {
        if (video != null && !TextUtils.isEmpty(video.id)) {
            Logger2.d(LOG_TAG, "onVideoPlayProgress:" + video.title + ",total:" + duration + ",progress:" + playTime + ",position:" + position + ",mPlayedPercent:" + playedPercent);
            if (progressReportEnabled && (playTime * 100 >= duration * playedPercent)) {
                // The check and the add happen under one lock, so two progress calls for the same
                // id cannot both pass.
                synchronized (reportedVideoIds) {
                    if (!reportedVideoIds.contains(video.id)) {
                        reportedVideoIds.add(video.id);
                    } else {
                        return;
                    }
                }
                loadRelatedVideos(video, position);
            }
        }
    }

    /**
     * Requests related videos for a played video and inserts the first parsed result right after
     * the played row. Parsing runs on a background executor, and the list change is posted to the
     * main thread, where it is dropped if the activity is gone or finishing. Failures are ignored.
     */
    private void loadRelatedVideos(VideoResInfo video, int position) {
        if (video != null && !TextUtils.isEmpty(video.id)) {
            String url = UrlUtils.buildTopicRelateUrl(video.id, video.postfix, SelectionCache.takeClickedFeaturedIds());
            ResponseCallback<JSONObject> callback = new ResponseCallback<JSONObject>() {
                @Override
                public void onSuccess(final JSONObject responseData) {
                    BackgroundExecutors.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            List<VideoResInfo> resInfos = VideoListParser.parseVideosFrom(responseData, "&referer=relate");
                            if (resInfos != null && resInfos.size() > 0) {
                                showRelated(resInfos.get(0));
                            }
                        }

                        private void showRelated(final VideoResInfo related) {
                            MainThreadExecutor.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (related != null && getActivity() != null && !getActivity().isFinishing()) {
                                        // position is the played row's position from onProgress,
                                        // so the related video goes directly below it.
                                        items.add(position + 1, related);
                                        adapter.setItems(items);
                                    }
                                }
                            });
                        }
                    });
                }

                @Override
                public void onFailure(HttpException e) {
                }
            };
            // The request is tagged with this fragment's hash code.
            JsonRequest request = new JsonRequest(url, this.hashCode(), callback);
            HttpClient.enqueue(request);
        }
    }

    @Override
    public void accept(VideoResInfo resInfo) {
        // When the helper removes or marks the video, the list is redrawn and the video is deleted
        // from this tab's cache in the background.
        if (VideoResultHelper.removeOrMarkVideo(items, resInfo, true)) {
            onDataLoaded(true);
            VideoCacheManager.getInstance().deleteRecordAsync(category, resInfo);
        }
    }

    @Override
    public void refresh() {
        refreshWith(true, "home_back");
    }
}
