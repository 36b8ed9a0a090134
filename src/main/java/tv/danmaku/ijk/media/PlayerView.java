/*
 * Hosts a video player inside a RelativeLayout. It inflates its own control layout, drives a
 * PlayerViewProxy engine, and turns the engine's callbacks, posted onto the main looper, into
 * changes of the status field; setStatus then maps each status to what the controller, center box
 * and loading views show. One main-looper handler carries the delayed UI steps, from progress sync
 * and auto-hide to load timeouts and the recording countdown, and release drops it so later sends
 * do nothing. Touch gestures, volume keys and the orientation sensor drive seek, volume,
 * brightness and rotation, while switchFullscreen and applyScreenLayout move the view between its
 * inline size and fullscreen. A host creates it with an Activity context, calls play or playVideo,
 * forwards onResume and onPause, and calls release last.
 */
package tv.danmaku.ijk.media;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvavex.network.NetworkUtils;
import com.dalvavex.report.ErrorReporter;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.DeviceUtils;
import com.dalvavex.utils.DisplayUtils;
import com.dalvavex.utils.FormatUtil;
import com.dalvavex.utils.Logger2;
import com.dalvavex.utils.Md5Util;
import com.dalvavex.utils.PrefUtils;
import com.dalvavex.utils.ToastUtil;
import com.dalvavex.video.R;
import com.dalvavex.video.VideoSdk;
import com.dalvavex.video.player.PlayerListener;
import com.dalvavex.video.player.PlayerViewProxy;
import com.qihoo.videocloud.view.QHVCTextureView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.qihoo.videocloud.LocalServer;

import tv.danmaku.ijk.media.support.NetworkStatusObserver;
import tv.danmaku.ijk.media.support.PlayerController;
import tv.danmaku.ijk.media.support.PlayerGestureListener;
import tv.danmaku.ijk.media.support.PlayerUtils;
import tv.danmaku.ijk.media.support.view.InjectView;
import tv.danmaku.ijk.media.support.view.ViewFinder;
import tv.danmaku.ijk.media.support.view.ViewHelper;

public class PlayerView extends RelativeLayout {

    /**
     * Message codes handled by the main-looper handler below. Together with codes 1 to 3 declared
     * further down, every value is distinct, so removeMessages for one code never cancels a
     * different kind of pending work.
     */
    private static final int MSG_HIDE_CONTROLLER = 4;
    private static final int MSG_RETRY_PLAY = 5;
    private static final int MSG_LOADING_TIMEOUT = 6;
    private static final int MSG_HIDE_AT_ONCE = 7;
    private static final int MSG_HIDE_PLAY_RATE = 8;
    private static final int MSG_RECORD_ERROR = 9;
    private static final int MSG_RECORD_DISABLED = 10;
    private static final int MSG_ENABLE_STOP_RECORD = 11;
    private static final int MSG_RECORD_TIMEOUT = 12;
    private static final int MSG_SHOT_ERROR = 13;

    private static final int MAX_VIEW_SPEED = 10;

    /**
     * Default delay before the controller, the play-rate badge and the "at_once" extra views hide
     * themselves. The same value is used as the auto-hide duration passed to showController.
     */
    private static final int CONTROL_HIDE_DELAY_MS = 2000;

    public static final String CONTROL_VIEW_TAG = "player_control_view_tag";
    public static final String CONTROL_FULL_VIEW_TAG = "player_control_full_view_tag";

    /**
     * Selects the wording in checkNetworkTip: NET_TIP_PLAY for a fresh start, NET_TIP_RESUME for
     * resuming a paused or interrupted video.
     */
    private static final int NET_TIP_PLAY = 1;
    private static final int NET_TIP_RESUME = 2;

    /**
     * When true, checkNetworkTip blocks playback on mobile data behind a confirmation tip instead
     * of a passing banner. refreshNetworkPolicy recomputes it before each play, and
     * confirmPlayOverMobile clears it. It is static, so one confirmation covers every player
     * instance.
     */
    private static volatile boolean show4gWarning;

    /**
     * Delay between a gesture's touch-up and the MSG_GESTURE_END message that closes the seek,
     * volume and brightness overlays.
     */
    private static final int SEEK_SYNC_DELAY_MS = 500;

    private static final int STATE_IDLE = 0;
    private static final int STATE_ACTIVE = 1;

    /**
     * Static so a mute choice carries over to every later start in any instance. setMute writes
     * it, and muteIfGlobal applies it in startEngine before the engine starts.
     */
    private static volatile boolean globalMute;

    /**
     * Path of the latest recording. startRecording sets it once the engine accepts the file, and
     * the onRecordSuccess callback hands it to the extra listener.
     */
    private static String recordPath;

    public static final String CONTROL_END_VIEW_TAG = "player_control_end_view_tag";
    public static final String CONTROL_IDLE_VIEW_TAG = "player_control_idle_view_tag";
    public static final String FLOAT_SEEKBAR_CONTAINER_TAG = "float_seekbar_container_tag";

    /**
     * Layout presets chosen by the host through setStyle. They decide which top-box views show,
     * whether auto-rotation and the fullscreen button apply, whether buffering shows a loading
     * state, and the label that styleName returns for reports.
     */
    public static final int STYLE_DETAIL = 0;
    public static final int STYLE_LATER = 1;
    public static final int STYLE_EMBED = 2;
    public static final int STYLE_DETAIL2 = 3;
    public static final int STYLE_DETAIL3 = 4;
    public static final int STYLE_SUBJECT = 5;
    public static final int STYLE_TIMELINE = 6;
    public static final int STYLE_THEME = 7;

    /**
     * switchPlayRate cycles 1.0, 1.8, 3.8 and back to 1.0, comparing with ==. A rate that matches
     * none of these three leaves the cycle where it is and is simply applied again.
     */
    public static final float SPEED_NORMAL = 1.0f;
    public static final float SPEED_DOUBLE = 1.8f;
    public static final float SPEED_FOURFOLD = 3.8f;

    public static final int STATE_LOADING = 1;

    /**
     * Sentinel for "not read yet": the volume-key handler stores it in initialVolume so
     * adjustVolume reads the stream volume again.
     */
    public static final int NO_VALUE = -1;

    public static final int VOLUME_MIN = 0;
    public static final int VOLUME_MID = 1;
    public static final int VOLUME_MAX = 2;

    private static final String LOG_TAG = "PlayerView";

    private static final int MSG_SYNC_PROGRESS = 1;
    private static final int MSG_SEEK = 2;
    private static final int MSG_GESTURE_END = 3;

    /**
     * Resume point per video id, in milliseconds, shared by all instances. It is static and may be
     * reached from more than one thread, so all access goes through the synchronized static
     * methods.
     */
    private static final Map<String, Integer> playerCodes = new HashMap<>();
    private static boolean debugFlag = false;
    /**
     * Shared by every instance. reset puts it back to 1.0, and onPrepared pushes it to the engine
     * once a video is ready.
     */
    public static float playRate = 1.0f;

    /**
     * Read once when the class is first loaded, through the application context holder, so that
     * holder must already hold a context by then.
     */
    private static final int thumbOffset = AppContextHolder.getContext().getResources()
            .getDimensionPixelOffset(R.dimen.thumb_offset);

    private OnPlayListener playListener;
    private OnExtraCtrlListener extraListener;
    private AudioManager audioManager;
    private int maxVolume;

    @InjectView(idName = "video_view")
    private QHVCTextureView videoView;

    private PlayerViewProxy playerEngine;
    /**
     * Created lazily by switchFullscreen inside the Activity's content view, unless the host
     * supplies one through setFullEmbedView.
     */
    private FullEmbedView fullEmbedView;
    private View fullCtrlView;
    /**
     * Set when setFullCtrlView replaces an existing full-screen control view with a different one.
     * On its next run, switchFullscreen removes the old tagged view from the decor content and
     * adds the new one.
     */
    private boolean fullCtrlDirty;

    @InjectView(idName = "app_video_box")
    private PlayerController playerController;

    private String playStatVideoId;
    private long bufferStartTime;
    private String bufferVideoId;
    /**
     * True from onPrepared until reset. Progress ticks are dropped and buffering times are not
     * recorded while it is false.
     */
    private boolean prepared;
    private boolean buffering;
    private long totalDuration;
    private boolean seekTracking;
    private boolean controllerShowing;
    /**
     * Position captured by pauseOperation and by the error state. onResume seeks back to it when
     * it is above 0.
     */
    private int lastPosition;
    /**
     * Baseline brightness for the current gesture. scheduleGestureEnd sets it to -1, so the next
     * gesture reads the window's brightness again.
     */
    private float brightnessLevel;
    /**
     * Set when playback is prepared or resumed, and cleared by showErrorState. A paused status
     * only shows the controller once this is true, and onCenterPlayClick leaves the controller up
     * without an auto-hide while it is false.
     */
    private boolean started;
    private boolean gestureEnabled;
    private OrientationEventListener orientationListener;
    private int style;
    private boolean prevVisible;
    private boolean nextVisible;

    @InjectView(idName = "app_video_seekBar")
    private SeekBar seekBar;

    @InjectView(idName = "bottom_progress")
    private ProgressBar bottomProgress;

    @InjectView(idName = "app_video_currentTime")
    private TextView currentTimeView;

    @InjectView(idName = "app_video_endTime")
    private TextView endTimeView;

    @InjectView(idName = "app_video_center_box")
    private View centerBox;

    @InjectView(idName = "app_video_ctrl_box")
    private View controlBox;

    @InjectView(idName = "app_video_bottom_box")
    private View bottomBox;

    @InjectView(idName = "app_video_top_box")
    private View topBox;

    @InjectView(idName = "tips_info")
    private TextView tipsInfo;

    @InjectView(idName = "app_video_top_share")
    private View shareButton;

    @InjectView(idName = "app_video_top_share_video")
    private View shareVideoButton;

    @InjectView(idName = "app_video_top_record")
    private View recordButton;

    @InjectView(idName = "view_jky_player_cover")
    private SimpleDraweeView coverView;

    @InjectView(idName = "app_video_mute")
    private ImageView muteButton;

    @InjectView(idName = "app_video_mute_outer")
    private ImageView muteOuterButton;

    @InjectView(idName = "video_danmu_switcher")
    private ImageView danmuSwitch;

    @InjectView(idName = "change_play_rate")
    private ImageView playRateIcon;

    @InjectView(idName = "change_play_rate_layout")
    private RelativeLayout playRateLayout;

    @InjectView(idName = "change_play_rate_tip")
    private TextView playRateTip;

    @InjectView(idName = "video_record")
    private View recordBox;

    @InjectView(idName = "finish_record_image")
    private ImageView finishRecordImage;

    @InjectView(idName = "video_player_share_lvping")
    private View lvpingButton;

    private String url;
    private String referer;
    private String extraData;
    private long playStartTime;

    @InjectView(idName = "app_video_title")
    private TextView titleView;

    /**
     * Set by the mobile-data confirm button so the next playInternal skips the network check once.
     * playInternal clears it on that path.
     */
    private boolean skipAutoPlay;
    /**
     * Tracks the host lifecycle: onResume sets it and onPause clears it. A video that becomes
     * prepared while this is false is paused at once.
     */
    private boolean attached;
    /**
     * Holds whether the last onPause interrupted loading or playback, so the following onResume
     * resumes it.
     */
    private boolean resumePending;
    private ViewGroup playerContainer;
    private ViewGroup decorContent;

    @InjectView(idName = "view_jky_player_tip_control")
    private View tipControl;
    @InjectView(idName = "view_jky_player_tip_text")
    private TextView tipText;
    @InjectView(idName = "view_jky_player_tv_continue")
    private TextView continueButton;
    @InjectView(idName = "view_jky_player_tv_watch_later")
    private TextView watchLaterButton;

    private PlayerGestureListener gestureHandler;
    private Runnable gestureRunnable;

    @InjectView(idName = "app_video_finish")
    private View finishView;
    @InjectView(idName = "app_video_finish_alpha")
    private View finishAlphaView;
    @InjectView(idName = "app_video_finish_proxy")
    private View finishProxyView;
    @InjectView(idName = "app_video_finish2")
    private View finishView2;

    private String coverUrl;
    private String videoId;
    private String videoUrlId;
    private String defaultDuration;
    /**
     * Despite the unit in its name, it holds a per-mille value on the same 0 to 1000 scale as the
     * seek bar's secondary progress. onBufferingUpdate computes it and reset puts it back to 0.
     */
    private long secondaryBufferMs;
    /**
     * While set in landscape, the auto-hide message is ignored and the controller stays visible.
     */
    private boolean pauseLock;
    private long recordStartTime;
    private long recordEndTime;
    private long maxDuration;
    /**
     * Largest duration and position seen by progress ticks for the current video id. setVideoId
     * zeroes them when the id changes, and maxPosition goes into the play-time stat.
     */
    private long maxPosition;
    private long startPosition;
    private int videoWidth;
    private int videoHeight;
    private OnVideoStateListener videoListener;

    @InjectView(idName = "app_video_menu")
    private View menuView;

    @InjectView(idName = "app_video_shgk")
    private ImageView shgkIcon;

    @InjectView(idName = "app_video_fastForward_box")
    private View fastForwardBox;

    @InjectView(idName = "app_video_fastForward_target", parentIdName = "app_video_fastForward_box")
    private View fastForwardTarget;

    @InjectView(idName = "app_video_fastForward_all", parentIdName = "app_video_fastForward_box")
    private View fastForwardAll;

    @InjectView(idName = "fastForward_progress", parentIdName = "app_video_fastForward_box")
    private ProgressBar fastForwardProgress;

    @InjectView(idName = "app_video_fastForward_icon", parentIdName = "app_video_fastForward_box")
    private ImageView fastForwardIcon;

    @InjectView(idName = "app_video_volume_icon")
    private ImageView volumeIcon;

    @InjectView(idName = "app_video_brightness_box")
    private View brightnessBox;

    @InjectView(idName = "app_video_volume_box")
    private View volumeBox;

    @InjectView(idName = "app_video_volume")
    private ProgressBar volumeBar;

    @InjectView(idName = "app_video_brightness")
    private ProgressBar brightnessBar;

    @InjectView(idName = "app_video_brightness_icon")
    private ImageView brightnessIcon;

    @InjectView(idName = "view_jky_player_center_control")
    private View centerControl;

    @InjectView(idName = "view_jky_player_center_play")
    private View centerPlay;

    @InjectView(idName = "view_jky_player_center_pre")
    private View centerPre;

    @InjectView(idName = "view_jky_player_center_next")
    private View centerNext;

    @InjectView(idName = "app_video_loading")
    private View loadingView;

    @InjectView(idName = "view_jky_player_fullscreen")
    private View fullscreenButton;

    private long loadStartTime;
    private int bottomBoxMarginAdjust;
    private int progressMarginAdjust;

