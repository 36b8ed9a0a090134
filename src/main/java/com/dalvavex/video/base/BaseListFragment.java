package com.dalvavex.video.base;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvavex.network.NetworkMonitor;
import com.dalvavex.utils.Logger2;
import com.dalvavex.video.R;
import com.dalvavex.video.base.data.DataLoader;

/**
 * A page made of one list and the loader that fills it.
 * <p>
 * The subclass makes the list ({@link #createListView()}, by default R.layout.common_list_view),
 * puts its adapter on it ({@link #initAdapter(AbsListView)}) and makes the loader
 * ({@link #createDataLoader()}). The loader's answers come back through
 * {@link #onDataLoaded(boolean)}, which lets the subclass rebind its adapter
 * ({@link #onLoadFinished()}) and shows the loading, empty or retry view over the list as needed.
 * The first load starts when the page is first shown; a page of a ViewPager waits until it is the
 * current page.
 * <p>
 * A page that {@link #supportsLoadMore()} gets a footer that shows the next page loading or a
 * retry button; {@link #loadMore()} asks {@link #nextLoader} for the next page, and clearing
 * nextLoader stops paging.
 */
public abstract class BaseListFragment extends BaseFragment implements AbsListView.OnScrollListener,
        View.OnClickListener, NetworkMonitor.NetworkListener {

    private static final String TAG = "BaseListFragment";

    protected AbsListView listView;

    /**
     * The page's loader, made by createDataLoader on the first load.
     */
    protected DataLoader dataLoader;

    /**
     * The loader loadMore asks for the next page; null stops paging.
     */
    protected DataLoader nextLoader;

    /**
     * The list's scroll state, kept while the view is destroyed and put back once the list shows
     * its data again. Clearing it starts the next list at the top.
     */
    protected Parcelable cachedData;

    /**
     * A pull-to-refresh view around the list, if the subclass made one in createListView. It is
     * then the view put into the page.
     */
    protected View refreshLayout;

    /**
     * Outermost view of the page's own layout, when the subclass inflates one around the list.
     */
    protected ViewGroup rootView;

    /**
     * The view group the list sits in; the loading, empty and retry views are shown over it.
     */
    protected ViewGroup listContainer;

    /**
     * Whether the user sees this page now.
     */
    protected boolean isVisible = false;

    /**
     * The list's scroll state as of the last onScrollStateChanged.
     */
    protected int lastScrollState = SCROLL_STATE_IDLE;

    private FrameLayout contentView;
    private ViewGroup stateContainer;
    private View loadingView;
    private View emptyView;
    private View retryView;
    private View footerView;
    private View footerProgress;
    private TextView footerText;

    private boolean dataLoaded = false;
    private boolean resumedOnce = false;

    private int sampleFirst = -1;
    private int sampleTop;
    private boolean sampleFresh = false;
    private int lastFirst = -1;
    private int lastTop;

    // ---- hooks ----

    /**
     * Makes the list. The default is the plain list of R.layout.common_list_view.
     */
    protected AbsListView createListView() {
        return (AbsListView) LayoutInflater.from(getActivity())
                .inflate(R.layout.common_list_view, null, false);
    }

    /**
     * The page's outermost view when the subclass inflated a layout around the list.
     */
    protected ViewGroup getRootView() {
        return rootView;
    }

    /**
     * The view the list sits in. When there is no root view this is the page's view.
     */
    protected View getListContainer() {
        return listContainer;
    }

    /**
     * The view hidden while the empty or retry view is shown.
     */
    protected View getListView() {
        return listView;
    }

    /**
     * Adds the headers and the adapter to the list.
     */
    protected abstract void initAdapter(AbsListView listView);

    /**
     * Makes the page's loader; null when it cannot load yet.
     */
    protected abstract DataLoader createDataLoader();

    /**
     * Rebinds the list to the data loaded so far.
     */
    protected abstract void onLoadFinished();

    /**
     * Fills in the empty view. The default shows the general "no content" text.
     */
    protected void setupEmptyView(ViewGroup emptyViewRoot) {
        if (emptyViewRoot != null) {
            TextView title = (TextView) emptyViewRoot.findViewById(R.id.common_no_content_title);
            if (title != null) {
                title.setText(R.string.common_no_content);
            }
        }
    }

    /**
     * Told after each successful load whether the page has no data.
     */
    protected void reportEmptyResult(boolean isEmpty) {
        if (isEmpty) {
            Logger2.debug(TAG, getClass().getSimpleName() + " loaded no data");
        }
    }

    /**
     * Whether the list loads further pages at its end (and has the footer for it).
     */
    protected boolean supportsLoadMore() {
        return false;
    }

    /**
     * Whether the page's data has been loaded, so showing the page again does not load it again.
     */
    protected boolean isDataLoaded() {
        return dataLoaded;
    }

    /**
     * Whether an empty page loads again each time it is resumed (after a failed first load).
     */
    protected boolean shouldAutoRefresh() {
        return false;
    }

    /**
     * Whether a page whose load failed loads again by itself once the network is back.
     */
    protected boolean isViewPagerChild2() {
        return false;
    }

    /**
     * Drops what is kept for the next view of the page.
     */
    protected void clearData() {
        cachedData = null;
    }

    /**
     * Frees the page's data and loaders; called when the fragment is destroyed.
     */
    protected void release() {
        if (dataLoader != null) {
            dataLoader.cancel();
        }
        nextLoader = null;
        cachedData = null;
    }

    /**
     * Called for each header the subclass put on the list. A header that scrolls sideways itself
     * is kept out of the swipe-back gesture.
     */
    protected void onHeaderAttached(AbsListView listView, View header) {
        if (scrollsSideways(header) && getActivity() instanceof ScrollBackActivity) {
            ((ScrollBackActivity) getActivity()).addScrollBackExcludeView(header);
        }
    }

    // ---- view ----

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = new FrameLayout(getActivity());
        listView = createListView();
        View root = getRootView();
        if (root == null) {
            root = getListContainer();
        }
        if (root == null) {
            root = refreshLayout;
        }
        if (root == null) {
            root = listView;
        }
        if (root.getParent() instanceof ViewGroup) {
            ((ViewGroup) root.getParent()).removeView(root);
        }
        contentView.addView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        View container2 = getListContainer();
        stateContainer = container2 instanceof FrameLayout ? (ViewGroup) container2 : contentView;

        listView.setOnScrollListener(this);
        if (supportsLoadMore() && listView instanceof ListView) {
            footerView = inflater.inflate(R.layout.common_list_foot, (ViewGroup) listView, false);
            footerProgress = footerView.findViewById(R.id.footer_progress);
            footerText = (TextView) footerView.findViewById(R.id.footer_refresh_retry);
            footerText.setOnClickListener(this);
            footerView.setVisibility(View.GONE);
            ((ListView) listView).addFooterView(footerView, null, false);
        }
        initAdapter(listView);
        notifyHeaders();
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        NetworkMonitor.getInstance().addListener(this);
        // The fragment outlived its last view: the data it holds is shown at once.
        if (dataLoader != null && (!dataLoader.isEmpty() || isDataLoaded())) {
            onLoadFinished();
            updateStateViews(dataLoader.getLoadState() != DataLoader.STATE_ERROR);
            restoreListState();
        }
        if (isPageVisible()) {
            loadIfNeeded();
        }
    }

    @Override
    public void onDestroyView() {
        NetworkMonitor.getInstance().removeListener(this);
        if (listView != null) {
            cachedData = listView.onSaveInstanceState();
        }
        loadingView = null;
        emptyView = null;
        retryView = null;
        footerView = null;
        stateContainer = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    /**
     * The page's view: a frame holding the page's layout and the state views.
     */
    protected View getContentView() {
        return contentView;
    }

    private void notifyHeaders() {
        if (!(listView instanceof ListView)) {
            return;
        }
        ListAdapter adapter = ((ListView) listView).getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            HeaderViewListAdapter headers = (HeaderViewListAdapter) adapter;
            for (int i = 0; i < headers.getHeadersCount(); i++) {
                View header = headers.getView(i, null, listView);
                if (header != null) {
                    onHeaderAttached(listView, header);
                }
            }
        }
    }

    private static boolean scrollsSideways(View view) {
        if (view instanceof HorizontalScrollView || view instanceof ViewPager) {
            return true;
        }
        if (view instanceof RecyclerView) {
            RecyclerView.LayoutManager manager = ((RecyclerView) view).getLayoutManager();
            return manager != null && manager.canScrollHorizontally();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (scrollsSideways(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---- loading ----

    @Override
    protected void onPageVisibilityChanged(boolean visible) {
        super.onPageVisibilityChanged(visible);
        isVisible = visible;
        if (visible && contentView != null) {
            loadIfNeeded();
        }
    }

    private void loadIfNeeded() {
        if (!isDataLoaded() && (dataLoader == null || dataLoader.getLoadState() != DataLoader.STATE_LOADING)) {
            loadData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (resumedOnce && shouldAutoRefresh() && dataLoader != null && dataLoader.isEmpty()
                && dataLoader.getLoadState() != DataLoader.STATE_LOADING) {
            reloadData();
        }
        resumedOnce = true;
    }

    /**
     * Starts loading the page's data, making the loader first if there is none.
     */
    protected void loadData() {
        if (dataLoader == null) {
            dataLoader = createDataLoader();
        }
        if (dataLoader == null) {
            return;
        }
        nextLoader = dataLoader;
        dataLoader.loadData();
        updateStateViews(true);
    }

    /**
     * Drops what was loaded and loads the page again from the start.
     */
    protected void reloadData() {
        clearData();
        if (dataLoader == null) {
            loadData();
            return;
        }
        nextLoader = dataLoader;
        dataLoader.reload();
        updateStateViews(true);
    }

    /**
     * Loads the next page, unless paging was stopped or a load is running.
     */
    protected void loadMore() {
        if (nextLoader == null) {
            return;
        }
        int state = nextLoader.getLoadState();
        if (state == DataLoader.STATE_LOADING || state == DataLoader.STATE_END) {
            return;
        }
        nextLoader.loadData();
        updateFooter();
    }

    /**
     * The loader's answer: rebinds the list and shows the empty or retry view when there is
     * nothing to show.
     */
    protected void onDataLoaded(boolean success) {
        if (success) {
            dataLoaded = true;
            // A page that is still loading (its answer is yet to come) is not reported empty.
            if (dataLoader == null || dataLoader.getLoadState() != DataLoader.STATE_LOADING) {
                reportEmptyResult(dataLoader == null || dataLoader.isEmpty());
            }
        }
        if (listView == null || contentView == null) {
            return;
        }
        onLoadFinished();
        updateStateViews(success);
        restoreListState();
    }

    /**
     * Another loader of the page (a second part of the list, such as related videos) has
     * answered: the list is bound again. The empty and retry views keep following the page's own
     * loader; a failed load of the paging loader shows the footer's retry.
     */
    protected void onRequestFinished(boolean success, DataLoader loader) {
        if (listView == null || contentView == null) {
            return;
        }
        onLoadFinished();
        if (!success) {
            Logger2.debug(TAG, getClass().getSimpleName() + " part load failed: " + loader);
        }
        updateFooter();
    }

    private void restoreListState() {
        if (cachedData != null && listView != null) {
            listView.onRestoreInstanceState(cachedData);
            cachedData = null;
        }
    }

    private void updateStateViews(boolean success) {
        if (stateContainer == null) {
            return;
        }
        boolean empty = dataLoader == null || dataLoader.isEmpty();
        boolean loading = dataLoader != null && dataLoader.getLoadState() == DataLoader.STATE_LOADING;
        View list = getListView();
        if (!empty) {
            setShown(loadingView, false);
            setShown(emptyView, false);
            setShown(retryView, false);
            if (list != null) {
                list.setVisibility(View.VISIBLE);
            }
        } else if (loading) {
            setShown(emptyView, false);
            setShown(retryView, false);
            setShown(ensureLoadingView(), true);
        } else if (success) {
            setShown(loadingView, false);
            setShown(retryView, false);
            View view = ensureEmptyView();
            setupEmptyView((ViewGroup) view);
            setShown(view, true);
        } else {
            setShown(loadingView, false);
            setShown(emptyView, false);
            setShown(ensureRetryView(), true);
        }
        updateFooter();
    }

    private void updateFooter() {
        if (footerView == null) {
            return;
        }
        DataLoader loader = nextLoader != null ? nextLoader : dataLoader;
        int state = loader == null ? DataLoader.STATE_IDLE : loader.getLoadState();
        boolean hasItems = dataLoader != null && !dataLoader.isEmpty();
        if (!hasItems || state == DataLoader.STATE_IDLE || state == DataLoader.STATE_LOADED) {
            footerView.setVisibility(View.GONE);
        } else if (state == DataLoader.STATE_LOADING) {
            footerView.setVisibility(View.VISIBLE);
            footerProgress.setVisibility(View.VISIBLE);
            footerText.setText(R.string.text_loading);
            footerText.setClickable(false);
        } else if (state == DataLoader.STATE_ERROR) {
            footerView.setVisibility(View.VISIBLE);
            footerProgress.setVisibility(View.GONE);
            footerText.setText(R.string.text_load_retry);
            footerText.setClickable(true);
        } else {
            footerView.setVisibility(View.VISIBLE);
            footerProgress.setVisibility(View.GONE);
            footerText.setText(R.string.text_no_more);
            footerText.setClickable(false);
        }
    }

    private void setShown(View view, boolean shown) {
        if (view != null) {
            view.setVisibility(shown ? View.VISIBLE : View.GONE);
            if (shown) {
                View list = getListView();
                if (list != null) {
                    list.setVisibility(view == loadingView ? View.VISIBLE : View.INVISIBLE);
                }
            }
        }
    }

    private View ensureLoadingView() {
        if (loadingView == null) {
            loadingView = LayoutInflater.from(getActivity()).inflate(R.layout.common_loading_layout,
                    stateContainer, false);
            stateContainer.addView(loadingView);
        }
        return loadingView;
    }

    private View ensureEmptyView() {
        if (emptyView == null) {
            emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.common_no_content_layout,
                    stateContainer, false);
            stateContainer.addView(emptyView);
        }
        return emptyView;
    }

    private View ensureRetryView() {
        if (retryView == null) {
            retryView = LayoutInflater.from(getActivity()).inflate(R.layout.common_retry_view,
                    stateContainer, false);
            retryView.findViewById(R.id.common_retry_btn).setOnClickListener(this);
            stateContainer.addView(retryView);
        }
        return retryView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.common_retry_btn) {
            reloadData();
        } else if (id == R.id.footer_refresh_retry) {
            if (nextLoader != null && nextLoader.getLoadState() == DataLoader.STATE_ERROR) {
                loadMore();
            }
        }
    }

    @Override
    public void onNetworkStatusChanged(boolean isConnected) {
        if (isConnected && isViewPagerChild2() && dataLoader != null
                && dataLoader.getLoadState() == DataLoader.STATE_ERROR) {
            reloadData();
        }
    }

    // ---- scrolling ----

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        lastScrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        onScrollPositionChanged(view, firstVisibleItem);
    }

    /**
     * Records where the list stands now, for computeScrollDirection.
     */
    protected void onScrollPositionChanged(AbsListView view, int firstVisibleItem) {
        if (view == null) {
            return;
        }
        View first = view.getChildAt(0);
        sampleFirst = firstVisibleItem;
        sampleTop = first == null ? 0 : first.getTop();
        sampleFresh = true;
    }

    /**
     * The way the list moved since the last call: -1 towards its end (the finger moves up), 1
     * towards its start, 0 when it did not move. Uses the position recorded by
     * onScrollPositionChanged, or else reads the list.
     */
    protected int computeScrollDirection() {
        if (!sampleFresh) {
            if (listView == null) {
                return 0;
            }
            onScrollPositionChanged(listView, listView.getFirstVisiblePosition());
        }
        sampleFresh = false;
        int direction = 0;
        if (lastFirst >= 0) {
            if (sampleFirst > lastFirst || (sampleFirst == lastFirst && sampleTop < lastTop)) {
                direction = -1;
            } else if (sampleFirst < lastFirst || (sampleFirst == lastFirst && sampleTop > lastTop)) {
                direction = 1;
            }
        }
        lastFirst = sampleFirst;
        lastTop = sampleTop;
        return direction;
    }
}
