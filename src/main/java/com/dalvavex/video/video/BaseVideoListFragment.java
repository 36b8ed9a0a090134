/*
 * A base fragment for video lists that owns one PlayerView, tracks the visible window of the list,
 * and pre-caches the videos in that window once scrolling stops. onScroll records firstVisibleItem
 * and visibleItemCount, and resets playback when the playing row leaves the screen.
 * onScrollStateChanged cancels preloads outside the window on idle and posts a delayed
 * WeakFragmentRunnable, which later runs onRefreshRequested to start preloads. cachedItems is the
 * shared record of started preloads, keyed by list position, and cancelAllLoads or release empties
 * it. Player callbacks for progress, screenshots and recordings are turned into EventReporter
 * events and ShareHelper2 shares.
 */
package com.dalvavex.video.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dalvavex.stats.EventReporter;
import com.dalvavex.utils.Logger2;
import com.dalvavex.video.R;
import com.dalvavex.video.base.BaseActivity;
import com.dalvavex.video.base.BaseListFragment;
import com.dalvavex.video.base.data.VideoItem;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.share.ShareHelper2;
import com.dalvavex.video.video.adapter.VideoItemHost;
import com.dalvavex.video.video.model.AppPathUtil;
import com.dalvavex.video.widget.video.VideoController;
import com.dalvavex.video.widget.video.VideoPreLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import tv.danmaku.ijk.media.PlayerFactory;
import tv.danmaku.ijk.media.PlayerView;

/**
 *
 * 视频Timeline的Fragment基类.
 *
 */
