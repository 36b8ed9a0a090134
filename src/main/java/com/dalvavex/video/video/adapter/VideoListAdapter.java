/*
 * Binds a mixed home-feed list of inline-playing videos, subject cards, author and video
 * recommendation cards, a refresh-time marker, a hot-word interest card and income ads to their
 * row views, and turns row taps into navigation, share menus, dislike requests and event reports.
 * bindView picks a binder from the row's view type, and bindVideo wires each video row to the one
 * shared PlayerView through a VideoController callback. Those callbacks move the shared position
 * fields (activePosition, playingPosition, retryPosition, pendingStartPosition) and call
 * notifyDataSetChanged, so the next bind pass restyles the active row. Card removal goes through
 * removeItemWithAnimation, where a collapse animation and a delayed fallback race to
 * finishItemRemoval, guarded by isDismissing.
 */
package com.dalvavex.video.video.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvavex.network.NetworkUtils;
import com.dalvavex.stats.EventReporter;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.CallStateUtil;
import com.dalvavex.utils.FormatUtil;
import com.dalvavex.utils.Logger2;
import com.dalvavex.utils.ToastUtil;
import com.dalvavex.video.R;
import com.dalvavex.video.VideoSdk;
import com.dalvavex.video.adapter.BaseItemAdapter;
import com.dalvavex.video.adapter.ItemTypeProvider;
import com.dalvavex.video.adapter.ViewHolder;
import com.dalvavex.video.adapter.common.BaseVideoAdapter;
import com.dalvavex.video.adapter.common.ItemHolder;
import com.dalvavex.video.base.data.VideoItem;
import com.dalvavex.video.base.http.HttpClient;
import com.dalvavex.video.base.http.HttpException;
import com.dalvavex.video.base.http.ResponseCallback;
import com.dalvavex.video.base.http.request.StringRequest;
import com.dalvavex.video.base.db.RecordStore;
import com.dalvavex.video.blur.SelectionCache;
import com.dalvavex.video.category.UrlBuilder;
import com.dalvavex.video.datamanager.DislikeReasons;
import com.dalvavex.video.datamanager.SubjectItem;
import com.dalvavex.video.datamanager.UserInfo2;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.datamanager.keyword.KeywordList;
import com.dalvavex.video.image.ImageLoader;
import com.dalvavex.video.income.view.videolist.AdViewListener2;
import com.dalvavex.video.income.view.videolist.CategoryNativeIncomeView;
import com.dalvavex.video.launch.VideoNavigator;
import com.dalvavex.video.params.LaunchParams;
import com.dalvavex.video.relate.AutoPlaySettings;
import com.dalvavex.video.relate.RelateCache;
import com.dalvavex.video.sdk.IncomeData;
import com.dalvavex.video.sdk.ShareHelper;
import com.dalvavex.video.share.ShareActionListener;
import com.dalvavex.video.thirdpart.widget.DislikeDialog;
import com.dalvavex.video.thirdpart.widget.MenuItemClickListener;
import com.dalvavex.video.thirdpart.widget.SharePanel;
import com.dalvavex.video.video.BaseVideoListFragment;
import com.dalvavex.video.video.ShareDialogHelper;
import com.dalvavex.video.video.VideoInfoConsumer;
import com.dalvavex.video.video.VideoListFragment;
import com.dalvavex.video.video.model.ItemIdData;
import com.dalvavex.video.video.model.RecommendAuthors;
import com.dalvavex.video.video.model.RecommendVideos;
import com.dalvavex.video.video.model.VideoFeed;
import com.dalvavex.video.widget.HotWordWallLayout;
import com.dalvavex.video.widget.video.NoOpVideoControllerListener;
import com.dalvavex.video.widget.video.VideoController;
import com.dalvavex.video.widget.video.VideoStatHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import tv.danmaku.ijk.media.PlayerView;

/**
 * 首页列表适配器
 */
public class VideoListAdapter extends BaseItemAdapter<VideoItem> implements AdapterView.OnItemClickListener, VideoItemHost {
    /**
     * Length in milliseconds of the collapse animation in startCollapseAnimation. It must stay
     * below the 500 ms fallback delay in removeItemWithAnimation so the animation normally
     * finishes first.
     */
    private static final int ANIMATION_DURATION = 300;

    private static final String TAG = "VideoListAdapter";

    /**
     * Created on the thread that builds the adapter. It carries only the delayed removal fallback,
     * and it is emptied by finishItemRemoval and cancelPendingCallbacks.
     */
    private Handler handler = new Handler();
    private final BaseVideoListFragment fragment;
    /**
     * One flag shared by every removal. removeItemWithAnimation clears it, and the first of the
     * two finishItemRemoval calls sets it so the second call returns early.
     */
    private boolean isDismissing;
    private Animation inAnimation;
    private RecyclerView.ItemDecoration spacingDecoration;
    /**
     * Page index passed to HotWordWallLayout. It cycles 0, 1, 2 on each "switch" tap and is reset
     * to 0 whenever the hot-word card is bound.
     */
    private int hotWordPage = 0;
    private int style;
    /**
     * Row index whose playback last ended, set in onPlayEnd. The value -1 means none; getPosition
     * reports the larger of this and activePosition.
     */
    private int playingPosition = -1;
    /**
     * Row index currently playing inline, set in onPlayWithPosition. bindVideo compares each row's
     * position with it to hide the avatar and show the share buttons on that row only.
     */
    private int activePosition = -1;
    /**
     * Copy of activePosition kept so onPlayStart can restore it as retryPosition after recycle()
     * has reset every position to -1.
     */
    private int lastActivePosition = -1;
    private PlayerView playerView;
    private int videoHeight = 0;
    /**
     * Row that keeps the active look after onPlayStart. Rows matching it get refreshControls()
     * instead of showControls(). The hot-word confirm and dislike submit paths clear it before the
     * list changes.
     */
    private int retryPosition = -1;
    /**
     * Row that should call startPlayback() on its next bind. onStatusChange sets it after swapping
     * in the next cached video, and bindVideo clears it once playback has started.
     */
    private int pendingStartPosition = -1;
    private VideoController currentController;
    private String referSource = "list";
    private AbsListView listView;
    /**
     * Set to true at each new play in onPlayWithPosition and set to false by the first progress
     * update that passes the check in onProgressUpdate.
     */
    private boolean playStatsPending = true;
    private boolean useVideoCache;
    /**
     * Video of the most recent onPlayWithPosition callback, returned by getVideo.
     */
    private VideoResInfo currentVideo;
    private OnRefreshRequestedListener refreshListener;
    private OnItemRemovedListener itemRemovedListener;
    private OnVideoProgressListener progressListener;
    /**
     * resumeTask resumes the player only while this flag is true and clears it first, so one
     * scheduled run resumes the player at most once.
     */
    private boolean resumePending = false;

    private Runnable resumeTask = new Runnable() {

        @Override
        public void run() {
            // Both conditions are needed because the task is handed to ShareDialogHelper and can
            // run after the player is gone or the flag has been cleared.
            if (playerView != null && resumePending) {
                resumePending = false;
                playerView.resumePlayer();
            }
        }
    };

    /**
     * Told when a hot-word card has been removed by the confirm button. The flag is always true
     * from the only caller, after the collapse animation ends.
     */
    public interface OnItemRemovedListener {
        void onItemRemoved(KeywordList data, boolean removed);
    }

