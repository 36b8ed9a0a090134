/*
 * Shows the replies to one comment. A header row repeats the parent comment with its author, text
 * and time and offers like and back actions; the rows below are pages of replies fetched with the
 * parent's id. Loading follows the same cycle as the top-level comment list: createDataLoader
 * builds a NetDataLoader whose pages are merged into commentState, onLoadFinished passes the
 * accumulated list to a FoldedCommentAdapter, and onScroll or refreshComments request more with
 * the last pdate as cursor. Back removes this fragment and tells the listener set through
 * setScrollListener, if that listener is a VideoDetailsAdapter.ItemListener.
 */
package com.dalvavex.video.videodetails.ui.comment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.CallStateUtil;
import com.dalvavex.utils.DateUtils2;
import com.dalvavex.utils.FormatUtil;
import com.dalvavex.stats.EventReporter;
import com.dalvavex.video.R;
import com.dalvavex.video.base.BaseListFragment;
import com.dalvavex.video.base.data.DataLoader;
import com.dalvavex.video.base.data.NetDataLoader;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.image.ImageLoader;
import com.dalvavex.video.videodetails.CommentActions;
import com.dalvavex.video.videodetails.model.CommentsDecodeBean;
import com.dalvavex.video.videodetails.search.CommentListRequest;
import com.dalvavex.video.videodetails.ui.adapter.VideoDetailsAdapter;
import com.dalvavex.video.widget.FolderTextView;

import org.json.JSONObject;

public class CommentSubListFragment extends BaseListFragment {
    /**
     * Argument keys; KEY_VIDEO is written only by the four-argument newInstance.
     */
    private static final String BUNDLE_URL_KEY = "bundle_url";
    private static final String KEY_COMMENT = "bundle_comment";
    private static final String KEY_SHOW_DIALOG = "bundle_show_dialog";
    private static final String KEY_VIDEO = "bundle_video";
    /**
     * Header views, created by initHeader() and filled from the parent comment by bindHeader().
     */
    private TextView replyView;
    private LinearLayout headerView;
    private SimpleDraweeView avatarView;
    private TextView nicknameView;
    private FolderTextView contentView;
    private TextView tagView;
    private TextView tagBackView;

    /**
     * Accumulates reply pages; its counts are overwritten by each parsed page.
     */
    private CommentsDecodeBean commentState = new CommentsDecodeBean();
    private FoldedCommentAdapter adapter;
    private String url;
    /**
     * Parent comment taken from the arguments; its id scopes every reply request, and the like
     * action updates it in place.
     */
    private CommentsDecodeBean.CommentItem comment;
    /**
     * Set only through setScrollListener; it receives scroll states and the back notification.
     */
    private CommentPositionListener scrollListener;
    private VideoResInfo video;

    /**
     * Without a video the KEY_VIDEO entry is absent, so video is null after onCreate.
     */
    public static CommentSubListFragment newInstance(String url, CommentsDecodeBean.CommentItem comment, boolean showDialog) {
        CommentSubListFragment fragment = new CommentSubListFragment();
        Bundle args = new Bundle();
        args.putString(BUNDLE_URL_KEY, url);
        args.putParcelable(KEY_COMMENT, comment);
        args.putBoolean(KEY_SHOW_DIALOG, showDialog);
        fragment.setArguments(args);
        return fragment;
    }

    public static CommentSubListFragment newInstance(String url, CommentsDecodeBean.CommentItem comment, boolean showDialog, VideoResInfo video) {
        CommentSubListFragment fragment = new CommentSubListFragment();
        Bundle args = new Bundle();
        args.putString(BUNDLE_URL_KEY, url);
        args.putParcelable(KEY_COMMENT, comment);
        args.putBoolean(KEY_SHOW_DIALOG, showDialog);
        args.putParcelable(KEY_VIDEO, video);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        url = args.getString(BUNDLE_URL_KEY);
        // The comment must be present, because initAdapter, bindHeader and every request read its
        // fields.
        comment = args.getParcelable(KEY_COMMENT);
        commentState.setCacheKey(url);
        video = args.getParcelable(KEY_VIDEO);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The inflated list gets an opaque white background.
        view.setBackgroundColor(Color.WHITE);
        return view;
    }

