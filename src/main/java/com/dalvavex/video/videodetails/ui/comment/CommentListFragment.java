/*
 * Shows the top-level comments of one video, identified by the url argument, as a paged list. A
 * NetDataLoader built in createDataLoader fetches a page, merges its counts and comments into the
 * shared commentState and reports back through onDataLoaded, after which onLoadFinished hands the
 * accumulated list to the CommentAdapter. Each further page uses the pdate of the last loaded
 * comment as its cursor, either when scrolling nears the end or, restarting from "0", through
 * refreshComments.
 */
package com.dalvavex.video.videodetails.ui.comment;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.CallStateUtil;
import com.dalvavex.stats.EventReporter;
import com.dalvavex.video.R;
import com.dalvavex.video.base.BaseListFragment;
import com.dalvavex.video.base.data.DataLoader;
import com.dalvavex.video.base.data.NetDataLoader;
import com.dalvavex.video.videodetails.model.CommentsDecodeBean;
import com.dalvavex.video.videodetails.search.CommentListRequest;
import com.dalvavex.video.video.model.AppPathUtil;

import org.json.JSONObject;

import tv.danmaku.ijk.media.PlayerView;
import tv.danmaku.ijk.media.PlayerFactory;

public class CommentListFragment extends BaseListFragment {
    private static final String BUNDLE_URL_KEY = "bundle_url";

    private CommentAdapter adapter;
    /**
     * Accumulates every loaded page; its counts are overwritten by each parsed page.
     */
    private CommentsDecodeBean commentState = new CommentsDecodeBean();
    private String url;
    private PlayerView playerView;
    private CommentPositionListener scrollListener;

    public static CommentListFragment newInstance(String url) {
        CommentListFragment fragment = new CommentListFragment();
        Bundle args = new Bundle();
        args.putString(BUNDLE_URL_KEY, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The url serves as the cache key and as the video id given to the adapter.
        url = args.getString(BUNDLE_URL_KEY);
        commentState.setCacheKey(url);
        // The player view is created here, before any view exists, and dropped again in release().
        initPlayer();
    }

    /**
     * Only changes the url used by later requests; the adapter and cache key keep the value set in
     * onCreate.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    protected void initAdapter(AbsListView absListView) {
        adapter = new CommentAdapter(getActivity(), R.layout.fragment_video_details_comments_item);
        absListView.setAdapter(adapter);
        adapter.setVideoId(url);
        adapter.setPositionListener(scrollListener);
    }

    @Override
    protected void onLoadFinished() {
        if (adapter != null) {
            // The adapter gets the full accumulated list, not only the newest page.
            adapter.setItems(commentState.comments);
        }
    }

    @Override
    protected void release() {
        adapter.clearCallbacks();
        adapter = null;
        // Clearing the comments means a later createDataLoader starts again from cursor "0".
        commentState.comments.clear();
        playerView = null;
    }

    @Override
    protected DataLoader createDataLoader() {
        String lastPdate;
        // Cursor for the request: the pdate of the last loaded comment, or "0" while nothing is
        // loaded.
        if (commentState.comments.size() > 0) {
            lastPdate = commentState.comments.get(commentState.comments.size() - 1).pdate;
        } else {
            lastPdate = "0";
        }
        // This list passes 1 and an empty id, where the reply list passes 2 and the parent comment
        // id.
        CommentListRequest request = new CommentListRequest(url, 1, lastPdate, "");
        NetDataLoader loader = new NetDataLoader(request) {
            @Override
            public boolean isEmpty() {
                // Emptiness is judged by the accumulated list, not by the last response.
                return commentState.comments.isEmpty();
            }


            @Override
            protected void onData(JSONObject data, int responseCode) {
                // Each page is decoded into a fresh bean, so a failed parse leaves commentState
                // unchanged.
                CommentsDecodeBean commentsDecode = new CommentsDecodeBean();
                commentsDecode.setCacheKey(url);
                if (commentsDecode.parseComments(data) != null) {
                    commentState.totalCount = commentsDecode.totalCount;
                    commentState.nextCursor = commentsDecode.nextCursor;
                    commentState.pageCount = commentsDecode.pageCount;
                    commentState.comments.addAll(commentsDecode.comments);
                    // A next cursor of 0 moves the loader to state 4; since onScroll only pages in
                    // state 1, no further pages are requested.
                    if (commentState.nextCursor == 0) {
                        setLoadState(4);
                    }
                }

                // Reported whenever the decoded page holds no comments, including an empty later
                // page.
                if (commentsDecode.comments.isEmpty()) {
                    EventReporter.onEvent(AppContextHolder.getContext(), "scream_commment", "listempty");
                }

                // Success is reported even when parsing fails; only onError reports false.
                CommentListFragment.this.onDataLoaded(true);
            }

            @Override
            protected void onError(int errorCode) {
                CommentListFragment.this.onDataLoaded(false);
            }
        };

        return loader;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        super.onScrollStateChanged(absListView, scrollState);
        if (scrollListener != null) {
            scrollListener.onPositionChanged(scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Paging starts when the last visible row is within two of the end and the loader is in
        // state 1; for example, 20 rows with first visible 12 and 6 visible gives 18 >= 18.
        if (totalItemCount > 1 && dataLoader != null
                && dataLoader.getLoadState() == 1 &&
                (firstVisibleItem + visibleItemCount >= (totalItemCount - 2))) {

            String lastPdate;
            if (commentState.comments.size() > 0) {
                lastPdate = commentState.comments.get(commentState.comments.size() - 1).pdate;
            } else {
                lastPdate = "0";
            }
            CommentListRequest request = new CommentListRequest(url, 1, lastPdate, "");

            // The same loader is reused with a new query rather than a new loader being created.
            dataLoader.resetQuery(request);
            loadMore();
        }
    }

    @Override
    protected boolean isViewPagerChild() {
        return false;
    }

    @Override
    protected String getPageId() {
        return null;
    }

    private void initPlayer() {
        playerView = PlayerFactory.getInstance().createPlayerView(getContext(), AppPathUtil.getStoragePath());
    }

    public void refreshComments() {
        // Skipped when there is no loader or while it is in state 3.
        if (dataLoader != null && dataLoader.getLoadState() != 3) {
            dataLoader.setLoadState(1);

            // The list is emptied and the cursor reset to "0" so the reload starts at the first
            // page.
            commentState.comments.clear();
            CommentListRequest request = new CommentListRequest(url, 1, "0", "");
            dataLoader.resetQuery(request);
            dataLoader.loadData();

            // onDataLoaded(true) is called right after the request starts, without waiting for its
            // response.
            onDataLoaded(true);
        }
    }

    public int getCommentCount() {
        // Total reported by the most recently parsed page.
        return commentState != null
                ? commentState.totalCount : 0;
    }

    @Override
    protected void setupEmptyView(ViewGroup targetView) {
        // Each view is filled only if the empty layout contains it.
        if (targetView != null) {
            ImageView imageView = (ImageView) targetView.findViewById(R.id.common_no_content_img);
            TextView textView = (TextView) targetView.findViewById(R.id.common_no_content_title);
            if (imageView != null) {
                CallStateUtil.setImage(imageView, CallStateUtil.decodeResource(getResources(), R.drawable.common_no_pinglun));
            }
            if (textView != null) {
                textView.setText(AppContextHolder.getContext().getString(R.string.common_no_comment));
            }
        }
    }
}
