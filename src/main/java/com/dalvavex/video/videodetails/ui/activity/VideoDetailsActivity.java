/*
 * Hosts the video details screen: the player base class supplies the player, and this activity
 * places a details fragment built from the launching intent's extras. A new intent that carries
 * video info swaps in a fresh fragment. The sending package is read from each intent into the
 * shared static fromPackage, and when the screen finishes, a source listed in EXCLUDED_PACKAGES is
 * brought back through its launcher activity. Touch events go to registered TouchListener objects
 * before normal dispatch, and stats are flushed when the activity is destroyed.
 */
package com.dalvavex.video.videodetails.ui.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.video.R;
import com.dalvavex.video.VideoSdk;
import com.dalvavex.video.base.PlayerActivity;
import com.dalvavex.video.base.lifecycle.BackgroundPlayerLifecycle;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.player.PlayerConst;
import com.dalvavex.video.video.VideoListFragment;
import com.dalvavex.video.videodetails.ui.fragment.RecentVideoStack;
import com.dalvavex.video.videodetails.ui.fragment.VideoPgcDetailsFragment;
import com.dalvavex.video.widget.video.VideoPreLoader;
import com.dalvavex.video.widget.video.VideoStatHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 视频详情页
 */
public class VideoDetailsActivity extends PlayerActivity {

    /**
     * Intent extra keys; the whole extras bundle is handed to the details fragment as its
     * arguments, so these keys reach the fragment unchanged.
     */
    public static final String EXTRA_VIDEO_INFO = "param_video_info";

    public static final String EXTRA_VIDEO_POS = "param_video_pos";

    public static final String EXTRA_IS_JUMP_FROM_HOME_PAGE = "param_is_jump_from_home_page";

    public static final String EXTRA_IS_SCROLL_TO_COMMENT_CLICKED = "param_is_scrol_to_comment_clicked";
    public static final String EXTRA_UI_STYLE = "param_ui_style";

    public static final String EXTRA_UI_ASPECT_RATIO = "param_ui_aspectratio";

    public static final String EXTRA_UI_COLUMN = "param_ui_column";

    public static final String EXTRA_VIDEO_ORDER = "param_video_order";

    public static final String EXTRA_CLICK_FROM = "param_click_from";

    public static final String EXTRA_FROM_PKG = "param_from_pkg";

    public static final String EXTRA_APP_ID = "param_app_id";

    public static final String EXTRA_FROM_ON_NEW_INTENT = "param_from_on_new_intent";

    public static final String EXTRA_IS_AUTO_PLAY = "param_is_auto_play";

    public static final int DEFAULT_CODE = 0x1111;

    public static final String EXTRA_VIDEO_TOPIC_INFO = "param_video_topic_info";

    public static final String EXTRA_VIDEO_TOPIC_PAGE_NUM = "param_video_topic_page_num";

    private static final String TAG = "VideoDetailsActivity";

    /**
     * Package that sent the current intent, shared statically; each parseFromPackage call
     * overwrites it and a relaunch in finish() clears it.
     */
    public static String fromPackage;

    /**
     * Source packages listed here are relaunched through their launcher activity when this screen
     * finishes; any other source is left alone.
     */
    private static final ArrayList<String> EXCLUDED_PACKAGES = new ArrayList<>();

    static {
        EXCLUDED_PACKAGES.add("com.example.browser");
    }

    /**
     * Style value passed to the fragment and player; 2 selects the "detail" tag when buffering
     * stats are flushed, any other value selects "detail2".
     */
    private int uiStyle = 2;
    /**
     * Notified of every touch before the normal dispatch; null entries are skipped.
     */
    private ArrayList<TouchListener> touchListeners = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the shared recent-video stack before any content is created for this screen.
        RecentVideoStack.clear();
        // Records the source package at creation so launchPendingPackage can see it when the
        // screen finishes.
        parseFromPackage(getIntent());
        // The player follows start and stop only when the SDK setting asks for pause on stop.
        if (VideoSdk.getInstance().getSetting().isAutoPauseOnStop()) {
            // 监听onStop的状态
            setLifecycle(new BackgroundPlayerLifecycle());
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
    }

