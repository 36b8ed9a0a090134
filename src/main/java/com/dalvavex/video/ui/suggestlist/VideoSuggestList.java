/*
 * Wraps a ListView of suggested videos in a RelativeLayout, optionally inside a pull-to-refresh
 * layout and with a load-more footer, each switched on by an XML attribute. Pull refresh,
 * load-more and row taps are all forwarded to the SuggestListCallback. loadingMore is set when a
 * page is requested and cleared by setData, so the scroll listener does not ask for another page
 * while one is pending.
 */
package com.dalvavex.video.ui.suggestlist;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dalvavex.video.R;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.widget.pulltorefresh.PullRefreshLayout;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class VideoSuggestList extends RelativeLayout implements OnSuggestItemListener {

    protected PullRefreshLayout refreshLayout;
    private ListView listView;
    protected View footerView;
    private VideoSuggestAdapter adapter;
    protected boolean topRefreshEnabled = false;
    protected boolean loadMoreEnabled = false;

    /**
     * Updated on every scroll callback and read only when scrolling comes to rest, to decide on
     * paging.
     */
    private boolean atListBottom = false;

    protected AtomicBoolean loadingMore = new AtomicBoolean(false);

    private SuggestListCallback callback;


    public VideoSuggestList(Context context) {
        super(context);
        initView(context);
    }

    public VideoSuggestList(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read before initView because it builds the refresh layout and footer from
        // these flags; the one-argument constructor leaves both features off.
        readAttributes(context, attrs);
        initView(context);
    }

    public void setCallback(SuggestListCallback callback) {
        this.callback = callback;
    }

    public void setData(List<VideoResInfo> array) {
        // A null or empty list changes nothing, so the adapter, the loading flag and the refresh
        // state stay as they were.
        if (array == null || array.size() == 0) return;
        adapter.setItems(array);
        loadingMore.set(false);
        if (refreshLayout != null) {
            refreshLayout.setRefreshState(true, true);
        }
    }

    protected void readAttributes(Context context, AttributeSet attrs) {
        if (context == null || attrs == null) return;

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.VideoSuggestList, 0, 0);
        try {
            topRefreshEnabled = a.getBoolean(R.styleable.VideoSuggestList_TopPullRefresh, false);
            loadMoreEnabled = a.getBoolean(R.styleable.VideoSuggestList_BottomLoadMore, false);
        } catch (Exception e) {
        } finally {
            a.recycle();
        }
    }

    protected void initView(Context context) {
        listView = (ListView) LayoutInflater.from(context).inflate(R.layout.common_list_view, null, false);
        if (topRefreshEnabled) {
            // With pull-to-refresh the list becomes the refresh layout's target, and the refresh
            // layout is added to this view instead of the list itself.
            refreshLayout = new PullRefreshLayout(getContext());
            refreshLayout.setTargetView(listView);
            refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if(callback != null){
                        callback.onRefresh();
                    }
                }
            });
            addView(refreshLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        adapter = new VideoSuggestAdapter(getContext(), R.layout.video_relate_list_item);
        adapter.setClickListener(this);
        listView.setAdapter(adapter);

        if (loadMoreEnabled) {
            footerView = LayoutInflater.from(context).inflate(R.layout.common_list_foot, null);
            // The footer counts in totalItemCount, so the bottom test below includes the footer
            // row.
            listView.addFooterView(footerView);

            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if(shouldLoadMore(view, scrollState)){
                        loadMore();
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // For example, first 10, visible 5 and total 15 gives 15 >= 15, so the list
                    // counts as at the bottom.
                    if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
                        atListBottom = true;
                    } else {
                        atListBottom = false;
                    }
                }
            });
        }
    }

    protected boolean shouldLoadMore(AbsListView view, int scrollState) {
        return scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && atListBottom
                && !loadingMore.get();
    }

    protected void loadMore() {
        if (callback != null) {
            callback.onLoadMore();
            // The flag is set only when a callback exists, so without one no request is marked
            // pending.
            loadingMore.set(true);
        }
    }

    @Override
    public void onItemClick(VideoResInfo item, int position) {
        if(callback != null){
            callback.onItemSelected(item);
        }
    }
}