    /**
     * Target of an ongoing seek gesture in milliseconds, or -1 when none is pending. MSG_SEEK
     * applies it and sets it back to -1.
     */
    private long pendingSeekPos = -1L;
    private boolean portrait = true;
    /**
     * Volume level at the start of the current volume gesture, or -1 so adjustVolume reads it
     * again from the audio manager.
     */
    private int initialVolume = -1;
    // 0 idle, 1 loading, 2 playing, 3 paused, 4 completed, -1 error
    private int status = 0;
    /**
     * Previous status seen by updateCenterControl, used to pick the play/pause animation.
     * onBufferingStop reads 3 as paused by the user.
     */
    private int lastStatus = 0;
    private int customWidth = 0;
    private int customHeight = 0;
    /**
     * Replaced by the observer passed to the constructor before initNetworkCallbacks registers on
     * it.
     */
    private NetworkStatusObserver networkMonitor = new NetworkStatusObserver();
    /**
     * Receives the engine callbacks re-posted from other threads. It is separate from handler,
     * which release sets to null, and release also clears its pending callbacks.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private VolumeChangeReceiver volumeReceiver = new VolumeChangeReceiver();
    private volatile boolean recording = false;
    /**
     * True when the last rendered video was wider than tall. toggleFullscreen uses it to choose
     * between rotating the screen and an in-place fullscreen, and it is passed along with capture
     * results.
     */
    private boolean wideVideo = true;
    /**
     * Cleared by progress ticks within the last second of the video, which makes the record button
     * refuse to start.
     */
    private boolean recordEnabled = true;
    /**
     * Set when the 10-second timeout ends a recording, so stopRecording reports the reason "over"
     * instead of "stop".
     */
    private boolean overRecord = false;
    /**
     * The callback forwards an event only when a play listener exists and
     * NetworkUtils.checkNetwork passes.
     */
    private StatsReporter statsReporter = new StatsReporter(new StatsReporter.ReportCallback() {
        @Override
        public void reportEventExt(String screenType, String videoId, String action, String label, String extra) {
            if (playListener != null && NetworkUtils.checkNetwork(true)) {
                playListener.reportEventExt(screenType, videoId, action, label, extra);
            }
        }
    });
    /**
     * While true, the next passing mobile banner may show and is counted against the video's retry
     * limit. Showing a banner clears it, and reset sets it again for the next video.
     */
    private boolean tipShownFlag = true;
    /**
     * Counts, per video id, the passing network tips counted in checkNetworkTip. From a count of 4
     * that method returns true at once and shows nothing.
     */
    private HashMap<String, Integer> retryCounts = new HashMap<>();
    /**
     * Posted 3 seconds after a network banner appears. Each new banner removes the pending run
     * first, so only the latest one times out.
     */
    private Runnable hideTipRunnable = new Runnable() {
        @Override
        public void run() {
            ViewHelper.hide(tipsInfo);
        }
    };
    /**
     * 0 when the sensor last reported the device upright, 1 when sideways. The orientation
     * listener hands rotation back to the sensor only on a change between the two.
     */
    private int tiltState = 0;

    /**
     * One listener serves every control and dispatches by view id. Ids from the player layout are
     * looked up by name through ViewFinder, the others through R.id.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Logger2.d(LOG_TAG, "onClick" + v);
            if (v.getId() == ViewFinder.getIdRes(context, "view_jky_player_fullscreen")) {
                toggleFullscreen();
            } else if (v.getId() == ViewFinder.getIdRes(context, "view_jky_player_center_play")) {
                onCenterPlayClick();
            } else if (v.getId() == ViewFinder.getIdRes(context, "app_video_finish_proxy") ||
                    v.getId() == ViewFinder.getIdRes(context, "app_video_finish2") ||
                    v.getId() == ViewFinder.getIdRes(context, "app_video_finish_alpha")) {
                onBackClicked();
            } else if (v.getId() == ViewFinder.getIdRes(context, "view_jky_player_tv_continue")) {
                // The tag is written by showErrorTip, which also sets up the tip that holds this
                // button: 0 means retry, 1 means confirm playback on mobile data.
                int tag = (Integer) continueButton.getTag();
                if (tag == 0) {
                    // Retry starts from the resume point stored for this video, or from -1 when
                    // none is stored.
                    playInternal(url, getPlayerCode(videoId));
                    String name = styleName(style);
                    if (style != STYLE_TIMELINE && style != STYLE_THEME) {
                        if (playListener != null)
                            playListener.reportEvent("scream_play", videoId, "retryvideo", name);
                    } else {
                        if (playListener != null)
                            playListener.reportEventExt("scream_play", videoId, "retryvideo", name, extraData);
                    }
                } else if (tag == 1) {
                    // 大流量时
                    if (playListener != null)
                        playListener.reportEvent("scream_detail", videoId, "confirmplay", "gprs_confirm");
                    // Set before confirming so that any playInternal reached from
                    // confirmPlayOverMobile skips the mobile check this one time.
                    skipAutoPlay = true;
                    confirmPlayOverMobile();
                }
            } else if (v.getId() == ViewFinder.getIdRes(context, "view_jky_player_tv_watch_later")) {
                if (playListener != null) {
                    playListener.onWatchLater();
                }
                if (playListener != null)
                    playListener.reportEvent("scream_watchlater", videoId, "clicklater", "gprs_confirm");
                setWatchLaterState(true);
            } else if (v.getId() == ViewFinder.getIdRes(context, "view_jky_player_center_pre")) {
                goPrevious();
            } else if (v.getId() == ViewFinder.getIdRes(context, "view_jky_player_center_next")) {
                goNext();
            } else if (v.getId() == R.id.video_player_share_weixin ||
                    v.getId() == R.id.video_player_share_weixin_circle ||
                    v.getId() == R.id.video_player_share_sina ||
                    v.getId() == R.id.video_player_share_qq ||
                    v.getId() == R.id.video_player_share_qzone) {
                if (extraListener != null)
                    extraListener.onShareClicked(v.getId());
            } else if (v.getId() == R.id.app_video_mute) {
                // Toggles against the engine's current state; setMute also updates the static
                // global mute and the button icon.
                setMute(!playerEngine.isMuted());
            } else if (v.getId() == R.id.app_video_mute_outer) {
                setMute(!playerEngine.isMuted());
                // The outer mute badge hides itself once tapped, since the user has just chosen a
                // state.
                updateMuteIcon(false);
            } else if (v.getId() == ViewFinder.getIdRes(context, "change_play_rate_layout")) {
                switchPlayRate();
            } else if (v.getId() == R.id.video_player_share_jieping) {
                if (extraListener != null) {
                    extraListener.onCaptureAction(false, true, "", "");
                    // Controls are hidden before the snapshot is taken.
                    hideControllerViews();
                    takeScreenshot();
                }
            } else if (v.getId() == R.id.video_player_share_lvping) {
                if (recordEnabled) {
                    if (!isPlaying()) {
                        sendMessage(MSG_RECORD_DISABLED);
                    } else if (extraListener != null) {
                        extraListener.onCaptureAction(true, true, "", "");

                        // 录屏时恢复正常速度
                        if (playRate != SPEED_NORMAL) {
                            // The static rate is reset as well, so the icon and later resets agree
                            // with the engine.
                            playRate = SPEED_NORMAL;
                            applyPlayRate(playRate);
                        }

                        hideControllerViews();
                        startRecording();
                    }
                }
            } else if (v.getId() == R.id.finish_record_image) {
                if (null != extraListener)
                    stopRecording();
            }
        }
    };

    private float lastSeekPercent = -1.0f;

    /**
     * Runs all delayed UI work on the main looper. release removes its messages and sets it to
     * null, and every send or cancel helper checks for null, so calls made after release do
     * nothing.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SYNC_PROGRESS:
                    syncProgress();
                    break;
                case MSG_SEEK:
                    // A pending gesture seek is applied unless the player is idle or completed,
                    // and it also becomes the stored resume point. Clearing pendingSeekPos
                    // afterwards keeps hideGestureBoxes from sending it twice.
                    if (status != 0 && status != 4 && pendingSeekPos >= 0L) {
                        seekEngine((int) pendingSeekPos);
                        putPlayerCode(videoId, (int) pendingSeekPos);
                        pendingSeekPos = -1L;
                    }
                    break;
                case MSG_GESTURE_END:
                    onGestureEnd(msg.obj);
                    break;
                case MSG_HIDE_CONTROLLER:
                    // Nothing is hidden in landscape while the controller is locked.
                    if (!isPortrait() && pauseLock) {
                        break;
                    }
                    autoHideController();
                    break;
                case MSG_RETRY_PLAY:
                    playInternal(url, 0);
                    break;
                case MSG_LOADING_TIMEOUT:
                    onLoadTimeout();
                    break;
                case MSG_HIDE_AT_ONCE:
                    hideAtOnceViews();
                    break;
                case MSG_HIDE_PLAY_RATE:
                    ViewHelper.hide(playRateLayout);
                    break;
                case MSG_RECORD_ERROR:
                    // The toast's text is centered by looking up the platform's "message" text
                    // view inside the toast view. If the toast has no view or no such child, the
                    // call throws, and the catch falls back to a plain ToastUtil toast with the
                    // same text.
                    try {
                        Toast toast = Toast.makeText(AppContextHolder.getContext(),
                                getResources().getString(R.string.player_record_error), Toast.LENGTH_SHORT);
                        getResources();
                        int systemTxtViewId = Resources.getSystem().getIdentifier("message", "id", "android");
                        ((TextView) toast.getView().findViewById(systemTxtViewId)).setGravity(Gravity.CENTER);
                        toast.show();
                    } catch (Exception e) {
                        ToastUtil.showShort(getContext(), getResources().getString(R.string.player_record_error));
                    }
                    break;
                case MSG_RECORD_DISABLED:
                    ToastUtil.showShort(getContext(), getResources().getString(R.string.player_record_disable));
                    break;
                case MSG_ENABLE_STOP_RECORD:
                    // Sent one second after recording starts, so a recording is at least that long
                    // before the stop button becomes usable.
                    finishRecordImage.setAlpha(1f);
                    finishRecordImage.setClickable(true);
                    break;
                case MSG_RECORD_TIMEOUT:
                    // Sent ten seconds after recording starts. overRecord is set before stopping
                    // so the reported reason is "over".
                    overRecord = true;
                    stopRecording();
                    break;
                case MSG_SHOT_ERROR:
                    try {
                        Toast toast = Toast.makeText(AppContextHolder.getContext(),
                                getResources().getString(R.string.player_shot_error), Toast.LENGTH_SHORT);
                        getResources();
                        int systemTxtViewId = Resources.getSystem().getIdentifier("message", "id", "android");
                        ((TextView) toast.getView().findViewById(systemTxtViewId)).setGravity(Gravity.CENTER);
                        toast.show();
                    } catch (Exception e) {
                        ToastUtil.showShort(getContext(), getResources().getString(R.string.player_shot_error));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private ArrayList<View> extraViews = new ArrayList<>();
    private Context context;
    private String extraTag;

    /**
     * The context is cast to Activity in many methods, so it must be an Activity. The given
     * observer replaces the default one before initViews registers callbacks on it.
     */
    public PlayerView(Context context, NetworkStatusObserver networkStatus, String tag) {
        super(context);
        this.context = context;
        this.networkMonitor = networkStatus;
        this.extraTag = tag;
        initViews();
    }

    /**
     * bindClicks must run first: it inflates the layout and fills the injected fields that
     * initEngine (videoView), initGesture (playerController) and updateMuteButton (muteButton)
     * use.
     */
    private void initViews() {
        bindClicks();
        initEngine();
        initAudio();
        initGesture();
        initOrientationListener();
        initNetworkCallbacks();
        updateMuteButton();
    }

    private void muteIfGlobal() {
        if (playerEngine != null && globalMute) {
            setMute(true);
        }
    }

    /**
     * With init true, the outer mute badge shows only while the engine is muted. With false it is
     * always hidden; showBottomBox passes false so the badge does not sit next to the controller's
     * own mute button.
     */
    private void updateMuteIcon(boolean init) {
        if (init) {
            if (playerEngine != null) {
                if (playerEngine.isMuted()) {
                    ViewHelper.show(muteOuterButton);
                } else {
                    ViewHelper.invisible(muteOuterButton);
                }
            }
        } else {
            ViewHelper.invisible(muteOuterButton);
        }
    }

    private void bindClicks() {
        // The layout is inflated into this view and the annotated fields are filled from it before
        // any listener is attached.
        ViewHelper.injectViews(this, View.inflate(context, R.layout.view_super_player, this));
        setupSeekBar(seekBar);
        ViewHelper.setOnClick(muteButton, clickListener);
        ViewHelper.setOnClick(muteOuterButton, clickListener);
        ViewHelper.setOnClick(fullscreenButton, clickListener);
        ViewHelper.setOnClick(finishProxyView, clickListener);
        ViewHelper.setOnClick(finishAlphaView, clickListener);
        ViewHelper.setOnClick(centerPlay, clickListener);
        ViewHelper.setOnClick(centerPre, clickListener);
        ViewHelper.setOnClick(centerNext, clickListener);
        ViewHelper.setOnClick(continueButton, clickListener);
        ViewHelper.setOnClick(watchLaterButton, clickListener);
        ViewHelper.setOnClick(shgkIcon, clickListener);
        ViewHelper.setOnClick(menuView, clickListener);
        ViewHelper.setOnClick(playRateLayout, clickListener);
        ViewHelper.setOnClick(findViewById(R.id.video_player_share_weixin), clickListener);
        ViewHelper.setOnClick(findViewById(R.id.video_player_share_weixin_circle), clickListener);
        ViewHelper.setOnClick(findViewById(R.id.video_player_share_sina), clickListener);
        ViewHelper.setOnClick(findViewById(R.id.video_player_share_qq), clickListener);
        ViewHelper.setOnClick(findViewById(R.id.video_player_share_qzone), clickListener);
        ViewHelper.setOnClick(findViewById(R.id.video_player_share_jieping), clickListener);
        ViewHelper.setOnClick(findViewById(R.id.video_player_share_lvping), clickListener);
        ViewHelper.setOnClick(findViewById(R.id.finish_record_image), clickListener);
    }