    @Override
    protected void initAdapter(AbsListView absListView) {
        // The header is built before it is added, and it is added before setAdapter, which
        // ListView requires on older platform levels.
        initHeader();
        ListView listView = (ListView) absListView;
        listView.addHeaderView(headerView);
        // The adapter gets the video url and the parent comment id.
        adapter = new FoldedCommentAdapter(getActivity()
                , R.layout.fragment_video_details_comments_details_item
                , url, comment.id);
        absListView.setAdapter(adapter);
    }

    private void initHeader() {
        headerView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.fragment_video_details_comment_details_header, null, false);
        avatarView = (SimpleDraweeView) headerView.findViewById(R.id.image_view);
        nicknameView = (TextView) headerView.findViewById(R.id.tv_username);
        contentView = (FolderTextView) headerView.findViewById(R.id.tv_message);
        tagView = (TextView) headerView.findViewById(R.id.tv_tag);
        tagBackView = (TextView) headerView.findViewById(R.id.tv_tag_back);
        // Taps on the back tag and the reply view go to this fragment's onClick.
        tagBackView.setOnClickListener(this);
        replyView = (TextView) headerView.findViewById(R.id.header_tv_reply);
        replyView.setOnClickListener(this);

        headerView.findViewById(R.id.zan_click_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The runnable runs only when likeComment calls it back, so the header is updated
                // from there rather than before the request.
                CommentActions.likeComment(getContext(), url, comment.id, comment.likes, new Runnable() {
                    @Override
                    public void run() {
                        comment.flagged = true;
                        // The stored count is a string, so it is parsed, incremented and written
                        // back; for example, "41" becomes "42".
                        comment.likes = String.valueOf(CallStateUtil.parseLong(comment.likes) + 1L);
                        // The new count is formatted with the format_num pattern and the given
                        // large-number patterns, then replaces the time shown in tagView.
                        String likesStr = String.format(getContext().getString(R.string.format_num), FormatUtil.formatCount(CallStateUtil.parseLong(comment.likes), "%1$d万", "%1$s亿"));

                        tagView.setText(likesStr);
                        tagView.setVisibility(View.VISIBLE);
                        EventReporter.onEventWithValue(AppContextHolder.getContext(), "scream_commment", "good", "main");
                    }
                });
            }
        });

        // 拦截头部点击，避免传递到列表项
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Binding runs only after every header view has been found, because bindHeader writes to
        // them.
        bindHeader();
    }

    private void bindHeader() {

        // The default portrait is used when the author info or its image address is missing, or
        // when the address equals the fixed one checked here.
        if (comment.userInfo == null || comment.userInfo.imgUrl == null || comment.userInfo.imgUrl.equals("http://p1.img.example/t010bb36b4f28218ab2.png")) {
            avatarView.setImageResource(R.drawable.default_portrait);
        } else {
            ImageLoader.loadImage(avatarView, comment.userInfo.imgUrl);
        }
        // Falls back to a string resource when the author or nickname is missing or empty.
        String nickname = comment.userInfo != null && !TextUtils.isEmpty(comment.userInfo.nickName) ? comment.userInfo.nickName : AppContextHolder.getContext().getString(R.string.comment_no_nickname);
        nicknameView.setText(nickname);
        contentView.setFoldLine(99);
        contentView.setText(comment.message);
        // tagView first shows the publish time, parsed from pdate with the given pattern and
        // reformatted; a successful like later replaces it with the count.
        String likesStr = DateUtils2.formatTime(DateUtils2.parseTime(comment.pdate, "yyyy-MM-dd HH:mm:ss"));
        tagView.setText(likesStr);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The reply view is consumed here without any action; every other view except the back tag
        // goes to the base class.
        if (id == R.id.tv_tag_back) {
            backToComments();
        } else if (id != R.id.header_tv_reply) {
            super.onClick(v);
        }
    }

    private void backToComments() {
        // Removes this fragment through the activity's fragment manager, so the fragment must
        // still be attached here.
        getActivity().getSupportFragmentManager().beginTransaction()
                .remove(this)
                .commit();
        // An empty id tells the details page to close the reply list and show its own list again.
        if (scrollListener instanceof VideoDetailsAdapter.ItemListener) {
            ((VideoDetailsAdapter.ItemListener) scrollListener).onCommentReply(null, comment, false);
        }
        EventReporter.onEvent(AppContextHolder.getContext(), "scream_commment", "backcomment");
    }

    @Override
    protected void onLoadFinished() {
        if (adapter != null) {
            // The adapter gets the whole accumulated reply list.
            adapter.setItems(commentState.comments);
        }
    }

    @Override
    protected void release() {
        // clearAdapter must run before adapter is set to null, because it calls into the adapter.
        clearAdapter();
        adapter = null;
        commentState.comments.clear();
    }

    /**
     * Public so the owner can drop the adapter callbacks; it needs initAdapter to have run.
     */
    public void clearAdapter() {
        adapter.clearCallbacks();
    }

    @Override
    protected DataLoader createDataLoader() {
        String lastPdate;
        // Cursor: the pdate of the last loaded reply, or "0" before any reply is loaded.
        if (commentState.comments.size() > 0) {
            lastPdate = commentState.comments.get(commentState.comments.size() - 1).pdate;
        } else {
            lastPdate = "0";
        }
        // Passes 2 and the parent id, where the top-level list passes 1 and an empty id.
        CommentListRequest request = new CommentListRequest(url, 2, lastPdate, comment.id);
        NetDataLoader loader = new NetDataLoader(request) {
            @Override
            public boolean isEmpty() {
                return commentState.comments.isEmpty();
            }

            @Override
            protected void onData(JSONObject data, int responseCode) {
                // A fresh bean per page keeps a failed parse from touching commentState.
                CommentsDecodeBean commentsDecode = new CommentsDecodeBean();
                commentsDecode.setCacheKey(url);
                if (commentsDecode.parseComments(data) != null) {
                    commentState.totalCount = commentsDecode.totalCount;
                    commentState.nextCursor = commentsDecode.nextCursor;
                    commentState.pageCount = commentsDecode.pageCount;
                    commentState.comments.addAll(commentsDecode.comments);
                    // A cursor of 0 sets state 4, which stops further paging because onScroll
                    // requires state 1.
                    if (commentState.nextCursor == 0) {
                        setLoadState(4);
                    }
                }
                // Success is reported even when parsing fails, and only onError reports false;
                // unlike the top-level list, empty pages are not logged.
                CommentSubListFragment.this.onDataLoaded(true);
            }

            @Override
            protected void onError(int errorCode) {
                CommentSubListFragment.this.onDataLoaded(false);
            }
        };

        return loader;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        super.onScrollStateChanged(absListView, scrollState);
        // Forwarded so the listener can react to scroll-state changes of the reply list.
        if (scrollListener != null) {
            scrollListener.onPositionChanged(scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // totalItemCount includes the header row; for example, the header plus 10 replies is 11,
        // so in state 1 paging starts once first plus visible reaches 9.
        if (totalItemCount > 1 && dataLoader != null
                && dataLoader.getLoadState() == 1 &&
                (firstVisibleItem + visibleItemCount >= (totalItemCount - 2))) {
            String lastPdate;
            if (commentState.comments.size() > 0) {
                lastPdate = commentState.comments.get(commentState.comments.size() - 1).pdate;
            } else {
                lastPdate = "0";
            }
            CommentListRequest request = new CommentListRequest(url, 2, lastPdate, comment.id);
            // The existing loader gets the new query before loadMore().
            dataLoader.resetQuery(request);
            loadMore();
        }
    }

    public void refreshComments() {
        // Skipped when there is no loader or in state 3; otherwise the list restarts from "0", and
        // onDataLoaded(true) is called without waiting for the response.
        if (dataLoader != null && dataLoader.getLoadState() != 3) {
            dataLoader.setLoadState(1);
            commentState.comments.clear();
            CommentListRequest request = new CommentListRequest(url, 2, "0", comment.id);
            dataLoader.resetQuery(request);
            dataLoader.loadData();
            onDataLoaded(true);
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

    @Override
    protected void setupEmptyView(ViewGroup targetView) {
        // Each view is filled only when the empty layout contains it.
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

    /**
     * With no listener set, scroll states are not forwarded and back only removes the fragment.
     */
    public void setScrollListener(CommentPositionListener scrollListener) {
        this.scrollListener = scrollListener;
    }
}
