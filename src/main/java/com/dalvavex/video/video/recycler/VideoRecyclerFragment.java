/*
 * Shows one category's video stream in a two-column staggered grid with pull-to-refresh and
 * load-more paging. onCreate reads the category from the arguments. The loader from
 * createDataLoader fills the shared videoList from the cache or from network responses, and
 * onDataChanged pushes that list into the wrapped adapter. Each request is built by createRequest
 * with an "up" direction for refresh or a "down" direction for the next page. Scroll callbacks
 * trigger paging, and visibility changes trigger auto-refresh.
 */
package com.dalvavex.video.video.recycler;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.dalvavex.stats.EventReporter;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.DisplayUtils;
import com.dalvavex.utils.Logger2;
import com.dalvavex.video.R;
import com.dalvavex.video.adapter.common.wrapper.WrapperAdapter;
import com.dalvavex.video.base.BaseRecyclerFragment;
import com.dalvavex.video.base.data.ApiUrlBuilder;
import com.dalvavex.video.base.data.DataLoader;
import com.dalvavex.video.base.data.NetDataLoader;
import com.dalvavex.video.blur.SelectionCache;
import com.dalvavex.video.category.UrlBuilder;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.datamanager.cache.VideoCacheLoader;
import com.dalvavex.video.datamanager.cache.VideoCacheManager;
import com.dalvavex.video.datamanager.page.VideoListParser;
import com.dalvavex.video.video.AbstractVideoListLoader;
import com.dalvavex.video.video.ItemCounter;
import com.dalvavex.video.video.OverlayCallback;
import com.dalvavex.video.video.category.CategoryStreamRequest;
import com.dalvavex.video.widget.pulltorefresh.PullRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VideoRecyclerFragment extends BaseRecyclerFragment implements ItemCounter, OverlayCallback {
    private static final String TAG = "VideoRecyclerFragment";
    private static final String ARG_CATEGORY = "tab_bundle_category";
    private static final String ARG_CATEGORY_ID = "tab_bundle_category_id";
    private static final String ARG_COLUMNS = "tab_bundle_columns";
    // up:向上翻页或刷新，down:向下翻页加载更多
    private static final String DIRECTION_DOWN = "down";
    private static final String DIRECTION_UP = "up";

    /**
     * -1 means no id was supplied, and it is also the value getItemCount reports.
     */
    private int categoryId = -1;
    private String categoryName;
    private WrapperAdapter adapter;
    private int columns = 0;

    /**
     * The single list that the loader callbacks change and that onDataChanged hands to the
     * adapter.
     */
    private List<VideoResInfo> videoList = new ArrayList<>();
    private StaggeredGridLayoutManager layoutManager;

    public static VideoRecyclerFragment newInstance(int id, String category, int columns) {
        VideoRecyclerFragment fragment = new VideoRecyclerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CATEGORY, category);
        args.putInt(ARG_COLUMNS, columns);
        args.putInt(ARG_CATEGORY_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must have been set through newInstance, since getArguments() is
        // dereferenced directly.
        categoryName = getArguments().getString(ARG_CATEGORY);
        categoryId = getArguments().getInt(ARG_CATEGORY_ID, -1);
        columns = getArguments().getInt(ARG_COLUMNS, 0);
        // An empty name with a valid id becomes "TAB_" plus the id. The name is used as the loader
        // name, the cache key and the request category.
        if (TextUtils.isEmpty(categoryName) && categoryId >= 0) {
            categoryName = "TAB_" + categoryId;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        EventReporter.reportEvent(AppContextHolder.getContext(), "scream_load", "load_2_1");
    }

    @Override
    protected void initRecyclerView(RecyclerView recyclerView) {
        // Always two spans, whatever columns holds. columns is only sent as a request parameter.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // With gap handling off, the grid does not re-balance itself, which is why
        // onScrollStateChanged calls invalidateSpanAssignments.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(layoutManager);
        // The cast assumes the default animator is a SimpleItemAnimator. Turning off change
        // animations stops notifyDataSetChanged from cross-fading every cell.
        SimpleItemAnimator animator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        animator.setSupportsChangeAnimations(false);
        refreshView = new PullRefreshLayout(getActivity());
        ((PullRefreshLayout) refreshView).setTargetView(recyclerView);
        ((PullRefreshLayout) refreshView).setPaddingHorizontal(DisplayUtils.dp2px(getContext(), 2.0F));
        ((PullRefreshLayout) refreshView).setPaddingVertical(DisplayUtils.dp2px(getContext(), 2.0F));
        ((PullRefreshLayout) refreshView).setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (dataLoader != null) {
                    // The query is reset with the "up" direction before refresh, so the refresh
                    // fetches with fresh request parameters.
                    dataLoader.resetQuery(createRequest(DIRECTION_UP));
                    ((AbstractVideoListLoader) dataLoader).refresh();
                    EventReporter.reportEvent(AppContextHolder.getContext(), "scream_load", "load_2_2");
                }
            }
        });

    }

    @Override
    protected void initAdapter(RecyclerView recyclerView, View footerView) {
        VideoRecyclerAdapter videoRecyclerAdapter = new VideoRecyclerAdapter(getActivity(),
                R.layout.video_recycler_item);
        adapter = new WrapperAdapter<>(videoRecyclerAdapter);
        adapter.addFooterView(footerView);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onDataChanged() {
        // Does nothing once onRelease has dropped the adapter.
        if (adapter != null) {
            ((VideoRecyclerAdapter) adapter.getInnerAdapter()).setItems(videoList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onRelease() {
        adapter = null;
        videoList.clear();
        refreshView = null;
        // Also drops this category's cached entries, so the next load cannot restore them from the
        // cache.
        VideoCacheManager.getInstance().clear(categoryName);
    }

    @Override
    protected DataLoader createDataLoader() {
        // The first request is an "up" request, and the cache loader is keyed by the same category
        // name.
        return new AbstractVideoListLoader(categoryName, createRequest(DIRECTION_UP), new VideoCacheLoader(categoryName)) {
            @Override
            protected void onDataLoaded(List<VideoResInfo> data) {
                // Cached data is appended to whatever the list already holds.
                videoList.addAll(data);
                VideoRecyclerFragment.this.onLoadFinished(true);
            }

            @Override
            protected void onData(JSONObject dataObject, int requestDirection) {
                List<VideoResInfo> data = VideoListParser.parseVideos(dataObject);
                // An empty or missing result does not change the list. It only sets load state 2
                // before the shared completion steps below.
                if (data == null || data.isEmpty() || videoList == null) {
                    setLoadState(2);
                } else {
                    // Loading more writes the new page into the cache and appends it. A refresh
                    // instead clears both the cache table and the list first, so the new data
                    // replaces the old.
                    if (isLoadingMore()) {
                        VideoCacheManager.getInstance().insertRecords(categoryName, data, 10);
                    } else {
                        VideoCacheManager.getInstance().clearTable(categoryName);
                        videoList.clear();
                    }

                    videoList.addAll(data);
                }
                // Runs for both empty and non-empty responses, so the spinner stops and the load
                // time is recorded either way.
                VideoRecyclerFragment.this.onLoadFinished(true);
                reportAutoRefreshStat();
                AbstractVideoListLoader.recordLoadTime(categoryName);
                ((PullRefreshLayout) refreshView).setRefreshing(false);
            }

            @Override
            public boolean isEmpty() {
                return videoList.isEmpty();
            }

            @Override
            protected void onError(int err) {
                VideoRecyclerFragment.this.onLoadFinished(false);
                // The refresh spinner is stopped only for a failed refresh. A failed load-more
                // reports a different error event instead.
                if (!isLoadingMore()) {
                    ((PullRefreshLayout) refreshView).setRefreshing(false);
                    EventReporter.reportEvent(AppContextHolder.getContext(), "scream_error", "timeline_error1");
                } else {
                    EventReporter.reportEvent(AppContextHolder.getContext(), "scream_error", "timeline_error2");
                }
                reportAutoRefreshStat();
            }
        };
    }

    private ApiUrlBuilder createRequest(String type) {
        // Reads the clicked ids from SelectionCache each time a request is built, and wraps the
        // category URL for this direction and column count in a CategoryStreamRequest tagged with
        // the category name.
        return new CategoryStreamRequest(UrlBuilder.videoListUrl(categoryId, type, String.valueOf(columns), SelectionCache.takeClickedFeaturedIds(), SelectionCache.takeClickedListIds(), null), categoryName);

    }

    @Override
    protected boolean isViewPagerChild() {
        return true;
    }

    @Override
    protected String getPageId() {
        return "DC_rec2_" + categoryId;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (layoutManager != null) {
            // Passing null lets the layout manager allocate the per-span array of first visible
            // positions.
            int[] spanPositions = layoutManager.findFirstVisibleItemPositions((int[]) null);
            // Recomputing span assignments only at the top, with the first items in the top row,
            // avoids reshuffling cells while the user is mid-list.
            if (isAtTop(recyclerView, 2) && isTopRow(spanPositions, 2)) {
                layoutManager.invalidateSpanAssignments();
            }
        }
    }

    @Override
    protected void onScroll(int firstVisibleItem, int lastVisibleItem, int totalItemCount) {
        if (totalItemCount > 1) {
            // Fetches the next page only while the load state is 1 and the last visible item is
            // within four of the end. For example, with 20 items the fetch starts once the last
            // visible position reaches 16.
            if (dataLoader != null && dataLoader.getLoadState() == 1 && lastVisibleItem >= totalItemCount - 4) {
                dataLoader.resetQuery(createRequest(DIRECTION_DOWN));
                ((AbstractVideoListLoader) dataLoader).refreshForced(1);
                // 上拉加载次数
                EventReporter.reportEvent(AppContextHolder.getContext(), "scream_load", "load_2_3");
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The footer retry button repeats the forced load with the query already set. It does not
        // build a new one.
        if (view.getId() == R.id.footer_refresh_retry) {
            // retry
            ((AbstractVideoListLoader) dataLoader).refreshForced(1);
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
        // Nothing happens while the loader reports state 3, or after onRelease has cleared
        // refreshView.
        if (refreshView != null && dataLoader != null && dataLoader.getLoadState() != 3) {
            if (isVisible) {
                // recycler scrolls up
                listView.scrollToPosition(0);
                ((PullRefreshLayout) refreshView).autoRefresh(true, true);
            } else {
                // Becoming hidden refreshes only when the cached data has expired, as checked in
                // refreshFromCache.
                refreshFromCache();
            }
        }
    }

    @Override
    public void onHide() {

    }

    private void refreshFromCache() {
        // check first infomation from cache, if expired, refresh;
        if (AbstractVideoListLoader.isExpired(categoryName)) {
            listView.scrollToPosition(0);
            ((PullRefreshLayout) refreshView).autoRefresh(true, true);
            // Recording the time here stops the next hide from refreshing again until the data
            // expires once more.
            AbstractVideoListLoader.recordLoadTime(categoryName);
        }
    }

    private void reportAutoRefreshStat() {
        if (dataLoader != null && dataLoader instanceof NetDataLoader) {
            // The page number is reduced by one because the loader's counter is apparently one
            // ahead after a load, and it is then floored at 1. For example, 2 becomes 1 and is
            // reported, 3 becomes 2 and is not, and 0 becomes 1 and is reported.
            int currentPage = ((NetDataLoader) dataLoader).getCurrentPage();
            Logger2.debug(TAG, "autoRefreshStat, tabName:" + categoryName + " , currentPage:" + currentPage);
            if (currentPage > 1) {
                currentPage--;
            }
            if (currentPage < 1) {
                currentPage = 1;
            }
            Logger2.debug(TAG, "autoRefreshStat, tabName:" + categoryName + " , right currentPage:" + currentPage);

            if (currentPage == 1) {
                EventReporter.reportDetailEvent(getActivity(), "EV_new_auto", EventReporter.getSessionType(), EventReporter.getSessionId());

            }
        }
    }

    @Override
    public int getItemCount() {
        return categoryId;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