    private void initEngine() {
        playerEngine = new PlayerViewProxy(context, videoView);
        // Most callbacks are re-posted to the main looper before they touch views or state.
        // onVideoSizeChanged stores the size first. onProgressChange calls its listeners on the
        // calling thread and posts the rest. onRecordSuccess runs entirely on the calling thread.
        playerEngine.setListener(new PlayerListener() {
            @Override
            public void onLoadStart() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateMuteIcon(true);
                        if (playListener != null) {
                            playListener.onPlayStart();
                        }
                        recordLoadTime(true);
                    }
                });
            }

            @Override
            public void onBufferingStart() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Buffering before the first prepare is not timed; only buffering after
                        // onPrepared opens a buffer stat.
                        buffering = true;
                        if (prepared) {
                            recordStatsTime(3);
                        }
                        // DETAIL2 and DETAIL3 show no loading state. For them, buffering at
                        // position 0 is reported as an automatic replay.
                        if (style != STYLE_DETAIL2 && style != STYLE_DETAIL3) {
                            setStatus(1);
                        } else if (getCurrentPos() == 0) {
                            reportPlayAction("autoreplay");
                        }
                        stopRecording();
                    }
                });
            }

            @Override
            public void onBufferingStop() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        buffering = false;
                        // Ignored while paused. If the status seen before buffering was paused,
                        // the user paused during loading, so the engine is paused again and the
                        // controller is left up.
                        if (status != 3) {
                            if (lastStatus == 3) {
                                pausePlayer();
                                setStatus(3);
                                cancelMessage(MSG_HIDE_AT_ONCE);
                            } else if (style != STYLE_DETAIL2 && style != STYLE_DETAIL3) {
                                setStatus(2);
                            } else {
                                // DETAIL2 and DETAIL3 hand the end of buffering to startEngine
                                // with position 0 and then mark the player as playing.
                                startEngine(0);
                                onPlaying();
                            }
                            if (prepared) {
                                recordStatsTime(4);
                            }
                            cancelMessage(MSG_HIDE_CONTROLLER);
                            resetControlsState();
                        }
                    }
                });
            }

            @Override
            public void onPrepared() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If the host paused before the video was ready, the engine is paused and
                        // the status is set to 3 directly, without setStatus, so no controller
                        // appears. On mobile data, pauseForMobile may then pause again behind a
                        // tip.
                        buffering = false;
                        started = true;
                        hideController();
                        onPlaying();
                        recordLoadTime(false);
                        prepared = true;
                        if (!attached) {
                            pausePlayer();
                            status = 3;
                        }
                        if (networkMonitor.isMobile()) {
                            pauseForMobile();
                        }
                        // The current static rate is pushed to the engine once the video is ready.
                        playerEngine.setPlaybackRate(playRate);
                    }
                });
            }

            @Override
            public void onRenderStart() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the first rendered frame, when the video size is known: it may
                        // hand rotation to the sensor, updates wideVideo, and removes the cover.
                        tryAutoRotate();
                        updateWideVideo(videoWidth, videoHeight);
                        hideCover();
                    }
                });
            }

            @Override
            public void onError(final int what, final long extra) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The label joins both error codes, for example what 1 and extra 2 give
                        // "1-2". The second field reads "playload" if the video had been prepared
                        // and "loadvideo" if it failed while loading.
                        if (!statsReporter.isTracking(videoId)) {
                            reportError(String.format(Locale.getDefault(), "%d-%d",
                                    what, extra), prepared ? "playload" : "loadvideo");
                        }
                        stopRecording();
                        hideController();
                        // reset closes the play stat and stops the engine before setStatus(-1)
                        // shows the error state. The retry tip wording depends on whether any
                        // network is connected.
                        reset();
                        setStatus(-1);
                        if (NetworkUtils.isConnected()) {
                            showErrorTip(context.getResources().getString(R.string.small_problem),
                                    context.getResources().getString(R.string.btn_text_retry), 0);
                        } else {
                            showErrorTip(context.getResources().getString(R.string.small_problem2),
                                    context.getResources().getString(R.string.btn_text_retry), 0);
                        }
                        if (playListener != null) {
                            playListener.onPlayError(what, (int) extra);
                        }
                    }
                });
            }

            @Override
            public void onCompletion() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        stopRecording();
                        // A finished video stores 0 as its resume point, so the next open starts
                        // from the beginning.
                        putPlayerCode(videoId, 0);
                        setStatus(4);
                        if (playerEngine != null) {
                            playerEngine.releaseWakeLock();
                        }
                        recordStatsTime(2);
                        if (videoListener != null) {
                            videoListener.onFinishedPlay(videoId);
                        }
                    }
                });
            }

            @Override
            public void onVideoSizeChanged(final int width, final int height) {
                videoWidth = width;
                videoHeight = height;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (videoView != null) {
                            // The texture view is given the width-to-height ratio; for example
                            // 1920 by 1080 gives about 1.78.
                            videoView.setVideoRatio((float) width / height);
                        }
                    }
                });
            }

            @Override
            public void onProgressChange(final int duration, final int position) {
                if (extraListener != null) {
                    extraListener.onProgressUpdate(duration, position);
                }
                if (playListener != null) {
                    playListener.onPlayProgress(duration, position);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Recording is refused within the last second: duration 60000 and position
                        // 59200 leave 800 ms, which disables it. Each tick also stores the resume
                        // point and keeps the largest duration and position seen, for the play
                        // stats. Ticks that run while no video is prepared are dropped.
                        if (!prepared) {
                            return;
                        }
                        if (duration - position <= 1000) {
                            recordEnabled = false;
                        } else {
                            recordEnabled = true;
                        }
                        putPlayerCode(videoId, position);
                        maxDuration = Math.max(getDuration(), duration);
                        maxPosition = Math.max(maxPosition, position);
                    }
                });
            }

            @Override
            public void onBufferingUpdate(long percent) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The percent argument is not used. The secondary bar comes from how much
                        // LocalServer reports available past the current position, added to the
                        // position and scaled to 0 to 1000 over the duration: position 30000,
                        // available 15000 and duration 90000 give 500.
                        long pos = getCurrentPos();
                        long dr = getDuration();
                        int downloadedSize = LocalServer.getFileAvailedSize(
                                videoUrlId, url, (int) pos, (int) dr);
                        secondaryBufferMs = (int) ((pos + downloadedSize) * 1000f / dr);
                    }
                });
            }

            @Override
            public void onRecordSuccess() {
                // Runs on the engine's calling thread. The duration text is the gap between the
                // start and end times set by startRecording and stopRecording, followed by an
                // apostrophe, for example 9500 ms gives "9500'".
                if (extraListener != null) {
                    extraListener.onCaptureResult(1, true, recordEndTime - recordStartTime + "'", recordPath,
                            wideVideo);
                }
            }
        });
    }

    private void initAudio() {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The stream's maximum is the scale for volume gestures and volume keys.
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public void setOnPlayListener(OnPlayListener l) {
        playListener = l;
    }

    public static synchronized void setGlobalMute(boolean muted) {
        globalMute = muted;
    }

    public static void setDebugFlag(boolean debug) {
        debugFlag = debug;
    }

    /**
     * Steps run in a fixed order: animations and the orientation sensor stop, the network callback
     * is removed, then reset stops the engine and reports the stop, and finally the handler and
     * context are dropped. Nothing should be called on the view afterwards, since many methods use
     * the context.
     */
    public void release() {
        cancelAnimations();
        stopOrientation();
        networkMonitor.setCallback(null);
        networkMonitor.unregister();
        extraListener = null;
        reset();
        retryCounts.clear();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        mainHandler.removeCallbacksAndMessages(null);
        context = null;
    }

    /**
     * Ids are compared ignoring case. Only a different id clears the max duration and position
     * gathered for the play stat.
     */
    public void setVideoId(String videoId) {
        if (this.videoId == null || !this.videoId.equalsIgnoreCase(videoId)) {
            maxDuration = 0L;
            maxPosition = 0L;
        }
        this.videoId = videoId;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setSupportGesture(boolean gesture) {
        gestureEnabled = gesture;
    }

    public boolean isSupportGesture() {
        return gestureEnabled;
    }

    public boolean isPortrait() {
        return portrait;
    }

    private void setPortrait(boolean p) {
        portrait = p;
        if (videoListener != null) {
            videoListener.onOrientationChanged(videoId, !portrait);
        }
        updateFinishOverlay();
    }

    private void updateFinishOverlay() {
        if (style == STYLE_EMBED) {
            if (portrait) {
                ViewHelper.show(finishAlphaView);
            } else {
                ViewHelper.hide(finishAlphaView);
            }
        } else {
            ViewHelper.hide(finishAlphaView);
        }
    }

    /**
     * Only the first call with a nonzero width takes effect; later calls are ignored.
     * applyScreenLayout uses these values instead of screen width and 210 dp for the inline
     * layout.
     */
    public PlayerView setCustomSize(int w, int h) {
        if (customWidth == 0) {
            customWidth = w;
            customHeight = h;
        }
        return this;
    }

    public PlayerView setTitle(String title) {
        ViewHelper.setText(titleView, title);
        return this;
    }

    public PlayerView setVideoListener(OnVideoStateListener l) {
        videoListener = l;
        return this;
    }

    public void setStyle(int style) {
        this.style = style;
        updateFinishOverlay();
    }

    public void setFullEmbedView(FullEmbedView fullEmbedView) {
        this.fullEmbedView = fullEmbedView;
    }

    public FullEmbedView getFullEmbedView() {
        return fullEmbedView;
    }

    public void setFullCtrlView(View ctrlView) {
        if (fullCtrlView != null && fullCtrlView != ctrlView) {
            fullCtrlDirty = true;
        }
        fullCtrlView = ctrlView;
    }

    /**
     * The view is found by tag rather than by reference, so the control view must carry
     * CONTROL_FULL_VIEW_TAG to be removed.
     */
    public void removeFullCtrlView() {
        if (fullCtrlView != null && decorContent != null) {
            View ctrl = decorContent.findViewWithTag(CONTROL_FULL_VIEW_TAG);
            if (ctrl != null) {
                decorContent.removeView(ctrl);
            }
        }
    }

    public View getFullCtrlView() {
        return fullCtrlView;
    }

    public String getUrl() {
        return url;
    }

    public boolean isPlaying() {
        return playerEngine != null && playerEngine.isPlaying();
    }

    public boolean isFinished() {
        return status == 4;
    }

    public boolean isPaused() {
        return playerEngine != null && playerEngine.isPaused();
    }

    public boolean isRecording() {
        return recording;
    }

    public int getCurrentPos() {
        return playerEngine != null ? playerEngine.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return playerEngine != null ? playerEngine.getDuration() : 0;
    }

    /**
     * The play stat is closed before the engine stops, so getDuration still reads the current
     * video. The static rate goes back to 1.0 for all instances, and the volume receiver is
     * removed; playInternal adds it back for the next video.
     */
    public void reset() {
        recordStatsTime(2);
        if (playerEngine != null) {
            playerEngine.stopPlay();
        }
        if (playListener != null) {
            playListener.onStop();
        }
        cancelMessage(MSG_LOADING_TIMEOUT);
        prepared = false;
        tipShownFlag = true;
        unregisterVolumeReceiver();
        secondaryBufferMs = 0L;
        playRate = 1.0f;
        applyPlayRate(1.0f);
        playRateTip.setText(context.getString(R.string.change_play_rate));
        if (videoListener != null) {
            videoListener.onStopped(videoId);
        }
    }

    /**
     * Speed cannot change while paused by the user; a toast explains why instead.
     */
    private void switchPlayRate() {
        if (isPausedByUser()) {
            ToastUtil.showShort(context, context.getResources().getString(R.string.change_play_rate_disable));
        } else {
            if (playRate == SPEED_NORMAL) {
                playRate = SPEED_DOUBLE;
                playRateTip.setText(context.getString(R.string.change_play_rate_double));
            } else if (playRate == SPEED_DOUBLE) {
                playRate = SPEED_FOURFOLD;
                playRateTip.setText(context.getString(R.string.change_play_rate_fourfold));
            } else if (playRate == SPEED_FOURFOLD) {
                playRate = SPEED_NORMAL;
                playRateTip.setText(context.getString(R.string.change_play_rate_normal));
            }
            applyPlayRate(playRate);
        }
    }

    /**
     * At normal speed the badge hides after the default delay. At higher speeds the pending hide
     * is only cancelled, so the badge stays visible.
     */
    private void applyPlayRate(float speed) {
        cancelMessage(MSG_HIDE_PLAY_RATE);
        if (speed == SPEED_NORMAL) {
            sendMessageDelayed(MSG_HIDE_PLAY_RATE, CONTROL_HIDE_DELAY_MS);
        }

        if (playListener != null) {
            playListener.onSpeedChanged(speed);
        }

        updatePlayRateIcon();
        if (playerEngine != null) {
            playerEngine.setPlaybackRate(speed);
        }
    }

    /**
     * The icon is left alone while paused by the user. At 1.8x it spins once every 500 ms, at 3.8x
     * every 250 ms, and at normal speed it stops and shows the still icon.
     */
    private void updatePlayRateIcon() {
        if (!isPausedByUser()) {
            if (playRate == SPEED_NORMAL) {
                resetRateIcon();
            } else if (playRate == SPEED_DOUBLE) {
                startRotateIcon(500);
            } else if (playRate == SPEED_FOURFOLD) {
                startRotateIcon(250);
            }
        }
    }

    private void startRotateIcon(int duration) {
        playRateIcon.clearAnimation();
        playRateIcon.setImageResource(R.drawable.change_play_rate);
        RotateAnimation am = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        am.setDuration(duration);
        am.setInterpolator(new LinearInterpolator());
        am.setRepeatCount(Animation.INFINITE);
        playRateIcon.startAnimation(am);
    }

    private void resetRateIcon() {
        playRateIcon.clearAnimation();
        playRateIcon.setImageResource(R.drawable.change_play_rate_normal);
    }

    public void setVideoUrlId(String id) {
        videoUrlId = id;
    }

    public void setDefaultDurationStr(String duration) {
        defaultDuration = duration;
    }

    /**
     * Registered on the application context, and failures are swallowed. Each playInternal
     * unregisters through reset before registering again, so at most one registration is kept.
     */
    private void registerVolumeReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.media.VOLUME_CHANGED_ACTION");
            this.context.getApplicationContext().registerReceiver(this.volumeReceiver, filter);
        } catch (Exception e) {
        }
    }

    /**
     * Unregistering a receiver that was never registered throws IllegalArgumentException, which is
     * swallowed here, so reset may call this at any time.
     */
    private void unregisterVolumeReceiver() {
        try {
            this.context.getApplicationContext().unregisterReceiver(this.volumeReceiver);
        } catch (Exception e) {
        }
    }

    public void stopPlayer() {
        reset();
    }

    /**
     * The status is not changed here; callers set it themselves. Pausing closes the current
     * play-time segment, stops any recording and dims the rate badge to half opacity.
     */
    public void pausePlayer() {
        if (playerEngine != null) {
            playerEngine.pause();
        }
        if (playListener != null) {
            playListener.onPause();
        }
        resetRateIcon();
        playRateLayout.setAlpha(0.5f);
        recordStatsTime(2);
        stopRecording();
        if (videoListener != null) {
            videoListener.onPaused(videoId);
        }
    }

    /**
     * On mobile data the resume goes through checkNetworkTip; when that shows a confirmation
     * instead, the player stays paused. The rate icon and badge opacity are restored in either
     * case.
     */
    public void resumePlayer() {
        if (networkMonitor.isMobile()) {
            if (checkNetworkTip(NET_TIP_RESUME, false)) {
                startPlaybackInternal();
            }
        } else {
            startPlaybackInternal();
        }

        updatePlayRateIcon();

        playRateLayout.setAlpha(1f);
    }

    /**
     * While buffering, only the loading state is shown; onBufferingStop decides what happens next.
     * Otherwise audio focus is requested, the engine resumes and a new play-time segment opens.
     */
    private void startPlaybackInternal() {
        if (buffering) {
            setStatus(1);
        } else {
            requestAudioFocus();
            if (playerEngine != null) {
                playerEngine.resume();
            }
            if (playListener != null) {
                playListener.onResumed();
            }
            recordStatsTime(1);
            setStatus(2);
            started = true;
        }
        if (videoListener != null) {
            videoListener.onResumedPlay(videoId);
        }
    }

    public static synchronized int getPlayerCode(String videoId) {
        if (playerCodes.containsKey(videoId)) {
            return playerCodes.get(videoId);
        }
        return -1;
    }

    /**
     * Empty or null ids are ignored, so videos without an id never get a resume point.
     */
    public static synchronized void putPlayerCode(String videoId, int code) {
        if (!TextUtils.isEmpty(videoId)) {
            playerCodes.put(videoId, code);
        }
    }

    /**
     * A local play address is built only when both url and id are present; otherwise the raw url
     * is played as given.
     */
    public void play(String url, int position, String id) {
        setVideoId(id);
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(id)) {
            this.url = buildPlayUrl(videoUrlId, url);
        } else {
            this.url = url;
        }
        playInternal(this.url, position);
    }

    /**
     * The key is videoUrlId, or the MD5 of the url when no id is set, so the same url maps to the
     * same key each time. LocalServer returns the address to play under that key.
     */
    public static String buildPlayUrl(String videoUrlId, String url) {
        if (TextUtils.isEmpty(videoUrlId)) {
            videoUrlId = Md5Util.md5(url);
        }
        return LocalServer.getPlayUrl(videoUrlId, url);
    }

    /**
     * startPosition is recorded even for an empty url, but nothing else happens then.
     * resetProgress zeroes the status before reset, and the network policy is read afresh before
     * the mobile check.
     */
    private void playInternal(final String url, int position) {
        Logger2.d(LOG_TAG, "play url= " + url + "currentPosition = " + position);
        startPosition = position;
        if (!TextUtils.isEmpty(url)) {
            refreshNetworkPolicy();
            resetProgress();
            reset();
            updateMuteButton();
            registerVolumeReceiver();
            onBeforePlay();

            // On mobile data, a refused check leaves the engine unstarted with the confirmation
            // tip shown, and the end time shows the default duration text instead of 00:00.
            if (!skipAutoPlay && networkMonitor.isMobile()) {
                if (!checkNetworkTip(NET_TIP_PLAY, false)) {
                    hideController();
                    ViewHelper.setText(endTimeView, defaultDuration);
                } else {
                    startPlay(position);
                }
            } else {
                skipAutoPlay = false;
                startPlay(position);
            }
        }
    }

    private void requestAudioFocus() {
        AudioManager am = (AudioManager) context.getApplicationContext().getSystemService(
                Context.AUDIO_SERVICE);
        if (am != null) {
            try {
                am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every pending handler message from the previous video is dropped before setStatus(1) posts a
     * fresh 20-second loading timeout.
     */
    private void startPlay(int position) {
        requestAudioFocus();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        hideControllerViews();
        setStatus(1);
        // Only the EMBED, DETAIL2 and DETAIL3 styles show the second back button while loading.
        if (style != STYLE_LATER && style != STYLE_DETAIL && style != STYLE_SUBJECT && style != STYLE_TIMELINE
                && style != STYLE_THEME) {
            ViewHelper.show(finishView2);
        }

        startEngine(position);

        reportPlayAction("playvideo");
        statsReporter.startTracking(videoId);

        // In debug builds a marker shows which engine plays: "S" when the engine reports the
        // system player, "C" otherwise.
        if (debugFlag) {
            String playerType = playerEngine.isSystemPlayer() ? "S" : "C";
            TextView isSystemView = (TextView) this.findViewById(R.id.player_is_system);
            if (isSystemView != null) {
                isSystemView.setVisibility(View.VISIBLE);
                isSystemView.setText(playerType);
            }
        }
    }

    public void playVideo(String url, String id) {
        if (!TextUtils.isEmpty(url)) {
            play(url, getPlayerCode(id), id);
        }
    }

    // Shows the mobile data confirmation or a short network tip; returns true when playback may go on.
    private boolean checkNetworkTip(int type, boolean wifiTip) {
        // Played time comes from the listener and is shown in the tip text; with none it is left
        // blank.
        long playedTime = playListener == null ? 0L : playListener.getPlayedTime();
        String timeStr = playedTime == 0L ? "" : FormatUtil.formatDuration(playedTime);
        String tip;
        // Blocking branch: a confirmation tip with a continue button replaces the video, and false
        // tells the caller not to start or resume.
        if (show4gWarning && !wifiTip) {
            if (playListener != null)
                playListener.reportEvent("scream_detail", videoId, "show", "gprs_confirm");
            if (type == NET_TIP_PLAY) {
                tip = String.format(context.getResources().getString(
                        R.string.net_check_text_1), timeStr);
                showErrorTip(tip, context.getResources().getString(R.string.btn_text_continue), 1);
                ViewHelper.show(watchLaterButton);
                setWatchLaterFromPlayListener();
                tipShownFlag = false;
            } else if (type == NET_TIP_RESUME) {
                tip = String.format(context.getResources().getString(
                        R.string.net_check_text_2), timeStr);
                showErrorTip(tip, context.getResources().getString(R.string.btn_text_continue), 1);
                ViewHelper.show(watchLaterButton);
                setWatchLaterFromPlayListener();
                tipShownFlag = false;
            }
            return false;
        } else {
            // Counting example: with tipShownFlag true, a first call stores 1 and shows the
            // banner, then clears the flag. Later calls count and show nothing until reset sets
            // the flag again, and once 4 are counted the method returns true straight away.
            if (!TextUtils.isEmpty(videoId)) {
                Integer count = retryCounts.get(videoId);
                if (count == null) {
                    count = 0;
                }
                if (count >= 4) {
                    return true;
                }
                if (wifiTip || tipShownFlag) {
                    retryCounts.put(videoId, count + 1);
                }
            }
            if (wifiTip) {
                if (playListener != null)
                    playListener.reportEvent("scream_detail", videoId, "show", "wifi_tip");
                ViewHelper.show(tipsInfo);
                tipsInfo.setText(context.getResources().getString(
                        R.string.net_check_text_5));
                // Wi-Fi tips and mobile tips use different background colors, given as ARGB
                // strings.
                tipsInfo.setBackgroundColor(Color.parseColor("#b3019853"));
                tipShownFlag = true;
            } else if (type == NET_TIP_PLAY && tipShownFlag) {
                if (playListener != null)
                    playListener.reportEvent("scream_detail", videoId, "show", "gprs_tip");
                if (NetworkStatusObserver.isMobileAllowed()) {
                    tip = String.format(context.getResources().getString(
                            R.string.net_check_text_3), timeStr);
                } else {
                    tip = String.format(context.getResources().getString(
                            R.string.net_check_text_1), timeStr);
                }
                ViewHelper.show(tipsInfo);
                tipsInfo.setText(tip);
                tipsInfo.setBackgroundColor(Color.parseColor("#b3000000"));
                tipShownFlag = false;
            } else if (type == NET_TIP_RESUME && tipShownFlag) {
                if (playListener != null)
                    playListener.reportEvent("scream_detail", videoId, "show", "gprs_tip");
                if (NetworkStatusObserver.isMobileAllowed()) {
                    tip = String.format(context.getResources().getString(
                            R.string.net_check_text_4), timeStr);
                } else {
                    tip = String.format(context.getResources().getString(
                            R.string.net_check_text_2), timeStr);
                }
                ViewHelper.show(tipsInfo);
                tipsInfo.setText(tip);
                tipsInfo.setBackgroundColor(Color.parseColor("#b3000000"));
                tipShownFlag = false;
            }
            // Each shown banner re-arms the 3-second hide, and true lets the caller go on playing
            // under the banner.
            mainHandler.removeCallbacks(hideTipRunnable);
            mainHandler.postDelayed(hideTipRunnable, 3000L);
            return true;
        }
    }

    private void setWatchLaterFromPlayListener() {
        if (playListener != null) {
            setWatchLaterState(playListener.isWatchLaterAdded(videoId));
        }
    }

    /**
     * When the video is already saved, the button is hidden, disabled and restyled as added;
     * otherwise it is enabled with normal text, color and background.
     */
    private void setWatchLaterState(boolean added) {
        if (watchLaterButton != null) {
            if (added) {
                ViewHelper.hide(watchLaterButton);
                watchLaterButton.setEnabled(false);
                watchLaterButton.setText(context.getResources().getString(R.string.text_shgk_added));
                watchLaterButton.setTextColor(Color.parseColor("#4cffffff"));
                watchLaterButton.setBackgroundResource(R.drawable.player_continue_gray_btn);
            } else {
                watchLaterButton.setEnabled(true);
                watchLaterButton.setText(context.getResources().getString(R.string.text_shgk));
                watchLaterButton.setTextColor(Color.parseColor("#ffffffff"));
                watchLaterButton.setBackgroundResource(R.drawable.player_continue_btn);
            }
        }
    }

    /**
     * Global mute is applied before the engine starts, so sound never plays first. The rate badge
     * is hidden when the engine reports the system player.
     */
    private void startEngine(int position) {
        muteIfGlobal();
        if (playerEngine != null) {
            playerEngine.start(url, position);
        }
        if (playListener != null) {
            playListener.onStartPlay();
        }
        recordStatsTime(1);
        if (videoListener != null) {
            videoListener.onPrepared(videoId);
        }
        int visible = playerEngine.isSystemPlayer() ? GONE : VISIBLE;
        playRateLayout.setVisibility(visible);
    }

    private void seekEngine(int position) {
        if (playerEngine != null) {
            playerEngine.seekTo(position);
        }
    }

    public void stopOrientation() {
        if (orientationListener != null) {
            orientationListener.disable();
        }
        setOrientationLock(false);
    }

    /**
     * Rotation goes to the sensor only when the style allows it, the player is neither idle nor in
     * error, it is not a finished video in portrait, and the system auto-rotate setting is on.
     * With auto-rotate off, the sensor is stopped. Returns true only when the listener was
     * enabled.
     */
    public boolean tryAutoRotate() {
        if (style != STYLE_DETAIL2 && style != STYLE_DETAIL3 && style != STYLE_LATER &&
                (!isPortrait() || status != 4) &&
                status != 0 && status != -1) {
            if (Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
                if (orientationListener != null) {
                    orientationListener.enable();
                    setOrientationLock(true);
                    return true;
                }
            } else {
                stopOrientation();
            }
        }
        return false;
    }

    /**
     * Locking requests sensor orientation. Unlocking keeps the current orientation without the
     * sensor when in portrait or on a tablet; otherwise it requests landscape.
     */
    private void setOrientationLock(boolean lock) {
        if (context != null) {
            boolean keepCurrent = isPortrait() || DeviceUtils.isPad((Activity) context);
            int defOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            if (keepCurrent) {
                defOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
            }
            ((Activity) context).setRequestedOrientation(lock ? ActivityInfo.SCREEN_ORIENTATION_SENSOR : defOrientation);
        }
    }

    /**
     * A zero width or height leaves the previous value in place.
     */
    private void updateWideVideo(int w, int h) {
        if (w != 0 && h != 0) {
            wideVideo = w > h;
        }
    }

    /**
     * The first resume after a pause restarts rendering. Playback resumes if the status is playing
     * or the last pause interrupted it, seeking to the saved position first when it is above 0.
     * With needRefresh, setStatus runs again with the same value to redraw the controls.
     */
    public void onResume(boolean needRefresh) {
        Logger2.d(LOG_TAG, "onResume url= " + url + ",status = " + status + ",lastStatus"
                + lastStatus);
        if (!attached) {
            if (playerEngine != null) {
                playerEngine.resumeRender();
                playerEngine.setInBackground(false);
            }
            attached = true;
        }
        if (status == 2 || resumePending) {
            if (lastPosition > 0) {
                seekEngine(lastPosition);
            }
            resumePlayer();
        }
        resumePending = false;
        if (!TextUtils.isEmpty(url) && needRefresh) {
            setStatus(status);
        }
        tryAutoRotate();
    }

    @Override
    protected void onWindowVisibilityChanged(int windowVisibility) {
        super.onWindowVisibilityChanged(windowVisibility);
        if (windowVisibility == VISIBLE) {
            if (playerEngine != null) {
                playerEngine.setInBackground(false);
            }
        } else {
            if (playerEngine != null) {
                playerEngine.setInBackground(true);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            tryAutoRotate();
        }
    }

    /**
     * hadPlaying records attached before it is cleared. resumePending changes only when the view
     * was attached, so a second onPause in a row, which finds the status already 3 and returns
     * false, cannot wipe it out.
     */
    public boolean onPause() {
        Logger2.d(LOG_TAG, "onPause url= " + url + ",status = " + status + ",lastStatus"
                + lastStatus);
        boolean hadPlaying = attached;
        if (attached) {
            if (playerEngine != null) {
                playerEngine.suspendRender();
                playerEngine.setInBackground(true);
            }
            attached = false;
        }

        boolean ret = pauseOperation();
        if (hadPlaying) {
            resumePending = ret;
        }
        return ret;
    }

    /**
     * Returns true only when a loading or playing video was turned into a paused one; other
     * statuses pause the engine but stay as they are.
     */
    public boolean pauseOperation() {
        Logger2.d(LOG_TAG, "pauseOperation url= " + url + ",status = " + status + ",lastStatus"
                + lastStatus);
        pausePlayer();
        lastPosition = getCurrentPos();
        boolean played = false;
        if (status == 1 || status == 2) {
            status = 3;
            setStatus(status);
            played = true;
        }
        cancelMessage(MSG_SYNC_PROGRESS);
        return played;
    }

    /**
     * Returns true when the press was handled. A running recording is stopped first. In an
     * in-place fullscreen the player goes back to portrait. With a landscape orientation
     * requested, portrait is requested and onConfigurationChanged then lays out the player again.
     */
    public boolean handleBackPress() {
        if (isRecording()) {
            stopRecording();
            return true;
        } else if (PlayerUtils.getScreenOrientation((Activity) context) != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                && PlayerUtils.getScreenOrientation((Activity) context) != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            if (!portrait) {
                setPortrait(true);
                switchFullscreen(false);
                return true;
            } else {
                return false;
            }
        } else {
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger2.d(LOG_TAG, "onDetachedFromWindow url= " + url);
    }

    public void notifyFullscreenStart() {
        if (playListener != null && portrait) {
            playListener.notifyNav(3);
        }
    }

    private void notifyFastForward() {
        if (playListener != null) {
            playListener.notifyNav(1);
        }
    }

    private void goNext() {
        if (playListener != null) {
            playListener.onSkip(1);
        }
        reportCenterAction("next");
    }

    private void goPrevious() {
        if (playListener != null) {
            playListener.onSkip(-1);
        }
        reportCenterAction("last");
    }

    /**
     * Returns the engine's result code, which startRecording treats as success only when it is 0;
     * -1 when there is no engine.
     */
    public int startRecord(String path) {
        return playerEngine != null ? playerEngine.startRecord(path, "mp4", null) : -1;
    }

    public int stopRecord() {
        return playerEngine != null ? playerEngine.stopRecord() : -1;
    }

    public boolean takeSnapshot(String path) {
        return playerEngine != null && playerEngine.snapshot(path);
    }

    /**
     * The status goes back to 0 directly, without setStatus and its side effects. With fullView
     * the player's parent is emptied first.
     */
    public void resetController(final int rvVisible, boolean fullView) {
        Logger2.d(LOG_TAG, "resetController");
        ViewGroup playerRoot = (ViewGroup) this.getParent();
        if (playerRoot != null) {
            if (fullView) {
                playerRoot.removeAllViews();
            }
            if (playerRoot instanceof FullEmbedView) {
                applyCtrlVisibility(rvVisible, playerRoot, CONTROL_FULL_VIEW_TAG);
            } else {
                applyCtrlVisibility(rvVisible, playerRoot, CONTROL_VIEW_TAG);
            }
        }
        status = 0;
    }

    /**
     * The tagged control view is looked up in the parent of the player's container. When found,
     * its end view is hidden and its idle view shown.
     */
    private void applyCtrlVisibility(final int rvVisible, ViewGroup playerRoot, Object tag) {
        View viewById = ((View) playerRoot.getParent()).findViewWithTag(tag);
        if (viewById != null) {
            viewById.setVisibility(rvVisible);
            View endCtrl = viewById.findViewWithTag(CONTROL_END_VIEW_TAG);
            View idleCtrl = viewById.findViewWithTag(CONTROL_IDLE_VIEW_TAG);
            if (endCtrl != null) {
                endCtrl.setVisibility(View.INVISIBLE);
            }
            if (idleCtrl != null) {
                idleCtrl.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hides the host's overlay controls, both the inline and the full-screen tagged views, found
     * in the parent of the player's container.
     */
    public void hideController() {
        ViewGroup playerRoot = (ViewGroup) this.getParent();
        if (playerRoot != null) {
            View itemView = (View) playerRoot.getParent();
            if (itemView != null) {
                View viewById = itemView.findViewWithTag(CONTROL_VIEW_TAG);
                if (viewById != null) {
                    Logger2.d(LOG_TAG, "hideController itemView = " + itemView + " viewById = "
                            + viewById);
                    viewById.setVisibility(View.GONE);
                }
                viewById = itemView.findViewWithTag(CONTROL_FULL_VIEW_TAG);
                if (viewById != null) {
                    viewById.setVisibility(View.GONE);
                }
            }
        }
    }

    private void showCover() {
        if (!TextUtils.isEmpty(coverUrl) && coverView != null) {
            ViewHelper.show(coverView);
            coverView.setImageURI(Uri.parse(coverUrl));
        }
    }

    private void hideCover() {
        ViewHelper.hide(coverView);
    }

    public void setPlayerContainer(ViewGroup playerContainer) {
        this.playerContainer = playerContainer;
    }

    public ViewGroup getPlayerContainer() {
        return playerContainer;
    }

    /**
     * Both the current parent and the target lose all their children, so each container must hold
     * only the player.
     */
    public void attachTo(ViewGroup vg) {
        ViewGroup playerRoot = (ViewGroup) this.getParent();
        if (playerRoot != null) {
            playerRoot.removeAllViews();
        }
        vg.removeAllViews();
        vg.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The layout follows the new configuration: portrait when the configuration reports
        // portrait orientation, otherwise the fullscreen layout.
        setPortrait(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
        switchFullscreen(false);
    }

    private void switchFullscreen(boolean hasAnim) {
        // On first use, the FullEmbedView is added hidden to the Activity's content view, with a
        // black background unless it is animating. The full-screen control view is added only if
        // no view with its tag is already there.
        if (fullEmbedView == null) {
            decorContent = (ViewGroup) ((Activity) context).getWindow().getDecorView()
                    .findViewById(android.R.id.content);
            fullEmbedView = new FullEmbedView(context, this);
            if (!hasAnim) {
                fullEmbedView.setBackgroundColor(Color.BLACK);
            }
            fullEmbedView.setVisibility(View.GONE);
            decorContent.addView(fullEmbedView);
            if (fullCtrlView != null && decorContent.findViewWithTag(CONTROL_FULL_VIEW_TAG) == null) {
                decorContent.addView(fullCtrlView);
            }
        } else if (fullCtrlDirty) {
            fullCtrlDirty = false;
            removeFullCtrlView();
            if (fullCtrlView != null && decorContent != null) {
                decorContent.addView(fullCtrlView);
            }
        }

        // If switchContainer returns false, the player falls back to portrait. If hideFullView
        // returns false, the fullscreen layout is applied, and the animated case gets its black
        // background 500 ms later.
        if (fullEmbedView != null) {
            if (fullEmbedView.switchContainer(this, portrait)) {
                if (!fullEmbedView.hideFullView(portrait)) {
                    applyScreenLayout(portrait, true, null, hasAnim);
                    if (handler != null) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (fullEmbedView != null) {
                                    fullEmbedView.setBackgroundColor(Color.BLACK);
                                }
                            }
                        }, 500L);
                    }
                } else if (fullEmbedView != null) {
                    fullEmbedView.setBackgroundColor(Color.BLACK);
                }
            } else {
                setPortrait(true);
                updateFullScreenButton();
                if (fullEmbedView != null) {
                    fullEmbedView.setBackgroundColor(Color.BLACK);
                }
            }
        }

        if (isPortrait()) {
            getTextFromHToP();
        } else {
            getTextFromPToH();
        }

        updatePlayRateMargin(!isPortrait());

        if (playListener != null)
            playListener.onFullscreenChange(isPortrait());

        updateShareVisibility();
    }

    private void updateShareVisibility() {
        // On tablets two of the share buttons are hidden; elsewhere they are shown.
        if (DeviceUtils.isPad((Activity) context)) {
            findViewById(R.id.video_player_share_qq).setVisibility(View.GONE);
            findViewById(R.id.video_player_share_qzone).setVisibility(View.GONE);
        } else {
            findViewById(R.id.video_player_share_qq).setVisibility(View.VISIBLE);
            findViewById(R.id.video_player_share_qzone).setVisibility(View.VISIBLE);
        }
    }

    private void getTextFromPToH() {
        ViewGroup playerRoot = (ViewGroup) this.getParent();
        if (playerRoot != null) {
            View itemView = (View) playerRoot.getParent();
            if (itemView != null && (View) itemView.getParent() == null) {
            }
        }
    }

    private void getTextFromHToP() {
        ViewGroup playerRoot = (ViewGroup) this.getParent();
        if (playerRoot != null) {
            View itemView = (View) playerRoot.getParent();
            if (itemView != null && (View) itemView.getParent() == null) {
            }
        }
    }

    /**
     * The first argument goes to setPortrait: true lays out the inline player, false the
     * fullscreen one. Inline uses screen width and 210 dp unless setCustomSize gave values.
     * Fullscreen uses the display size and grows from the current height for EMBED with anim: at
     * 600 px current and 1080 px display, fraction 0.25 keeps 600 and fraction 0.75 gives 810.
     */
    public void applyScreenLayout(boolean full, boolean controller, Object extra, boolean anim) {
        setPortrait(full);
        if (videoView != null) {
            setFullScreen(!full);
            if (full) {
                int widthPixels = DeviceUtils.getScreenWidth(context);
                ViewGroup.LayoutParams params = getLayoutParams();

                if (style == STYLE_DETAIL) {
                    ((Activity) context).getWindow().clearFlags(
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                if (customWidth == 0) {
                    params.width = widthPixels;
                } else {
                    params.width = customWidth;
                }
                if (customHeight == 0) {
                    params.height = DisplayUtils.dp2px(getContext(), 210f);
                } else {
                    params.height = customHeight;
                }
                setLayoutParams(params);
                requestLayout();
            } else {
                final int heightPixels = context.getResources().getDisplayMetrics().heightPixels;
                int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
                final ViewGroup.LayoutParams params = getLayoutParams();
                params.width = widthPixels;

                if (anim && style == STYLE_EMBED) {
                    ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
                    animator.setDuration(500L);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            float fraction = (Float) valueAnimator.getAnimatedValue();
                            params.height = (int) Math.max(getHeight(), fraction * heightPixels);
                            PlayerView.this.setLayoutParams(params);
                        }
                    });
                    animator.start();
                } else {
                    params.height = heightPixels;
                    setLayoutParams(params);
                    requestLayout();
                }
            }

            updateFullScreenButton();

            // With controller set, the auto-hide restarts unless paused. A completed video returns
            // to status 0, and in the inline layout the listener is told the video finished.
            if (controller) {
                cancelMessage(MSG_HIDE_CONTROLLER);
                if (status != 3) {
                    scheduleMessage(MSG_HIDE_CONTROLLER, CONTROL_HIDE_DELAY_MS);
                }
            }

            if (controller && status == 4) {
                status = 0;
                if (full && playListener != null) {
                    playListener.onFinished(style);
                }
            } else if (!controller && full && playListener != null) {
                playListener.onPlayArgs(extra);
            }
        }
    }

    public void applyScreenLayoutDefault(boolean full, boolean controller, Object extra) {
        applyScreenLayout(full, controller, extra, false);
    }

    /**
     * Showing sets the window's fullscreen flag. Hiding clears it only for DETAIL, SUBJECT,
     * TIMELINE and THEME; other styles keep whatever the flag already is.
     */
    private void setFullScreen(boolean show) {
        if (context != null) {
            Activity activity = (Activity) context;
            WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
            if (show) {
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                activity.getWindow().setAttributes(attrs);
            } else {
                if (style == STYLE_DETAIL || style == STYLE_SUBJECT || style == STYLE_TIMELINE || style == STYLE_THEME) {
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                }
                activity.getWindow().setAttributes(attrs);
            }
        }
    }

    /**
     * Once mobile data is allowed, no warning is needed. Otherwise the "4g_on" preference decides,
     * defaulting to warn.
     */
    private void refreshNetworkPolicy() {
        if (NetworkStatusObserver.isMobileAllowed()) {
            show4gWarning = false;
        } else {
            show4gWarning = PrefUtils.getBoolean("4g_on", true);
        }
    }

    private void initNetworkCallbacks() {
        refreshNetworkPolicy();
        networkMonitor.setCallback(new NetworkStatusObserver.StatusCallback() {

            @Override
            public void onWifiConnected() {
                Logger2.d(LOG_TAG, "onWifi");
                // Passing true as wifiTip never takes the blocking branch, so on Wi-Fi an
                // attached, active player always goes on. Paused resumes; loading, playing or
                // error replays from the current position.
                if (attached && status != 4 && status != 0 && checkNetworkTip(NET_TIP_RESUME, true)) {
                    if (status == 3) {
                        resumePlayer();
                    } else {
                        playInternal(url, getCurrentPos());
                    }
                    ViewHelper.hide(tipControl);
                }
            }

            @Override
            public void onConnected() {
                Logger2.d(LOG_TAG, "onMobile");
                pauseForMobile();
            }

            @Override
            public void onDisconnected() {
                Logger2.d(LOG_TAG, "onDisConnect");
            }
        });
        networkMonitor.register();
    }

    /**
     * Only loading or playing videos are affected. When the check shows a confirmation, the player
     * pauses and the center control hides so the tip stands alone.
     */
    private void pauseForMobile() {
        if ((status == 2 || status == 1) && !checkNetworkTip(NET_TIP_RESUME, false)) {
            setStatus(3);
            pausePlayer();
            ViewHelper.invisible(centerControl);
        }
    }

    /**
     * nextStep becomes the continue button's tag: 0 retries playback, 1 confirms playing on mobile
     * data.
     */
    private void showErrorTip(String text, String buttonText, int nextStep) {
        ViewHelper.hide(watchLaterButton);
        ViewHelper.setText(tipText, text);
        ViewHelper.setText(continueButton, buttonText);
        continueButton.setTag(nextStep);
        showErrorState();
    }

    /**
     * Sets status -1 without setStatus, so no timers are touched here. The cover is shown again
     * unless the engine reports that it is stalled.
     */
    private void showErrorState() {
        status = -1;
        started = false;
        updateTopBox(true);
        showCenterBox();
        ViewHelper.invisible(centerControl);
        ViewHelper.show(tipControl);
        cancelMessage(MSG_HIDE_CONTROLLER);
        if (playerEngine != null && !playerEngine.isStalled()) {
            showCover();
        }
    }

    /**
     * Sensor degrees from 0 to 30, 330 and up, or 150 to 210 count as upright; 90 to 120 and 240
     * to 300 count as sideways. Readings in between, and -1 when the device lies flat, change
     * nothing. For example, a reading of 100 while portrait with tiltState 0 hands rotation to the
     * sensor and sets tiltState to 1.
     */
    private void initOrientationListener() {
        orientationListener = new OrientationEventListener(this.context) {
            @Override
            public void onOrientationChanged(int orientation) {
                if ((orientation >= 0 && orientation <= 30) || (orientation >= 330)
                        || (orientation >= 150 && orientation <= 210)) {
                    if (!portrait && tiltState == 1) {
                        setOrientationLock(true);
                    }
                    tiltState = 0;
                } else if ((orientation >= 90 && orientation <= 120)
                        || (orientation >= 240 && orientation <= 300)) {
                    if (portrait && tiltState == 0) {
                        setOrientationLock(true);
                    }
                    tiltState = 1;
                }
            }
        };
        // The starting orientation is taken from the Activity's requested orientation.
        setPortrait(PlayerUtils.getScreenOrientation((Activity) context) == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * On touch-up, gestures are enabled again, the gesture type is reported (0 seek, 1 brightness,
     * 2 volume, anything else nothing), the type is reset to -1 and the overlays are closed after
     * a delay.
     */
    private void initGesture() {
        gestureEnabled = true;
        playerController.setClickable(true);
        gestureHandler = new PlayerGestureListener(context, this);
        playerController.setGestureDetector(new GestureDetector(context, gestureHandler));
        gestureRunnable = new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacks(gestureRunnable);
                gestureHandler.setGestureEnabled(true);
                String gestureType = null;
                switch (gestureHandler.scrollType) {
                    case 0:
                        gestureType = "fast";
                        break;
                    case 1:
                        gestureType = "brightness";
                        break;
                    case 2:
                        gestureType = "volume";
                        break;
                    default:
                        break;
                }
                if (!TextUtils.isEmpty(gestureType) && playListener != null)
                    playListener.reportEvent("scream_detail", videoId, gestureType, "");
                gestureHandler.scrollType = -1;
                scheduleGestureEnd(gestureType);
            }
        };
        playerController.setTouchUpAction(gestureRunnable);
    }

    /**
     * In landscape while playing or paused, the volume keys step the volume by a tenth of the
     * maximum and reuse the gesture end path two seconds later. With a maximum of 15 that is (int)
     * 1.5, one step per press. initialVolume is cleared on every press so each step starts from
     * the current level.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isPortrait()) {
            return super.onKeyDown(keyCode, event);
        } else {
            if (status != 2 && status != 3) {
                return super.onKeyDown(keyCode, event);
            }
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    adjustVolume(0.1f);
                    gestureHandler.scrollType = 2;
                    initialVolume = NO_VALUE;
                    if (handler != null) {
                        handler.removeCallbacks(gestureRunnable);
                        handler.postDelayed(gestureRunnable, 2000L);
                    }
                    break;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    adjustVolume(-0.1f);
                    gestureHandler.scrollType = 2;
                    initialVolume = NO_VALUE;
                    if (handler != null) {
                        handler.removeCallbacks(gestureRunnable);
                        handler.postDelayed(gestureRunnable, 2000L);
                    }
                    break;
                default:
                    return super.onKeyDown(keyCode, event);
            }
            return true;
        }
    }

    private void scheduleGestureEnd(String gestureType) {
        // Clearing the baselines makes the next gesture start from the real volume and
        // brightness, and take its seek direction afresh. The overlays close 500 ms after
        // touch-up.
        initialVolume = NO_VALUE;
        brightnessLevel = -1.0f;
        lastSeekPercent = -1.0f;
        if (handler != null) {
            cancelMessage(MSG_GESTURE_END);
            // The gesture type travels as the message object; a null type makes onGestureEnd only
            // close the overlays.
            Message msg = handler.obtainMessage(MSG_GESTURE_END);
            msg.what = MSG_GESTURE_END;
            msg.obj = gestureType;
            handler.sendMessageDelayed(msg, SEEK_SYNC_DELAY_MS);
        }
    }

    /**
     * The snapshot goes to a directory under external storage, created if needed, as "KSP" plus
     * the current time in milliseconds and ".png". Only the click handler calls this, after
     * checking that the extra listener is set, and the result is reported with type 0.
     */
    private void takeScreenshot() {
        StringBuilder sb = new StringBuilder();
        sb.append(Environment.getExternalStorageDirectory().getAbsolutePath());
        sb.append(File.separator).append("lightsky").append(File.separator).append(getResources().getString(R.string.player_shot_dir));
        File dir = new File(sb.toString());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        sb.append(File.separator).append("KSP").append(System.currentTimeMillis()).append(".png");
        File target = new File(sb.toString());
        if (target.exists()) {
            target.delete();
        }
        boolean ret = false;
        try {
            ret = takeSnapshot(target.getAbsolutePath());
        } catch (Exception e) {
        }

        if (ret) {
            extraListener.onCaptureResult(0, true, "", target.getAbsolutePath(), wideVideo);
        } else {
            sendMessage(MSG_SHOT_ERROR);
            extraListener.onCaptureResult(0, false, "", target.getAbsolutePath(), wideVideo);
        }
    }

    /**
     * The countdown drawable is stopped and started so it replays from its first frame. The stop
     * button unlocks after one second and the recording ends itself after ten.
     */
    private void startRecordCountdown() {
        finishRecordImage.setImageResource(R.drawable.daojishi_animator);
        AnimationDrawable anim = (AnimationDrawable) finishRecordImage.getDrawable();
        anim.stop();
        anim.start();
        sendMessageDelayed(MSG_ENABLE_STOP_RECORD, 1000L);
        sendMessageDelayed(MSG_RECORD_TIMEOUT, 10000L);
    }

    /**
     * The file is named like the screenshots but ends in ".mp4". Only a result of 0 counts as
     * started: then the orientation sensor stops, the record box shows, and the stop button stays
     * dimmed and unclickable until MSG_ENABLE_STOP_RECORD. Any other result, or an exception,
     * reports a failed capture of type 1.
     */
    private void startRecording() {
        StringBuilder sb = new StringBuilder();
        sb.append(Environment.getExternalStorageDirectory().getAbsolutePath());
        sb.append(File.separator).append("lightsky").append(File.separator).append(getResources().getString(R.string.player_record_dir));
        File dir = new File(sb.toString());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String name = sb.toString() + File.separator + "KSP" + System.currentTimeMillis() + ".mp4";
        File target = new File(name);
        if (target.exists()) {
            target.delete();
        }
        overRecord = false;
        int ret = -1;
        try {
            ret = startRecord(name);
        } catch (Exception e) {
        }
        if (ret == 0) {
            recording = true;
            recordStartTime = System.currentTimeMillis();
            stopOrientation();
            ViewHelper.hide(finishAlphaView);
            ViewHelper.show(recordBox);
            recordPath = name;
            finishRecordImage.setAlpha(0.5f);
            finishRecordImage.setClickable(false);
            startRecordCountdown();
        } else {
            sendMessage(MSG_RECORD_ERROR);
            if (extraListener != null)
                extraListener.onCaptureResult(1, false, "", "", wideVideo);
        }
    }

    /**
     * Does nothing unless recording, so buffering, errors, completion and pauses call it without
     * checking. The stop action and its duration in milliseconds are reported before the engine
     * stops. A nonzero result reports a failure here; success arrives later through
     * onRecordSuccess.
     */
    private void stopRecording() {
        if (recording) {
            recordEndTime = System.currentTimeMillis();
            if (extraListener != null)
                extraListener.onCaptureAction(true, false, overRecord ? "over" : "stop", "" + (recordEndTime - recordStartTime));
            int ret = -1;
            try {
                ret = stopRecord();
            } catch (Exception e) {
            }
            updateFinishOverlay();
            cancelMessage(MSG_RECORD_TIMEOUT);
            cancelMessage(MSG_ENABLE_STOP_RECORD);
            ViewHelper.hide(recordBox);
            recording = false;

            if (ret != 0) {
                sendMessage(MSG_RECORD_ERROR);
                if (extraListener != null)
                    extraListener.onCaptureResult(1, false, "" + (recordEndTime - recordStartTime), "", wideVideo);
            }
        }
    }

    /**
     * Reads the engine state before it changes: a muted engine reports "unmute", an unmuted one
     * "mute".
     */
    private void reportMuteChange() {
        if (playListener != null && playerEngine != null) {
            playListener.reportEventExt("scream_play", videoId, playerEngine.isMuted() ? "unmute" : "mute",
                    styleName(style), extraData);
        }
    }

    /**
     * DETAIL, DETAIL3, EMBED and any other value fall back to "detail".
     */
    public static String styleName(int style) {
        String name = "detail";
        if (style == STYLE_DETAIL2) {
            name = "detail2";
        } else if (style == STYLE_LATER) {
            name = "laterdetail";
        } else if (style == STYLE_SUBJECT) {
            name = "subjectdetail";
        } else if (style == STYLE_TIMELINE) {
            name = "timeline";
        } else if (style == STYLE_THEME) {
            name = "theme";
        }
        return name;
    }

    /**
     * A report goes out only when the state actually changes. The static global mute is updated
     * too, so later starts in any instance begin with this choice.
     */
    private void setMute(boolean mute) {
        if (mute) {
            if (playerEngine != null) {
                if (!playerEngine.isMuted()) {
                    reportMuteChange();
                }
                playerEngine.setMute(true);
                setGlobalMute(true);
            }
        } else {
            if (playerEngine != null) {
                if (playerEngine.isMuted()) {
                    reportMuteChange();
                }
                playerEngine.setMute(false);
                setGlobalMute(false);
            }
        }
        updateMuteButton();
    }

    private void reportShare() {
        if (playListener != null) {
            playListener.notifyNav(2);
        }
        reportCenterAction("report");
    }

    private void confirmPlayOverMobile() {
        // Mobile data is allowed for the whole process, and the warning is switched off before the
        // tip hides.
        NetworkStatusObserver.setMobileAllowed(true);
        show4gWarning = false;
        ViewHelper.hide(tipControl);
        // From idle, error or completed, playback starts over from 0 and the next banner is
        // suppressed, unless the engine is still paused. From paused, or with the engine paused
        // behind the tip, it resumes. Loading or playing needs nothing.
        if (status != 1 && status != 2 && status != 3 && !isPaused()) {
            playInternal(url, 0);
            tipShownFlag = false;
        } else if (status != 2 && status != 1) {
            resumePlayer();
            resetControlsState();
        }
    }

    /**
     * In fullscreen, portrait is requested and the fullscreen is toggled back; inline, the
     * Activity is finished.
     */
    private void onBackClicked() {
        reportCenterAction("back");
        if (tipControl != null && tipControl.getVisibility() == View.VISIBLE && playListener != null) {
            playListener.reportEvent("scream_detail", videoId, "back", "gprs_confirm");
        }
        if (!portrait) {
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            toggleFullscreen();
        } else {
            ((Activity) context).finish();
        }
    }

    private void updateShareAlpha(boolean b) {
        if (b) {
            lvpingButton.setAlpha(1f);
        } else {
            lvpingButton.setAlpha(0.5f);
        }
    }

    /**
     * A completed video replays from 0. Otherwise a player that is neither playing nor at status 2
     * starts, and anything else pauses. The record share button is dimmed while paused.
     */
    private void onCenterPlayClick() {
        if (status == 4) {
            ViewHelper.show(centerControl);
            setStatus(2);
            seekEngine(0);
        } else if (status != 2 && !isPlaying()) {
            updateShareAlpha(true);
            setStatus(2);
            // The status was just set to 2, so the choice rests on the engine: a paused engine
            // resumes, otherwise playback restarts from 0.
            if (status != 3 && !isPaused()) {
                playInternal(url, 0);
            } else {
                resumePlayer();
            }
            reportPlayAction("continuevideo");
            reportCenterAction("continuevideo");
        } else {
            updateShareAlpha(false);
            setStatus(3);
            pausePlayer();
            reportPlayAction("stopvideo");
            reportCenterAction("stopvideo");
        }
        updateCenterControl();
        showController(CONTROL_HIDE_DELAY_MS, true);
        if (!started) {
            cancelMessage(MSG_HIDE_CONTROLLER);
        }
    }

    public void toggleFullscreen() {
        reportCenterAction("fullscreenon");
        // Wide videos rotate the screen to landscape. Tall ones, say 1080 by 1920, keep the
        // orientation and use the animated in-place fullscreen. With a landscape orientation
        // already requested, both go back to portrait.
        if (wideVideo) {
            if (PlayerUtils.getScreenOrientation((Activity) context) != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    && PlayerUtils.getScreenOrientation((Activity) context) != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                if (portrait) {
                    ((Activity) context)
                            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    setPortrait(false);
                } else {
                    setPortrait(true);
                    switchFullscreen(false);
                }
            } else {
                ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                setPortrait(true);
            }
        } else {
            if (PlayerUtils.getScreenOrientation((Activity) context) != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    && PlayerUtils.getScreenOrientation((Activity) context) != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                setPortrait(!portrait);
                switchFullscreen(true);
            } else {
                ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                setPortrait(true);
            }
        }
        updateFullScreenButton();
    }

    private void updateFullScreenButton() {
        Logger2.d(LOG_TAG, "updateFullScreenButton status = " + status);
        // DETAIL2, DETAIL3 and LATER have no fullscreen button. Otherwise the icon follows the
        // orientation, and in landscape the share button follows the SDK setting UseShareLayout.
        if (!(style == STYLE_DETAIL2 || style == STYLE_DETAIL3 || style == STYLE_LATER)) {
            ViewHelper.show(fullscreenButton);
            ViewHelper.setImageRes(fullscreenButton,
                    portrait ? R.drawable.ic_enlarge : R.drawable.ic_not_fullscreen);
            if (portrait) {
                ViewHelper.hide(shareButton);
                ViewHelper.hide(shareVideoButton);
            } else {
                int visible = VideoSdk.getInstance().getSetting().UseShareLayout ? VISIBLE : GONE;
                shareButton.setVisibility(visible);
            }
        } else {
            ViewHelper.hide(fullscreenButton);
        }
        updateTopBox(false);
        updateCenterControl();
    }

    private void updateMuteButton() {
        muteButton.setImageResource(playerEngine != null && playerEngine.isMuted() ? R.drawable.mute_on
                : R.drawable.mute_off);
    }

    /**
     * The bar runs from 0 to 1000. Progress is capped at 990, so a drag to the very end seeks to
     * 99% of the length: progress 1000 with a total of 200000 ms seeks to 198000 ms. The time
     * label divides by 1000 to show seconds.
     */
    private void setupSeekBar(SeekBar seekBar) {
        if (seekBar != null) {
            seekBar.setClickable(true);
            seekBar.setMax(1000);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        if (status != -1) {
                            ViewHelper.hide(tipControl);
                        }
                        String currentTime = FormatUtil.formatTime(
                                (int) (Math.min(progress, 990) * totalDuration * 1.0 / 1000.0) / 1000);
                        ViewHelper.setText(currentTimeView, currentTime);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    seekTracking = true;
                    cancelMessage(MSG_SYNC_PROGRESS);
                    cancelMessage(MSG_HIDE_CONTROLLER);
                    seekBar.setThumbOffset(thumbOffset);
                    seekBar.setThumb(getResources().getDrawable(R.drawable.ic_thumb_pressed));
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    seekTracking = false;
                    seekBar.setThumbOffset(thumbOffset);
                    seekBar.setThumb(getResources().getDrawable(R.drawable.ic_thumb_normal2));
                    // A completed video ignores the drag. Otherwise the seek also becomes the
                    // resume point, progress syncs at once, and the auto-hide restarts unless
                    // paused or in error.
                    if (status != 4) {
                        int position = (int) (Math.min(seekBar.getProgress(), 990) * totalDuration * 1.0 / 1000.0);
                        seekEngine(position);
                        putPlayerCode(videoId, position);
                        cancelMessage(MSG_SYNC_PROGRESS);
                        sendMessage(MSG_SYNC_PROGRESS);
                        cancelMessage(MSG_HIDE_CONTROLLER);
                        if (status != 3 && status != -1) {
                            scheduleMessage(MSG_HIDE_CONTROLLER, CONTROL_HIDE_DELAY_MS);
                        }
                    }
                }
            });
        }
    }

    /**
     * The "at_once" extra views hide straight away and are hidden again after the default delay,
     * and progress syncing starts.
     */
    private void onPlaying() {
        status = 2;
        hideControllerViews();
        cancelMessage(MSG_LOADING_TIMEOUT);
        ViewHelper.show(bottomProgress);
        sendMessage(MSG_SYNC_PROGRESS);
        cancelMessage(MSG_HIDE_AT_ONCE);
        if (extraViews != null && !extraViews.isEmpty()) {
            for (View view : extraViews) {
                if ("at_once".equals(view.getTag())) {
                    ViewHelper.invisible(view);
                }
            }
        }
        sendMessageDelayed(MSG_HIDE_AT_ONCE, CONTROL_HIDE_DELAY_MS);
    }

    /**
     * Central status change. Completed stops progress and auto-hide and shows the finish state.
     * Error captures the position and shows the error tip. Loading posts a 20-second timeout.
     * Playing, or paused once started, shows the controller with auto-hide.
     */
    private void setStatus(int status) {
        this.status = status;
        if (status == 4) {
            cancelMessage(MSG_SYNC_PROGRESS);
            cancelMessage(MSG_HIDE_CONTROLLER);
            hideControllerViews();
            showCenterBox();
            updateCenterControl();
            notifyFinished();
        } else if (status == -1) {
            cancelMessage(MSG_SYNC_PROGRESS);
            cancelMessage(MSG_LOADING_TIMEOUT);
            hideControllerViews();
            lastPosition = getCurrentPos();
            showErrorState();
        } else if (status == 1) {
            cancelMessage(MSG_SYNC_PROGRESS);
            cancelMessage(MSG_LOADING_TIMEOUT);
            sendMessageDelayed(MSG_LOADING_TIMEOUT, 20000L);
            showCenterBox();
            updateCenterControl();
            ViewHelper.invisible(centerNext);
            ViewHelper.invisible(centerPre);
        } else if (status == 2) {
            cancelMessage(MSG_LOADING_TIMEOUT);
            showController(CONTROL_HIDE_DELAY_MS, true);
        } else if (status == 3 && started) {
            cancelMessage(MSG_LOADING_TIMEOUT);
            showController(CONTROL_HIDE_DELAY_MS, true);
        }
    }

    private void notifyFinished() {
        if (playListener != null) {
            playListener.onFinished(style);
        }
        reportPlayAction("finishvideo");
    }

    private void onFullscreenBack() {
        if (portrait) {
            if (status == 4 && playListener != null) {
                playListener.onFinished(style);
            }
        } else if (PlayerUtils.getScreenOrientation((Activity) context) != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                && PlayerUtils.getScreenOrientation((Activity) context) != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            setPortrait(true);
            switchFullscreen(false);
        } else {
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Flips the controller. Showing hides the control box first so it can animate in, then starts
     * progress and the auto-hide when the animation ends. Hiding animates out and then shows the
     * thin bottom progress.
     */
    public void toggleController() {
        cancelMessage(MSG_GESTURE_END);
        hideGestureBoxes();
        controllerShowing = !controllerShowing;
        if (controllerShowing) {
            ViewHelper.invisible(controlBox);
            cancelMessage(MSG_SYNC_PROGRESS);
            cancelMessage(MSG_HIDE_CONTROLLER);
            showController(CONTROL_HIDE_DELAY_MS, false);
            animControllerIn(new Runnable() {
                @Override
                public void run() {
                    sendMessage(MSG_SYNC_PROGRESS);
                    cancelMessage(MSG_HIDE_CONTROLLER);
                    if (status != 3) {
                        scheduleMessage(MSG_HIDE_CONTROLLER, CONTROL_HIDE_DELAY_MS);
                    }
                }
            });
            reportCenterAction("coveron");
        } else {
            cancelMessage(MSG_SYNC_PROGRESS);
            cancelMessage(MSG_HIDE_CONTROLLER);
            animControllerOut(new Runnable() {
                @Override
                public void run() {
                    resetControlsState();
                }
            });
            reportCenterAction("coveroff");
        }
    }

    /**
     * A duration of 0, or a paused status, leaves the controller up without a timed hide. The rate
     * badge shows unless the engine reports the system player.
     */
    private void showController(int duration, boolean autoHide) {
        controllerShowing = true;
        updateTopBox(true);
        showBottomBox();
        showCenterBox();
        if (!playerEngine.isSystemPlayer()) {
            showPlayRate();
        } else {
            ViewHelper.hide(playRateLayout);
        }
        updateCenterControl();
        updateFullScreenButton();
        ViewHelper.hide(bottomProgress);
        ViewHelper.hide(finishView2);
        if (autoHide) {
            sendMessage(MSG_SYNC_PROGRESS);
            cancelMessage(MSG_HIDE_CONTROLLER);
            if (duration != 0 && status != 3) {
                scheduleMessage(MSG_HIDE_CONTROLLER, (long) duration);
            }
        }
    }

    private void showBottomBox() {
        Logger2.d(LOG_TAG, "showBottomBox");
        ViewHelper.show(bottomBox);
        updateMuteIcon(false);
    }

    /**
     * In portrait, each style picks the title, back buttons, watch-later icon and menu it shows;
     * EMBED is the only one among the remaining styles without the watch-later icon. Landscape
     * always shows the title, back buttons and menu, and hides the watch-later icon.
     */
    private void updateTopBox(boolean showTop) {
        if (showTop) {
            ViewHelper.show(topBox);
        }
        if (portrait) {
            if (style == STYLE_DETAIL) {
                ViewHelper.show(titleView);
                ViewHelper.hide(finishView);
                ViewHelper.hide(finishProxyView);
                ViewHelper.hide(finishAlphaView);
                ViewHelper.hide(shgkIcon);
                ViewHelper.hide(menuView);
            } else if (style == STYLE_LATER) {
                ViewHelper.hide(titleView);
                ViewHelper.hide(finishView);
                ViewHelper.hide(finishProxyView);
                ViewHelper.hide(finishAlphaView);
                ViewHelper.hide(shgkIcon);
                ViewHelper.hide(menuView);
            } else if (style == STYLE_DETAIL3) {
                ViewHelper.hide(titleView);
                ViewHelper.show(finishView);
                ViewHelper.show(finishProxyView);
                ViewHelper.show(finishAlphaView);
                ViewHelper.hide(shgkIcon);
                ViewHelper.hide(menuView);
            } else if (style != STYLE_SUBJECT && style != STYLE_TIMELINE && style != STYLE_THEME) {
                if (style == STYLE_EMBED) {
                    ViewHelper.hide(shgkIcon);
                } else {
                    ViewHelper.show(shgkIcon);
                }
                ViewHelper.hide(titleView);
                ViewHelper.show(finishView);
                ViewHelper.show(finishProxyView);
                ViewHelper.show(finishAlphaView);
                ViewHelper.show(menuView);
            } else {
                ViewHelper.show(titleView);
                ViewHelper.hide(finishView);
                ViewHelper.hide(finishProxyView);
                ViewHelper.hide(finishAlphaView);
                ViewHelper.hide(shgkIcon);
                ViewHelper.hide(menuView);
            }
        } else {
            ViewHelper.hide(shgkIcon);
            ViewHelper.show(menuView);
            ViewHelper.show(titleView);
            ViewHelper.show(finishView);
            ViewHelper.show(finishProxyView);
            ViewHelper.show(finishAlphaView);
        }
    }

    private void animControllerIn(Runnable runnable) {
        Logger2.d(LOG_TAG, "animCtrlIn");
        ViewHelper.animateIn(controlBox, runnable);
        // The rate badge animates with the controller only at normal speed, when not recording,
        // and when not on the system player.
        if (playRate == SPEED_NORMAL && !isRecording() && !playerEngine.isSystemPlayer()) {
            ViewHelper.animateIn(playRateLayout, runnable);
        }
        showExtraViews();
    }

    private void animControllerOut(Runnable runnable) {
        Logger2.d(LOG_TAG, "animCtrlOut");
        ViewHelper.animateOut(controlBox, 0, runnable);
        if (playRate == SPEED_NORMAL && !isRecording() && !playerEngine.isSystemPlayer()) {
            ViewHelper.animateOut(playRateLayout, 0, runnable);
        }
        hideAtOnceViews();
    }

    /**
     * While the extra listener reports no overlay, only the "at_once" views animate out, and the
     * hide is scheduled again after the default delay. Otherwise every extra view animates out.
     */
    private void hideAtOnceViews() {
        cancelMessage(MSG_HIDE_AT_ONCE);
        if (extraViews != null && !extraViews.isEmpty()) {
            if (extraListener != null && !extraListener.isOverlayVisible()) {
                for (View view : extraViews) {
                    if ("at_once".equals(view.getTag())) {
                        ViewHelper.animateOutAll(new View[]{view});
                    }
                }
                sendMessageDelayed(MSG_HIDE_AT_ONCE, CONTROL_HIDE_DELAY_MS);
            } else {
                ViewHelper.animateOutAll(extraViews.toArray(new View[extraViews.size()]));
            }
        }
    }

    /**
     * Any pending at_once hide is cancelled first, so views that are animating in are not hidden
     * straight away.
     */
    private void showExtraViews() {
        cancelMessage(MSG_HIDE_AT_ONCE);
        if (extraViews != null && !extraViews.isEmpty()) {
            ViewHelper.animateInAll(extraViews.toArray(new View[extraViews.size()]));
        }
    }

    private void cancelAnimations() {
        ViewHelper.cancelAnim(controlBox);
        if (extraViews != null) {
            for (View view : extraViews) {
                ViewHelper.cancelAnim(view);
            }
        }
    }

    private void showCenterBox() {
        ViewHelper.show(centerBox);
    }

    private void hideCenterBox() {
        ViewHelper.invisible(centerBox);
    }

    private void showPlayRate() {
        cancelMessage(MSG_HIDE_PLAY_RATE);
        ViewHelper.show(playRateLayout);
        playRateLayout.setAlpha(isPausedByUser() ? 0.7f : 1.0f);
        updatePlayRateIcon();
    }

    /**
     * Hides every controller part. At normal speed the rate badge hides with the controller; at
     * higher speeds it stays at 0.7 opacity. The outer mute badge is brought back when muted.
     */
    private void hideControllerViews() {
        controllerShowing = false;
        cancelMessage(MSG_SYNC_PROGRESS);
        hideCenterBox();
        ViewHelper.hide(finishView2);
        ViewHelper.hide(topBox);
        ViewHelper.hide(bottomBox);
        ViewHelper.hide(bottomProgress);
        ViewHelper.hide(tipControl);
        cancelMessage(MSG_HIDE_PLAY_RATE);
        if (playRate == SPEED_NORMAL) {
            resetRateIcon();
            playRateLayout.setAlpha(1.0f);
            ViewHelper.hide(playRateLayout);
        } else {
            playRateLayout.setAlpha(0.7f);
        }
        updateMuteIcon(true);
    }

    /**
     * Like hideAtOnceViews, but the views turn invisible at once instead of animating.
     */
    private void hideExtraViews() {
        if (extraViews != null) {
            if (extraListener != null && !extraListener.isOverlayVisible()) {
                for (View view : extraViews) {
                    if ("at_once".equals(view.getTag())) {
                        ViewHelper.invisible(view);
                    }
                }
                sendMessageDelayed(MSG_HIDE_AT_ONCE, CONTROL_HIDE_DELAY_MS);
            } else {
                for (View view : extraViews) {
                    ViewHelper.invisible(view);
                }
            }
        }
    }

    /**
     * Only views tagged "delay" are shown, with any running animation on them cancelled first.
     */
    public void showDelayViews() {
        if (extraViews != null) {
            for (View view : extraViews) {
                if ("delay".equals(view.getTag())) {
                    ViewHelper.cancelAnim(view);
                    ViewHelper.show(view);
                }
            }
        }
    }

    /**
     * A gesture clears the controller and timers and leaves only the center box, without the play
     * control, for the overlay.
     */
    private void prepareGestureUi() {
        cancelMessage(MSG_SYNC_PROGRESS);
        cancelMessage(MSG_HIDE_CONTROLLER);
        ViewHelper.hide(topBox);
        ViewHelper.hide(bottomBox);
        ViewHelper.hide(bottomProgress);
        updateMuteIcon(true);
        showCenterBox();
        ViewHelper.invisible(centerControl);
    }

    /**
     * A null gesture only closes the overlays. Otherwise a paused player shows its controller
     * without auto-hide, and any other status returns to the thin progress bar.
     */
    private void onGestureEnd(Object gesture) {
        hideGestureBoxes();
        if (gesture != null) {
            if (status == 3) {
                ViewHelper.show(centerControl);
                showController(0, false);
            } else {
                resetControlsState();
            }
        }
    }

    /**
     * A pending seek is applied at once instead of waiting, then every gesture overlay closes.
     */
    private void hideGestureBoxes() {
        if (pendingSeekPos >= 0L) {
            cancelMessage(MSG_SEEK);
            sendMessage(MSG_SEEK);
        }
        ViewHelper.hide(volumeBox);
        ViewHelper.hide(brightnessBox);
        ViewHelper.hide(fastForwardBox);
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Paused status while the engine is not playing; switchPlayRate and the rate icon depend on
     * it.
     */
    public boolean isPausedByUser() {
        return status == 3 && !isPlaying();
    }

    public boolean isControllerLocked() {
        return pauseLock;
    }

    public boolean isControllerShowing() {
        return controllerShowing;
    }

    public float getVideoWidth() {
        return videoView.getWidth();
    }

    public float getVideoHeight() {
        return videoView.getHeight();
    }

    /**
     * The drag fraction is scaled by 1.5 of the duration: duration 600000, position 120000 and
     * percent 0.1 give a delta of 90000 and a target of 210000. The target is clamped to the
     * duration and to 0. The overlay shows only when the move is at least one second, so a
     * duration of 0 never reaches the division. The first move takes its direction from the
     * delta's sign, later moves from the change in percent.
     */
    public void onSeekGesture(float percent) {
        prepareGestureUi();
        long position = getCurrentPos();
        long duration = getDuration();
        long delta = (long) (duration * percent * 1.5);
        pendingSeekPos = delta + position;
        if (pendingSeekPos > duration) {
            pendingSeekPos = duration;
        } else if (pendingSeekPos <= 0L) {
            pendingSeekPos = 0L;
            delta = -position;
        }
        if ((int) delta / 1000 != 0) {
            ViewHelper.show(fastForwardBox);
            fastForwardProgress.setProgress((int) (pendingSeekPos * 1000L / duration));
            ViewHelper.setText(fastForwardTarget, FormatUtil.formatTime((int) (pendingSeekPos / 1000L)));
            ViewHelper.setText(fastForwardAll, " / " + FormatUtil.formatTime((int) (duration / 1000L)));
            boolean backward = lastSeekPercent == -1.0f ? delta < 0L : percent < lastSeekPercent;
            ViewHelper.setImageRes(fastForwardIcon,
                    backward ? R.drawable.player_scroll_back : R.drawable.player_scroll_forword);
        }
        lastSeekPercent = percent;
    }

    /**
     * The gesture adds a share of the maximum to the level read at its start: maximum 15, start 7
     * and percent 0.3 give (int) 4.5 plus 7, which is 11, shown as 73%. The result is clamped
     * between 0 and the maximum.
     */
    public void adjustVolume(float percent) {
        prepareGestureUi();
        if (initialVolume == -1) {
            initialVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (initialVolume < 0) {
                initialVolume = 0;
            }
        }
        int volume = (int) (maxVolume * percent) + initialVolume;
        if (volume > maxVolume) {
            volume = maxVolume;
        } else if (volume < 0) {
            volume = 0;
        }
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        int volumePercent = (int) (volume * 1.0 / maxVolume * 100.0);
        ViewHelper.setImageRes(volumeIcon, volumePercent == 0 ? R.drawable.ic_volume_off : R.drawable.ic_volume_up);
        ViewHelper.hide(brightnessBox);
        ViewHelper.show(volumeBox);
        volumeBar.setProgress(volumePercent);
    }

    /**
     * The starting brightness comes from the window; 0 or below, including -1 for the system
     * default, starts from 0.5. Starting at 0.5, a percent of 0.3 gives 0.8, shown as level 80.
     * The result is clamped to 0.01 through 1, and at level 1 or below the off icon shows.
     */
    public void adjustBrightness(float percent) {
        prepareGestureUi();
        if (brightnessLevel < 0.0f) {
            brightnessLevel = ((Activity) context).getWindow().getAttributes().screenBrightness;
            if (brightnessLevel <= 0.0f) {
                brightnessLevel = 0.5f;
            } else if (brightnessLevel < 0.01f) {
                brightnessLevel = 0.01f;
            }
        }
        ViewHelper.show(brightnessBox);
        WindowManager.LayoutParams attributes = ((Activity) context).getWindow().getAttributes();
        attributes.screenBrightness = brightnessLevel + percent;
        if (attributes.screenBrightness > 1.0f) {
            attributes.screenBrightness = 1.0f;
        } else if (attributes.screenBrightness < 0.01f) {
            attributes.screenBrightness = 0.01f;
        }
        int level = (int) (attributes.screenBrightness * 100.0f);
        ViewHelper.setImageRes(brightnessIcon, level <= 1 ? R.drawable.ic_brightness_off : R.drawable.ic_brightness);
        brightnessBar.setProgress(level);
        ((Activity) context).getWindow().setAttributes(attributes);
    }

    /**
     * This and the three send helpers below do nothing once release has cleared the handler.
     */
    private void cancelMessage(int what) {
        if (handler != null) {
            handler.removeMessages(what);
        }
    }

    private void sendMessage(int what) {
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }

    private void sendMessageDelayed(int what, long delay) {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(what, delay);
        }
    }

    private void scheduleMessage(int what, long delay) {
        if (handler != null) {
            Message msg = handler.obtainMessage(what);
            handler.sendMessageDelayed(msg, delay);
        }
    }

    /**
     * Fires 20 seconds after entering loading and acts only if still loading. The engine is then
     * reset and the retry tip is worded by whether the network check passes.
     */
    private void onLoadTimeout() {
        Logger2.d(LOG_TAG, "showTimeOut");
        cancelMessage(MSG_LOADING_TIMEOUT);
        if (status == 1) {
            hideController();
            reset();
            if (NetworkUtils.checkNetwork(true)) {
                showErrorTip(context.getResources().getString(R.string.player_loading_timeout),
                        context.getResources().getString(R.string.btn_text_retry), 0);
            } else {
                showErrorTip(context.getResources().getString(R.string.small_problem2),
                        context.getResources().getString(R.string.btn_text_retry), 0);
            }
        }
    }

    /**
     * While the seek bar is dragged, the hide retries every 3 seconds, except when paused. While
     * loading it retries after the default delay. Otherwise the controller animates out.
     */
    private void autoHideController() {
        cancelMessage(MSG_HIDE_CONTROLLER);
        if (seekTracking) {
            if (status != 3) {
                scheduleMessage(MSG_HIDE_CONTROLLER, 3000L);
            }
        } else if (status == 1) {
            scheduleMessage(MSG_HIDE_CONTROLLER, CONTROL_HIDE_DELAY_MS);
        } else {
            animControllerOut(new Runnable() {
                @Override
                public void run() {
                    resetControlsState();
                }
            });
        }
    }

    /**
     * The error state is left alone so its tip stays on screen. Otherwise the controller gives way
     * to the thin bottom progress, which starts syncing.
     */
    private void resetControlsState() {
        if (status != -1) {
            hideControllerViews();
            hideExtraViews();
            ViewHelper.show(bottomProgress);
            sendMessage(MSG_SYNC_PROGRESS);
        }
    }

    /**
     * Videos over 3 minutes refresh once a second. Shorter ones refresh every 200 ms while playing
     * inline when over 20 seconds, every 100 ms when playing otherwise, and once a second when not
     * playing. A playing 60-second video inline gets 200; a 15-second one gets 100.
     */
    private int progressInterval(long duration) {
        int interval = 100;
        if (duration > 180000L) {
            interval = 1000;
        } else if (isPlaying()) {
            if (duration > 20000L && portrait) {
                interval = 200;
            }
        } else {
            interval = 1000;
        }
        return interval;
    }

    /**
     * The secondary value snaps to full above 950, so a nearly complete buffer shows as complete.
     * Syncing continues only while not dragging and while playing or the controller is visible.
     */
    private void syncProgress() {
        cancelMessage(MSG_SYNC_PROGRESS);
        long position = getCurrentPos();
        long duration = getDuration();
        Logger2.d(LOG_TAG, "syncProgress position = " + position);
        int secondary = (int) secondaryBufferMs;
        if (secondary > 950) {
            secondary = 1000;
        }
        Logger2.d(LOG_TAG, "syncProgress fix position = " + position + " duration = " + duration
                + "secondaryProgress = " + secondary);
        updateSeekBar(seekBar, position, duration, secondary);
        updateBottomProgress(position, duration, secondary);
        if (!seekTracking && (isPlaying() || controllerShowing)) {
            sendMessageDelayed(MSG_SYNC_PROGRESS, (long) progressInterval(duration));
        }
    }

    /**
     * The bar holds position per mille of the duration: 45000 of 180000 gives 250. The time label
     * changes only when that value changes, and nothing moves while the user drags.
     */
    private void updateSeekBar(SeekBar bar, long position, long duration, int secondary) {
        if (!seekTracking) {
            if (bar != null) {
                if (duration > 0L && position <= duration) {
                    long progress = 1000L * position / duration;
                    if ((int) progress != bar.getProgress()) {
                        bar.setProgress((int) progress);
                        ViewHelper.setText(currentTimeView, FormatUtil.formatTime((int) (position / 1000L)));
                    }
                }
                if (bar.getSecondaryProgress() != secondary) {
                    bar.setSecondaryProgress(secondary);
                }
            }
            if (totalDuration != duration) {
                totalDuration = duration;
                ViewHelper.setText(endTimeView, FormatUtil.formatTime((int) (duration / 1000L)));
            }
        }
    }

    /**
     * Unlike the seek bar, this bar updates even during a drag, and it always stores the duration.
     */
    private void updateBottomProgress(long position, long duration, int secondary) {
        if (bottomProgress != null) {
            if (duration > 0L && position <= duration) {
                long progress = 1000L * position / duration;
                if (bottomProgress.getProgress() != (int) progress) {
                    bottomProgress.setProgress((int) progress);
                }
            }
            if (bottomProgress.getSecondaryProgress() != secondary) {
                bottomProgress.setSecondaryProgress(secondary);
            }
        }
        totalDuration = duration;
    }

    /**
     * Zeroes both bars and the time label, and puts status and lastStatus back to idle, before a
     * new video plays.
     */
    private void resetProgress() {
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        bottomProgress.setProgress(0);
        bottomProgress.setSecondaryProgress(0);
        ViewHelper.setText(currentTimeView, FormatUtil.formatTime(0));
        status = 0;
        lastStatus = 0;
    }

    /**
     * Skipped in error or while the tip is visible. Loading shows the spinner in place of the play
     * button. Otherwise, leaving playing or paused for another status animates the play icon, and
     * any other change sets it directly.
     */
    private void updateCenterControl() {
        if (status != -1 && tipControl.getVisibility() != View.VISIBLE) {
            ViewHelper.show(centerControl);
            if (status == 1) {
                ViewHelper.invisible(centerPlay);
                ViewHelper.show(loadingView);
                ViewHelper.hide(shareButton);
                ViewHelper.hide(shareVideoButton);
            } else {
                ViewHelper.show(centerPlay);
                ViewHelper.invisible(loadingView);
                Logger2.d(LOG_TAG, "lastStatus = " + lastStatus + " status = " + status);
                if (lastStatus != status && (lastStatus == 3 || lastStatus == 2)) {
                    lastStatus = status;
                    animatePlayIcon();
                } else {
                    lastStatus = status;
                    updatePlayIcon();
                }
                if (style == STYLE_LATER || style == STYLE_EMBED) {
                    if (prevVisible) {
                        ViewHelper.show(centerPre);
                    } else {
                        ViewHelper.invisible(centerPre);
                    }
                    if (nextVisible) {
                        ViewHelper.show(centerNext);
                    } else {
                        ViewHelper.invisible(centerNext);
                    }
                }
                if (portrait) {
                    ViewHelper.hide(shareButton);
                    ViewHelper.hide(shareVideoButton);
                } else {
                    int visible = VideoSdk.getInstance().getSetting().UseShareLayout ? VISIBLE : GONE;
                    shareButton.setVisibility(visible);
                }
            }
        }
    }

    /**
     * A running animation is left to finish when its tag equals the current status or is not an
     * Integer. Otherwise it is stopped and the still icon for paused or playing replaces it.
     */
    private void updatePlayIcon() {
        Drawable drawable = ((ImageView) centerPlay).getDrawable();
        if (drawable != null && drawable instanceof AnimationDrawable && ((AnimationDrawable) drawable).isRunning()) {
            Object tag = centerPlay.getTag();
            if (!(tag instanceof Integer) || ((Integer) tag).intValue() == status) {
                return;
            }
            ((AnimationDrawable) drawable).stop();
        }
        ViewHelper.setImageRes(centerPlay, status == 3 ? R.drawable.bofang_zanting_010 : R.drawable.bofang_zanting_01);
        centerPlay.setTag(status);
    }

    /**
     * The tag records which status the animation is heading to, so updatePlayIcon can leave it
     * running.
     */
    private void animatePlayIcon() {
        Drawable drawable = ((ImageView) centerPlay).getDrawable();
        if (drawable != null && drawable instanceof AnimationDrawable && ((AnimationDrawable) drawable).isRunning()) {
            ((AnimationDrawable) drawable).stop();
        }
        if (status == 3) {
            ((ImageView) centerPlay).setImageResource(R.drawable.pause_to_play_animator);
            ((AnimationDrawable) ((ImageView) centerPlay).getDrawable()).start();
        } else {
            ((ImageView) centerPlay).setImageResource(R.drawable.play_to_pause_animator);
            ((AnimationDrawable) ((ImageView) centerPlay).getDrawable()).start();
        }
        centerPlay.setTag(status);
    }

    public void setPrevVisible(boolean visible) {
        this.prevVisible = visible;
        if (visible) {
            ViewHelper.show(centerPre);
        } else {
            ViewHelper.invisible(centerPre);
        }
    }

    public void setNextVisible(boolean visible) {
        this.nextVisible = visible;
        if (visible) {
            ViewHelper.show(centerNext);
        } else {
            ViewHelper.invisible(centerNext);
        }
    }

    public void setExtraEnabled(boolean enabled) {
    }

    public void setReportInfo(String referer, String extraData) {
        this.referer = referer;
        this.extraData = extraData;
    }

    // 1/2: start and end of a play segment, 3/4: start and end of buffering
    private void recordStatsTime(int type) {
        // A segment ends only while one is open and a listener exists; without a listener the
        // start time stays set.
        if (type == 1) {
            playStartTime = System.currentTimeMillis();
            playStatVideoId = videoId;
        } else if (type == 2 && playStartTime > 0L) {
            if (playListener != null) {
                playListener.onPlayStat(playStatVideoId, System.currentTimeMillis() - playStartTime, getDuration(),
                        maxPosition, startPosition);
                playStartTime = 0L;
            }
        } else if (type == 3) {
            bufferStartTime = System.currentTimeMillis();
            bufferVideoId = videoId;
        } else if (type == 4 && bufferStartTime > 0L && playListener != null) {
            playListener.onBufferStat(bufferVideoId, System.currentTimeMillis() - bufferStartTime);
            bufferStartTime = 0L;
        }
    }

    private void reportPlayAction(String action) {
        if (playListener != null) {
            playListener.reportScreamEvent(style, action, getUrl(), videoId, referer);
        }
    }

    /**
     * Inline LATER uses its own screen and action labels, other inline styles the detail ones, and
     * landscape the fullscreen ones.
     */
    private void reportCenterAction(String controller) {
        if (playListener != null) {
            String screamType;
            String videoAction;
            if (portrait) {
                if (style == STYLE_LATER) {
                    screamType = "scream_laterdetail";
                    videoAction = "laterplaying";
                } else {
                    screamType = "scream_detail";
                    videoAction = "playing";
                }
            } else {
                screamType = "scream_fullscreen";
                videoAction = "fullplaying";
            }
            playListener.reportEvent(screamType, videoId, controller, videoAction);
        }
    }

    private void reportError(String message, String referer) {
        // Errors are reported only with a listener and a passing network check, both as an event
        // and through ErrorReporter.
        if (playListener != null && NetworkUtils.checkNetwork(true)) {
            playListener.reportEventExt("scream_error", videoId, "play_error", message, referer);
            String errorMessage = "videoId:" + videoId + " lable:" +
                    (message == null ? "" : message) + "  refer:" + (referer == null ? "" : referer)
                    + "   url:" + (url == null ? "" : url);
            ErrorReporter.report("play_error", errorMessage);
            Logger2.log(false, "loadvideo error " + errorMessage);
        }
    }

    /**
     * Load times are reported in seconds, so 2350 ms gives "2.35". Loads of 30 seconds or more,
     * and an end without a recorded start, are not reported.
     */
    private void recordLoadTime(boolean start) {
        if (start) {
            loadStartTime = System.currentTimeMillis();
        } else if (playListener != null && loadStartTime != 0L) {
            long now = System.currentTimeMillis();
            if (now > 0L && now - loadStartTime < 30000L) {
                playListener.reportEvent("scream_loadtime", videoId,
                        String.valueOf((now - loadStartTime) == 0L ? 0f : (now - loadStartTime) / 1000f), "");
            }
        }
    }

    /**
     * Takes back margin adjustments previously added to the bottom bar and bottom box, then clears
     * the extra views and their animations.
     */
    public void resetMargins() {
        if (bottomProgress != null && progressMarginAdjust != 0) {
            RelativeLayout.LayoutParams progressParams = (RelativeLayout.LayoutParams) bottomProgress
                    .getLayoutParams();
            progressParams.bottomMargin -= progressMarginAdjust;
            bottomProgress.setLayoutParams(progressParams);
        }
        if (bottomBox != null && bottomBoxMarginAdjust != 0) {
            RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) bottomBox
                    .getLayoutParams();
            bottomParams.bottomMargin -= bottomBoxMarginAdjust;
            bottomBox.setLayoutParams(bottomParams);
        }
        bottomBoxMarginAdjust = 0;
        progressMarginAdjust = 0;
        extraViews.clear();
        cancelAnimations();
    }

    public void setOnExtraCtrlListener(OnExtraCtrlListener l) {
        extraListener = l;
    }

    public OnExtraCtrlListener getOnExtraCtrlListener() {
        return extraListener;
    }

    public int getStatus() {
        return status;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void onBeforePlay() {
    }

    /**
     * The rate badge sits 7 dp from the left and 110 dp above the bottom in fullscreen, 70 dp
     * inline.
     */
    private void updatePlayRateMargin(boolean fullscreen) {
        if (playRateLayout != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(playRateLayout.getLayoutParams());
            if (fullscreen) {
                params.setMargins(DisplayUtils.dp2px(context, 7f), 0, 0, DisplayUtils.dp2px(context, 110f));
            } else {
                params.setMargins(DisplayUtils.dp2px(context, 7f), 0, 0, DisplayUtils.dp2px(context, 70f));
            }
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            playRateLayout.setLayoutParams(params);
        }
        updatePlayRateIcon();
    }

    /**
     * In onCaptureResult and onCaptureAction, type 0 or false means a screenshot and type 1 or
     * true a recording. isOverlayVisible decides whether hiding affects all extra views or only
     * the "at_once" ones.
     */
    public interface OnExtraCtrlListener {
        void onProgressUpdate(int duration, int position);

        void onCaptureResult(int type, boolean success, String duration, String path, boolean wideVideo);

        void onCaptureAction(boolean video, boolean start, String reason, String duration);

        void onShareClicked(int viewId);

        boolean isOverlayVisible();
    }

    /**
     * Receives lifecycle events, statistics and report events from the player.
     */
    public interface OnPlayListener {
        void onPlayStart();

        void onSpeedChanged(float speed);

        void onFinished(int style);

        void onPlayError(int what, int extra);

        void reportScreamEvent(int style, String action, String url, String videoId, String referer);

        void onPlayArgs(Object extra);

        void onBufferStat(String videoId, long bufferTime);

        void onPlayStat(String videoId, long playTime, long duration, long maxPosition, long startPosition);

        void reportEvent(String screenType, String videoId, String videoAction, String videoFlag);

        void reportEventExt(String screenType, String videoId, String videoAction, String videoFlag, String from);

        void onFullscreenChange(boolean isPortrait);

        boolean isWatchLaterAdded(String videoId);

        void onWatchLater();

        void onSkip(int step);

        void onScaleChanged(int w, int h);

        long getPlayedTime();

        void notifyNav(int navType);

        void onPlayProgress(int duration, int position);

        void onPlayComplete();

        boolean isMobileAllowed();

        String getShareTitle();

        String getShareUrl();

        void onStartPlay();

        void onStop();

        void onResumed();

        void onPause();
    }

    /**
     * Unmutes the player whenever the stream volume rises. Missing extras count as 0, so such
     * broadcasts change nothing.
     */
    private class VolumeChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION") &&
                    intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", 0)
                            > intent.getIntExtra("android.media.EXTRA_PREV_VOLUME_STREAM_VALUE", 0)) {
                PlayerView.this.setMute(false);
                PlayerView.this.updateMuteIcon(false);
            }
        }
    }

    /**
     * State callbacks keyed by video id, sent as the player prepares, changes orientation, pauses,
     * resumes, finishes and stops.
     */
    public interface OnVideoStateListener {
        void onPrepared(String videoId);

        void onOrientationChanged(String videoId, boolean fullscreen);

        void onPaused(String videoId);

        void onResumedPlay(String videoId);

        void onFinishedPlay(String videoId);

        void onStopped(String videoId);
    }
}
