/*
 * Shows one subject's detail page as a list: a header with the subject's info, rows of videos
 * played inline through one shared player view, and a footer with a share layout. createDataLoader
 * fetches the subject by id. Its onData parses the subject list and appends the parsed videos,
 * then onLoadFinished fills the header, title bar and adapter. While the list scrolls, onScroll
 * fades the title bar in as the header moves up, and it stops playback once the playing row leaves
 * the screen. onShare remembers whether the player was playing and opens a poster or plain share
 * dialog; resumeRunnable resumes playback when the dialog hands it back. initAdapter must create
 * the player before the adapter, and onResume and onPause expect that player to exist.
 */
package com.dalvavex.video.subject;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dalvavex.stats.EventReporter;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.DeviceUtils;
import com.dalvavex.utils.Logger2;
import com.dalvavex.utils.ToastUtil;
import com.dalvavex.video.R;
import com.dalvavex.video.base.BaseActivity;
import com.dalvavex.video.base.BaseListFragment;
import com.dalvavex.video.base.net.UrlUtils;
import com.dalvavex.video.base.data.DataLoader;
import com.dalvavex.video.base.data.NetDataLoader;
import com.dalvavex.video.base.data.RequestParams;
import com.dalvavex.video.datamanager.SubjectItem;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.datamanager.page.SpecialListParser;
import com.dalvavex.video.datamanager.page.VideoListParser;
import com.dalvavex.video.launch.VideoNavigator;
import com.dalvavex.video.sdk.ShareHelper;
import com.dalvavex.video.share.ShareActionListener;
import com.dalvavex.video.share.ShareHelper2;
import com.dalvavex.video.thirdpart.widget.MenuItemClickListener;
import com.dalvavex.video.thirdpart.widget.SharePanel;
import com.dalvavex.video.video.VideoInfoConsumer;
import com.dalvavex.video.video.VideoResultHelper;
import com.dalvavex.video.video.ShareDialogHelper;
import com.dalvavex.video.video.model.AppPathUtil;
import com.dalvavex.video.videodetails.search.BaseUrlRequest;
import com.dalvavex.video.videodetails.ui.widget.ShareLayout;
import com.dalvavex.video.widget.CommonTitleBar;
import com.dalvavex.video.widget.video.VideoController;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.danmaku.ijk.media.PlayerView;
import tv.danmaku.ijk.media.PlayerFactory;