public abstract class BaseVideoListFragment extends BaseListFragment
                                implements PlayerView.OnExtraCtrlListener {

    public static final String TAG = BaseVideoListFragment.class.getSimpleName();

    /**
     * Item host bound to the current player; when it is null, every player callback below returns
     * without doing anything.
     */
    protected VideoItemHost playController;

    /**
     * Created once in initPlayer during onCreate, so it may be null only before onCreate has run.
     */
    protected PlayerView playerView;

    /**
     * Id of the last video whose duration reached its tsRpPlay threshold in onProgressUpdate; the
     * same id is not stored again while it stays the latest one.
     */
    private String lastPlayedId;

    /**
     * Indexed by list position without header rows, as onRefreshRequested reads it; only
     * VideoResInfo entries are ever preloaded.
     */
    protected List<VideoItem> items = new ArrayList<>();

    /**
     * -1 before the first onScroll and after reloadVisibleItems; onRefreshRequested skips negative
     * indices, so a -1 start loads nothing for that slot.
     */
    protected int firstVisibleItem = -1;

    protected int visibleItemCount;

    protected int totalItemCount = 0;

    /**
     * Maps list position to the item whose preload has started; a present key stops a second
     * preCache for that position until the entry is removed by a cancel.
     */
    private HashMap<Integer, VideoResInfo> cachedItems;

    /**
     * Created in onCreate, so scheduleLoad and every removeCallbacks call check it for null first.
     */
    private Handler handler;

    /**
     * true until the first delayed load runs, and set again by cancelAllLoads; while true,
     * onScroll never drops the pending task, so the first load survives early scroll callbacks.
     * loadPending has the same effect and is cleared after each load.
     */
    private boolean firstLoadPending = true;
    protected boolean loadPending = false;

    /**
     * Newest posted load task only; scheduleLoad replaces the reference without removing an
     * earlier post, so only the latest one can be cancelled through it.
     */
    private WeakFragmentRunnable pendingLoadTask;

    /**
     * Holds the fragment weakly so a delayed post waiting in the handler queue does not keep a
     * finished fragment alive; if the fragment was collected, run does nothing.
     */
    static class WeakFragmentRunnable implements Runnable {

        private WeakReference<BaseVideoListFragment> fragmentRef;

        public WeakFragmentRunnable(BaseVideoListFragment fragment) {
            super();
            fragmentRef = new WeakReference<BaseVideoListFragment>(fragment);
        }

        @Override
        public void run() {
            if (fragmentRef.get() != null) {
                fragmentRef.get().onRefreshRequested();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The player is built first so playerView exists before any view or scroll callback; the
        // cache and handler follow, and the handler binds to the thread running onCreate.
        initPlayer();
        cachedItems = new HashMap<Integer, VideoResInfo>(10);
        handler = new Handler();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (playerView != null) {
            playerView.onResume(true);
        }
    }

    @Override
    public void onPause() {
        // Playback is paused before super.onPause. The player view is paused after it, unless the
        // pager dropped this page: the activity's page on screen shares the player.
        pauseVideo();
        super.onPause();
        if (playerView != null && !isRemoving() && !isDetached()) {
            playerView.onPause();
        }
    }

    /**
     * Order: pending loads and preloads are cancelled first, then the globally shared current
     * controller is paused, its cache released and the static reference cleared so no other list
     * reuses it, and finally the preloader's pending work is cleared.
     */
    @Override
    protected void release() {
        cancelAllLoads();
        if (VideoController.currentController != null) {
            VideoController.currentController.pausePlayback();
            VideoController.currentController.releaseCache();
            VideoController.currentController = null;
        }
        if (pendingLoadTask != null && handler != null) {
            handler.removeCallbacks(pendingLoadTask);
        }
        VideoPreLoader.clearPending();
    }

    /**
     * The new player view is registered with the host activity's scroll-back exclusion list and
     * its own gesture support is turned off.
     */
    protected void initPlayer() {
        playerView = PlayerFactory.getInstance()
                .createPlayerView(getContext(), AppPathUtil.getStoragePath());
        addExcludedScrollBackView(playerView);
        playerView.setSupportGesture(false);
    }

    /**
     * Acts only when the host is a BaseActivity; a detached fragment has a null activity, which
     * fails the instanceof test and is skipped.
     */
    protected void addExcludedScrollBackView(View excludedView) {
        if (excludedView == null) {
            return;
        }
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity)activity;
            if (baseActivity != null) {
                baseActivity.addScrollBackExcludeView(excludedView);
            }
        }
    }

    protected void removeExcludedScrollBackView(View excludedView) {
        if (excludedView == null) {
            return;
        }
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity)activity;
            if (baseActivity != null) {
                baseActivity.removeScrollBackExcludeView(excludedView);
            }
        }
    }

    /**
     * Tears down the current playback: controls, player state, orientation tracking and
     * controller, then recycles the item host so it no longer holds the video. autoPlayOnScroll
     * calls this when the playing row scrolls away.
     */
    public void resetPlayback() {
        hidePlayerController();
        if (playerView != null) {
            playerView.reset();
            playerView.stopOrientation();
            playerView.resetController(0, true);
        }
        if (playController != null) {
            playController.recycle();
        }
    }

    @Override
    public boolean isOverlayVisible() {
        return false;
    }

    @Override
    public void onShareClicked(int viewId) {
        if (playController == null || playController.getVideo() == null) {
            return;
        }
        switch (viewId) {
            case R.id.video_player_share_weixin:
                break;
            case R.id.video_player_share_weixin_circle:
                break;
            case R.id.video_player_share_qq:
                break;
            case R.id.video_player_share_qzone:
                break;
            case R.id.video_player_share_sina:
                break;
        }
    }

    /**
     * Integer division turns milliseconds to seconds before comparing: with tsRpPlay 15, duration
     * 20000 gives 20 and the id is stored, while 14999 gives 14 and it is not. A tsRpPlay of zero
     * or less turns the check off.
     */
    @Override
    public void onProgressUpdate(int position, int duration) {
        if (playController == null) {
            return;
        }
        VideoResInfo curVideo = playController.getVideo();
        if (curVideo == null || curVideo.tsRpPlay <= 0) {
            return;
        }
        if (duration / 1000 >= curVideo.tsRpPlay
                && !TextUtils.equals(lastPlayedId, curVideo.id)) {
            lastPlayedId = curVideo.id;
        }
    }

    /**
     * recordFlag picks recording versus screenshot; for recordings, flag picks "record" or
     * "record_finish", and a non-empty path switches to the detailed report that carries the path.
     */
    @Override
    public void onCaptureAction(boolean recordFlag, boolean flag, String memo, String path) {
        if (playController == null) {
            return;
        }
        VideoResInfo curVideo = playController.getVideo();
        if (curVideo == null) {
            return;
        }
        if (recordFlag) {
            String action = flag ? "record" : "record_finish";
            if (TextUtils.isEmpty(path)) {
                EventReporter.report(getContext(), "scream_record",
                        curVideo.id, action, "full", memo);
            } else {
                EventReporter.reportDetailed(getContext(), "scream_record",
                        action, "full", memo, curVideo.id, path);
            }
        } else {
            EventReporter.report(getContext(), "scream_shot",
                    curVideo.id, "shot", "full", memo);
        }
    }

    /**
     * type 0 is handled as a screenshot and 1 as a recording; any other type is ignored. On
     * success the file is shared first, then a success or failure event is reported.
     */
    @Override
    public void onCaptureResult(int type, boolean success,
                                 String memo, String path, boolean share) {
        if (playController == null) {
            return;
        }
        VideoResInfo video = playController.getVideo();
        if (video == null) {
            return;
        }
        switch (type) {
            case 0:
                if (success) {
                    ShareHelper2.shareFile(getActivity(), video,
                            path, "", "", share);
                    EventReporter.report(getActivity(), "scream_shot",
                            video.id, "shot_suc", "full");
                } else {
                    EventReporter.report(getActivity(), "scream_shot",
                            video.id, "shot_fail", "full");
                }
                break;
            case 1:
                if (success) {
                    ShareHelper2.shareVideoFile(getActivity(), video,
                            path, memo, share);
                    EventReporter.reportDetailed(getActivity(),
                            "scream_record", "record_suc", "full", "",
                            video.id, memo);
                } else {
                    EventReporter.reportDetailed(getActivity(),
                            "scream_record", "record_fail", "full", "",
                            video.id, memo);
                }
                break;
        }
    }

    /**
     * The view must be a ListView or the casts throw, and they run before the null checks. The
     * position comes from getPosition, falling back to getViewType; if both are -1 nothing
     * happens.
     */
    protected void autoPlayOnScroll(AbsListView view, int firstVisibleItem,
                                    int visibleItemCount) {
        int headerCount = ((ListView) view).getHeaderViewsCount();
        int footerCount = ((ListView) view).getFooterViewsCount();
        if (playController == null || !isVisible) {
            return;
        }
        if (firstVisibleItem > headerCount + footerCount) {
            int pos = playController.getPosition();
            if (pos == -1) {
                pos = playController.getViewType();
            }
            if (pos == -1) {
                return;
            }
            int lastPos;
            // Example: headerCount 1, visible rows 5..9, visibleItemCount 5: start is 4, and 9 > 5
            // gives lastPos 8; a playing position of 2 lies outside 4..8 and, in portrait, resets
            // playback.
            int start = view.getFirstVisiblePosition() - headerCount;
            int end = view.getLastVisiblePosition() - headerCount;
            // When the last visible row goes past headerCount + visibleItemCount - 1, the upper bound
            // is counted from the first visible row: start + visibleItemCount - 1.
            if (view.getLastVisiblePosition() > headerCount + visibleItemCount - 1) {
                lastPos = start + visibleItemCount - 1;
            } else {
                lastPos = end;
            }
            // Only in portrait; in landscape the player is never reset by scrolling.
            boolean show = playerView.isPortrait()
                    && (pos < start || pos > lastPos);
            if (show) {
                resetPlayback();
            }
        }
    }

    /**
     * Delegates to the bound item's VideoController showControls; with no host or no controller it
     * does nothing.
     */
    protected void hidePlayerController() {
        if (playController != null) {
            VideoController controller = playController.getController();
            if (controller != null) {
                controller.showControls();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // A pending load is dropped only when the first visible row changed and neither the first
        // load nor a flagged load is waiting; otherwise it still runs.
        if (pendingLoadTask != null && this.firstVisibleItem != firstVisibleItem
                && !loadPending && !firstLoadPending) {
            handler.removeCallbacks(pendingLoadTask);
            pendingLoadTask = null;
        }
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
        this.totalItemCount = totalItemCount;

        autoPlayOnScroll(view, firstVisibleItem, visibleItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Leaving the idle state calls pauseVideo; super is called last, after lastScrollState has
        // been compared.
        if (lastScrollState == SCROLL_STATE_IDLE &&
                scrollState != SCROLL_STATE_IDLE) {
            pauseVideo();
        }

        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                Logger2.log(TAG, "firstVisibleItem : " + firstVisibleItem +
                        "; visibleItemCount : " + visibleItemCount);
                // On idle, preloads outside the new window are cancelled before a fresh load is
                // scheduled, so cachedItems holds only in-window positions when the load runs.
                onVisibilityChanged(false);
                scheduleLoad();
                break;
            case SCROLL_STATE_TOUCH_SCROLL:
                break;
            case SCROLL_STATE_FLING:
                break;
        }
        super.onScrollStateChanged(view, scrollState);
    }

    /**
     * Calls resume on the item host; with no host it does nothing.
     */
    private void pauseVideo() {
        if (playController != null) {
            playController.resume();
        }
    }

    /**
     * 滚动停息智能加载及相应的逻辑入口.
     */
    public void scheduleLoad() {
        // Each call posts a new task 1200 ms later; repeated idle states can leave several posts,
        // and onRefreshRequested then skips positions already cached.
        if (handler != null) {
            pendingLoadTask = new WeakFragmentRunnable(this);
            handler.postDelayed(pendingLoadTask, 1200);
        }
    }

    /**
     * 重新加载可见区域的项目
     */
    protected void reloadVisibleItems() {
        // Any waiting load is removed, every cached preload is cancelled by the forced pass, and a
        // new load is scheduled for whatever window is current when it runs.
        if (pendingLoadTask != null && handler != null) {
            handler.removeCallbacks(pendingLoadTask);
            pendingLoadTask = null;
        }
        firstVisibleItem = -1;
        onVisibilityChanged(true);
        scheduleLoad();
    }

    /**
     * 刷新加载请求列表
     */
    private void onRefreshRequested() {
        // Example: firstVisibleItem 3, visibleItemCount 4, five items: positions 3 and 4 are
        // checked, 5 and 6 are out of range; a VideoResInfo at an uncached position is cached and
        // preloaded.
        if (firstLoadPending) {
            firstLoadPending = false;
        }
        int count = items.size();
        VideoItem item = null;
        for (int loc = firstVisibleItem;
             loc < firstVisibleItem + visibleItemCount;
             loc++) {
            if (loc >= 0 && loc < count) {
                item = items.get(loc);
                if (item instanceof VideoResInfo
                        && !cachedItems.containsKey(loc)) {
                    cachedItems.put(loc, (VideoResInfo) item);
                    startItemLoad((VideoResInfo)item);
                }
            }
        }
        if (loadPending) {
            loadPending = false;
        }
    }

    /**
     * 缓存列表中的item进入、滑出可视区域的逻辑区分.
     * @param forced 是否强制转换缓存为取消
     */
    private void onVisibilityChanged(boolean forced) {
        // forced cancels every entry; otherwise only positions outside firstVisibleItem to
        // firstVisibleItem + visibleItemCount - 1 go, e.g. window 3..6 drops 2 and 7. Removal goes
        // through the iterator so the map can change during the loop.
        if (cachedItems.size() > 0) {
            Set<Integer> keys = cachedItems.keySet();
            VideoResInfo item = null;
            for (Iterator<Integer> iterator = keys.iterator();
                 iterator.hasNext();) {
                int loc = iterator.next();
                if (forced || loc < firstVisibleItem || loc
                        >= firstVisibleItem + visibleItemCount) {
                    item = cachedItems.get(loc);
                    if (item != null) {
                        cancelItemLoad(item);
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * Removes the waiting task, cancels every started preload, and sets firstLoadPending so the
     * next first load is again protected from onScroll.
     */
    public void cancelAllLoads() {
        if (pendingLoadTask != null && handler != null) {
            handler.removeCallbacks(pendingLoadTask);
            pendingLoadTask = null;
        }
        if (cachedItems != null) {
            if (cachedItems.size() <= 0) {
                return;
            }
            Set<Integer> keys = cachedItems.keySet();
            VideoResInfo item = null;
            for (Iterator<Integer> iterator = keys.iterator(); iterator.hasNext();) {
                int loc = iterator.next();
                item = cachedItems.get(loc);
                if (item != null) {
                    cancelItemLoad(item);
                    iterator.remove();
                }
            }
        }
        firstLoadPending = true;
    }

    /**
     * Hands the item to VideoPreLoader for pre-caching; the log line reads item.title, so the item
     * must not be null.
     */
    public void startItemLoad(VideoResInfo item) {
        VideoPreLoader.preCache(item);
        Logger2.log(TAG, "startLoad : " + item.title);
    }

    public void cancelItemLoad(VideoResInfo item) {
        VideoPreLoader.cancelPreCache(item);
        Logger2.log(TAG, "cancelLoad : " + item.title);
    }

    protected void ensureItemsList() {
        if (items == null) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Whenever a result video is returned, this fragment must implement VideoInfoConsumer,
        // or the cast throws.
        VideoResInfo resultVideo =
                VideoResultHelper.getResultVideo(this, requestCode, resultCode, data);
        if (resultVideo != null) {
            ((VideoInfoConsumer) this).accept(resultVideo);
        }
    }
}
