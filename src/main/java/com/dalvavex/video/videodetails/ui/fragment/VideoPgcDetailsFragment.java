/*
 * Runs the video detail page: a player sits above a list whose headers are the title and author
 * block, a topic strip, an optional big-image ad and an autoplay row, followed by related videos
 * and, when enabled, comments. onCreate reads the arguments and creates the adapter, the ad
 * loaders and the player. The main loader fetches the detail JSON, and a successful parse binds
 * the header and then starts the topic, related and comment requests through loadAllData. That
 * start waits for the enter transition when the page was opened from the home page. Related and
 * comment results are merged into relatedList and commentData, and onLoadFinished rebuilds the
 * adapter rows from them. Next and previous videos come from the topic strip, the related list and
 * RecentVideoStack; opening one replaces this fragment with a fresh instance, and release cancels
 * requests and nulls shared fields, which later callbacks check.
 */
package com.dalvavex.video.videodetails.ui.fragment;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvavex.network.NetworkUtils;
import com.dalvavex.report.ErrorReporter;
import com.dalvavex.stats.EventReporter;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.DisplayUtils;
import com.dalvavex.utils.FormatUtil;
import com.dalvavex.utils.Logger2;
import com.dalvavex.utils.PrefUtils;
import com.dalvavex.utils.ToastUtil;
import com.dalvavex.utils.thread.BackgroundExecutors;
import com.dalvavex.utils.thread.MainThreadExecutor;
import com.dalvavex.utils.thread.TaskExecutor;
import com.dalvavex.video.R;
import com.dalvavex.video.VideoSdk;
import com.dalvavex.video.VideoSetting;
import com.dalvavex.video.base.BaseListFragment;
import com.dalvavex.video.base.PlayerActivity;
import com.dalvavex.video.base.ScrollBackActivity;
import com.dalvavex.video.base.data.DataLoader;
import com.dalvavex.video.base.data.NetDataLoader;
import com.dalvavex.video.base.data.RequestParams;
import com.dalvavex.video.base.data.VideoItem;
import com.dalvavex.video.base.http.HttpClient;
import com.dalvavex.video.base.http.HttpException;
import com.dalvavex.video.base.http.ResponseCallback;
import com.dalvavex.video.base.http.request.JsonRequest;
import com.dalvavex.video.base.net.UrlUtils;
import com.dalvavex.video.blur.SelectionCache;
import com.dalvavex.video.category.AdSpace;
import com.dalvavex.video.category.UrlBuilder;
import com.dalvavex.video.datamanager.AuthorInfo;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.datamanager.category.CategoryInfo;
import com.dalvavex.video.datamanager.page.VideoListParser;
import com.dalvavex.video.image.ImageLoader;
import com.dalvavex.video.income.IncomeLoaderManager;
import com.dalvavex.video.launch.VideoNavigator;
import com.dalvavex.video.playcount.PlayCountManager;
import com.dalvavex.video.sdk.IncomeData;
import com.dalvavex.video.sdk.IncomeLoader;
import com.dalvavex.video.sdk.ShareHelper;
import com.dalvavex.video.sdk.listener.AdViewListener;
import com.dalvavex.video.sdk.listener.FragmentLifeCycle;
import com.dalvavex.video.sdk.listener.IncomeAdLoadListener;
import com.dalvavex.video.relate.AutoPlaySettings;
import com.dalvavex.video.share.ShareHelper2;
import com.dalvavex.video.topic.TopicParser;
import com.dalvavex.video.video.ShareDialogHelper;
import com.dalvavex.video.video.model.AppPathUtil;
import com.dalvavex.video.videodetails.bean.EmptyCommentItem;
import com.dalvavex.video.videodetails.model.CommentsDecodeBean;
import com.dalvavex.video.videodetails.model.PageInfo;
import com.dalvavex.video.videodetails.search.BaseUrlRequest;
import com.dalvavex.video.videodetails.search.CommentListRequest;
import com.dalvavex.video.videodetails.search.RawUrlRequest;
import com.dalvavex.video.videodetails.ui.activity.VideoDetailsActivity;
import com.dalvavex.video.videodetails.ui.adapter.VideoDetailsAdapter;
import com.dalvavex.video.videodetails.ui.adapter.VideoDetailsItemTypes;
import com.dalvavex.video.videodetails.ui.comment.CommentPositionListener;
import com.dalvavex.video.videodetails.ui.comment.CommentSubListFragment;
import com.dalvavex.video.videodetails.ui.widget.DetailListHeader;
import com.dalvavex.video.videodetails.ui.widget.ShareLayout;
import com.dalvavex.video.widget.video.VideoController;
import com.uibase.activityTrans.TransitionManager;
import com.uibase.activityTrans.listener.TransitionListener;
import com.uibase.activityTrans.model.TransitionInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.danmaku.ijk.media.PlayerView;

/**
 * Implements the listener interfaces of the adapter, controller, player, topic header, host
 * activity and comment sub list, so each of them calls back into this one instance.
 */