    @Override
    protected boolean hasVideoInfo() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }

        VideoResInfo vp = intent.getParcelableExtra(EXTRA_VIDEO_INFO);

        return vp != null;
    }

    @Override
    protected void onDestroy() {
        // Stats are flushed before the base class tears down.
        VideoStatHelper.flushStats(this);
        VideoStatHelper.flushBuffering(this, uiStyle == 2 ? "detail" : "detail2");
        super.onDestroy();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Runs before the null check, so a null intent also clears fromPackage.
        parseFromPackage(intent);

        if (intent != null) {
            // The new intent must be stored first, because hasVideoInfo() reads getIntent().
            setIntent(intent);
            if (hasVideoInfo()) {
                // Set before getExtras() so the bundle handed to the new fragment carries false.
                intent.putExtra(EXTRA_IS_JUMP_FROM_HOME_PAGE, false);
                // Replacing the fragment shows the new video in this same activity instead of
                // opening another screen.
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.common_content_layout, VideoPgcDetailsFragment.newInstance(intent.getExtras()))
                        .commit();
            }
        }
    }

    @Override
    protected Fragment createFragment() {
        // The style is fixed to 2 and written both into the fragment arguments and into the
        // player, so the two get the same value.
        uiStyle = 2;
        Bundle args = getIntent().getExtras();
        args.putInt(EXTRA_UI_STYLE, uiStyle);
        VideoPgcDetailsFragment pgcDetailsFragment = VideoPgcDetailsFragment.newInstance(args);
        player.setStyle(uiStyle);
        return pgcDetailsFragment;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The player gets the first chance at each key; only keys it does not consume reach the
        // activity.
        if (player != null && player.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void releaseResources() {
        super.releaseResources();

        // After the base release, pending preloads are dropped and the player constants released.
        VideoPreLoader.clearPending();
        PlayerConst.release();
    }

    @Override
    public void finish() {
        // The source app is relaunched only after this activity has been asked to finish.
        super.finish();
        launchPendingPackage();
        // Marks that a detail screen opened through VideoListFragment's pull jump has finished,
        // for that fragment to read.
        if (VideoListFragment.sPullJumpDetail) {
            VideoListFragment.sPullJumpDetailFinish = true;
        }
    }

    /**
     * A missing extra leaves fromPackage null, since getStringExtra returns null for an absent
     * key.
     */
    private void parseFromPackage(Intent intent) {
        if (intent == null) {
            fromPackage = null;
            return;
        }

        fromPackage = intent.getStringExtra(EXTRA_FROM_PKG);
    }

    private void launchPendingPackage() {
        // A null fromPackage matches no entry. fromPackage is cleared after the relaunch so a
        // later finish does not start the app again.
        if (EXCLUDED_PACKAGES.contains(fromPackage)) {
            launchApp(fromPackage);
            fromPackage = null;
        }
    }

    // 通过启动器入口重新拉起来源应用
    private static void launchApp(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        // Only activities declared with MAIN and the LAUNCHER category are candidates.
        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager pManager = AppContextHolder.getContext().getPackageManager();
        if (pManager == null) {
            return;
        }

        // Each failing step returns quietly: no package manager, no launcher activities, or none
        // from the requested package.
        List<ResolveInfo> apps = pManager.queryIntentActivities(mainIntent, 1);
        if (apps == null || apps.size() == 0) {
            return;
        }

        String className = null;
        // The first launcher activity of the package is used; with two entries from that package,
        // the earlier one in the list wins.
        for (ResolveInfo ri : apps) {
            if (ri == null || ri.activityInfo == null) {
                continue;
            }

            if (packageName.equals(ri.activityInfo.packageName)) {
                className = ri.activityInfo.name;
                break;
            }
        }

        if (TextUtils.isEmpty(className)) {
            return;
        }

        mainIntent.setClassName(packageName, className);
        // NEW_TASK lets the start proceed from the context held by AppContextHolder, which need
        // not be an activity; RESET_TASK_IF_NEEDED brings an existing task of that app forward.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        AppContextHolder.getContext().startActivity(mainIntent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Listeners only observe: their return values are ignored and the event still reaches
        // super.dispatchTouchEvent. The list is iterated directly, so a listener must not add or
        // remove listeners from inside onTouchEvent.
        for (TouchListener listener : touchListeners) {
            if (listener == null) {
                continue;
            }
            listener.onTouchEvent(ev);
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Duplicates are allowed; a listener added twice is called twice per event, and each remove()
     * call drops one copy.
     */
    public void addTouchListener(TouchListener listener) {
        touchListeners.add(listener);
    }

    public void removeTouchListener(TouchListener listener) {
        touchListeners.remove(listener);
    }

    /**
     * Callback for raw touches seen by this activity; dispatchTouchEvent does not use the returned
     * boolean.
     */
    public interface TouchListener {
        boolean onTouchEvent(MotionEvent event);
    }
}