    /**
     * When the share dialog closes, the player call is made only if playerView.isPortrait() returns true.
     */
    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface dialog) {
            // In landscape nothing happens, so dismissing the dialog never rotates a fullscreen
            // player.
            if (playerView != null && playerView.isPortrait()) {
                playerView.tryAutoRotate();
            }
        }
    };

    /**
     * The style picks the controller UI style and the event label branch in bindVideo. referSource
     * is forwarded as the refer argument when a video detail screen is opened.
     */
    public VideoListAdapter(Context context, ItemTypeProvider<VideoItem> typeProvider, PlayerView playerView, BaseVideoListFragment fragment, int style, String referSource) {
        super(context, typeProvider);
        this.playerView = playerView;
        this.fragment = fragment;
        // Every video row gets a 16:9 height from the screen width using integer division. For
        // example, a width of 1080 gives 1080 * 9 / 16 = 607 pixels.
        this.videoHeight = context.getResources().getDisplayMetrics().widthPixels * 9 / 16;
        int space = this.context.getResources().getDimensionPixelOffset(R.dimen.home_hot_word_item_space);
        // One decoration instance is kept so bindHotWords can remove it before adding it. Each
        // rebind then leaves exactly one spacing decoration on the recycler.
        this.spacingDecoration = new SpacingDecoration(space);
        this.style = style;
        // Slide-in animation shared by the two share buttons that appear on the active video row.
        this.inAnimation = AnimationUtils.loadAnimation(context, R.anim.in_from_right);
        this.referSource = referSource;
    }

    public void setListView(AbsListView listView) {
        this.listView = listView;
    }

    public void setUseVideoCache(boolean useVideoCache) {
        this.useVideoCache = useVideoCache;
    }

    public void setRefreshListener(OnRefreshRequestedListener listener) {
        this.refreshListener = listener;
    }

    public void setItemRemovedListener(OnItemRemovedListener listener) {
        this.itemRemovedListener = listener;
    }

    public void setProgressListener(OnVideoProgressListener listener) {
        this.progressListener = listener;
    }

    /**
     * Dispatches on the row's view type: 1 video, 2 subject, 3 followed-author feed, 4 refresh
     * time, 5 recommended video pair, 6 recommended authors, 7 hot words, 8 income ad. Each cast
     * relies on the ItemTypeProvider returning the type that matches the item's class; a mismatch
     * throws ClassCastException.
     */
    @Override
    public void bindView(ViewHolder holder, VideoItem data) {
        int type = getItemViewType(holder.getPosition());
        switch (type) {
            case 1:
                VideoResInfo videoData = (VideoResInfo) data;
                bindVideo(holder, videoData);
                break;
            case 2:
                SubjectItem subjectData = (SubjectItem) data;
                bindSubject(holder, subjectData);
                break;

            case 3:
                VideoFeed feedData = (VideoFeed) data;
                bindFeed(holder, feedData);
                break;

            case 4:
                ItemIdData refreshData = (ItemIdData) data;
                bindRefreshTime(holder, refreshData);
                break;

            case 5:
                RecommendVideos recommendVideosData = (RecommendVideos) data;
                bindRecommendVideos(holder, recommendVideosData);
                break;

            case 6:
                RecommendAuthors recommendMediaData = (RecommendAuthors) data;
                bindAuthorPair(holder, recommendMediaData);
                break;

            case 7:
                KeywordList keywords = (KeywordList) data;
                bindHotWords(holder, keywords);
                break;

            case 8:
                IncomeData ad = (IncomeData) data;
                bindIncomeAd(holder, ad);
                break;
            // Unknown view types are left unbound.
            default:
                break;
        }

    }

    /**
     * Returns a new list of the keywords whose selected flag is set, in list order. It is empty,
     * never null, when the card or its keyword list is null or empty, and null entries are
     * skipped.
     */
    private List<KeywordList.Keyword> getSelectedHotWords(KeywordList keywords) {
        List<KeywordList.Keyword> selected = new ArrayList<KeywordList.Keyword>();
        if (keywords == null || keywords.keywords == null || keywords.keywords.size() == 0) {
            return selected;
        }
        for (KeywordList.Keyword word : keywords.keywords) {
            if (word != null && word.selected) {
                selected.add(word);
            }
        }
        return selected;
    }

    /**
     * The row view itself is the ad view. Closing the ad collapses and removes the row with no
     * listener and no toast.
     */
    private void bindIncomeAd(ViewHolder holder, IncomeData ad) {
        if (ad == null) {
            return;
        }
        final CategoryNativeIncomeView adView = (CategoryNativeIncomeView) holder.getItemView();
        final IncomeData data = ad;

        // The ad receives the fragment's item count only when the fragment is a VideoListFragment;
        // otherwise it receives 0.
        adView.bindData(data, (fragment instanceof VideoListFragment) ? ((VideoListFragment) fragment).getItemCount() :
                0);
        adView.setAdViewListener(new AdViewListener2() {
            @Override
            public void onAdClose() {
                removeItemWithAnimation(adView, data, null, null);
            }
        });
    }

    /**
     * The selected list built here is captured by the wall, chip and confirm listeners. It is the
     * one copy they all edit, while each keyword's selected flag is kept in step so a rebind can
     * rebuild the list through getSelectedHotWords.
     */
    private void bindHotWords(final ViewHolder holder, final KeywordList keywords) {
        if (keywords == null) {
            return;
        }
        // Like the other binders, this marks the item as shown by setting watched.
        keywords.watched = true;
        hotWordPage = 0;
        final List<KeywordList.Keyword> selected = getSelectedHotWords(keywords);

        final RelativeLayout confirmLayout = (RelativeLayout) holder.findView(R.id.hot_word_confirm_layout);
        RecyclerView recyclerView = (RecyclerView) holder.findView(R.id.hot_word_recycler);
        final HotWordAdapter adapter = new HotWordAdapter(context, R.layout.video_list_hot_word_selected_item);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
        // RecyclerView stacks decorations, so the shared instance is removed before it is added;
        // otherwise each rebind would add another right offset to every chip.
        recyclerView.removeItemDecoration(this.spacingDecoration);
        recyclerView.addItemDecoration(this.spacingDecoration);
        recyclerView.setAdapter(adapter);

        // The confirm bar is shown only while at least one keyword is chosen.
        if (selected != null && selected.size() > 0) {
            confirmLayout.setVisibility(View.VISIBLE);
            adapter.setItems(selected);
        } else {
            confirmLayout.setVisibility(View.GONE);
        }


        final HotWordWallLayout wallLayout = (HotWordWallLayout) holder.findView(R.id.hot_word_show_layout);
        // The wall always restarts on page 0 because hotWordPage was reset above.
        wallLayout.setKeywords(keywords.keywords, hotWordPage);
        wallLayout.setItemClickListener(new HotWordWallLayout.ItemClickListener() {
            @Override
            public void onItemClick(TextView hotWordView, KeywordList.Keyword word) {
                // Tapping a wall word marks it and puts it at the front of the chip list. A word
                // already present is not added twice, but it is still marked selected.
                if (word != null) {
                    word.selected = true;
                    if (selected != null && !selected.contains(word)) {
                        selected.add(0, word);
                        adapter.setItems(selected);
                    }

                    if (selected != null && selected.size() > 0) {
                        confirmLayout.setVisibility(View.VISIBLE);
                    } else {
                        confirmLayout.setVisibility(View.GONE);
                    }
                }
            }
        });

        adapter.setItems(selected);
        adapter.setClickListener(new HotWordAdapter.OnHotWordClickListener() {
            @Override
            public void onWordClick(KeywordList.Keyword keyword) {
                // Chips without keyword text are ignored, because the text is what the loop below
                // matches on.
                if (keyword == null || TextUtils.isEmpty(keyword.keyword)) {
                    return;
                }
                // Removing the chip here removes it from the shared list that the wall listener
                // also edits.
                if (selected != null && selected.contains(keyword)) {
                    selected.remove(keyword);
                    adapter.setItems(selected);
                }

                if (selected != null && selected.size() > 0) {
                    confirmLayout.setVisibility(View.VISIBLE);
                } else {
                    confirmLayout.setVisibility(View.GONE);
                }

                // The selected flag is cleared on the first keyword with the same text, matched by
                // string equality rather than identity, and then the wall is redrawn with the
                // current page.
                for (KeywordList.Keyword item : keywords.keywords) {
                    if (item != null && keyword.keyword.equals(item.keyword)) {
                        item.selected = false;
                        break;
                    }
                }
                wallLayout.setKeywords(keywords.keywords, hotWordPage);
            }
        });

        // Confirm collapses the whole card. The listener gets onItemRemoved only after the
        // animation end, and the toast shows the hot_word_select string when the card is removed.
        holder.setOnClickListener(R.id.hot_word_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryPosition = -1;
                removeItemWithAnimation(holder.getItemView(), keywords, itemRemovedListener,
                        AppContextHolder.getContext().getResources().getString(R.string.hot_word_select));
                // Playback is reset because removing a row shifts the positions that the position
                // fields point at.
                fragment.resetPlayback();
                EventReporter.report(AppContextHolder.getContext(), "scream_interestcard", "click_interestcard_conform");
            }
        });

        //点击了"换一换"
        holder.setOnClickListener(R.id.hot_word_switch, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Advances through three pages and wraps around. For example, page 2 becomes 3 % 3
                // = 0.
                hotWordPage = (++hotWordPage) % 3;
                wallLayout.setKeywords(keywords.keywords, hotWordPage);
                EventReporter.report(AppContextHolder.getContext(), "scream_interestcard", "click_refreshinterest");
            }
        });
    }

    /**
     * The card needs at least three authors and all of the first three non-null; otherwise its
     * root is hidden and no listeners are set. Extra authors beyond three are not shown.
     */
    private void bindAuthorPair(ViewHolder holder, RecommendAuthors data) {
        if (data == null || data.authors == null || data.authors.size() < 3) {
            holder.setVisibility(R.id.recommend_media_root, View.GONE);
            return;
        }
        data.watched = true;
        final UserInfo2 left = data.authors.get(0);
        final UserInfo2 middle = data.authors.get(1);
        final UserInfo2 right = data.authors.get(2);

        if (left == null || middle == null || right == null) {
            holder.setVisibility(R.id.recommend_media_root, View.GONE);
            return;
        }
        holder.setVisibility(R.id.recommend_media_root, View.VISIBLE);
        // One listener serves all three cards and tells them apart by the clicked view id.
        final AuthorCardClickListener listener = new AuthorCardClickListener(data);
        holder.setText(R.id.media_left_user_name, left.name);
        holder.setText(R.id.media_left_user_des, left.description);
        holder.setImageUrl(R.id.media_left_user_avatar, left.avatar);
        holder.setOnClickListener(R.id.media_left_layout, listener);

        // A verified value of exactly 1 shows the badge; any other value hides it.
        if (left.verified == 1) {
            holder.setVisibility(R.id.imageV_left, View.VISIBLE);
        } else {
            holder.setVisibility(R.id.imageV_left, View.GONE);
        }

        holder.setText(R.id.media_middle_user_name, middle.name);
        holder.setText(R.id.media_middle_user_des, middle.description);
        holder.setImageUrl(R.id.media_middle_user_avatar, middle.avatar);
        holder.setOnClickListener(R.id.media_middle_layout, listener);

        if (middle.verified == 1) {
            holder.setVisibility(R.id.imageV_middle, View.VISIBLE);
        } else {
            holder.setVisibility(R.id.imageV_middle, View.GONE);
        }

        holder.setText(R.id.media_right_user_name, right.name);
        holder.setText(R.id.media_right_user_des, right.description);
        holder.setImageUrl(R.id.media_right_user_avatar, right.avatar);
        holder.setOnClickListener(R.id.media_right_layout, listener);

        if (right.verified == 1) {
            holder.setVisibility(R.id.imageV_right, View.VISIBLE);
        } else {
            holder.setVisibility(R.id.imageV_right, View.GONE);
        }

        // Each focus layout holds a button with the same text_focus id, so each button is looked
        // up inside its own layout and not through the holder.
        final View leftView = holder.findView(R.id.media_left_focus_layout);
        final View middleView = holder.findView(R.id.media_middle_focus_layout);
        final View rightView = holder.findView(R.id.media_right_focus_layout);

        final Button leftFocusButton = (Button) leftView.findViewById(R.id.text_focus);
        final Button middleFocusButton = (Button) middleView.findViewById(R.id.text_focus);
        final Button rightFocusButton = (Button) rightView.findViewById(R.id.text_focus);

        // Each follow button toggles only its own author.
        holder.setOnClickListener(R.id.media_left_focus_layout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFollow(leftFocusButton, left, "authorcard");
            }
        });

        holder.setOnClickListener(R.id.media_middle_focus_layout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFollow(middleFocusButton, middle, "authorcard");
            }
        });

        holder.setOnClickListener(R.id.media_right_focus_layout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFollow(rightFocusButton, right, "authorcard");
            }
        });
    }

    /**
     * Following shows the "focused" text on a gray stroke with light gray text; not following
     * shows the "focus" text on a red stroke with white text.
     */
    private void updateFollowButton(Button focusBt, UserInfo2 data) {
        if (data.following) {
            focusBt.setText(context.getResources().getString(R.string.focused));
            focusBt.setBackgroundResource(R.drawable.shape_gray_stroke_bg);
            focusBt.setTextColor(Color.parseColor("#CCCCCC"));
        } else {
            focusBt.setText(context.getResources().getString(R.string.focus));
            focusBt.setBackgroundResource(R.drawable.shape_red_stroke_bg);
            focusBt.setTextColor(Color.parseColor("#ffffff"));
        }
    }

    /**
     * The card needs two non-null videos; otherwise its root is hidden. Only the first two videos
     * are shown.
     */
    private void bindRecommendVideos(ViewHolder holder, RecommendVideos data) {
        if (data == null || data.videos == null || data.videos.size() < 2) {
            holder.setVisibility(R.id.recommend_video_root, View.GONE);
            return;
        }
        data.watched = true;
        final VideoResInfo left = data.videos.get(0);
        final VideoResInfo right = data.videos.get(1);
        if (left == null || right == null) {
            holder.setVisibility(R.id.recommend_video_root, View.GONE);
            return;
        }
        holder.setVisibility(R.id.recommend_video_root, View.VISIBLE);
        final VideoPairClickListener listener = new VideoPairClickListener(data, context);

        // When index equals 200000, the offline error image and tip text are shown in place of the
        // cover and title.
        if (left.index == 200000) {
            holder.setBackgroundRes(R.id.video_left_errorimg, R.drawable.video_offline_error);
            holder.setVisible(R.id.video_left_errorimg, true);
            holder.setVisible(R.id.video_left_cover, false);
            holder.setText(R.id.video_left_title, AppContextHolder.getContext().getString(R.string.text_error_offline_tips));
        } else {
            holder.setImageUrl(R.id.video_left_cover, left.cover);
            holder.setText(R.id.video_left_title, left.title);
            holder.setVisible(R.id.video_left_errorimg, false);
            holder.setVisible(R.id.video_left_cover, true);
        }

        // The author row is filled even for the offline case, so author must be non-null for both
        // videos.
        holder.setImageUrl(R.id.video_left_user_avatar, left.author.avatar);
        holder.setText(R.id.video_left_user_name, left.author.name);
        holder.setOnClickListener(R.id.video_left_title, listener);
        holder.setOnClickListener(R.id.video_left_cover, listener);
        holder.setOnClickListener(R.id.video_left_user_layout, listener);

        if (left.author.verified == 1) {
            holder.setVisibility(R.id.imageV_left, View.VISIBLE);
        } else {
            holder.setVisibility(R.id.imageV_left, View.GONE);
        }

        if (right.index == 200000) {
            holder.setBackgroundRes(R.id.video_right_errorimg, R.drawable.video_offline_error);
            holder.setVisible(R.id.video_right_errorimg, true);
            holder.setVisible(R.id.video_right_cover, false);
            holder.setText(R.id.video_right_title, AppContextHolder.getContext().getString(R.string.text_error_offline_tips));
        } else {
            holder.setImageUrl(R.id.video_right_cover, right.cover);
            holder.setText(R.id.video_right_title, right.title);
            holder.setVisible(R.id.video_right_errorimg, false);
            holder.setVisible(R.id.video_right_cover, true);
        }

        holder.setImageUrl(R.id.video_right_user_avatar, right.author.avatar);
        holder.setText(R.id.video_right_user_name, right.author.name);
        holder.setOnClickListener(R.id.video_right_title, listener);
        holder.setOnClickListener(R.id.video_right_cover, listener);
        holder.setOnClickListener(R.id.video_right_user_layout, listener);

        if (right.author.verified == 1) {
            holder.setVisibility(R.id.imageV_right, View.VISIBLE);
        } else {
            holder.setVisibility(R.id.imageV_right, View.GONE);
        }
        // One show event is sent per video every time the card is bound, including rebinds.
        EventReporter.report(context, "scream_show", left.id, "show_card",
                "timeline_47");
        EventReporter.report(context, "scream_show", right.id, "show_card",
                "timeline_47");
    }

    /**
     * The item id is formatted as a time value and placed into the last-refresh string.
     */
    private void bindRefreshTime(ViewHolder holder, ItemIdData data) {
        data.watched = true;
        String refreshTime = context.getString(R.string.video_list_last_refresh, FormatUtil.formatTime(data.itemId));
        holder.setText(R.id.video_list_last_refresh_title, refreshTime);
    }

    /**
     * Fills a followed-author feed row: a header that opens the author's page, a follow button
     * and, when there are at least two videos, two thumbnails.
     */
    private void bindFeed(ViewHolder holder, final VideoFeed data) {
        data.watched = true;
        holder.setImageUrl(R.id.user_avatar, data.avatar);
        if (data.verified == 1) {
            holder.setVisibility(R.id.imageV, View.VISIBLE);
        } else {
            holder.setVisibility(R.id.imageV, View.GONE);
        }
        holder.setText(R.id.user_name, data.name);
        holder.setText(R.id.user_desc, data.description);
        holder.setOnClickListener(R.id.user_layout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoNavigator.openMediaPublisher(context, data.userId);
                EventReporter.reportFollow(context, "scream_follow", "click_author", "guidpage", "", "", data.userId);
            }
        });

        // The follow button is captured so toggleFollow can restyle it.
        final Button focusBt = (Button) holder.findView(R.id.text_focus);
        holder.setOnClickListener(R.id.text_focus, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFollow(focusBt, data, "");
            }
        });

        // With fewer than two videos the thumbnail views keep whatever a previous bind left in
        // them.
        if (data.videos != null && data.videos.size() >= 2) {
            SimpleDraweeView left = (SimpleDraweeView) holder.findView(R.id.video_left);
            SimpleDraweeView right = (SimpleDraweeView) holder.findView(R.id.video_right);
            // Same index check as in bindRecommendVideos: a match hides the thumbnail and shows
            // the error image.
            if (data.videos.get(0).index == 200000) {
                holder.setVisible(R.id.video_left_errorimg, true);
                holder.setBackgroundRes(R.id.video_left_errorimg, R.drawable.video_offline_error);
                left.setVisibility(View.GONE);
            } else {
                holder.setVisible(R.id.video_left_errorimg, false);
                left.setVisibility(View.VISIBLE);
                ImageLoader.load(left, data.videos.get(0).cover);
            }

            if (data.videos.get(1).index == 200000) {
                holder.setVisible(R.id.video_right_errorimg, true);
                holder.setBackgroundRes(R.id.video_right_errorimg, R.drawable.video_offline_error);
                right.setVisibility(View.GONE);
            } else {
                holder.setVisible(R.id.video_right_errorimg, false);
                right.setVisibility(View.VISIBLE);
                ImageLoader.load(right, data.videos.get(1).cover);
            }

            // No follow callback is passed here, so a thumbnail tap only opens details and reports
            // the event.
            left.setOnClickListener(new VideoFollowClickListener(context, data.videos.get(0), null));
            right.setOnClickListener(new VideoFollowClickListener(context, data.videos.get(1), null));
            EventReporter.reportFollow(context, "scream_follow",
                    "show_video", "guidpage",
                    "", data.videos.get(0).id, data.userId);
            EventReporter.reportFollow(context, "scream_follow",
                    "show_video", "guidpage",
                    "", data.videos.get(1).id, data.userId);
        }
    }

    /**
     * Builds a RecordStore.ResultCallback for the given author. When its onResult runs, success
     * flips following, moves fansCount by one in the same direction and restyles the button;
     * failure shows the operate_fail toast. pageSource is not read.
     */
    private void toggleFollow(final Button button, final UserInfo2 data, String pageSource) {
        new RecordStore.ResultCallback<UserInfo2>() {

            @Override
            public void onResult(boolean success, List<UserInfo2> items) {
                if (success) {
                    data.following = !data.following;
                    if (data.following) {
                        data.fansCount += 1;
                    } else {
                        data.fansCount -= 1;
                    }
                    updateFollowButton(button, data);
                } else {
                    ToastUtil.showShort(context, context.getResources().getString(R.string.operate_fail));
                }
            }
        };
    }

    /**
     * Fills title, description and cover, and reports a show event labelled with timeline,
     * position and subject id on every bind.
     */
    private void bindSubject(ViewHolder holder, SubjectItem data) {
        if (data == null) {
            return;
        }
        data.watched = true;
        holder.setText(R.id.subject_title, data.title);
        holder.setText(R.id.subject_desc, data.desc);
        holder.setImageUrl(R.id.subject_cover, data.cover);
        EventReporter.reportEvent(context, "scream_show", "show",
                "timeline_" + data.timelineId, "position_" + data.position,
                "subject_" + data.subjectId);
    }

    /**
     * Opens the subject's URL and sends the click event with the same three labels as the show
     * event.
     */
    private void openSubject(SubjectItem data) {
        if (data == null) {
            return;
        }
        VideoNavigator.openSubject(context, data.url);
        EventReporter.reportEvent(context, "scream_click", "click_video",
                "timeline_" + data.timelineId, "position_" + data.position,
                "subject_" + data.subjectId);
    }

    /**
     * Binds one inline video row and registers the player callbacks that drive the shared position
     * fields. The row's look depends on whether its position equals activePosition or
     * retryPosition.
     */
    private void bindVideo(final ViewHolder holder, final VideoResInfo data) {
        // The position is read once here. Callbacks that need the position later read
        // holder.getPosition() again.
        final int position = holder.getPosition();
        final FrameLayout avatarLayout = (FrameLayout) holder.findView(R.id.user_avatar_layout);
        // The active or retry row hides the author avatar, and the share buttons appear when the
        // setting enables them.
        if (activePosition == position || retryPosition == position) {
            avatarLayout.setVisibility(View.GONE);
            if (VideoSdk.getInstance().getSetting().UseShareLayout) {
                Animation an = inAnimation;
                View wechatView = holder.findView(R.id.share_weixin_home);
                // The slide-in runs only when the button is not yet visible, so rebinding the
                // active row does not replay the animation.
                if (wechatView.getVisibility() != View.VISIBLE) {
                    wechatView.startAnimation(an);
                    holder.setVisible(R.id.share_weixin_home, true);
                }

                View momentsView = holder.findView(R.id.share_pengyouquan);
                if (momentsView.getVisibility() != View.VISIBLE) {
                    momentsView.startAnimation(an);
                    holder.setVisible(R.id.share_pengyouquan, true);
                }
            }
        } else {
            // All other rows are returned to the idle look, which matters because row views are
            // recycled.
            avatarLayout.setVisibility(View.VISIBLE);
            holder.setVisible(R.id.share_weixin_home, false);
            holder.setVisible(R.id.share_pengyouquan, false);
        }
        final View detailContainer = holder.findView(R.id.video_controller_layout);

        // The root is given the 16:9 height computed in the constructor.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                videoHeight);
        holder.findView(R.id.adapter_video_root).setLayoutParams(lp);
        final VideoController controller = (VideoController) detailContainer;
        controller.setUiStyle(style);
        controller.setPlayer(playerView);
        controller.setFullScreen(true);
        controller.setPlayerHidden(false);

        // All rows share one PlayerView; the controller hands it to whichever row calls these
        // callbacks.
        controller.playWith(holder.getPosition(), data, playerView, new NoOpVideoControllerListener() {

            @Override
            public void onPlayWithPosition(VideoResInfo video, final int position) {
                // Starting a row makes it active and remembers it, and then notifyDataSetChanged
                // rebinds every row so the old active row drops its share buttons and the new one
                // gains them.
                playingPosition = -1;
                activePosition = position;
                lastActivePosition = activePosition;
                currentVideo = video;
                currentController = controller;
                playerView.setOnExtraCtrlListener(fragment);
                avatarLayout.setVisibility(View.GONE);
                notifyDataSetChanged();

                // With the cache on, the related video for this one is fetched ahead so
                // onStatusChange can swap it in.
                if (useVideoCache) {
                    RelateCache.getInstance().prefetch(video.id, video.postfix);
                }
                playStatsPending = true;
            }

            @Override
            public void onPlayEnd(final int position) {
                // When playback ends, the list scrolls to this row. The ListView header count is
                // added because scroll positions count headers and adapter positions do not; for
                // example, with 1 header, row 4 scrolls to list position 5.
                if (listView != null) {
                    final int pos = holder.getPosition();
                    final int headerCount;
                    if (listView instanceof ListView) {
                        headerCount = ((ListView) listView).getHeaderViewsCount();
                    } else {
                        headerCount = 0;
                    }
                    Logger2.debug(TAG, "onDataPrepared ,position:" + pos + ",header:" + headerCount);
                    listView.smoothScrollToPosition(headerCount + pos);
                }
                // The row leaves the active state and is recorded as the last played one.
                retryPosition = -1;
                playingPosition = position;
                activePosition = -1;
                lastActivePosition = activePosition;
                playerView.resetController(0, true);
            }

            @Override
            public void onPlayStart() {
                // recycle() clears all positions, so lastActivePosition is read first and restored
                // as the retry row.
                final int pos = lastActivePosition;
                recycle();
                retryPosition = pos;
            }

            @Override
            public void onPlayCompleted() {
            }

            // Callbacks count as active only when the cache is on and auto-play is enabled.
            @Override
            public boolean isCallbackActive() {
                return useVideoCache && AutoPlaySettings.isAutoPlayEnabled();
            }

            @Override
            public void onStatusChange(int status) {
                // On status 1 with the cache on, the row's item is replaced in place by the next
                // cached video. pendingStartPosition makes the rebind that notifyDataSetChanged
                // triggers start playback on that row.
                if (useVideoCache && status == 1) {
                    final VideoResInfo nextVideo = RelateCache.getInstance().take(data.id);
                    if (nextVideo != null) {
                        final int currentPosition = holder.getPosition();
                        items.remove(currentPosition);
                        items.add(currentPosition, nextVideo);
                        notifyDataSetChanged();
                        pendingStartPosition = retryPosition;
                    } else {
                        // With no cached follow-up, the controller refreshes its layer instead.
                        controller.refreshLayer();
                    }
                }
            }

            @Override
            public VideoResInfo fetchNextVideo(VideoController.VideoReadyListener l) {
                // The next video is only peeked at here; the swap in onStatusChange uses take.
                // Without the cache this returns null.
                if (useVideoCache) {
                    VideoResInfo resInfo = RelateCache.getInstance().peek(data.id);
                    if (resInfo == null) {
                        controller.refreshLayer();
                    }
                    return resInfo;
                } else {
                    return null;
                }
            }

            @Override
            public void onProgressUpdate(int current, int duration) {
                // Progress is forwarded with the row's current position, which can change after
                // rows are removed.
                if (progressListener != null) {
                    progressListener.onProgress(data, current, duration, holder.getPosition());
                }
                if (playStatsPending) {
                    if (duration > current * 0.8d) {
                        playStatsPending = false;
                    } else {
                        return;
                    }
                }

            }

            @Override
            public void onPlayError(VideoResInfo errorVideo) {
                // A failed video is passed to the fragment only when the fragment implements
                // VideoInfoConsumer.
                if (fragment instanceof VideoInfoConsumer) {
                    ((VideoInfoConsumer) fragment).accept(errorVideo);
                }
                EventReporter.report(AppContextHolder.getContext(), "scream_error",
                        errorVideo.id, "getlost", "player");
            }

            @Override
            public void onPlayDismiss() {
                // Dismissing the player is treated as a click on the controller view, so
                // handleVideoClick dispatches it by that view's id.
                handleVideoClick(controller, holder, data);
            }
        });

        // The retry row refreshes its controls; the active row keeps its controls as they are;
        // every other row resets to showing controls.
        if (activePosition == position || retryPosition == position) {
            if (retryPosition == position) {
                controller.refreshControls();
            }
        } else {
            controller.showControls();
        }

        // Rows other than the active one are made visible; the active row is told it is ready.
        if (activePosition != position) {
            controller.setVisible(true);
        } else {
            controller.onReadyDone();
        }

        SelectionCache.markClicked(data);
        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleVideoClick(v, holder, data);
            }
        };

        // isPaid is cleared on every bind.
        data.watched = true;
        data.isPaid = false;
        holder.setImageUrl(R.id.user_avatar, data.author.avatar);
        if (data.author.verified == 1) {
            holder.setVisibility(R.id.imageV, View.VISIBLE);
        } else {
            holder.setVisibility(R.id.imageV, View.GONE);
        }
        holder.setText(R.id.user_name, data.author.name);
        // All these views share one listener and are told apart in handleVideoClick by view id.
        holder.setOnClickListener(R.id.user_avatar, listener);
        holder.setOnClickListener(R.id.user_name, listener);
        holder.setOnClickListener(R.id.more_root, listener);
        holder.setOnClickListener(R.id.share_weixin_home, listener);
        holder.setOnClickListener(R.id.share_pengyouquan, listener);
        holder.setOnClickListener(R.id.comment_root, listener);
        // The comment entry is registered but hidden, so its branch in handleVideoClick is reached
        // only if another part of the app shows it.
        holder.setVisibility(R.id.comment_root, View.GONE);
        holder.setOnClickListener(R.id.detail_block, listener);
        setCommentCount((TextView) holder.findView(R.id.comment_count), data.commentCount);
        String label = "";
        // Event label by style: 6 gives "timeline_" plus quality, 7 gives "theme", and any other
        // style gives an empty label.
        switch (style) {
            case 6:
                label = "timeline_" + data.quality;
                break;
            case 7:
                label = "theme";
                break;
            default:
                break;
        }

        String refer = null;
        String ext = null;
        // The show event is sent only when the helper returns exactly two strings, used as refer
        // and ext.
        String[] refers = VideoStatHelper.buildReferAndExt(data, style, false);
        if (refers != null && refers.length == 2) {
            refer = refers[0];
            ext = refers[1];
            Logger2.debug("VideoListAdapter", "show_video:" + data.id +
                    ",label:" + label + ",refer:" + refer + ",ext:" + ext);
            EventReporter.reportEvent(context, "scream_show", data.id, "show_video", label, refer, ext);
        }

        // This completes the swap started in onStatusChange. Playback starts on the rebind of the
        // swapped row, and the flag is then cleared so later rebinds do not restart it.
        if (pendingStartPosition == position) {
            controller.startPlayback();
            pendingStartPosition = -1;
        }
    }

    public interface OnVideoProgressListener {
        void onProgress(VideoResInfo video, int current, int total, int position);
    }

    /**
     * Counts above zero are passed to FormatUtil.formatCount with two unit patterns. Zero or
     * negative counts clear the text so a recycled view shows nothing.
     */
    private void setCommentCount(TextView commentCount, int count) {
        String tips;
        if (count > 0) {
            tips = FormatUtil.formatCount(count, "%1$d万", "%1$s亿");
        } else {
            tips = "";
        }
        commentCount.setText(tips);
    }

    /**
     * Returns the video from the last onPlayWithPosition, or null before any play.
     */
    @Override
    public VideoResInfo getVideo() {
        if (currentVideo != null) {
            return currentVideo;
        } else {
            return null;
        }
    }

    @Override
    public VideoController getController() {
        return currentController;
    }

    /**
     * Calls pauseAllViews on the controller of the most recent play, if there is one.
     */
    @Override
    public void resume() {
        if (currentController != null) {
            currentController.pauseAllViews();
        }
    }

    /**
     * Resets every position field to -1. onPlayStart calls it and then restores the retry row.
     */
    @Override
    public void recycle() {
        activePosition = -1;
        playingPosition = -1;
        pendingStartPosition = -1;
        retryPosition = -1;
    }

    /**
     * Returns the played or active row, whichever is larger, or -1 when both are unset.
     */
    @Override
    public int getPosition() {
        return Math.max(playingPosition, activePosition);
    }

    /**
     * Returns the larger of the active and retry rows, or -1 when both are unset.
     */
    @Override
    public int getViewType() {
        return Math.max(activePosition, retryPosition);
    }

    public static interface OnRefreshRequestedListener {
        void onRefreshRequested();
    }

    /**
     * Pauses the shared player before the share menu opens.
     */
    private void pausePlayerForMenu() {
        if (playerView != null) {
            playerView.pauseOperation();
        }
    }

    /**
     * Routes a tap on a video row by the tapped view's id: the author avatar or name, the more
     * menu, the detail area or controller, and the comment entry.
     */
    private void handleVideoClick(View target, ViewHolder holder, VideoResInfo data) {
        int id = target.getId();
        // The author tap opens the author's page. When reserved is non-empty, the label becomes
        // "theme" and the author id is sent as the value.
        if (id == R.id.user_avatar || id == R.id.user_name) {
            VideoNavigator.openMediaPublisher(context, data.author.userId);
            String label = "timeline_" + data.quality;
            String value = "";
            if (!TextUtils.isEmpty(data.reserved)) {
                value = data.author.userId;
                label = "theme";
            }
            EventReporter.report(AppContextHolder.getContext(), "scream_timeline", data.id, "click_author", label, "", value);
        } else if (id == R.id.more_root) {
            pausePlayerForMenu();
            // The refer label is chosen in order: "timeline" by default, "theme" when reserved is
            // set, and "insert" when videoFrom is set. "insert" wins when both are set.
            String refer = "timeline";
            if (!TextUtils.isEmpty(data.reserved)) {
                refer = "theme";
            }
            if (!TextUtils.isEmpty(data.videoFrom)) {
                refer = "insert";
            }
            // The refer value travels with the panel, the dialog and the completion event.
            final SharePanel shareView = ShareDialogHelper.createShareView(context, data, refer, ShareHelper
                    .ShareType.SHARE_VIDEO, "clickmore", buildMenuActions(target, holder, data));

            final String pageSource = refer;
            final VideoResInfo videoA = data;
            ShareDialogHelper.showShareDialog(context, resumeTask, refer, dismissListener, "clickmore", shareView,
                    new ShareActionListener() {

                @Override
                public void onCancel() {
                }

                @Override
                public void onError() {

                }

                @Override
                public void onComplete() {
                    EventReporter.report(AppContextHolder.getContext(), "scream_more", videoA.id, "clickmore", pageSource);
                }
            });
            // resume() here calls pauseAllViews on the current controller right after the dialog
            // is shown.
            resume();
            EventReporter.report(AppContextHolder.getContext(), "scream_more", data.id, "clickmore", refer);
            EventReporter.report(AppContextHolder.getContext(), "scream_timeline", data.id, "click_more", refer, "");
        } else if (id == R.id.detail_block || id == R.id.video_controller_layout) {
            View model = holder.findView(R.id.adapter_video_iv_cover);
            openVideoPlayerCompact(target, model, data, holder);
            EventReporter.report(context, "scream_timeline", data.id, "click_blank",
                    "timeline_" + data.quality, String.valueOf(holder.getPosition()));
        } else if (id == R.id.comment_root) {
            View model = holder.findView(R.id.adapter_video_iv_cover);
            openVideoPlayer(target, model, data, holder);
            String label1 = "timeline";
            String value1 = "";
            if (!TextUtils.isEmpty(data.reserved)) {
                value1 = data.reserved;
                label1 = "theme";
            }
            EventReporter.report(AppContextHolder.getContext(), "scream_commment", data.id,
                    "listshow", label1, "", value1);
        }
    }

    /**
     * The list order must match the share panel's menu slots. The first five entries only delegate
     * to MenuItemClickListener, the sixth opens the dislike dialog and the seventh opens the
     * report page.
     */
    private List<View.OnClickListener> buildMenuActions(View target, final ViewHolder holder,
                                                        final VideoResInfo data) {
        final List<View.OnClickListener> actions = new ArrayList<View.OnClickListener>();
        actions.add(new MenuItemClickListener() {

            @Override
            public void onClick(View v) {
                super.onClick(v);
            }
        });
        actions.add(new MenuItemClickListener() {

            @Override
            public void onClick(View v) {
                super.onClick(v);
            }
        });
        actions.add(new MenuItemClickListener() {

            @Override
            public void onClick(View v) {
                super.onClick(v);
            }
        });

        actions.add(new MenuItemClickListener() {

            @Override
            public void onClick(View v) {
                super.onClick(v);
            }
        });

        actions.add(new MenuItemClickListener() {

            @Override
            public void onClick(View v) {
                super.onClick(v);
            }
        });
        // The sixth slot opens the dislike dialog before the base handling runs.
        actions.add(new MenuItemClickListener() {

            @Override
            public void onClick(View v) {
                showDislikeDialog(holder, data);
                super.onClick(v);
            }
        });

        // The seventh slot opens the report page and reports the click with the video's quality
        // label.
        actions.add(new MenuItemClickListener() {

            @Override
            public void onClick(View v) {
                VideoNavigator.openReport(context, data);
                EventReporter.report(AppContextHolder.getContext(), "scream_report", data.id,
                        "click", "timeline", "timeline_" + data.quality);
                super.onClick(v);
            }
        });

        return actions;
    }

    /**
     * Clears the retry row before the row is removed and resets playback afterwards, because
     * removal shifts positions.
     */
    private void submitDislike(List<DislikeReasons.DislikeReason> list, ViewHolder holder, VideoResInfo data) {
        retryPosition = -1;
        sendDislikeRequest(list, holder, data);
        fragment.resetPlayback();
    }

    /**
     * Joins the reason types with commas under a fixed prefix. For example, types 2 and 5 give
     * ",2,5", then "2,5", then "ReasonType_2,5". A null or empty list gives null.
     */
    private String joinDislikeReasons(List<DislikeReasons.DislikeReason> list) {
        String str = null;
        if (null == list || list.size() <= 0) {
            return str;
        }
        StringBuilder sb = new StringBuilder();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            // Each type is prefixed with a comma and the first character is deleted after the
            // loop, leaving no leading separator.
            sb.append("," + list.get(i).type);
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(0);
        }
        // The prefix is inserted only after the leading comma is gone.
        sb.insert(0, "ReasonType_");
        str = sb.toString();
        return str;
    }

    /**
     * When the video has dislike reasons, a dialog lets the user pick them and the choice is
     * reported. With none, the dislike is submitted at once with a null list. The context must be
     * an Activity for the dialog builder cast.
     */
    private void showDislikeDialog(final ViewHolder holder, final VideoResInfo data) {
        EventReporter.report(context, "scream_dislike", data.id, "click", "menu", "timeline");
        if (data == null) {
            return;
        }
        if (data.dislikeReasons != null && data.dislikeReasons.size() > 0) {
            new DislikeDialog.Builder((Activity) context)
                    .setChoices(data.dislikeReasons)
                    .setListener(new DislikeDialog.DislikeListener() {

                        @Override
                        public void onSubmit(List<DislikeReasons.DislikeReason> list) {
                            EventReporter.report(context, "scream_dislike", data.id, "click_dislike_conform");
                            String str = joinDislikeReasons(list);
                            // The reason event is sent only when at least one reason was chosen,
                            // since joinDislikeReasons returns null for an empty list.
                            if (!TextUtils.isEmpty(str)) {
                                EventReporter.report(context, "scream_dislike", data.id, "click_dislikereason", null, null, str);
                            }
                            submitDislike(list, holder, data);
                        }

                        @Override
                        public void onOutsideTouch() {
                            EventReporter.report(context, "scream_dislike", data.id, "click_blank_closedislike");
                        }

                        @Override
                        public void onCancel() {
                            EventReporter.report(context, "scream_dislike", data.id, "click_backbtn_closedislike");
                        }
                    })
                    .build()
                    .show();
        } else {
            // With no reasons the request sends "[]".
            submitDislike((List<DislikeReasons.DislikeReason>) null, holder, data);
        }
    }

    /**
     * Serialises the reasonId of each non-null reason as a JSON array. For example, ids 3 and 7
     * give "[3,7]". A null or empty list gives "[]".
     */
    private String toReasonIdJson(List<DislikeReasons.DislikeReason> list) {
        JSONArray array = new JSONArray();
        if (list != null && list.size() > 0) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                DislikeReasons.DislikeReason item = list.get(i);
                if (item != null) {
                    array.put(item.reasonId);
                }
            }
            return array.toString();
        }
        return array.toString();
    }

    /**
     * Removes the row at once with the dislike toast and then sends the request. The row is not
     * restored if the request fails; both outcomes are only logged.
     */
    private void sendDislikeRequest(List<DislikeReasons.DislikeReason> list, ViewHolder holder, VideoResInfo data) {
        if (data == null || TextUtils.isEmpty(data.id)) {
            return;
        }
        // Removal runs before the request, so the user sees the row go without waiting for the
        // network.
        removeItemWithAnimation(holder.getItemView(), data, null,
                AppContextHolder.getContext().getResources().getString(R.string.detail_dislike_toast));
        // The chosen reason ids travel as the "reasons" form field.
        String reasons = toReasonIdJson(list);
        StringBuilder url = new StringBuilder(UrlBuilder.dislikeUrl());

        String requestUrl = url.toString();
        // request method 1 is POST
        StringRequest request = new StringRequest(1, requestUrl, requestUrl, new ResponseCallback<String>() {

            @Override
            public void onSuccess(String item) {
                Logger2.debug(TAG, "dislikeVideo response:" + item);
            }

            @Override
            public void onFailure(HttpException error) {
                Logger2.debug(TAG, "dislikeVideo error:" + error.toString());
            }
        });

        // The reason list is sent in the form body; the URL comes from UrlBuilder.
        request.addFormParam("reasons", reasons);
        HttpClient.enqueue(request);
    }

    /**
     * Collapses the row and then removes the item. The item is removed either at animation end or
     * by a 500 ms fallback, whichever comes first, and the isDismissing flag keeps the removal
     * from running twice.
     */
    private void removeItemWithAnimation(final View view, final VideoItem data, final OnItemRemovedListener
            listener, final String msg) {
        // Resetting the flag lets this removal run, even if an earlier removal had set it.
        isDismissing = false;
        // The fallback covers animations that never report their end, for example when the view is
        // detached before the animation finishes.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                finishItemRemoval(view, data, msg);
            }
        }, 500);
        // The listener runs the removal and, for hot-word cards only, notifies the removal
        // listener; the fallback path never notifies it.
        startCollapseAnimation(view, new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                finishItemRemoval(view, data, msg);
                // Only KeywordList items reach the listener, because its callback takes that type.
                if (listener != null && data instanceof KeywordList) {
                    listener.onItemRemoved((KeywordList) data, true);
                }
            }
        }, data);
    }

    /**
     * Restores the recycled row view to visible with MATCH_PARENT height, then removes the item
     * and shows the toast. It does nothing if a removal has already finished.
     */
    private void finishItemRemoval(View view, VideoItem data, String msg) {
        // The second of the two paths stops here.
        if (isDismissing) {
            return;
        }
        isDismissing = true;
        // The collapse left the view GONE with a shrunken height, so these are undone before the
        // view is reused for another item.
        view.setVisibility(View.VISIBLE);
        view.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        view.requestLayout();

        // During a phone call the item is kept and the pending fallback is not cancelled; the flag
        // is already set, so the fallback returns early.
        if (!CallStateUtil.isInCall(context)) {
            if (items.contains(data)) {
                items.remove(data);
                notifyDataSetChanged();
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtil.showShort(AppContextHolder.getContext(), msg);
                }
            }
            // This drops the fallback and any other pending message on this handler.
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void startCollapseAnimation(final View view, Animation.AnimationListener listener, final VideoItem data) {
        // The starting height is captured once so each frame is computed from the original value
        // and not from the shrinking one.
        final int initialHeight = view.getHeight();
        Animation a = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // During a call the row is not resized, matching finishItemRemoval keeping the
                // item.
                if (!CallStateUtil.isInCall(context)) {
                    if (interpolatedTime >= 1f) {
                        view.setVisibility(View.GONE);
                    } else {
                        // The height shrinks linearly over the animation. For example, a 400-pixel
                        // row at time 0.25 becomes 400 - 100 = 300 pixels, and at time 1 the row
                        // is hidden.
                        view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                        view.requestLayout();
                    }
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        if (listener != null) {
            a.setAnimationListener(listener);
        }
        // With fill-after off, the transform is not kept after the animation; the visible result
        // comes from the layout changes made in applyTransformation.
        a.setFillAfter(false);
        a.setFillEnabled(true);
        a.setDuration(ANIMATION_DURATION);
        view.startAnimation(a);
    }

    /**
     * Opens the full details screen for the tapped video. It shows a toast and stops when there is
     * no network.
     */
    private void openVideoPlayer(View clickedView, View coverView, VideoResInfo video, ViewHolder holder) {
        if (!NetworkUtils.isAvailable(true)) {
            ToastUtil.showShort(AppContextHolder.getContext(), R.string.network_failed);
            return;
        }
        // A negative player code is passed as 0.
        int code = PlayerView.getPlayerCode(video.id);
        if (code < 0) {
            code = 0;
        }
        // This variant passes true as the final argument and also sends a click event;
        // openVideoPlayerCompact does neither.
        VideoNavigator.openVideoDetails(context, clickedView, coverView, video, code, referSource, true);

        EventReporter.report(AppContextHolder.getContext(), "scream_click", video.id,
                "click_video", "timeline_" + video.quality,
                "position_" + video.bitrate);

        // After the details screen is opened, the list player is reset and paused, and the row's
        // controller returns to its idle controls.
        playerView.resetController(0, true);
        pausePlayerForPlay();

        VideoController controller = (VideoController) holder.findView(R.id.video_controller_layout);
        if (controller != null) {
            controller.showControls();
        }

    }

    /**
     * Same steps as openVideoPlayer, without the final true argument and without the click event.
     */
    private void openVideoPlayerCompact(View clickedView, View coverView, VideoResInfo video, ViewHolder holder) {
        if (!NetworkUtils.isAvailable(true)) {
            ToastUtil.showShort(AppContextHolder.getContext(), R.string.network_failed);
            return;
        }
        int code = PlayerView.getPlayerCode(video.id);
        if (code < 0) {
            code = 0;
        }
        // The adapter's referSource is passed as the refer value.
        VideoNavigator.openVideoDetails(context, clickedView, coverView, video, code, referSource);
        playerView.resetController(0, true);
        pausePlayerForPlay();

        VideoController controller = (VideoController) holder.findView(R.id.video_controller_layout);
        if (controller != null) {
            controller.showControls();
        }

    }

    private void pausePlayerForPlay() {
        if (playerView != null) {
            playerView.pauseOperation();
        }
    }

    /**
     * Removes every pending message on the adapter's handler, including a removal fallback that
     * has not yet run.
     */
    public void cancelPendingCallbacks() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Runs for list-level item clicks. The network check comes first, so neither a subject nor a
     * refresh row responds while offline.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!NetworkUtils.isAvailable(true)) {
            ToastUtil.showShort(AppContextHolder.getContext(), R.string.network_failed);
            return;
        }
        // The parent adapter may count headers, so the item is fetched from the parent rather than
        // from items.
        VideoItem item = (VideoItem) parent.getItemAtPosition(position);
        if (item instanceof SubjectItem) {
            openSubject((SubjectItem) item);
        } else if (!(item instanceof VideoResInfo) && !(item instanceof VideoFeed)
                && item instanceof ItemIdData && null != refreshListener) {
            refreshListener.onRefreshRequested();
        }
    }

    /**
     * Opens one of the two recommended videos or its author, depending on which side's view was
     * tapped.
     */
    private static class VideoPairClickListener implements View.OnClickListener {
        RecommendVideos data;
        Context mContext;

        VideoPairClickListener(RecommendVideos data, Context context) {
            this.data = data;
            mContext = context;
        }

        @Override
        public void onClick(View v) {
            // Guards against the list shrinking below two after binding.
            if (data == null || data.videos.size() < 2) {
                return;
            }
            int id = v.getId();
            if (id == R.id.video_left_cover || id == R.id.video_left_title) {
                final LaunchParams params = new LaunchParams.LaunchParamsBuilder().setVideo(data.videos.get(0)).setSource
                        ("focus_recommend").build();
                VideoNavigator.openVideoDetailsByParams(mContext, params);
                EventReporter.report(AppContextHolder.getContext(), "scream_click", data.videos.get(0).id,
                        "click_card", "timeline_47");
            } else if (id == R.id.video_left_user_layout) {
                VideoNavigator.openMediaPublisher(AppContextHolder.getContext(), data.videos.get(0).author.userId);
            } else if (id == R.id.video_right_cover || id == R.id.video_right_title) {
                final LaunchParams params1 = new LaunchParams.LaunchParamsBuilder().setVideo(data.videos.get(1)).setSource
                        ("focus_recommend").build();
                VideoNavigator.openVideoDetailsByParams(mContext, params1);
                EventReporter.report(AppContextHolder.getContext(), "scream_click", data.videos.get(1).id,
                        "click_card", "timeline_47");
            } else if (id == R.id.video_right_user_layout) {
                VideoNavigator.openMediaPublisher(AppContextHolder.getContext(), data.videos.get(1).author.userId);
            }
        }
    }

    /**
     * Opens the author page for whichever of the three cards was tapped and reports it.
     */
    private static class AuthorCardClickListener implements View.OnClickListener {
        RecommendAuthors data;

        AuthorCardClickListener(RecommendAuthors recommendMediaData) {
            this.data = recommendMediaData;
        }

        @Override
        public void onClick(View v) {
            if (data == null || data.authors.size() < 3) {
                return;
            }

            int id = v.getId();
            if (id == R.id.media_left_layout) {
                VideoNavigator.openMediaPublisher(AppContextHolder.getContext(), data.authors.get(0).userId);
                EventReporter.reportEvent(AppContextHolder.getContext(), "scream_follow", "click_author", "authorcard", "", data
                        .authors.get(0).userId);
            } else if (id == R.id.media_middle_layout) {
                VideoNavigator.openMediaPublisher(AppContextHolder.getContext(), data.authors.get(1).userId);
                EventReporter.reportEvent(AppContextHolder.getContext(), "scream_follow", "click_author", "authorcard", "", data
                        .authors.get(1).userId);
            } else if (id == R.id.media_right_layout) {
                VideoNavigator.openMediaPublisher(AppContextHolder.getContext(), data.authors.get(2).userId);
                EventReporter.reportEvent(AppContextHolder.getContext(), "scream_follow", "click_author", "authorcard", "", data
                        .authors.get(2).userId);
            }
        }
    }

    /**
     * Both thumbnail ids open the same details screen, notify the optional listener and report the
     * tap. Taps on any other view id are ignored.
     */
    public static class VideoFollowClickListener implements View.OnClickListener {
        private Context context;
        private VideoResInfo video;
        private OnFollowClickedListener listener;

        public VideoFollowClickListener(Context context, VideoResInfo video, OnFollowClickedListener listener) {
            this.context = context;
            this.video = video;
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.video_left) {
                VideoNavigator.startVideoDetailsForResult(context, video, "");
                if (listener != null) {
                    listener.onFollowClicked();
                }
                EventReporter.reportFollow(context, "scream_follow",
                        "click_video", "guidpage",
                        "", video.id, video.author.userId);
            } else if (id == R.id.video_right) {
                VideoNavigator.startVideoDetailsForResult(context, video, "");
                if (listener != null) {
                    listener.onFollowClicked();
                }
                EventReporter.reportFollow(context, "scream_follow",
                        "click_video", "guidpage",
                        "", video.id, video.author.userId);
            }
        }
    }

    /**
     * Told that a feed thumbnail was opened, before the event is reported.
     */
    public static interface OnFollowClickedListener {
        void onFollowClicked();
    }

    /**
     * Horizontal chip list of selected hot words. It styles each chip and forwards chip taps to
     * the listener set by bindHotWords.
     */
    private static class HotWordAdapter extends BaseVideoAdapter<KeywordList.Keyword> {
        private OnHotWordClickListener clickListener;
        private Context context;

        protected HotWordAdapter(Context context, int itemLayoutId) {
            super(context, itemLayoutId);
            this.context = context;
        }

        public void setClickListener(OnHotWordClickListener clickListener) {
            this.clickListener = clickListener;
        }

        /**
         * The text color is read through CallStateUtil.getColor from the adapter's context.
         */
        @Override
        public void onBindItem(ItemHolder holder, final KeywordList.Keyword data, int position) {
            TextView title = (TextView) holder.findView(R.id.hot_word_recycler_item_name);
            title.setText(data.keyword);
            //设置点击的背景和颜色
            title.setBackgroundResource(R.drawable.detail_share_button_bg);
            title.setTextColor(CallStateUtil.getColor(context.getResources(), R.color.common_list_title_color));

            // The listener is read when the chip is tapped, so a listener set after binding still
            // receives taps.
            holder.setOnItemClickListener(new ItemHolder.ItemClickListener() {
                @Override
                public void onItemClick() {
                    if (clickListener != null) {
                        clickListener.onWordClick(data);
                    }
                }
            });
        }

        public static interface OnHotWordClickListener {
            void onWordClick(KeywordList.Keyword keyword);
        }
    }

    /**
     * Adds a gap on the right side of every item. With the horizontal layout used for the chips,
     * this puts space between neighbouring chips.
     */
    private static class SpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State stats) {
            outRect.right = spacing;
        }
    }

}