public class SubjectFragment extends BaseListFragment implements SubjectAdapter.ShareListener,
        VideoInfoConsumer, PlayerView.OnExtraCtrlListener {
    private static final String TAG = "SubjectFragment";

    private static final String SUBJECT_ID_KEY = "subject_id";

    /**
     * Read from the arguments in onCreate and used by createDataLoader to build the request URL,
     * so it must be set before the loader is created.
     */
    private String subjectId;

    private CommonTitleBar titleBar;

    private SubjectListHeader header;

    private SubjectAdapter adapter;

    /**
     * Replaced on every successful load; only its first element is used, as the subject shown in
     * the header and title bar.
     */
    private List<SubjectItem> subjectList;

    /**
     * Videos accumulate here: onData appends to the list rather than replacing it, the loader's
     * isEmpty checks it, and accept removes or marks entries in it.
     */
    private List<VideoResInfo> videos = new ArrayList<>();

    private ShareLayout shareLayout;

    /**
     * The one player view shared by all adapter rows, created in initPlayer and set to null in
     * release.
     */
    private PlayerView playerView;

    /**
     * scrollY is how far the header's top sits above the list's top, in pixels.
     */
    private int scrollY = 0;
    private int headerHeight = 0;
    /**
     * Stored so that onLoadFinished can reapply the fade that onScroll computed before the data
     * arrived.
     */
    private float titleAlpha = 0;

    /**
     * Set by onShare and consumed by resumeRunnable, so playback resumes only if it was running
     * when sharing began.
     */
    private boolean wasPlayingBeforeShare = false;

    /**
     * Handed to the share dialogs. The flag is cleared before resuming, so a second run does
     * nothing until onShare sets the flag again.
     */
    private Runnable resumeRunnable = new Runnable() {
        @Override
        public void run() {
            if (playerView == null || !wasPlayingBeforeShare) {
                return;
            }
            wasPlayingBeforeShare = false;
            playerView.resumePlayer();
        }
    };

    /**
     * Keeps the subject id in the fragment arguments, where onCreate reads it back, including
     * after the fragment is recreated.
     */
    public static SubjectFragment newInstance(String subjectId) {
        SubjectFragment fragment = new SubjectFragment();
        Bundle bundle = new Bundle();
        bundle.putString(SUBJECT_ID_KEY, subjectId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // getArguments is dereferenced without a check, so the fragment must be built through
        // newInstance.
        subjectId = arguments.getString(SUBJECT_ID_KEY);
    }

    @Override
    protected AbsListView createListView() {
        // listContainer is the base class field returned by getListContainer. The title bar is
        // inflated separately and starts fully transparent so the header shows through it.
        listContainer = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.subject_detail_layout, null, false);
        titleBar = (CommonTitleBar) LayoutInflater.from(getActivity()).inflate(R.layout.common_titlebar_layout, null, false);
        titleBar.setBackgroundAlpha(0.0f);
        ListView listView = (ListView) listContainer.findViewById(R.id.common_list_view);
        // Registers this fragment as the scroll listener so onScroll can drive the title fade and
        // the automatic stop.
        listView.setOnScrollListener(this);
        return listView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View contentView = getContentView();
        if (contentView instanceof ViewGroup) {
            ViewGroup contentContainer = (ViewGroup) contentView;
            // The title bar is laid over the list only when the content view is a ViewGroup;
            // otherwise it is never attached.
            contentContainer.addView(titleBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected ViewGroup getListContainer() {
        return listContainer;
    }

    @Override
    public void onResume() {
        super.onResume();
        isVisible = true;
        // Dereferences playerView, which initAdapter creates.
        playerView.onResume(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
        playerView.onPause();
    }

    @Override
    protected void initAdapter(AbsListView listView) {
        // Must run first, because the adapter constructor receives playerView.
        initPlayer();
        adapter = new SubjectAdapter(getActivity(), R.layout.subject_detail_item, playerView, this);
        adapter.setShareListener(this);
        View header = createListHeaderView();
        // The header layout's root must be a SubjectListHeader, or this cast fails. Header and
        // footer are added before setAdapter.
        this.header = (SubjectListHeader) header;
        ((ListView) listView).addHeaderView(header);
        View footer = createListFooterView();
        ((ListView) listView).addFooterView(footer);
        listView.setAdapter(adapter);
    }

    private void initPlayer() {
        playerView = PlayerFactory.getInstance()
                .createPlayerView(getContext(), AppPathUtil.getStoragePath());
        // Registers the player with BaseActivity's scroll-back exclude list; release removes it
        // again.
        addScrollBackExcludeView(playerView);
        playerView.setOnExtraCtrlListener(this);
        playerView.setSupportGesture(false);
    }

    @Override
    protected void onLoadFinished() {
        // Only the first parsed subject is used. Its linkUrl and cover are overwritten from url
        // and coverFallback before it goes to the header, the title bar and the adapter.
        if (subjectList != null && subjectList.size() > 0) {
            final SubjectItem subjectItem = subjectList.get(0);
            subjectItem.linkUrl = subjectItem.url;
            subjectItem.cover = subjectItem.coverFallback;
            header.setData(subjectItem);
            titleBar.setTitle(subjectItem.title);
            titleBar.setRightIcon(R.drawable.icon_share);
            titleBar.setRightIconClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The title bar's share icon always takes the poster path of onShare.
                    onShare(subjectItem, true);
                }
            });
            titleBar.setBackgroundAlpha(titleAlpha);
            adapter.setSubjectInfo(subjectItem);
        }
        // Runs even when no subject was parsed, so the video rows still show.
        adapter.setItems(videos);
    }

    @Override
    protected void release() {
        // Clears both lists and drops the loader and the player. It also pauses the global current
        // controller, detaches its callback and clears it, so no playback outlives the page.
        if (null != videos) {
            videos.clear();
        }
        if (null != subjectList) {
            subjectList.clear();
        }
        dataLoader = null;
        playerView.setOnPlayListener(null);
        removeScrollBackExcludeView(playerView);
        playerView = null;
        if (VideoController.currentController != null) {
            VideoController.currentController.pausePlayback();
            VideoController.currentController.setCallBack(null);
            VideoController.currentController = null;
        }
    }

    @Override
    protected DataLoader createDataLoader() {
        // Requests the subject detail URL for subjectId with no extra parameters; the anonymous
        // class handles data, emptiness and errors.
        NetDataLoader netDataLoader = new NetDataLoader(new BaseUrlRequest(UrlUtils.buildSpecialDetailUrl(subjectId)),
                RequestParams.empty()) {
            @Override
            protected void onData(JSONObject dataJson, int ver) {
                subjectList = SpecialListParser.parseSpecialList(dataJson);
                // Videos are appended, not replaced: if one load yields 5 videos and a second load
                // yields 5 more, the list holds 10.
                List<VideoResInfo> _videos = VideoListParser.parseVideos(dataJson);
                if (_videos != null && !_videos.isEmpty()) {
                    if (_videos != null) {
                        videos.addAll(_videos);
                    }
                }
                // Calls into the base class, which leads to onLoadFinished.
                SubjectFragment.this.onDataLoaded(true);
            }

            @Override
            public boolean isEmpty() {
                // Emptiness depends only on the videos, so a subject with no videos counts as
                // empty even when the subject itself parsed.
                return videos.isEmpty();
            }

            @Override
            protected void onError(int errCode) {
                // Makes the title bar opaque, because no header data will arrive to sit behind a
                // transparent bar.
                titleBar.setBackgroundAlpha(1.0f);
                SubjectFragment.this.onDataLoaded(false);
            }
        };
        netDataLoader.setFetchAll(true);
        return netDataLoader;
    }

    @Override
    protected boolean isViewPagerChild() {
        return false;
    }

    @Override
    protected String getPageId() {
        return "DC_subject_detail";
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // The fade is updated only while the header is the first visible child. Example: header
        // top at -150 gives scrollY 150.
        if (firstVisibleItem == 0) {
            View firstView = view.getChildAt(firstVisibleItem);
            if (null != firstView) {
                if (firstView instanceof SubjectListHeader) {
                    scrollY = -firstView.getTop();
                    headerHeight = firstView.getHeight();
                    int headerTopHeight = header.getHeaderTopHeight();
                    updateTitleBarAlpha(scrollY, headerTopHeight);
                    Logger2.debug(TAG, "onScroll: firstView:" + firstView + ",firstView top:" + firstView.getTop() + ",mScrollY:" + scrollY + ",mHeaderHeight:" + headerHeight + ",headerTopHeight:" + headerTopHeight);
                }
            }
        }

        // Header and footer counts convert list positions into adapter positions.
        int headerCount = ((ListView) view).getHeaderViewsCount();
        int footerCount = ((ListView) view).getFooterViewsCount();

        // The check is skipped while the page is hidden or when the list holds only the header and
        // footer.
        if (adapter != null && isVisible && totalItemCount > headerCount + footerCount) {
            int activePos = adapter.getActivePosition();
            // -1 means no row is playing, so there is nothing to stop.
            if (activePos == -1) {
                return;
            }
            int first = view.getFirstVisiblePosition() - headerCount;
            int last = view.getLastVisiblePosition() - headerCount;
            int total = adapter.getCount();
            // When the footer is visible the last index is clamped. Example: 1 header and 5 items,
            // last visible position 6 is greater than 1+5-1=5, so last becomes 4.
            if (view.getLastVisiblePosition() > headerCount + total - 1) {
                last = total - 1;
            }
            // The playing item has scrolled out of view
            if (activePos < first || activePos > last) {
                // Stops playback first, then resets the shared player's controller.
                releasePlayer();
                playerView.resetController(0, true);
            }
        }
    }

    /**
     * Stops and pauses the player view, then resets the adapter's playback state and the global
     * controller. Unlike release, it leaves the controller's callback in place.
     */
    private void releasePlayer() {
        if (playerView != null) {
            playerView.stopPlayer();
            playerView.pauseOperation();
        }
        stopPlayback();
    }

    private void stopPlayback() {
        if (adapter != null) {
            adapter.resetPlayback();
        }
        if (VideoController.currentController != null) {
            VideoController.currentController.pausePlayback();
            VideoController.currentController = null;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
    }

    private View createListHeaderView() {
        return LayoutInflater.from(getActivity()).inflate(R.layout.subject_detail_list_header, null, false);
    }

    private View createListFooterView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.subject_detail_list_foot, null, false);
        // The footer's share layout is tagged with a label and a refer value for the share layout
        // to use.
        shareLayout = (ShareLayout) view.findViewById(R.id.detail_share_layout);
        shareLayout.setLabel("subject");
        shareLayout.setRefer("layout");
        return view;
    }

    /**
     * alpha = scrollY / (headerTopHeight - titleBarHeight). Example: a header top of 400, a bar
     * height of 100 and scrollY 150 give 0.5; scrollY 300 gives 1.0.
     */
    private void updateTitleBarAlpha(int scrollY, int headerTopHeight) {
        int titleBarHeight = getActivity().getResources().getDimensionPixelSize(R.dimen.title_bar_height);
        Logger2.debug(TAG, "setBackgroundAlpha: scrollY:" + scrollY + ",titleBarHeight:" + titleBarHeight + ",headerTopHeight:" + headerTopHeight + ",rate:" + (scrollY * 1.0f / (headerTopHeight - titleBarHeight)));
        // The bar is made visible on every update, whatever the alpha.
        titleBar.setVisibility(View.VISIBLE);
        titleAlpha = scrollY * 1.0f / (headerTopHeight - titleBarHeight);
        titleBar.setBackgroundAlpha(titleAlpha);
    }

    /**
     * Adapter rows and the title bar both call this. poster true opens the subject share dialog,
     * and false opens a panel built from createShareItems. Both dialogs get resumeRunnable, the
     * click event is reported after the dialog opens, and a cancel is reported from the listener.
     */
    @Override
    public void onShare(final VideoResInfo video, boolean poster) {
        //暂停播放
        if (playerView != null) {
            // Records the state before the dialog opens, so that resumeRunnable knows whether to
            // resume.
            wasPlayingBeforeShare = playerView.isPlaying();
        }
        if (poster) {
            ShareDialogHelper.shareVideoWithCallback(getContext(), video,
                    resumeRunnable, "subject", "clickshare",
                    getContext().getString(R.string.text_share_subject),
                    ShareHelper.ShareType.SHARE_SUBJECT, null, null, new ShareActionListener() {
                        @Override
                        public void onComplete() {
                        }

                        @Override
                        public void onError() {
                        }

                        @Override
                        public void onCancel() {
                            EventReporter.report(AppContextHolder.get(), "scream_share2", "clicksubject_cancel");
                        }
                    });
            EventReporter.report(AppContextHolder.get(), "scream_share2", "clicksubject");
        } else {
            //弹出分享框
            SharePanel panel = ShareDialogHelper.createPlainShareView(getContext(), video,
                    "subject", ShareHelper.ShareType.SHARE_VIDEO, "clickshare", createShareItems(video));
            ShareDialogHelper.showShareDialog(getContext(),
                    resumeRunnable, "subject", null, "clickshare", panel,
                    new ShareActionListener() {
                        @Override
                        public void onComplete() {
                        }

                        @Override
                        public void onError() {
                        }

                        @Override
                        public void onCancel() {
                            EventReporter.report(AppContextHolder.get(), "scream_share2", video.id, "clickshare_cancel", "subject");
                        }
                    });
            EventReporter.report(AppContextHolder.get(), "scream_share2", video.id, "clickshare", "subject");
        }
    }

    /**
     * Builds three actions in order: poster, copy link, other apps. Each runs its action and then
     * the base MenuItemClickListener's onClick.
     */
    private List<View.OnClickListener> createShareItems(final VideoResInfo video) {
        List<View.OnClickListener> items = new ArrayList<View.OnClickListener>();
        // 声播海报
        items.add(new MenuItemClickListener() {
            @Override
            public void onClick(View v) {
                shareByPoster(video, "clickshare", "subject");
                super.onClick(v);
            }
        });
        // 复制链接
        items.add(new MenuItemClickListener() {
            @Override
            public void onClick(View v) {
                copyShareUrl(video, "clickshare", "subject");
                super.onClick(v);

            }
        });
        // 其他应用
        items.add(new MenuItemClickListener() {
            @Override
            public void onClick(View v) {
                shareByOtherApps(video, "clickshare", "subject");
                super.onClick(v);
            }
        });
        return items;
    }

    /**
     * Called with label "clickshare" and to "subject". Any exception from opening the poster
     * screen is swallowed.
     */
    private void shareByPoster(VideoResInfo video, String label, String to) {
        EventReporter.report(AppContextHolder.get(), "scream_share2", video.id, "clickposter", to, label);
        try {
            VideoNavigator.openPosterShare(getContext(), video, to, label);
        } catch (Exception e) {
        }
    }

    /**
     * Reports "share" first, then "share_suc" after the clipboard write and toast, or "share_fail"
     * if anything throws.
     */
    private void copyShareUrl(VideoResInfo video, String label, String to) {
        EventReporter.reportWithSource(AppContextHolder.get(), "scream_share2", "share", to, label, video.id, "copyurl");
        try {
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(buildCopyUrl(video));
            ToastUtil.showShort(getContext(), AppContextHolder.get().getResources().getString(R.string.share_item_copy_success));
            EventReporter.reportWithSource(AppContextHolder.get(), "scream_share2", "share_suc", to, label, video.id, "copyurl");
        } catch (Exception e) {
            EventReporter.reportWithSource(AppContextHolder.get(), "scream_share2", "share_fail", to, label, video.id, "copyurl");
        }
    }

    /**
     * Opens the system chooser for a plain-text ACTION_SEND. If starting it throws, for example
     * when no app can handle the intent, the failure event is sent instead of the success one.
     */
    private void shareByOtherApps(VideoResInfo video, String label, String to) {
        EventReporter.reportWithSource(AppContextHolder.get(), "scream_share2", "share", to, label, video.id, "other");
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, buildOtherShareText(video));
            getContext().startActivity(Intent.createChooser(intent,
                    AppContextHolder.get().getResources().getString(R.string.share)));
            EventReporter.reportWithSource(AppContextHolder.get(), "scream_share2", "share_suc", to, label, video.id, "other");
        } catch (Exception e) {
            EventReporter.reportWithSource(AppContextHolder.get(), "scream_share2", "share_fail", to, label, video.id, "other");
        }
    }

    /**
     * Appends four query parameters to the video's share URL, including the device id as wid. It
     * differs from buildOtherShareText only in the clickfrom and to values.
     */
    private String buildCopyUrl(VideoResInfo video) {
        String shareUrl = video.shareUrl;
        shareUrl = UrlUtils.addQueryParam(shareUrl, "sign", "jrsj");
        shareUrl = UrlUtils.addQueryParam(shareUrl, "clickfrom", "copyurl");
        shareUrl = UrlUtils.addQueryParam(shareUrl, "to", "copyurl");
        shareUrl = UrlUtils.addQueryParam(shareUrl, "wid", DeviceUtils.getDeviceId(AppContextHolder.get()));
        return shareUrl;
    }

    private String buildOtherShareText(VideoResInfo video) {
        String shareUrl = video.shareUrl;
        shareUrl = UrlUtils.addQueryParam(shareUrl, "sign", "jrsj");
        shareUrl = UrlUtils.addQueryParam(shareUrl, "clickfrom", "more");
        shareUrl = UrlUtils.addQueryParam(shareUrl, "to", "other");
        shareUrl = UrlUtils.addQueryParam(shareUrl, "wid", DeviceUtils.getDeviceId(AppContextHolder.get()));
        return shareUrl;
    }

    /**
     * Does nothing for a null view or when the host is not a BaseActivity.
     */
    protected void addScrollBackExcludeView(View view) {
        if (view == null) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) activity;
            if (baseActivity != null) {
                baseActivity.addScrollBackExcludeView(view);
            }
        }
    }

    protected void removeScrollBackExcludeView(View view) {
        if (view == null) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) activity;
            if (baseActivity != null) {
                baseActivity.removeScrollBackExcludeView(view);
            }
        }
    }

    @Override
    public boolean isOverlayVisible() {
        return false;
    }

    @Override
    public void onShareClicked(int id) {
        // Does nothing unless the adapter has a selected video.
        if (adapter.getSelectedItem() == null) {
            return;
        }
        if (id == R.id.video_player_share_weixin || id == R.id.video_player_share_weixin_circle ||
                id == R.id.video_player_share_qq || id == R.id.video_player_share_qzone ||
                id == R.id.video_player_share_sina) {
        }
    }

    @Override
    public void onProgressUpdate(int contentPosition, int corePosition) {
    }

    /**
     * On success, reports a record start or finish event, taking the source-tagged form when from
     * is non-empty. On failure, it reports a screenshot event.
     */
    @Override
    public void onCaptureAction(boolean success, boolean isStartRecord, String path, String from) {
        if (adapter == null) {
            return;
        }
        VideoResInfo resInfo = adapter.getSelectedItem();
        if (resInfo == null) {
            return;
        }
        if (success) {
            String position = isStartRecord ? "record" : "record_finish";
            if (TextUtils.isEmpty(from)) {
                EventReporter.report(getContext(), "scream_record", resInfo.id, position, "full", path);
            } else {
                EventReporter.reportWithSource(getContext(), "scream_record", position, "full", path, resInfo.id, from);
            }
        } else {
            EventReporter.report(getContext(), "scream_shot", resInfo.id, "shot", "full", path);
        }
    }

    @Override
    public void onCaptureResult(int type, boolean share, String filePath, String videoPath, boolean from_info) {
        if (adapter == null) {
            return;
        }
        VideoResInfo resInfo = adapter.getSelectedItem();
        if (resInfo == null) {
            return;
        }
        // Type 0 is handled as a screenshot and 1 as a recording, judging by the events each
        // reports; other types are ignored. share decides between sharing the file with a success
        // event and reporting a failure.
        switch (type) {
            case 0:
                if (share) {
                    ShareHelper2.shareFile(getActivity(), resInfo, filePath, "", "", from_info);
                    EventReporter.report(getActivity(), "scream_shot", resInfo.id, "shot_suc", "full");
                } else {
                    EventReporter.report(getActivity(), "scream_shot", resInfo.id, "shot_fail", "full");
                }
                break;
            case 1:
                if (share) {
                    ShareHelper2.shareVideoFile(getActivity(), resInfo, filePath, videoPath, from_info);
                    EventReporter.reportWithSource(getActivity(), "scream_record", "record_suc", "full", "", resInfo.id, videoPath);
                } else {
                    EventReporter.reportWithSource(getActivity(), "scream_record", "record_fail", "full", "", resInfo.id, videoPath);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A video returned from another screen is applied to the list through accept.
        VideoResInfo resultVideo = VideoResultHelper.getResultVideo(this, requestCode, resultCode, data);
        if (resultVideo == null) {
            return;
        }
        accept(resultVideo);
    }

    @Override
    public void accept(VideoResInfo info) {
        // The list is refreshed through onDataLoaded only when the helper actually removed or
        // marked an entry.
        boolean changed = VideoResultHelper.removeOrMarkVideo(videos, info, true);
        if (changed) {
            onDataLoaded(true);
        }
    }
}
