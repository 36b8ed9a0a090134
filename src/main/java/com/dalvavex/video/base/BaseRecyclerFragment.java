package com.dalvavex.video.base;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalvavex.video.R;
import com.dalvavex.video.base.data.DataLoader;
import com.dalvavex.video.widget.pulltorefresh.PullRefreshLayout;

/**
 * A page made of one RecyclerView and the loader that fills it; the RecyclerView counterpart of
 * BaseListFragment. The subclass sets up the RecyclerView ({@link #initRecyclerView}), may wrap it
 * in a pull-to-refresh view ({@link #refreshView}), puts its adapter on it with the given footer
 * ({@link #initAdapter}) and makes the loader. The loader's answers come back through
 * {@link #onLoadFinished(boolean)}. Scrolling is reported as the first and last visible positions
 * ({@link #onScroll(int, int, int)}).
 */
public abstract class BaseRecyclerFragment extends BaseFragment implements View.OnClickListener {

    protected RecyclerView listView;

    /**
     * A pull-to-refresh view around the list, if the subclass made one; it is then the page's view.
     */
    protected View refreshView;

    protected DataLoader dataLoader;

    /**
     * Whether the user sees this page now.
     */
    protected boolean isVisible = false;

    private FrameLayout contentView;
    private View footerView;
    private View footerProgress;
    private TextView footerText;

    /**
     * Lays out the list; the default is a vertical linear list.
     */
    protected void initRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    /**
     * Puts the adapter on the list; the footer (next page loading / retry) goes at its end.
     */
    protected abstract void initAdapter(RecyclerView recyclerView, View footerView);

    protected abstract DataLoader createDataLoader();

    /**
     * Rebinds the list to the data loaded so far.
     */
    protected abstract void onDataChanged();

    /**
     * Frees the page's data; called when the fragment is destroyed.
     */
    protected abstract void onRelease();

    /**
     * Called as the first load starts; shows the footer's loading state.
     */
    protected void onStartLoading() {
        showFooter(DataLoader.STATE_LOADING);
    }

    /**
     * Called on every scroll with the first and last visible adapter positions and the item count.
     */
    protected void onScroll(int firstVisibleItem, int lastVisibleItem, int totalItemCount) {
        showFooter(dataLoader == null ? DataLoader.STATE_IDLE : dataLoader.getLoadState());
    }

    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            showFooter(dataLoader == null ? DataLoader.STATE_IDLE : dataLoader.getLoadState());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = new FrameLayout(getActivity());
        listView = new RecyclerView(getActivity());
        listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        initRecyclerView(listView);
        View root = refreshView != null ? refreshView : listView;
        contentView.addView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        footerView = inflater.inflate(R.layout.common_list_foot, listView, false);
        footerProgress = footerView.findViewById(R.id.footer_progress);
        footerText = (TextView) footerView.findViewById(R.id.footer_refresh_retry);
        footerText.setOnClickListener(this);
        initAdapter(listView, footerView);

        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                BaseRecyclerFragment.this.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                if (manager == null) {
                    return;
                }
                onScroll(findFirstVisible(manager), findLastVisible(manager), manager.getItemCount());
            }
        });
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (dataLoader != null && !dataLoader.isEmpty()) {
            onDataChanged();
        }
    }

    @Override
    protected void onPageVisibilityChanged(boolean visible) {
        super.onPageVisibilityChanged(visible);
        isVisible = visible;
        if (visible && contentView != null && dataLoader == null) {
            dataLoader = createDataLoader();
            if (dataLoader != null) {
                onStartLoading();
                dataLoader.loadData();
            }
        }
    }

    /**
     * The loader's answer: updates the footer and rebinds the list.
     */
    protected void onLoadFinished(boolean success) {
        showFooter(success ? (dataLoader == null ? DataLoader.STATE_IDLE : dataLoader.getLoadState())
                : DataLoader.STATE_ERROR);
        if (listView != null) {
            onDataChanged();
        }
    }

    /**
     * True while the running load fetches a further page rather than refreshing the list.
     */
    protected boolean isLoadingMore() {
        boolean refreshing = refreshView instanceof PullRefreshLayout
                && ((PullRefreshLayout) refreshView).isRefreshing();
        RecyclerView.Adapter adapter = listView == null ? null : listView.getAdapter();
        // The footer is always there, so a list with data has more than one item.
        return !refreshing && adapter != null && adapter.getItemCount() > 1;
    }

    /**
     * Whether the list shows its first items, with no room to scroll further up.
     */
    protected boolean isAtTop(RecyclerView recyclerView, int spanCount) {
        if (recyclerView == null) {
            return false;
        }
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        return !recyclerView.canScrollVertically(-1)
                && (manager != null && findFirstVisible(manager) < spanCount);
    }

    /**
     * Whether every span's first visible position lies in the first row.
     */
    protected boolean isTopRow(int[] spanPositions, int spanCount) {
        if (spanPositions == null || spanPositions.length == 0) {
            return false;
        }
        for (int position : spanPositions) {
            if (position < 0 || position >= spanCount) {
                return false;
            }
        }
        return true;
    }

    private static int findFirstVisible(RecyclerView.LayoutManager manager) {
        if (manager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
        }
        if (manager instanceof StaggeredGridLayoutManager) {
            int[] positions = ((StaggeredGridLayoutManager) manager).findFirstVisibleItemPositions(null);
            int min = Integer.MAX_VALUE;
            for (int position : positions) {
                if (position >= 0 && position < min) {
                    min = position;
                }
            }
            return min == Integer.MAX_VALUE ? RecyclerView.NO_POSITION : min;
        }
        return RecyclerView.NO_POSITION;
    }

    private static int findLastVisible(RecyclerView.LayoutManager manager) {
        if (manager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        }
        if (manager instanceof StaggeredGridLayoutManager) {
            int[] positions = ((StaggeredGridLayoutManager) manager).findLastVisibleItemPositions(null);
            int max = RecyclerView.NO_POSITION;
            for (int position : positions) {
                if (position > max) {
                    max = position;
                }
            }
            return max;
        }
        return RecyclerView.NO_POSITION;
    }

    private void showFooter(int state) {
        if (footerView == null) {
            return;
        }
        if (state == DataLoader.STATE_LOADING) {
            footerProgress.setVisibility(View.VISIBLE);
            footerText.setText(R.string.text_loading);
            footerText.setClickable(false);
        } else if (state == DataLoader.STATE_ERROR) {
            footerProgress.setVisibility(View.GONE);
            footerText.setText(R.string.text_load_retry);
            footerText.setClickable(true);
        } else if (state == DataLoader.STATE_END) {
            footerProgress.setVisibility(View.GONE);
            footerText.setText(R.string.text_no_more);
            footerText.setClickable(false);
        } else {
            footerProgress.setVisibility(View.GONE);
            footerText.setText(R.string.text_pull_more);
            footerText.setClickable(false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.footer_refresh_retry && dataLoader != null
                && dataLoader.getLoadState() == DataLoader.STATE_ERROR) {
            showFooter(DataLoader.STATE_LOADING);
            dataLoader.loadData();
        }
    }

    @Override
    public void onDestroyView() {
        footerView = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (dataLoader != null) {
            dataLoader.cancel();
        }
        onRelease();
        super.onDestroy();
    }
}