public class VideoPgcDetailsFragment extends BaseListFragment implements VideoDetailsAdapter.ItemListener,
        VideoController.ControllerCallback, PlayerView.OnExtraCtrlListener, CommentPositionListener, DetailListHeader.VideoListAdapter.VideoClickListener,
        VideoDetailsActivity.TouchListener, DetailListHeader.HeaderActionListener,
        DialogInterface.OnShowListener, PlayerActivity.BackPressHandler {

    /**
     * Starts at 2, is replaced from the arguments in readArguments, and is reset to 2 before the
     * next fragment is opened.
     */
    private int uiStyle = 2;
    /**
     * Key under which onPlayError puts the failing video into the result intent before it finishes
     * the activity.
     */
    public static final String EXTRA_OFFLINE_VIDEO_RES_INFO = "offline_video_res_info";
    /**
     * The bundle keys this expects are the ones readArguments reads; startVideoDetail and
     * onVideoPlay build such bundles when they replace this fragment with a new one.
     */
    public static VideoPgcDetailsFragment newInstance(Bundle bundle) {
        VideoPgcDetailsFragment fragment = new VideoPgcDetailsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private static final String TAG = "VideoPgcDetailsFragment";

    /**
     * 自动播放配置
     */
    private CheckBox autoPlayCheckBox;

    /**
     * Title, description, share and author header; it stays hidden until onLoadFinished sees a
     * loaded detail id or showTopicList gets a non-empty page.
     */
    private ViewGroup headerLayout;

    /**
     * 视频标题
     */
    private TextView titleView;

    /**
     * 标题展开
     */
    private LinearLayout descLayout;

    /**
     * 点击展开标题
     */
    private ImageView foldIcon;

    private TextView descView;

    private SimpleDraweeView avatarView; // 头像
    private ImageView verifiedIcon; // 认证图标
    private TextView userNameView; // 用户名
    private TextView userDescView; // 用户描述
    private Button focusButton;

    /**
     * 发布时间
     */
    private TextView releaseTimeView;

    /**
     * 视频控制器
     */
    private VideoController videoController;

    /**
     * 播放器
     */
    private PlayerView player;

    /**
     * 自动播放
     */
    private ViewGroup autoPlayHeader;

    /**
     * 关联视频
     */
    private RelativeLayout titleLayout;

    /**
     * 评论
     */
    private LinearLayout commentContainer;

    /**
     * 相关视频数据请求
     */
    private NetDataLoader relatedRequest;

    /**
     * 评论数据请求
     */
    private NetDataLoader commentRequest;

    /**
     * 主要列表
     */
    private VideoDetailsAdapter detailAdapter;

    /**
     * 由点击评论图标跳进来的
     */
    private boolean scrollToCommentClicked;

    /**
     * Taken from VideoSdk in onCreate and told about each lifecycle step; it stays null when the
     * SDK has no listener, so every call is guarded.
     */
    private FragmentLifeCycle lifeCycleListener;

    /**
     * 专题
     */
    private DetailListHeader listHeader;

    /**
     * 分享
     */
    private ShareLayout shareLayout;

    /**
     * Big-image ad header returned by the SDK listener in initAdapter; release removes it from the
     * list and asks the SDK to release it.
     */
    private View adView;

    /**
     * Read from the arguments with "" as default and passed to every URL builder in this class.
     */
    private String appId;

    /**
     * If its drawable is a running AnimationDrawable, release stops it.
     */
    private ImageView praiseAnimator;

    /**
     * 专题数据请求
     */
    private NetDataLoader topicRequest;

    /**
     * Duration of the smooth scroll to the top that onLoadFinished posts.
     */
    private static final int SCROLL_DURATION_MS = 250;

    private static final int MODE_NORMAL = 1;
    private static final int MODE_DETAIL = 2;

    /**
     * Set by onCommentReply each time a comment's replies are opened in comment_list_container.
     */
    private CommentSubListFragment commentSubFragment;

    /**
     * Only the first topic page passes currentVideoIndex to appendVideos; the flag is then cleared
     * and later pages pass -1.
     */
    private boolean firstLoad = true;

    /**
     * Topic id from the arguments; only the first topic request uses it, and later pages use
     * topic.id.
     */
    private String topicInfo;
    /**
     * Index in the last parsed topic page of the entry whose id matches the current video; it
     * keeps its old value when a page has no match.
     */
    private int topicIndex;

    /**
     * Position of the current video in listHeader's list. It is -1 until the first topic page sets
     * it, and nextVideo reads the entry after it.
     */
    private int currentVideoIndex = -1;

    /**
     * Rearmed by onPlayWithPosition and cleared the first time progress passes 80 percent, so
     * onPlayFinishSequence runs once for each play.
     */
    private boolean progressTrackPending = true;

    /**
     * 是否启用评论
     */
    private boolean commentEnabled = false;

    /**
     * 评论模块的位置
     */
    private int commentInputPos = -1;

    /**
     * Number of ads reported by OnAdLoadSucess; adRotateRunnable reschedules itself only when this
     * is above 1.
     */
    private int adLoadCount = -1;

    /**
     * 是否从首页跳转进来
     */
    private boolean jumpFromHomePage = false;

    /**
     * Set in onViewCreated; onPlayError measures its exit delay from it.
     */
    private long startTimeMillis;
    /**
     * Least time between view creation and the exit that onPlayError schedules.
     */
    private static final int EXIT_DELAY_MS = 1500; // 1.5s
    private ViewGroup rootView;

    /**
     * Video passed in the arguments; readArguments fills in empty URLs and updateVideoFromDetail
     * copies loaded fields into it.
     */
    private VideoResInfo videoInfo;

    /**
     * Filled on a worker thread by parsing the detail response; the main loader counts as empty
     * until its id is set.
     */
    private VideoResInfo detailVideo = new VideoResInfo();

    /**
     * Start position handed to playAtPosition when autoPlay is on.
     */
    private int videoPosition;
    private String clickFrom;
    private boolean fromNewIntent;
    private boolean autoPlay;
    /**
     * Holds VideoResInfo items and IncomeData ads. It is null after release.
     */
    private List<VideoItem> relatedList = new ArrayList<>();
    /**
     * Related videos from page 1 beyond the first 10, and later the newest page; each page-2
     * response moves this list into relatedList before refilling it.
     */
    private List<VideoResInfo> overflowRelatedList = new ArrayList<>();
    /**
     * Holds every comment page loaded so far; the paging cursor is the pdate of its last item, or
     * "0" when it is empty.
     */
    private CommentsDecodeBean commentData = new CommentsDecodeBean();

    /**
     * Set once the player may be bound and data loading may start; the transition callbacks and
     * showContentRunnable set it.
     */
    private boolean contentReady;
    /**
     * When set, onLoadFinished posts one smooth scroll to the top and clears it.
     */
    private boolean scrollToTopPending;
    /**
     * Carries the ad inserts, ad rotation, delayed exit and showContentRunnable; release drops
     * everything queued on it.
     */
    private final Handler mainHandler = new Handler();
    private final Handler delayHandler = new Handler();

    /**
     * Set by the topic response; onAutoPlayChanged reads topic.id, so it must be set before that
     * callback runs.
     */
    private CategoryInfo.Topic topic;
    private Context appContext = AppContextHolder.getContext();

    /**
     * Id of the last video whose progress passed tsRpPlay, so that check is recorded once per
     * video.
     */
    private String lastTrackedVideoId;

    /**
     * Page number from the arguments, then the PageInfo parsed from each topic response; the first
     * topic request starts from its pageNo.
     */
    private PageInfo topicPageInfo;

    /**
     * Listener parked by fetchNextVideo when no next video exists yet; the next non-empty related
     * response answers it once and clears it.
     */
    private VideoController.VideoReadyListener pendingCallback;

    /**
     * True while an author request is in flight, so onResume does not start a second one.
     */
    private boolean authorLoading = false;

    /**
     * Order matters: the arguments must be read before the adapter gets the current video, the
     * clickfrom parameter must be added to the URLs before createDataLoader reads playUrl, and the
     * player must exist before createListView attaches it to the controller. The host activity
     * must be a VideoDetailsActivity, because it is cast to register the back listener.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoSdk sdk = VideoSdk.getInstance();
        // Without an SDK instance there is no lifecycle listener and comments stay disabled.
        if (sdk != null) {
            lifeCycleListener = sdk.getDetailFragmentListener();
            VideoSetting setting = sdk.getSetting();
            if (setting != null) {
                commentEnabled = setting.isShowComment();
            }
        }
        readArguments();
        initAdapter();
        loadIncomeAds();
        fixDetailUrls();
        initPlayer();
        ((VideoDetailsActivity)getActivity()).setBackListener(this);
        // The activity is finished when no video was passed, although the rest of onCreate still
        // runs.
        if (videoInfo == null) {
            getActivity().finish();
        }
        if (lifeCycleListener != null) {
            lifeCycleListener.onCreate(getContext(), this, savedInstanceState);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (lifeCycleListener != null) {
            lifeCycleListener.onAttach(context, this);
        }
    }

    /**
     * The listener hears about the detach before super, while getContext still returns the host.
     */
    @Override
    public void onDetach() {
        if (lifeCycleListener != null) {
            lifeCycleListener.onDetach(getContext(), this);
        }
        super.onDetach();
    }

    /**
     * Defaults used when a key is missing: ui style 2, video order 1, click source "", auto play
     * true and topic page 0. When the video has an id but no URLs, both are built from id, postfix
     * and appId; the play request URL gets "1" as its fourth argument and null as its second.
     */
    private void readArguments() {
        Bundle args = getArguments();
        jumpFromHomePage = args.getBoolean("param_is_jump_from_home_page");
        uiStyle = args.getInt("param_ui_style", 2);
        scrollToCommentClicked = args.getBoolean("param_is_scrol_to_comment_clicked", false);
        videoInfo = args.getParcelable("param_video_info");
        videoPosition = args.getInt("param_video_pos");
        videoOrder = args.getInt("param_video_order", 1);
        clickFrom = args.getString("param_click_from", "");
        fromNewIntent = args.getBoolean("param_from_on_new_intent", false);
        appId = args.getString("param_app_id", "");
        autoPlay = args.getBoolean("param_is_auto_play", true);
        topicInfo = args.getString("param_video_topic_info");
        topicPageInfo = new PageInfo();
        topicPageInfo.pageNo = args.getInt("param_video_topic_page_num", 0);
        // A video without an id keeps whatever URLs it was given, possibly empty.
        if (!TextUtils.isEmpty(videoInfo.id)) {
            if (TextUtils.isEmpty(videoInfo.playUrl)) {
                videoInfo.playUrl = UrlBuilder.videoDetailUrl(videoInfo.id, videoInfo.postfix, appId);
            }
            if (TextUtils.isEmpty(videoInfo.fullUrl)) {
                videoInfo.fullUrl = UrlBuilder.videoPlayUrl(videoInfo.id, null, videoInfo.postfix, "1", appId);
            }
        }
    }

    /**
     * When a click source is known, it is appended as the clickfrom query parameter to both the
     * detail URL (playUrl) and the play request URL (fullUrl); for example a source of "related"
     * is added to each through UrlUtils.addQueryParam. An empty URL is left empty.
     */
    private void fixDetailUrls() {
        if (!TextUtils.isEmpty(clickFrom) && videoInfo != null) {
            String detailUrl = videoInfo.playUrl;
            String videoRequestUrl = videoInfo.fullUrl;
            Logger2.debug(TAG, "detailUrl:" + detailUrl + ",videoRequestUrl:" + videoRequestUrl);
            if (!TextUtils.isEmpty(detailUrl)) {
                detailUrl = UrlUtils.addQueryParam(detailUrl, "clickfrom", clickFrom);
            }
            if (!TextUtils.isEmpty(videoRequestUrl)) {
                videoRequestUrl = UrlUtils.addQueryParam(videoRequestUrl, "clickfrom", clickFrom);
            }
            Logger2.debug(TAG, "newdetailUrl:" + detailUrl + ",newvideoRequestUrl:" + videoRequestUrl);
            videoInfo.playUrl = detailUrl;
            videoInfo.fullUrl = videoRequestUrl;
        }
    }

    /**
     * The two branches decide who binds the player. Opened from the home page, the enter
     * transition shows the content and binds the player from its callbacks; otherwise the content
     * is shown and the player bound at once.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        startTimeMillis = System.currentTimeMillis();
        if (jumpFromHomePage) {
            startEnterTransition();
        } else {
            showContent();
            contentReady = true;
            bindPlayer();
        }
        if (lifeCycleListener != null) {
            lifeCycleListener.onViewCreated(getContext(), this, view, savedInstanceState);
        }
    }

    /**
     * onImageReady puts the thumbnail on the cover, marks content ready and binds the player. The
     * end or cancel callbacks also call onContentShown, which runs any data load that
     * handleDetailResult deferred until the animation finished. The animation targets the video
     * controller view.
     */
    private void startEnterTransition() {
        TransitionManager.getInstance().setListener(new TransitionListener() {
            @Override
            public void onImageReady(TransitionInfo tran, ImageView imageView) {
                // 载入缩略图数据
                ImageLoader.load((SimpleDraweeView) rootView.findViewById(R.id.adapter_video_iv_cover), tran.getThumbUrl());
                contentReady = true;
                bindPlayer();
            }

            @Override
            public void onViewReady(TransitionInfo tran, View view) {
                // 显示视图
                showContent();
            }

            @Override
            protected void onTransitionEnd(Animator animator) {
                showContent();
                onContentShown();
            }

            @Override
            protected void onTransitionCancel(Animator animator) {
                showContent();
                onContentShown();
            }
        }).start(getActivity(), rootView.findViewById(R.id.adapter_video_layout));
    }

    /**
     * Both views may be missing, since this runs from transition callbacks and from the delayed
     * showContentRunnable.
     */
    private void showContent() {
        if (videoController != null) {
            videoController.setVisibility(View.VISIBLE);
        }
        if (rootView != null) {
            View view = rootView.findViewById(R.id.list_container);
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * pendingContentLoad is cleared before loadAllData, so when both the transition end and the 2
     * s showContentRunnable arrive, the deferred load runs only once.
     */
    private void onContentShown() {
        if (!contentReady) {
        }
        contentReady = true;
        if (pendingContentLoad) {
            pendingContentLoad = false;
            loadAllData();
        }
    }

    /**
     * Builds the root layout around the base class's list view. It links the controller to the
     * player created in onCreate, keeps the player out of the activity's scroll-back gesture, and
     * registers this fragment for scroll events and activity touch events.
     */
    @Override
    protected AbsListView createListView() {
        listView = super.createListView();

        rootView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.fragment_video_pgc_details, null, false);
        findCommentContainer();

        praiseAnimator = (ImageView) rootView.findViewById(R.id.praise_animator);

        listContainer = (ViewGroup) rootView.findViewById(R.id.list_container);
        listContainer.addView(listView);

        videoController = (VideoController) rootView.findViewById(R.id.adapter_video_layout);
        videoController.setPlayer(player);
        addScrollBackExcludeView(player);
        listView.setOnScrollListener(this);
        ((VideoDetailsActivity) getActivity()).addTouchListener(this);
        return listView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (lifeCycleListener != null) {
            lifeCycleListener.onCreateView(getContext(), this, inflater, container, savedInstanceState);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        if (lifeCycleListener != null) {
            lifeCycleListener.onDestroyView(getContext(), this);
        }
        super.onDestroyView();
    }

    private void findCommentContainer() {
        commentContainer = (LinearLayout) rootView.findViewById(R.id.comment_container);
    }

    /**
     * Topic strip entries flagged isAd are the ones the topic parser matched to the current video,
     * so tapping the playing video shows a toast instead of reopening it. The click is reported
     * either way.
     */
    @Override
    public void onVideoClick(VideoResInfo video) {
        if (video.isAd) {
            ToastUtil.showShort(AppContextHolder.getContext(), AppContextHolder.getContext().getString(R.string.detail_list_header_playing_desc));
        } else {
            startVideoDetail(video);
        }
        EventReporter.reportEventDetail(AppContextHolder.getContext(), "scream_click",
                "click", "detail_topic", "click", video.id, video.reserved);
    }

    /**
     * The player is reset before the fragment is replaced so the outgoing video stops. The new
     * fragment gets order 1, which makes its updateVideoFromDetail push the video onto
     * RecentVideoStack, and the video's reserved field and sortOrder become its topic id and topic
     * page.
     */
    private void startVideoDetail(VideoResInfo video) {
        if (video != null) {
            // 首先恢复默认值
            uiStyle = 2;
            player.reset();
            player.stopOrientation();
            player.resetController(0, false);

            Bundle bundle = new Bundle();
            bundle.putBoolean("param_is_jump_from_home_page", false);
            bundle.putParcelable("param_video_info", video);
            bundle.putInt("param_ui_style", uiStyle);
            bundle.putDouble("param_ui_aspectratio", video.getWidthHeightRatio());
            bundle.putInt("param_video_order", 1);
            bundle.putString("param_click_from", "related");
            bundle.putString("param_video_topic_info", video.reserved);
            bundle.putInt("param_video_topic_page_num", video.sortOrder);
            // commitAllowingStateLoss lets the replace go through even after the activity has
            // saved its state, at the cost of that state not covering it.
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.common_content_layout, newInstance(bundle))
                    .commitAllowingStateLoss();
        }
    }

    /**
     * The controls follow the new auto-play value; the event carries topic.id.
     */
    @Override
    public void onAutoPlayChanged(boolean autoPlay) {
        if (autoPlay) {
            EventReporter.reportEventDetail(AppContextHolder.getContext(), "scream_detail",
                    "autoplayon", "detail_topic", "", videoInfo.id, topic.id);

        } else {
            EventReporter.reportEventDetail(AppContextHolder.getContext(), "scream_detail",
                    "autoplayoff", "detail_topic", "", videoInfo.id, topic.id);
        }
        videoController.setControlsShown(autoPlay);
    }

    /**
     * Pages the topic strip: the query is rebuilt from the current video id and topic id (empty
     * when no topic is loaded), and the response goes through the same onData, which shifts
     * currentVideoIndex when an earlier page arrives.
     */
    @Override
    public void onLoadMoreRequested(int currentPage) {
        topicRequest.resetQuery(new BaseUrlRequest(UrlUtils.buildTopicDetailByIds(videoInfo.id, topic == null ? "" : topic.id, appId)));
        topicRequest.setCurrentPage(currentPage);
        topicRequest.setLoadState(1);
        topicRequest.loadData();
    }

    /**
     * Does nothing until a topic with an id has loaded.
     */
    @Override
    public void onTitleClicked() {
        if (topic == null || TextUtils.isEmpty(topic.id)) {
            return;
        }
        VideoNavigator.openTopic(getActivity(), topic.id);
        EventReporter.reportEventDetail(AppContextHolder.getContext(), "scream_theme", "entrance_click",
                "detail", "", videoInfo.id, topic.id);
    }

    /**
     * 请求专题
     */
    private void initTopicRequest() {
        // Parsing runs on a worker, and header updates are posted back to the main thread. The
        // request is dropped if release has already nulled it.
        topicRequest = new NetDataLoader(new BaseUrlRequest(UrlUtils.buildTopicDetailByIds(videoInfo.id, topicInfo, appId))) {
            @Override
            protected void onData(final JSONObject json, int page) {
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Skips parsing when release has already nulled the loader.
                        if (topicRequest != null) {
                            final PageInfo pageInfo = PageInfo.parsePageInfo(json);
                            if (pageInfo != null) {
                                final CategoryInfo.Topic topic = TopicParser.parse(json);
                                final List<VideoResInfo> list = topic == null ? null
                                        : VideoListParser.parseVideosForKeywordPage(json, topic.id, pageInfo.pageNo);
                                // Marks each entry whose id equals the current video as isAd,
                                // which onVideoClick then refuses to open, and keeps the index of
                                // the last match.
                                int matchIndex = -1;
                                if (list != null && list.size() > 0) {
                                    for (int i = 0; i < list.size(); i++) {
                                        VideoResInfo video = list.get(i);
                                        if (video.id.equals(videoInfo.id)) {
                                            video.isAd = true;
                                            matchIndex = i;
                                        }
                                    }
                                }
                                final int foundIndex = matchIndex;
                                MainThreadExecutor.getInstance().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (topicRequest == null) {
                                            return;
                                        }
                                        topicPageInfo = pageInfo;
                                        topicRequest.setCurrentPage(topicPageInfo.pageNo);
                                        if (topic != null) {
                                            VideoPgcDetailsFragment.this.topic = topic;
                                            if (list != null && list.size() > 0) {
                                                // topicIndex keeps its previous value when this page
                                                // does not contain the current video.
                                                if (foundIndex >= 0) {
                                                    topicIndex = foundIndex;
                                                }
                                                if (listHeader != null) {
                                                    // An empty strip takes the matched index directly. A
                                                    // page whose first sortOrder is smaller than the
                                                    // strip's first entry lies before it, so the current
                                                    // position moves down by the page size; for example
                                                    // index 3 with 10 videos prepended becomes 13.
                                                    if (listHeader.isEmpty()) {
                                                        currentVideoIndex = topicIndex;
                                                    } else if (list.get(0).sortOrder < listHeader.getVideo(0).sortOrder) {
                                                        // 向前加载时当前位置后移
                                                        currentVideoIndex = list.size() + currentVideoIndex;
                                                    }
                                                    showTopicList(list);
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
            }

            // Topic errors are ignored and the strip keeps what it already shows.
            @Override
            protected void onError(int errorCode) {
            }

            @Override
            public boolean isEmpty() {
                return listHeader.isEmpty();
            }
        };
        topicRequest.setUseCache(true);
        topicRequest.setPaged(true);
        // A negative start page becomes 0.
        topicRequest.setCurrentPage(topicPageInfo.pageNo >= 0 ? topicPageInfo.pageNo : 0);
        topicRequest.loadWithPaging(1, 10, 1);
    }

    /**
     * A non-empty page shows the title block and the topic strip and hides the auto-play checkbox;
     * INVISIBLE keeps its space in the layout. topic must already be set, which onData does before
     * calling this. An empty or null list hides the strip and brings the checkbox back.
     */
    private void showTopicList(List<VideoResInfo> list) {
        if (list != null && list.size() > 0) {
            headerLayout.setVisibility(View.VISIBLE);
            listHeader.setHeaderVisible(true);
            autoPlayCheckBox.setVisibility(View.INVISIBLE);
            listHeader.setTitle(topic.title);
            if (firstLoad) {
                listHeader.appendVideos(list, currentVideoIndex);
                firstLoad = false;
            } else {
                listHeader.appendVideos(list, -1);
            }
            // 上报数据
            EventReporter.reportEventDetail(AppContextHolder.getContext(), "scream_theme", "entrance_show", "detail", "", videoInfo.id, topic.id);
        } else {
            listHeader.setHeaderVisible(false);
            autoPlayCheckBox.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The row stays hidden until onLoadFinished finds a loaded detail. The checkbox starts from
     * AutoPlaySettings. Toggling it reports the change and shows or hides controls.
     */
    private void initAutoPlayHeader() {
        autoPlayHeader = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.fragment_video_details_list_header3, null);
        titleLayout = (RelativeLayout) autoPlayHeader.findViewById(R.id.relative_video_tittle_layout);

        autoPlayCheckBox = (CheckBox)autoPlayHeader.findViewById(R.id.auto_play_checkbox);
        autoPlayCheckBox.setChecked(AutoPlaySettings.isAutoPlayEnabled());
        autoPlayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    EventReporter.reportEvent(AppContextHolder.getContext(), "scream_detail", videoInfo.id, "autoplayon", "detail");
                } else {
                    EventReporter.reportEvent(AppContextHolder.getContext(), "scream_detail", videoInfo.id, "autoplayoff", "detail");
                }
                videoController.setControlsShown(isChecked);
            }
        });
        autoPlayHeader.setVisibility(View.GONE);
    }

    /**
     * The row with id ll_header2 is hidden. Like the player, the strip is excluded from the
     * activity's scroll-back gesture, and release removes both exclusions.
     */
    private void initListHeader() {
        listHeader = new DetailListHeader(getActivity());
        listHeader.setThemeVideoListener(this);
        listHeader.setListener(this);
        listHeader.findViewById(R.id.ll_header2).setVisibility(View.GONE);
        addScrollBackExcludeView(listHeader);
    }

    /**
     * The title and the fold icon both route through onClick to toggleTitleFold; the description
     * starts folded away.
     */
    private void initTitleHeader() {
        headerLayout = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.fragment_video_details_list_header, null);
        headerLayout.setVisibility(View.GONE);
        initAuthorViews(headerLayout);

        titleView = (TextView) headerLayout.findViewById(R.id.tv_video_title);
        titleView.setOnClickListener(this);
        descView = (TextView) headerLayout.findViewById(R.id.tv_video_desc);
        shareLayout = (ShareLayout) headerLayout.findViewById(R.id.detail_share_layout);
        shareLayout.setLabel("detail");
        shareLayout.setRefer("layout");
        foldIcon = (ImageView) headerLayout.findViewById(R.id.iv_video_fold);
        foldIcon.setOnClickListener(this);
        descLayout = (LinearLayout) headerLayout.findViewById(R.id.tv_video_desc_layout);
        descLayout.setVisibility(View.GONE);
        releaseTimeView = (TextView) headerLayout.findViewById(R.id.tv_video_release_time);
    }

    /**
     * The author row opens the publisher page through onClick, and the follow button stays hidden.
     */
    private void initAuthorViews(View headerView) {
        headerView.findViewById(R.id.user_layout).setOnClickListener(this);
        avatarView = (SimpleDraweeView) headerView.findViewById(R.id.user_avatar);
        verifiedIcon = (ImageView) headerView.findViewById(R.id.imageV);
        userNameView = (TextView) headerView.findViewById(R.id.user_name);
        userDescView = (TextView) headerView.findViewById(R.id.user_desc);

        focusButton = (Button) headerView.findViewById(R.id.text_focus);
        focusButton.setVisibility(View.GONE);
    }

    /**
     * Called from onCreate and again from bindPlayer once release has dropped the player. A push
     * click that did not come through onNewIntent turns on the player's global mute.
     */
    private void initPlayer() {
        player = tv.danmaku.ijk.media.PlayerFactory.getInstance().createPlayerView(getContext(), AppPathUtil.getStoragePath());
        player.setOnExtraCtrlListener(this);
        if ("push".equals(clickFrom) && !fromNewIntent) {
            PlayerView.setGlobalMute(true);
        }
    }

    /**
     * The adapter reports item clicks and comment updates back to this fragment and is told which
     * video is current.
     */
    private void initAdapter() {
        detailAdapter = new VideoDetailsAdapter(this, new VideoDetailsItemTypes());
        detailAdapter.onCommentUpdate(this);
        detailAdapter.setCurrentVideo(videoInfo);
    }

    /**
     * Starts both detail ad loaders early, so fetchAdItem and insertAd may find a ready item
     * later; either loader may be absent.
     */
    private void loadIncomeAds() {
        IncomeLoader loader = IncomeLoaderManager.getDetailListLoader();
        if (loader != null) {
            loader.loadAds(1);
        }
        loader = IncomeLoaderManager.getDetailBigImageLoader();
        if (loader != null) {
            loader.loadAds(1);
        }
    }

    @Override
    protected boolean isViewPagerChild() {
        return false;
    }

    @Override
    protected String getPageId() {
        return "DC_detail";
    }

    /**
     * Headers appear in the order they are added: title block, topic strip, optional big-image ad,
     * auto-play row. They are all added before setAdapter, as older ListView versions require.
     * When the SDK reports a loaded ad, its count is stored and rotation starts, right away for an
     * interval of 0 and otherwise after that interval.
     */
    @Override
    protected void initAdapter(AbsListView listView) {
        // 详情
        initTitleHeader();
        // 专题header
        initListHeader();
        // 自动播放
        initAutoPlayHeader();

        // 添加的顺序决定Header显示的顺序
        ((ListView)this.listView).addHeaderView(headerLayout);
        ((ListView)this.listView).addHeaderView(listHeader);
        AdViewListener adViewListener = VideoSdk.getInstance().getBigImgListener();
        if (adViewListener != null) {
            String[] adId = {""};
            adView = adViewListener.GetView(getContext(), "", adId, new IncomeAdLoadListener() {
                @Override
                public boolean OnAdLoadSucess(int count, int refreshInterval) {
                    adLoadCount = count;

                    if (refreshInterval == 0) {
                        mainHandler.post(adRotateRunnable);
                    } else {
                        mainHandler.postDelayed(adRotateRunnable, refreshInterval);
                    }
                    return false;
                }
            });

            if(adView != null){
                ((ListView)this.listView).addHeaderView(adView);
            }

        }
        ((ListView)this.listView).addHeaderView(autoPlayHeader);

        this.listView.setAdapter(detailAdapter);
        this.listView.setOnItemClickListener(detailAdapter);
    }

    /**
     * The main loader requests the detail URL and counts as empty until detailVideo has an id. The
     * response is parsed on a background thread into detailVideo and the result is handed back to
     * the main thread.
     */
    @Override
    protected DataLoader createDataLoader() {
        NetDataLoader dataLoader = new NetDataLoader(new BaseUrlRequest(videoInfo.playUrl), RequestParams.fetchAll()) {
            @Override
            public boolean isEmpty() {
                return detailVideo == null || TextUtils.isEmpty(detailVideo.id);
            }

            @Override
            protected void onData(final JSONObject json, int count) {
                // A null response, or one without a data object, posts nothing, so
                // handleDetailResult does not run for it.
                if (json != null) {
                    if (detailVideo == null) {
                        detailVideo = new VideoResInfo();
                    }
                    BackgroundExecutors.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject data = json.optJSONObject("data");
                            if (data != null) {
                                final JSONObject videoJson = data.optJSONObject("videoInfo");
                                final boolean result = detailVideo.parse(videoJson);
                                MainThreadExecutor.getInstance().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        handleDetailResult(result);
                                    }
                                });
                            }
                        }
                    });
                }
            }


            // On success the detail keeps the request URL as its playUrl, and the header is bound
            // before the dependent requests start. When opened from the home page and the
            // transition has not made the content ready, the start waits for onContentShown
            // through pendingContentLoad. On failure, updateVideoFromDetail(false) leaves
            // videoInfo as it was and only the load result and the controls are updated.
            protected void handleDetailResult(boolean status) {
                if (status) {
                    detailVideo.playUrl = videoInfo.playUrl;
                    // 更新标题等信息
                    bindVideoInfo();
                    // 更新关联数据
                    if (jumpFromHomePage) { // 只有首页跳转的时候才会有动画
                        if (contentReady) {
                            loadAllData();
                        } else { // 等待加载完成再请求数据
                            pendingContentLoad = true;
                        }
                    } else { // 别的地方直接跳转的时候
                        loadAllData();
                    }
                    VideoPgcDetailsFragment.this.onDataLoaded(true);
                } else {
                    updateVideoFromDetail(false);
                    VideoPgcDetailsFragment.this.onDataLoaded(false);
                    updateControls();
                }
            }

            // Handles a failed request like a failed parse, and also reports the code when the
            // device is online, except for -500008.
            @Override
            protected void onError(int code) {
                updateVideoFromDetail(false);
                VideoPgcDetailsFragment.this.onDataLoaded(false);
                updateControls();
                if (NetworkUtils.isConnected(true) && code != -500008) {
                    EventReporter.reportEventDetail(appContext, "scream_error", "detail_error1", String.valueOf(code));
                    ErrorReporter.report("videodetail", "onFailure vid:" + (videoInfo == null? "": videoInfo.id) + "  e:" + code);
                }
            }
        };
        dataLoader.setUseCache(true);
        return dataLoader;
    }

    /**
     * 加载所有数据
     */
    private void loadAllData() {
        updateVideoFromDetail(true);
        updateControls();
        initTopicRequest();
        initRelatedRequest();
        initCommentRequest();
    }

    /**
     * Removing showContentRunnable undoes what onResume posted, so a paused page does not show
     * content 2 s later.
     */
    @Override
    public void onPause() {
        if (videoController != null) {
            videoController.pausePlayback();
        }
        mainHandler.removeCallbacks(showContentRunnable);
        if (lifeCycleListener != null) {
            lifeCycleListener.onPause(getContext(), this);
        }
        super.onPause();
    }



    /**
     * The content is shown at most 2 s after each resume even if the transition never ends. The
     * author request repeats each resume until the author is loaded.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (videoController != null) {
            videoController.onPlayerResume();
        }
        loadAuthorInfo();
        // 延迟显示内容
        mainHandler.postDelayed(showContentRunnable, 2000L);
        if (lifeCycleListener != null) {
            lifeCycleListener.onResume(getContext(), this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (lifeCycleListener != null) {
            lifeCycleListener.onStop(getContext(), this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (lifeCycleListener != null) {
            lifeCycleListener.onStart(getContext(), this);
        }
    }

    /**
     * Runs when the base loader finishes and after each comment page. Headers appear only once the
     * detail has an id. The first-position ad is tried before the rows are rebuilt, and the scroll
     * to the top is posted so it happens after the list has laid out the new rows. Without related
     * videos the related title is hidden.
     */
    @Override
    protected void onLoadFinished() {
        if (detailVideo != null && !TextUtils.isEmpty(detailVideo.id)) {
            headerLayout.setVisibility(View.VISIBLE);
            autoPlayHeader.setVisibility(View.VISIBLE);
        }
        boolean hasItems = prepareRelatedItems();

        if (hasItems) {
            titleLayout.setVisibility(View.VISIBLE);
            if (detailAdapter != null) {
                detailAdapter.setCurrentVid(detailVideo.wapUrl);
                videoController.setWapUrl(detailVideo.wapUrl);
                videoController.setVideoId(detailVideo.id);
                videoController.setTitle(detailVideo.title);
                detailAdapter.setItems(withComments(relatedList));
            }
            if (listView != null && scrollToTopPending) {
                scrollToTopPending = false;
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listView != null) {
                            listView.smoothScrollToPositionFromTop(0, 0, SCROLL_DURATION_MS);
                        }
                    }
                });
            }
            if (listView != null && commentInputPos > 0 && (pendingCommentScroll || scrollToCommentClicked)) {
                scrollToCommentClicked = false;
                pendingCommentScroll = false;
            }
        } else {
            titleLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The rows under the related videos: the comments loaded so far, or the "no comment" row once
     * the comment request ended with none. commentInputPos becomes the list position of the first
     * comment row, which onScroll watches; the comments page on when the list's end is reached.
     */
    private List<VideoItem> withComments(List<VideoItem> related) {
        if (!commentEnabled) {
            return related;
        }
        // A copy keeps comment rows out of relatedList, so maybeInsertAd and nextVideo index only
        // related rows. For example, 4 headers and 10 related rows give commentInputPos 14.
        List<VideoItem> rows = new ArrayList<>(related);
        commentInputPos = ((ListView) listView).getHeaderViewsCount() + rows.size();
        if (!commentData.comments.isEmpty()) {
            rows.addAll(commentData.comments);
        } else if (commentRequest != null && commentRequest.getLoadState() == 4) {
            rows.add(new EmptyCommentItem());
        }
        return rows;
    }

    /**
     * Returns whether related rows exist. When index 0 is not already an ad, it puts a ready ad
     * there or leaves fetchAdItem polling for one.
     */
    private boolean prepareRelatedItems() {
        boolean hasItems = false;
        if (relatedList == null || relatedList.isEmpty()) {
            hasItems = false;
        } else {
            // 列表首位插入广告
            if (!(relatedList.get(0) instanceof IncomeData)) {
                IncomeData adItem = fetchAdItem();
                if (adItem != null) {
                    relatedList.add(0, adItem);
                }
            }
            hasItems = true;
        }
        return hasItems;
    }

    /**
     * Returns an ad at once when the loader has one. Otherwise it returns null and starts a thread
     * that polls every 100 ms. When an ad arrives, it is put at index 0 of relatedList on the main
     * thread and the adapter is refreshed.
     */
    private IncomeData fetchAdItem() {
        IncomeData adItem = null;
        IncomeLoader loader = IncomeLoaderManager.getDetailListLoader();
        if (loader != null) {
            IncomeData data = loader.getAdItem(true);
            if (data != null) {
                // Only one polling thread runs at a time; a new one starts only after the last has
                // finished.
                adItem = data;
            } else if (adPollThread == null || !adPollThread.isAlive()) {
                // 广告未就绪时轮询等待，取到后插入列表首位
                adPollThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (!Thread.currentThread().isInterrupted()) {
                            IncomeData data = null;
                            IncomeLoader loader = IncomeLoaderManager.getDetailListLoader();
                            if (loader != null) {
                                data = loader.getAdItem(true);
                            }

                            if (data != null) {
                                final IncomeData ad = data;
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A list released in the meantime or already holding an ad
                                        // at index 0 drops the late ad, so there is never a second
                                        // one at the front.
                                        if (relatedList != null && (relatedList.isEmpty()
                                                || !(relatedList.get(0) instanceof IncomeData))) {
                                            relatedList.add(0, ad);
                                            refreshAdRunnable.run();
                                        }
                                    }
                                });
                                // Ends after one ad, and an interrupt from release ends the wait
                                // during sleep.
                                break;
                            } else {
                                try {
                                    Thread.sleep(100L);
                                } catch (InterruptedException ie) {
                                    return;
                                }
                            }
                        }
                    }
                });
                adPollThread.start();
            }
        }
        return adItem;
    }

    private Thread adPollThread;

    /**
     * Rebuilds the adapter rows after the polling thread has inserted an ad; it does nothing once
     * release has dropped the adapter.
     */
    private Runnable refreshAdRunnable = new Runnable() {
        @Override
        public void run() {
            if (detailAdapter != null) {
                detailAdapter.setItems(withComments(relatedList));
            }
        }
    };

    /**
     * Queued callbacks are dropped first so no posted ad insert, ad rotation or exit runs against
     * fields nulled below. Loaders are cancelled and nulled, and the topic callbacks check for
     * that null. The author request shares the hashCode tag. Player, controller, topic header,
     * checkbox and ad listeners are detached, the static current controller is paused and cleared,
     * and the activity listeners are removed.
     */
    @Override
    protected void release() {
        mainHandler.removeCallbacksAndMessages(null);
        delayHandler.removeCallbacksAndMessages(null);
        if (adPollThread != null) {
            adPollThread.interrupt();
            adPollThread = null;
        }
        Drawable drawable = praiseAnimator.getDrawable();
        if (drawable != null
                && drawable instanceof AnimationDrawable
                && ((AnimationDrawable) drawable).isRunning()) {
            ((AnimationDrawable) drawable).stop();
        }

        if (dataLoader != null) {
            dataLoader.cancel();
            dataLoader = null;
        }
        if (relatedRequest != null) {
            relatedRequest.cancel();
            relatedRequest = null;
        }
        if (topicRequest != null) {
            topicRequest.cancel();
            topicRequest = null;
        }
        if (commentRequest != null) {
            commentRequest.cancel();
            commentRequest = null;
        }

        HttpClient.cancelByTag(Integer.valueOf(hashCode()));

        if (detailAdapter != null) {
            detailAdapter.onCommentUpdate(null);
        }
        detailAdapter = null;
        relatedList = null;
        listContainer = null;
        if (videoController != null) {
            videoController.pausePlayback();
            videoController.setCallBack(null);
            videoController.releaseCache();
        }
        if (VideoController.currentController != null) {
            VideoController.currentController.pausePlayback();
            VideoController.currentController = null;
        }
        if (player != null) {
            player.setOnPlayListener(null);
            player.setOnExtraCtrlListener(null);
            player.pauseOperation();
            player.stopOrientation();
            removeScrollBackExcludeView(player);
            player = null;
        }
        if (listHeader != null) {
            listHeader.setListener(null);
            listHeader.setThemeVideoListener(null);
            removeScrollBackExcludeView(listHeader);
            listHeader = null;
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacks(showContentRunnable);
        }
        if (showContentRunnable != null) {
            showContentRunnable = null;
        }
        if (autoPlayCheckBox != null) {
            autoPlayCheckBox.setOnCheckedChangeListener(null);
            autoPlayCheckBox = null;
        }
        if (listView != null) {
            listView.setOnScrollListener(null);
        }
        if (listView != null) {
            if(adView != null){
                ((ListView)listView).removeHeaderView(adView);
                adView = null;
            }

            AdViewListener adViewListener = VideoSdk.getInstance().getBigImgListener();
            if(adViewListener != null){
                adViewListener.ReleaseView();
            }
        }

        cancelPendingCallback();
        FragmentActivity activity = getActivity();
        if (activity instanceof VideoDetailsActivity) {
            ((VideoDetailsActivity) activity).removeTouchListener(this);
            ((VideoDetailsActivity) activity).setBackListener(null);
        }
    }

    /**
     * Requests tagged with the fragment itself are cancelled here, while the author request,
     * tagged with the hashCode Integer, is cancelled in release; the transition state for the
     * activity is released too.
     */
    @Override
    public void onDestroy() {
        if (lifeCycleListener != null) {
            lifeCycleListener.onDestroy(getContext(), this);
        }
        super.onDestroy();
        HttpClient.cancelByTag(this);
        TransitionManager.release(getActivity());
    }

    /**
     * These hooks return the views built in createListView; listContainer is null after release.
     */
    @Override
    protected ViewGroup getRootView() {
        return rootView;
    }

    @Override
    protected View getListContainer() {
        return listContainer;
    }

    @Override
    protected View getListView() {
        return listView;
    }

    /**
     * The author row opens the publisher page and reports it. Taps on the follow button are
     * ignored. The title and fold icon toggle the description, and everything else goes to the
     * base class.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.user_layout) {
            VideoNavigator.openMediaPublisher(getActivity(), detailVideo.author.uid);
            EventReporter.reportEvent(appContext, "scream_detail", detailVideo.id, "clickauthor", "detail");
        } else if (id != R.id.text_focus) {
            if (id != R.id.iv_video_fold && id != R.id.tv_video_title) {
                super.onClick(v);
            } else {
                toggleTitleFold();
            }
        }
    }

    /**
     * Folded shows 3 title lines and hides the description; unfolded allows 99 lines.
     */
    private void toggleTitleFold() {
        if (descLayout.getVisibility() == View.VISIBLE) {
            descLayout.setVisibility(View.GONE);
            titleView.setMaxLines(3);
            foldIcon.setImageResource(R.drawable.video_title_fold);
        } else {
            descLayout.setVisibility(View.VISIBLE);
            titleView.setMaxLines(99);
            foldIcon.setImageResource(R.drawable.video_title_unfold);
        }
    }

    /**
     * An empty title falls back to the author's nickname plus a fixed suffix. The play count
     * prefers the PlayCountManager value for this id and is formatted with the 万 and 亿 units.
     * videoTime is multiplied by 1000 before formatting, so 60 becomes 60000.
     */
    private void bindVideoInfo() {
        // 更新标题信息等
        if (! TextUtils.isEmpty(detailVideo.title)) {
            titleView.setText(detailVideo.title);
        } else {
            titleView.setText(detailVideo.author.nickname + "的精彩视频");
        }
        descView.setText(String.format(appContext.getResources().getString(R.string.video_list_item_play_count_format),
                FormatUtil.formatCount(
                        PlayCountManager.getInstance().getPlayCount(detailVideo.id, detailVideo.playCount),
                        "%1$d万", "%1$s亿")));
        releaseTimeView.setText(FormatUtil.formatTime(detailVideo.videoTime * 1000L) + "  发布");
        shareLayout.setShareData(ShareHelper.ShareType.SHARE_VIDEO, detailVideo);
        // 绑定作者信息
        bindAuthorInfo();
    }

    /**
     * The views exist only after the title header is built; this runs again when loadAuthorInfo
     * replaces the author. The verified icon shows only for a verified value of 1.
     */
    private void bindAuthorInfo() {
        if (avatarView != null) {
            ImageLoader.load(avatarView, detailVideo.author.avatarUrl);
            if (detailVideo.author.verified == 1) {
                verifiedIcon.setVisibility(View.VISIBLE);
            } else {
                verifiedIcon.setVisibility(View.GONE);
            }
            userNameView.setText(detailVideo.author.nickname);
            userDescView.setText(detailVideo.author.description);
            refreshAuthorExtras();
        }
    }

    private void refreshAuthorExtras() {
    }

    /**
     * Paging from the base list goes to the related request, which may not exist yet.
     */
    @Override
    protected void loadMore() {
        if (relatedRequest != null) {
            relatedRequest.loadData();
        }
    }

    /**
     * The related URL includes the featured ids from SelectionCache. A page 1 response shows at
     * most 10 videos and holds the rest back. A page 2 response first shows what was held back and
     * holds the new page instead; for example 15 on page 1 shows 10 and holds 5, then 20 on page 2
     * adds those 5 and holds the 20. An empty page 2 only flushes the held videos, and other page
     * numbers change nothing.
     */
    private void initRelatedRequest() {
        relatedRequest = new NetDataLoader(
                new RawUrlRequest(UrlBuilder.relatedVideosUrl(detailVideo.id, "0",
                        detailVideo.postfix, SelectionCache.takeClickedFeaturedIds(), appId))
        ) {
            @Override
            public boolean isEmpty() {
                return relatedList == null || relatedList.isEmpty();
            }

            @Override
            protected void onData(final JSONObject json, final int page) {
                BackgroundExecutors.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        final List<VideoResInfo> list = VideoListParser.parseVideosFrom(json, "&referer=relate");
                        MainThreadExecutor.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                if (list != null && list.size() > 0) {
                                    SelectionCache.setFeaturedIds(list);
                                    if (relatedList == null) {
                                        relatedList = new ArrayList<>();
                                    }
                                    if (page == 1) {
                                        if (list.size() > 10) {
                                            relatedList.addAll(list.subList(0, 10));
                                            overflowRelatedList.addAll(list.subList(10, list.size()));
                                        } else {
                                            relatedList.addAll(list);
                                        }
                                    } else if (page == 2) {
                                        appendRelated(list);
                                    }
                                    // 回调更新playnext
                                    if (pendingCallback != null) {
                                        pendingCallback.onVideoReady(nextVideo());
                                        pendingCallback = null;
                                    }
                                } else if (list != null && list.size() == 0 && page == 2) {
                                    appendRelated(list);
                                }
                                VideoPgcDetailsFragment.this.onRequestFinished(true, relatedRequest);
                                updateControls();
                            }

                            private void appendRelated(List<VideoResInfo> videoList) {
                                if (overflowRelatedList.size() > 0) { // 有缓存
                                    relatedList.addAll(overflowRelatedList);
                                    overflowRelatedList.clear();
                                    overflowRelatedList.addAll(videoList);
                                } else { // 直接加载更多
                                    relatedList.addAll(videoList);
                                }
                            }
                        });
                    }
                });
            }

            // A related failure still ends the request for the base class and refreshes the
            // controls; it is reported when online, except for code -500008.
            @Override
            protected void onError(int code) {
                VideoPgcDetailsFragment.this.onRequestFinished(true, relatedRequest);
                updateControls();
                if (NetworkUtils.isConnected(true) && code != -500008) {
                    EventReporter.reportEventDetail(appContext, "scream_error", "detail_error2", String.valueOf(code));
                    ErrorReporter.report("videorelated", "onFailure vid:" + (videoInfo == null? "": videoInfo.id) + "  e:" + code);
                }
            }
        };
        relatedRequest.setUseCache(true);
        relatedRequest.setPaged(true);
        relatedRequest.loadWithPaging(2, 20, 1);
    }

    /**
     * Detail wapUrl used both as the comment cache key and for every later comment page query.
     */
    private String pageUrl;
    /**
     * Does nothing while comments are off. The first cursor continues after comments already held,
     * or is "0" when there are none. Load state 3 is set as soon as a page arrives, so onScroll
     * cannot start another page while this one is parsed. Afterwards the state is 4 when
     * nextCursor is 0 and 1 otherwise, and onLoadFinished rebuilds the rows.
     */
    private void initCommentRequest() {
        if (!commentEnabled) {
            return;
        }
        pageUrl = detailVideo.wapUrl;
        String cursor = commentData.comments.size() > 0 ? commentData.comments.get(commentData.comments.size() - 1).pdate : "0";
        commentData.setCacheKey(detailVideo.wapUrl);
        commentRequest = new NetDataLoader(
                new CommentListRequest(detailVideo.wapUrl, 1, cursor, "")
        ) {
            @Override
            public boolean isEmpty() {
                return commentData.comments.isEmpty();
            }

            @Override
            protected void onData(final JSONObject json, int count) {
                setLoadState(3);
                BackgroundExecutors.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        final CommentsDecodeBean commentsDecode = new CommentsDecodeBean();
                        commentsDecode.setCacheKey(pageUrl);
                        commentsDecode.parseComments(json);
                        MainThreadExecutor.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                if (commentsDecode != null && commentsDecode.comments != null) {
                                    commentData.totalCount = commentsDecode.totalCount;
                                    commentData.nextCursor = commentsDecode.nextCursor;
                                    commentData.pageCount = commentsDecode.pageCount;
                                    commentData.comments.addAll(commentsDecode.comments);
                                    if (commentData.nextCursor == 0) { // 没有更多数据了
                                        setLoadState(4);
                                    } else {
                                        setLoadState(1);
                                    }
                                    // 上报统计
                                    if (commentsDecode.comments.isEmpty()) {
                                        EventReporter.reportEvent(appContext, "scream_commment", "listempty");
                                    }
                                }
                                VideoPgcDetailsFragment.this.onLoadFinished();
                            }
                        });
                    }
                });
            }

            // Comment errors are only reported; the load state is left as it was.
            @Override
            protected void onError(int code) {
                EventReporter.reportEventDetail(appContext, "scream_error", "detail_error3", String.valueOf(code));
            }
        };
        commentRequest.loadData();
    }

    /**
     * Reached from related rows and from onStatusChange. position becomes the new fragment's video
     * order, and only order 1 makes it push its video onto RecentVideoStack, so the -1 passed for
     * previous videos does not push again.
     */
    @Override
    public void onVideoPlay(VideoResInfo item, int position) { // 点击关联视频条目
        if (item != null) {
            // 首先恢复默认值
            uiStyle = 2;
            player.reset();
            player.stopOrientation();
            player.resetController(0, false);

            Bundle bundle = new Bundle();
            bundle.putBoolean("param_is_jump_from_home_page", false);
            bundle.putParcelable("param_video_info", item);
            bundle.putInt("param_ui_style", uiStyle);
            bundle.putDouble("param_ui_aspectratio", item.getWidthHeightRatio());
            bundle.putInt("param_video_order", position);
            bundle.putString("param_click_from", "related");
            bundle.putString("param_video_topic_info", item.reserved);
            bundle.putInt("param_video_topic_page_num", item.sortOrder);
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.common_content_layout, newInstance(bundle))
                    .commitAllowingStateLoss();
            EventReporter.reportEvent(appContext, "scream_click", item.id, "click", "detail");
        }
    }

    /**
     * Asks the related loader for more and reports it; ignored before the related request exists.
     */
    @Override
    public void onLoadMore() {
        if (relatedRequest != null) {
            relatedRequest.loadWithOptions(2);
            EventReporter.reportEvent(appContext, "scream_load", "load_4");
        }
    }

    /**
     * A non-empty id hides the list and opens the replies in comment_list_container with a plain
     * commit. An empty id hides that container and shows the list again.
     */
    @Override
    public void onCommentReply(String commId, CommentsDecodeBean.CommentItem commentItem, boolean isNative) {
        if (!TextUtils.isEmpty(commId)) {
            listView.setVisibility(View.INVISIBLE);
            commentSubFragment = CommentSubListFragment.newInstance(commId, commentItem, isNative, videoInfo);
            commentSubFragment.setScrollListener(this);
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.comment_list_container, commentSubFragment)
                    .commit();
            commentContainer.setVisibility(View.VISIBLE);

            //  上报统计
            EventReporter.reportEvent(appContext, "scream_commment", "commentdetail");
        } else {
            commentContainer.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCommentsClick() {
    }


    /**
     * Latest onScroll values while comments are off; onScrollStateChanged hands them to
     * maybeInsertAd when scrolling stops.
     */
    protected int scrollFirstVisible = -1;
    protected int scrollVisibleCount;
    protected int scrollTotalCount = 0;

    /**
     * True while the first comment row is on screen; isCallbackActive returns false then.
     */
    private boolean commentVisible;

    /**
     * First visible position at the last ad check, so a stop at the same position does not check
     * again.
     */
    private int lastScrollPos = -1;
    /**
     * With comments on, commentVisible is set when commentInputPos lies within first through first
     * plus visible count; for example first 10 and 6 visible covers 14. The next comment page
     * starts when the end is reached and the state is 1. With comments off, positions and
     * direction are recorded, and related paging starts when fewer than 2 rows lie past the
     * visible end; for example first 8, visible 5, total 14 gives 15 > 14.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        Logger2.debug(TAG, "firstVisibleItem:" + firstVisibleItem + ",visibleItemCount:" + visibleItemCount
                + ",totalItemCount:" + totalItemCount + ",mCommentInputPos:" + commentInputPos);

        if (commentEnabled) {
            // 是否到达评论位置
            if (commentInputPos >= firstVisibleItem && commentInputPos <= (firstVisibleItem + visibleItemCount)) {
                commentVisible = true;
            } else {
                commentVisible = false;
            }
            if (commentRequest != null
                    && commentRequest.getLoadState() == 1 && firstVisibleItem + visibleItemCount >= totalItemCount
                    && commentRequest.getLoadState() != 3) {
                String cursor = commentData.comments.size() > 0 ? commentData.comments.get(commentData.comments.size() - 1).pdate : "0";
                commentRequest.resetQuery(new CommentListRequest(pageUrl, 1, cursor, ""));
                commentRequest.loadWithOptions(2);
            }
        } else {
            scrollFirstVisible = firstVisibleItem;
            scrollVisibleCount = visibleItemCount;
            scrollTotalCount = totalItemCount;
            onScrollPositionChanged(view, firstVisibleItem);

            int direction = computeScrollDirection();
            // A direction of 0 keeps the last non-zero direction.
            if (direction != 0) {
                scrollDirection = direction;
            }

            if (firstVisibleItem > 0 && visibleItemCount > 0 && totalItemCount > 0) {
                int lastVisiblePos = firstVisibleItem + visibleItemCount;
                if (lastVisiblePos > 0) {
                    lastVisiblePos = lastVisiblePos + 2; // 预加载2个
                    if (totalItemCount < lastVisiblePos) { // 不够
                        onLoadMore();
                    }
                }
            }
        }
    }

    @Override
    protected void onHeaderAttached(AbsListView listView, View header) {

    }

    /**
     * Adapter and controller hear every state change. Any change cancels the queued toast task.
     * With comments off, an idle state 0 at a new position tries an ad insert when income is
     * enabled in the settings.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        if (detailAdapter != null) {
            detailAdapter.onPageChanged(scrollState);
        }
        if (videoController != null) {
            videoController.onScrollStateChanged(scrollState);
        }
        cancelPendingCallback();
        if (!commentEnabled) {
            if (scrollState == 0 && VideoSdk.getInstance().getSetting().incomeEable && lastScrollPos != scrollFirstVisible) {
                maybeInsertAd(view, scrollFirstVisible, scrollVisibleCount, scrollTotalCount);
                lastScrollPos = scrollFirstVisible;
            }
        }
    }

    /**
     * Spacing comes from ad space 4, default 4, and caps the visible count. The position becomes a
     * relatedList index after subtracting headers. Direction -1 places the ad just after the
     * window, direction 1 just before it, and 0 inserts nothing. For example, 4 headers, first 10
     * and 6 visible give count 4, index 6 and, for -1, slot 10; indices 6 to 9 are checked and any
     * ad there cancels the insert. For -1, index 0, where prepareRelatedItems puts its ad, is left
     * out of the check.
     */
    private void maybeInsertAd(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if(visibleItemCount == 0
                || totalItemCount == 0
                || relatedList.size() == 0) return;

        int videosPerAd = 4;

        {
            VideoSetting setting = VideoSdk.getInstance().getSetting();
            if (setting != null) {
                AdSpace adSpace = setting.getAdSpace(4);
                if (adSpace != null) {
                    videosPerAd = adSpace.getVideosPerAd();
                }
            }
        }

        if (visibleItemCount > videosPerAd) {
            visibleItemCount = videosPerAd;
        }

        firstVisibleItem -= ((ListView) view).getHeaderViewsCount();
        int adPos = -1;
        if (scrollDirection == -1) {
            adPos = firstVisibleItem + visibleItemCount;
        } else if (scrollDirection == 1) {
            adPos = firstVisibleItem - 1;
        }

        if (adPos < 0 || adPos >= relatedList.size()) {
            return;
        }

        if((relatedList.get(adPos) instanceof IncomeData)){
            return;
        }

        int startIndex = -1;
        int endIndex = -1;

        // 相邻范围内已有广告时不再插入
        if (scrollDirection == -1) {
            startIndex = adPos - videosPerAd;
            if(startIndex < 1) startIndex = 1;
            endIndex = adPos + 1;
            if(endIndex > relatedList.size()) endIndex = relatedList.size();

            for (int i = startIndex; i < endIndex; i++) {
                if(i == adPos) continue;

                if((relatedList.get(i) instanceof IncomeData)) return;
            }
        } else if (scrollDirection == 1) {
            startIndex = adPos - 1;
            if(startIndex < 0) startIndex = 0;
            endIndex = adPos + videosPerAd;
            if(endIndex > relatedList.size()) endIndex = relatedList.size();

            for (int i = startIndex; i < endIndex; i++) {
                if(i == adPos) continue;

                if((relatedList.get(i) instanceof IncomeData)) return;
            }
        } else if(scrollDirection == 0){
            return;
        }

        insertAd(relatedList, adPos);
    }


    /**
     * pos may equal the size, which appends. The adapter receives the list itself, not
     * withComments, which is the same rows here because only the comments-off path calls this.
     */
    private void insertAd(List<VideoItem> videoList, int pos){

        if(videoList == null
                || pos < 0
                || pos > videoList.size()){
            return;
        }

        IncomeLoader incomeLoader = IncomeLoaderManager.getDetailListLoader();
        if(incomeLoader != null){
            IncomeData data = incomeLoader.getAdItem(true);
            if(data != null){
                videoList.add(pos, data);
                detailAdapter.setItems(videoList);
            }
        }
    }

    /**
     * -1, 0 or 1 as returned by computeScrollDirection; maybeInsertAd reads it to pick the ad
     * slot.
     */
    protected int scrollDirection = 0;

    private boolean pendingCommentScroll = false;

    private int videoOrder = 1;
    /**
     * Set by handleDetailResult when the detail arrives before the home-page transition;
     * onContentShown runs the deferred load and clears it.
     */
    private boolean pendingContentLoad;

    /**
     * Autoplay follows the saved setting, except while the comments are on screen.
     */
    @Override
    public boolean isCallbackActive() {
        return commentVisible ? false : AutoPlaySettings.isAutoPlayEnabled();
    }

    /**
     * Only a successful load copies the detail's URL, id, text, cover and nickname into videoInfo.
     * Order 1 also pushes videoInfo onto RecentVideoStack, while fragments opened as previous
     * videos use -1 and do not.
     */
    private void updateVideoFromDetail(boolean isLoaded) {
        if (isLoaded) {
            videoInfo.fullUrl = detailVideo.fullUrl;
            videoInfo.id = detailVideo.id;
            videoInfo.description = detailVideo.description;
            videoInfo.title = detailVideo.title;
            videoInfo.cover = detailVideo.cover;
            videoInfo.author.nickname = detailVideo.author.nickname;
            if (videoOrder == 1) { // 更新顺序栈
                RecentVideoStack.push(videoInfo);
            }
        }
    }

    /**
     * Recreates the player when release dropped it. With autoPlay it starts at videoPosition;
     * otherwise it only shows the controls. Called on view creation, when the transition image is
     * ready, and on reconnect while controls are showing.
     */
    private void bindPlayer(){
        if (player == null) {
            initPlayer();
        }
        videoController.setUiStyle(uiStyle);
        videoController.playWith(-1, videoInfo, player, this);
        if (autoPlay) { // 打开自动播放
            videoController.playAtPosition(videoPosition);
        } else { // 显示控制器
            videoController.showControls();
        }
    }

    class WatchLaterToastTask implements Runnable {
        @Override
        public void run() {
            VideoPgcDetailsFragment.this.showWatchLaterToast();
        }
    }

    /**
     * cancelPendingCallback, called on touch down, on scroll state changes and in release, removes
     * the queued toast task only while callbackActive is set and a task exists.
     */
    private Handler callbackHandler = new Handler();
    private VideoPgcDetailsFragment.WatchLaterToastTask watchLaterTask;
    private boolean callbackActive = false;

    public void cancelPendingCallback() {
        if (callbackActive && watchLaterTask != null) {
            callbackHandler.removeCallbacks(watchLaterTask);
            watchLaterTask = null;
        }
    }

    @Override
    public void onOpenDetail() {
    }

    /**
     * Needs more than two list rows and anchors to the click area in the second child view. The
     * offset is the area's screen top plus its height minus 15 dp; with top 600, height 60 and 15
     * dp = 30 px the toast sits 630 px from the top, at the right. Showing it sets the
     * has_show_watch_later_toast preference.
     */
    private void showWatchLaterToast() {
        if (listView != null && listView.getCount() > 2) {
            View watchLaterView = listView.getChildAt(1);
            if (watchLaterView != null) {
                Toast toast = new Toast(getActivity());
                ImageView toastIv = new ImageView(getActivity());
                toastIv.setImageResource(R.drawable.video_later_toast);
                toast.setView(toastIv);
                View clickArea = watchLaterView.findViewById(R.id.video_media_later_click_area);
                if (clickArea != null) {
                    int[] location = new int[2];
                    clickArea.getLocationOnScreen(location);
                    int y = location[1];
                    toast.setGravity(Gravity.TOP | Gravity.RIGHT, 0, clickArea.getHeight() + y - DisplayUtils.dp2px(getContext(), 15.0F));
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.show();
                    PrefUtils.putBoolean("has_show_watch_later_toast", true);
                }
            }
        }
    }

    /**
     * Returning false leaves back presses to the activity.
     */
    @Override
    public boolean onBackIntercepted() {
        return false;
    }

    @Override
    public boolean isOverlayVisible() {
        return false;
    }

    @Override
    public void onBufferUpdate(int percent, int position) {
    }

    /**
     * Returns the failing video to the caller and finishes, no sooner than 1.5 s after the view
     * was created. An error 400 ms in waits 1100 ms; after 2 s the delay is negative and the exit
     * is posted at once. The event is reported immediately.
     */
    @Override
    public void onPlayError(final VideoResInfo videoResInfo) {
        if (videoResInfo != null) {
            long elapsed = System.currentTimeMillis() - startTimeMillis;
            long delay = EXIT_DELAY_MS - elapsed;
            final Runnable exitTask = new Runnable() {
                @Override
                public void run() {
                    final Activity activity = getActivity();
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_OFFLINE_VIDEO_RES_INFO, videoResInfo);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
            };
            if (delay <= 0L) {
                mainHandler.post(exitTask);
            } else {
                mainHandler.postDelayed(exitTask, delay);
            }
            EventReporter.reportEvent(getActivity(), "scream_error", videoResInfo.id, "getlost", "detail");
        }
    }

    @Override
    public void onFullScreenEnter() {

    }

    @Override
    public void onFullScreenExit() {

    }

    @Override
    public void onPlayerBack() {

    }

    @Override
    public void onPlayerMenu() {

    }

    @Override
    public void onShareClicked(int viewId) {
        if (viewId == R.id.video_player_share_weixin || viewId == R.id.video_player_share_weixin_circle
                || viewId == R.id.video_player_share_qq || viewId == R.id.video_player_share_qzone
                || viewId != R.id.video_player_share_sina) {
        }
    }

    @Override
    public void onPlayDismiss() {

    }

    @Override
    public void onShow(DialogInterface dialog) {

    }

    @Override
    public void onPlayCompleted() {

    }

    @Override
    public void onPlayStart() {

    }

    /**
     * hasAtLeastTwo is used because with order 1 the current video is on the stack itself, so a
     * previous one needs two entries. The two flags go to setPlayerLocked and setPlayerMuted.
     */
    private void updateControls() {
        boolean hasPrevVideo = RecentVideoStack.hasAtLeastTwo();
        boolean hasNextVideo = nextVideo() != null;

        videoController.setPlayerLocked(hasPrevVideo);
        videoController.setPlayerMuted(hasNextVideo);
    }

    /**
     * Rearms the 80 percent check for the new play.
     */
    @Override
    public void onPlayWithPosition(VideoResInfo video, int position) {
        progressTrackPending = true;
    }

    @Override
    public void onPlayEnd(int endType) {

    }

    /**
     * State -1 pops RecentVideoStack and opens what it returns; state 1 opens nextVideo. A toast
     * shows when neither exists. Automatic next plays of topic videos, which carry a reserved
     * value, are reported as topic clicks.
     */
    @Override
    public void onStatusChange(int state) {
        if (state == -1) { // 切换到前一个视频
            VideoResInfo prevRelated = RecentVideoStack.pop();
            if (prevRelated != null) { // 刷新播放界面
                onVideoPlay(prevRelated, state);
            } else { // 前面没有了
                ToastUtil.showShort(appContext, appContext.getResources().getString(R.string.detail_no_pre));
            }
        } else if (state == 1) {
            VideoResInfo nextVideo = nextVideo();
            if (nextVideo != null) {
                onVideoPlay(nextVideo, state);
                // 上报数据
                if (!TextUtils.isEmpty(nextVideo.reserved)) {
                    EventReporter.reportEventDetail(
                            AppContextHolder.getContext(), "scream_click", "click", "detail_topic", "auto",
                            nextVideo.id, nextVideo.reserved);
                }
            } else { // 后面没有了
                ToastUtil.showShort(appContext, appContext.getResources().getString(R.string.detail_no_next));
            }
        }
    }

    /**
     * Returns null and parks the callback when nothing is available yet; only the last parked
     * callback is kept, and the related response answers it.
     */
    @Override
    public VideoResInfo fetchNextVideo(VideoController.VideoReadyListener callback) {
        VideoResInfo nextItem = nextVideo();
        if (nextItem == null) {
            pendingCallback = callback;
            return null;
        } else {
            return nextItem;
        }
    }

    /**
     * The topic strip comes first: while it has an entry after currentVideoIndex, that entry is
     * next, so index -1 yields the first entry. Past the strip's end, for example index 9 of 10,
     * the first related VideoResInfo is used, skipping ads. Null when the header or related list
     * has been released or is empty.
     */
    private VideoResInfo nextVideo() {
        VideoResInfo nextVideo = null;
        // 优先取专题列表中的下一个，否则取关联列表中的第一个视频
        if (listHeader == null) {
            nextVideo = null;
        } else if (listHeader.isEmpty() || currentVideoIndex >= listHeader.getDataSize() - 1) {
            if (relatedList == null) {
                nextVideo = null;
            } else if (relatedList.isEmpty()) {
                nextVideo = null;
            } else {
                for (int i = 0; i < relatedList.size(); i++) {
                    VideoItem item = relatedList.get(i);
                    if (item instanceof VideoResInfo) {
                        nextVideo = (VideoResInfo) item;
                        break;
                    }
                }
            }
        } else {
            nextVideo = listHeader.getVideo(currentVideoIndex + 1);
        }
        return nextVideo;
    }

    /**
     * Works only when the host is a ScrollBackActivity. release removes the same views.
     */
    protected void addScrollBackExcludeView(View view) {
        if (view != null) {
            FragmentActivity activity = getActivity();
            if (activity instanceof ScrollBackActivity) {
                ScrollBackActivity host = (ScrollBackActivity) activity;
                if (host != null) {
                    host.addScrollBackExcludeView(view);
                }
            }
        }
    }

    /**
     * Counterpart of addScrollBackExcludeView, used by release for the player and the topic strip.
     */
    protected void removeScrollBackExcludeView(View view) {
        if (view != null) {
            FragmentActivity activity = getActivity();
            if (activity instanceof ScrollBackActivity) {
                ScrollBackActivity host = (ScrollBackActivity) activity;
                if (host != null) {
                    host.removeScrollBackExcludeView(view);
                }
            }
        }
    }

    /**
     * One author request at a time, skipped once the author is loaded. The flag is cleared on both
     * response and error. The request is tagged with hashCode so release can cancel it.
     */
    private void loadAuthorInfo() {
        if (!authorLoading && !detailVideo.author.isLoaded()) {
            JsonRequest request = new JsonRequest(UrlBuilder.authorPortalUrl(detailVideo.author.uid, appId),
                    Integer.valueOf(hashCode()), new ResponseCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject response) {
                    authorLoading = false;
                    if (response != null && response.optJSONObject("data") != null) {
                        JSONObject authorJson = response.optJSONObject("data").optJSONObject("authorInfo");
                        if (authorJson != null) {
                            AuthorInfo author = new AuthorInfo();
                            if (author.parse(authorJson)) {
                                // The follow status is copied into authorExt before the parsed
                                // author replaces the old one, and then the author row is rebound.
                                detailVideo.authorExt.followStatus = author.followStatus;
                                detailVideo.author = author;
                                bindAuthorInfo();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(HttpException error) {
                    authorLoading = false;
                }
            });
            // The flag is set before enqueue, so an onResume during the request does not send a
            // second one.
            authorLoading = true;
            HttpClient.enqueue(request);
        }
    }

    /**
     * With duration 100000, a position above 80000 runs the finish step once. The tsRpPlay check
     * compares position divided by 1000, so tsRpPlay 5 is passed at position 6000, and each video
     * id is recorded only once.
     */
    @Override
    public void onProgressUpdate(int duration, int position) {
        if (progressTrackPending && position > (duration * 0.8)) {
            progressTrackPending = false;
            onPlayFinishSequence();
        }
        if (videoInfo.tsRpPlay > 0 && (position / 1000) > videoInfo.tsRpPlay && !TextUtils.equals(lastTrackedVideoId, videoInfo.id)) {
            lastTrackedVideoId = videoInfo.id;
        }
    }

    /**
     * The reason code is forwarded to the controller as a scroll state.
     */
    @Override
    public void onPositionChanged(int reason) {
        if (videoController != null) {
            videoController.onScrollStateChanged(reason);
        }
    }

    /**
     * Posted 2 s after each resume; it shows the content and starts any deferred data load if the
     * transition has not already done so.
     */
    private Runnable showContentRunnable = new Runnable() {
        @Override
        public void run() {
            showContent();
            onContentShown();
        }
    };

    /**
     * Advances the ad view, then reschedules itself only while more than one ad was loaded. The
     * interval comes from ad space 3 and defaults to 10000 ms. release stops it by
     * clearing the handler.
     */
    private Runnable adRotateRunnable = new Runnable() {
        @Override
        public void run() {
            AdViewListener adViewListener = VideoSdk.getInstance().getBigImgListener();
            if (adViewListener != null) {
                adViewListener.playNextAd();
            }
            if (adLoadCount > 1) {
                AdSpace adSpace = VideoSdk.getInstance().getSetting().getAdSpace(3);
                int refreshInterval = 10000;

                if(adSpace != null && adSpace.getInterval() > 0){
                    refreshInterval = adSpace.getInterval();
                }
                mainHandler.postDelayed(this, refreshInterval);
            }
        }
    };

    /**
     * Turning to landscape closes an open share dialog.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
            ShareDialogHelper.dismissShareDialog();
        }
    }

    private void onPlayFinishSequence() {
    }

    /**
     * A touch down cancels the queued toast task; returning false lets the activity keep
     * dispatching the event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            cancelPendingCallback();
        }
        return false;
    }

    /**
     * After reconnecting, the player is bound again only while the controls are visible.
     */
    @Override
    public void onNetworkStatusChanged(boolean isConnected) {
        super.onNetworkStatusChanged(isConnected);
        if (isConnected && videoController != null && videoController.isControlVisible()) {
            bindPlayer();
        }
    }

    /**
     * A success in add mode reports "record", otherwise "record_finish"; with a path the detailed
     * event carries it. A failure is reported as a screenshot event.
     */
    @Override
    public void onCaptureAction(boolean isSuccess, boolean isAddMode, String from, String recordPath) {
        if (isSuccess) {
            String label = isAddMode ? "record" : "record_finish";
            if (TextUtils.isEmpty(recordPath)) {
                EventReporter.reportEvent(getContext(), "scream_record", videoInfo.id, label, "full", from);
            } else {
                EventReporter.reportEventDetail(getContext(), "scream_record", label, "full", from, videoInfo.id, recordPath);
            }
        } else {
            EventReporter.reportEvent(getContext(), "scream_shot", videoInfo.id, "shot", "full", from);
        }
    }

    /**
     * The controller saves its resume state on the main thread first. Type 0 shares a screenshot
     * and type 1 a recorded video, each reporting success or failure; other types are ignored.
     */
    @Override
    public void onCaptureResult(int type, boolean success, String label, String path, boolean shareNow) {
        if (videoController != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    videoController.saveResumeState();
                }
            });
        }
        switch (type) {
            case 0: // 截图
                if (success) {
                    ShareHelper2.shareFile(getActivity(), videoInfo, path, "", "", shareNow);
                    EventReporter.reportEvent(getActivity(), "scream_shot", videoInfo.id, "shot_suc", "full");
                } else {
                    EventReporter.reportEvent(getActivity(), "scream_shot", videoInfo.id, "shot_fail", "full");
                }
                break;
            case 1: // 录制
                if (success) {
                    ShareHelper2.shareVideoFile(getActivity(), videoInfo, path, label, shareNow);
                    EventReporter.reportEventDetail(getActivity(), "scream_record", "record_suc", "full", "", videoInfo.id, label);
                } else {
                    EventReporter.reportEventDetail(getActivity(), "scream_record", "record_fail", "full", "", videoInfo.id, label);
                }

                break;
            default:
                break;
        }
    }
}
