/*
 * Drives playback of one video for a list row or player screen by binding a shared PlayerView to
 * an inline control layer and a full-screen control layer. The usual order is playWith, which
 * binds the player, callback and video, then startPlayback or playAtPosition, which may show a
 * pre-roll ad and otherwise go through playVideo, playWithPrecheck and playImp. Player events come
 * back through two listeners. These forward to the host's ControllerCallback, to the SDK play
 * listener and to event reporting. When a video finishes, onPlayFinish picks auto-next, end
 * controls, a mid-roll ad or plain end controls. The share, more and dislike menus pause the
 * player, and resumeTask uses the wasPlaying flag saved by saveResumeState to resume it.
 */
package com.dalvavex.video.widget.video;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dalvavex.config.CloudConfig;
import com.dalvavex.network.NetworkUtils;
import com.dalvavex.stats.EventReporter;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.DeviceUtils;
import com.dalvavex.utils.Logger2;
import com.dalvavex.utils.ToastUtil;
import com.dalvavex.video.R;
import com.dalvavex.video.VideoSdk;
import com.dalvavex.video.relate.AutoPlaySettings;
import com.dalvavex.video.base.PlayerActivity;
import com.dalvavex.video.base.http.HttpClient;
import com.dalvavex.video.base.http.HttpException;
import com.dalvavex.video.base.http.ResponseCallback;
import com.dalvavex.video.base.http.request.StringRequest;
import com.dalvavex.video.base.net.UrlUtils;
import com.dalvavex.video.datamanager.DislikeReasons.DislikeReason;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.playcount.PlayCountManager;
import com.dalvavex.video.income.IncomeLoaderManager;
import com.dalvavex.video.income.view.premovie.PreMovieAdListener;
import com.dalvavex.video.launch.VideoNavigator;
import com.dalvavex.video.sdk.IncomeData;
import com.dalvavex.video.sdk.IncomeLoader;
import com.dalvavex.video.sdk.ShareHelper;
import com.dalvavex.video.sdk.listener.VideoPlayListener;
import com.dalvavex.video.share.ShareActionListener;
import com.dalvavex.video.thirdpart.widget.DislikeDialog;
import com.dalvavex.video.thirdpart.widget.MenuItemClickListener;
import com.dalvavex.video.thirdpart.widget.SharePanel;
import com.dalvavex.video.video.ShareDialogHelper;
import com.dalvavex.video.video.model.VideoUrlLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;

import tv.danmaku.ijk.media.FullEmbedView;
import tv.danmaku.ijk.media.PlayerView;
import tv.danmaku.ijk.media.support.PlayerUtils;

/**
 * Binds one PlayerView to an inline control layer and a full-screen control layer. When player.isPortrait()
 * is true the inline layer is used, otherwise the full-screen one. The static currentController
 * holds the single active instance.
 */
public class VideoController extends RelativeLayout {

	private static final String TAG = "VideoController";

	/**
	 * Assigned only in switchCurrentController, which first hands the previous controller back to
	 * its replay controls and then stores this controller.
	 */
	public static VideoController currentController;
	
	/**
	 * Many paths read this without a null check, including tryShowPreAd, startPlayback,
	 * handlePlayError and playImp. It must be set through playWith or setVideoResInfo before any
	 * play call.
	 */
	private VideoResInfo videoInfo;
	/**
	 * Row index handed to callback.onPlayEnd and callback.onPlayWithPosition.
	 */
	private int listPosition;
	
	/**
	 * Supplied from outside through playWith or setPlayer. Most methods dereference it directly,
	 * so it must be set before playback or control updates.
	 */
	private PlayerView player;
	/**
	 * The inline host the player is attached to. Its current width and height are also passed to
	 * player.setCustomSize in playImp.
	 */
	private ViewGroup playerContainer;
	private VideoCtrlLayer fullCtrlLayer;
	private VideoCtrlLayer ctrlLayer;

	/**
	 * Set by pausePlayback and cleared by playVideo. playImp returns early while it is true, so a
	 * play that arrives late after a pause does nothing. That covers both the async URL callback
	 * and the 500 ms post in playWithPrecheck.
	 */
	private boolean paused;
	/**
	 * Every play entry in this class resets it to false. While it is true, reportScreamEvent
	 * replaces the ext value with "preview".
	 */
	boolean isPreview;
	/**
	 * Holds -1 unless playAtPosition was given a non-zero start, and onPlayStart adds a play-count
	 * record only when it is -1. For example, playAtPosition(30) stores 30 and records nothing,
	 * while playAtPosition(0) stores -1 and records the play. startPlayback stores -1 even when it
	 * resumes from a history position.
	 */
	private int initialSeek = -1;

	/**
	 * Passed to player.setStyle in playWith. Style 0 gets special handling in handlePlayError and
	 * playWithPrecheck, styles 0, 2, 3 and 4 count as full-screen for ads, and style 2 labels
	 * buffer stats as "detail".
	 */
	private int uiStyle;
	/**
	 * May be null, and most uses check for that. refreshControls calls it directly, so that method
	 * needs a callback set.
	 */
	private ControllerCallback callback;

	/**
	 * Start position kept for playCurrent, so that playback after a pre-roll ad begins where
	 * startPlayback or playAtPosition intended.
	 */
	private int seekPosition = 0;

	public VideoController(Context context) {
		this(context, null);
	}

	public VideoController(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Child views are looked up only in onFinishInflate. A controller built in code without XML
	 * inflation therefore keeps null layers and a null container.
	 */
	public VideoController(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void reset() {
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}

	private void initViews() {
		playerContainer = (ViewGroup) findViewById(R.id.adapter_video_container);
		ctrlLayer = (VideoCtrlLayer) findViewById(R.id.adapter_player_control);
        Logger2.debug(TAG, "controller = " + ctrlLayer);

		// Inside a PlayerActivity, the activity's own control layer is reused, so the activity and
		// this controller drive the same object.
		if (getContext() instanceof PlayerActivity) {
			fullCtrlLayer = ((PlayerActivity)getContext()).getCtrlLayer();
		}else {
			if (fullCtrlLayer == null) {
				// Inflated with no parent and not attached here; playImp later hands it to the
				// player through setFullCtrlView. The cast requires the layout root to be a
				// VideoFullCtrlLayer.
				fullCtrlLayer = (VideoFullCtrlLayer)LayoutInflater.from(getContext())
                        .inflate(R.layout.video_controller_full_imp_layout, null, false);
			}
		}
	}

	public void setPlayer(PlayerView player) {
		this.player = player;
	}

	public PlayerView getPlayer() {
		return player;
	}

	/**
	 * Pushes the video into both layers. The inline layer also receives the current isFullScreen
	 * value, so setFullScreen must run first for that flag to apply.
	 */
	public void setVideoResInfo(VideoResInfo videoInfo) {
		this.videoInfo = videoInfo;
		if (ctrlLayer != null) {
			ctrlLayer.setVideo(videoInfo, isFullScreen);
		}
		if (fullCtrlLayer != null) {
			fullCtrlLayer.setCurrentVideo(videoInfo);
		}
	}
	
	public VideoResInfo getVideoResInfo() {
		return videoInfo;
	}
	
	/**
	 * Only binds; nothing plays until startPlayback, playAtPosition or playFromStart. setUiStyle
	 * must come earlier because the style is copied into the player here. Both control layers must
	 * already exist, as they get bindPlayer calls without null checks.
	 */
	public void playWith(final int listPosition, VideoResInfo resInfo, PlayerView player, ControllerCallback cb) {
        this.listPosition = listPosition;
        this.videoInfo = resInfo;
        this.player = player;

        // A null callback leaves the earlier one in place. Clearing it requires an explicit
        // setCallBack(null).
        if (cb != null) {
            setCallBack(cb);
        }
        this.player.setStyle(uiStyle); 

        ctrlLayer.bindPlayer(this, player);
        fullCtrlLayer.bindPlayer(this, player);

        setVideoResInfo(resInfo);

        // The URL comes from buildWapUrl, so a video with no wapUrl falls back to the detail URL
        // built from its id.
        setWapUrl(buildWapUrl(resInfo));
        setVideoId(resInfo == null ? "" : resInfo.id);

	}

    /**
     * A null video gives "". A video with an empty wapUrl gives VideoResInfo.getDetailUrl(id).
     * Otherwise wapUrl is returned unchanged.
     */
    private String buildWapUrl(VideoResInfo resInfo) {
        return resInfo == null ? "" :
                TextUtils.isEmpty(resInfo.wapUrl) ?
                        VideoResInfo.getDetailUrl(resInfo.id) :
                        resInfo.wapUrl;
    }

    /**
     * Passing null also removes the player's play listener, so player must already be set in that
     * case. A non-null callback does not rebind the listener; playImp does that through
     * bindPlayerListener.
     */
    public void setCallBack(ControllerCallback cb) {
		callback = cb;
		if (callback == null) {
			player.setOnPlayListener(null);
		}
	}

    public void setWapUrl(String wapUrl) {
    }

    public void setVideoId(String id) {
    }

    public void setTitle(String title) {
	}

    public void setPlayerLocked(boolean locked) {
        player.setPrevVisible(locked);
    }

    public void setPlayerMuted(boolean muted) {
        player.setNextVisible(muted);
    }

    public void setPlayerHidden(boolean hidden) {
        player.setExtraEnabled(hidden);
    }

	/**
	 * Read only by setVideoResInfo, which forwards it to the inline layer.
	 */
	private boolean isFullScreen;
	public void setFullScreen(boolean fullscreen) {
		isFullScreen = fullscreen;
	}

    public void setUiStyle(int style) {
        uiStyle = style;
    }
	
	public int getUiStyle() {
		return uiStyle;
	}

	/**
	 * Used when a mid-roll ad finishes. It skips the pre-roll check and the history position and
	 * always starts at 0, and it does not call switchCurrentController.
	 */
	public void playFromStart() {
        isPreview = false;
        initialSeek = -1;
        playVideo(videoInfo, 0);
    }

	/**
	 * Gates both progress accumulation and mid-roll ad selection.
	 */
	private boolean adEnabled = true;
    /**
     * Threshold on playedMs at which tryPreloadAd asks the after-play loader for one ad;
     * adShowThresholdMs is the higher bar for showing one.
     */
    private int preloadThresholdMs = 4000;
    private int adShowThresholdMs = 10000;
    /**
     * Running sum of forward steps in the progress value reported by onPlayProgress. Cleared only
     * by resetAdState.
     */
    private int playedMs;
    private int lastProgress;
    /**
     * Set when a preload starts so later progress ticks do not call loadAds again. Cleared only by
     * resetAdState, which runs from the mid-roll ad callbacks.
     */
    private AtomicBoolean adLoading = new AtomicBoolean(false);

    /**
     * Returns true when a pre-roll ad was handed to the inline layer, and callers then skip
     * playback. Play resumes from showPreAd's listener instead. Once the ad is closed, hasReserved
     * is set, so later starts of the same video object skip the ad. With no loader or no ad item,
     * it returns false and playback goes ahead.
     */
    private boolean tryShowPreAd() {
        boolean shown = false;
        if (!videoInfo.hasReserved) {
        	IncomeLoader loader = IncomeLoaderManager.getBeforePlayLoader();
        	IncomeData adItem = loader != null ? loader.getAdItem(true) : null;
        	if (adItem != null) {
        		showPreAd(adItem);
        		shown = true;
        	}
        }        
        return shown;
    }

	/**
	 * Resumes from the saved position, so a negative value from PlayerView.getPlayerCode (no
	 * history) becomes 0. For example, -1 becomes 0 and 42000 stays 42000.
	 */
	public void startPlayback() {
        // Must run first so that any previously current controller gives up the shared player
        // before this one starts it.
        switchCurrentController();
        int historyPos = PlayerView.getPlayerCode(videoInfo.id);
        if (historyPos < 0) {
            historyPos = 0;
        }
        isPreview = false;
        initialSeek = -1;
        seekPosition = historyPos;
        if (!tryShowPreAd()) {
        	playCurrent();
        }
    }

    private void playCurrent() {
        playVideo(videoInfo, seekPosition);
    }

    public void notifyCallbackDone() {
        if (callback != null) {
            callback.onPlayDismiss();
        }
    }

	/**
	 * Unlike startPlayback, this does not call switchCurrentController and ignores saved history.
	 * The position goes straight to playVideo when no ad is shown, and through seekPosition after
	 * an ad.
	 */
	public void playAtPosition(int position) {
        initialSeek = position != 0 ? position : -1;
        isPreview = false;
        seekPosition = position;
        if (!tryShowPreAd()) {
        	playVideo(videoInfo, position);
        }
    }

	/**
	 * Sets paused so that pending delayed plays are dropped. It also cancels countdowns and
	 * handler posts through pauseAllViews.
	 */
	public void pausePlayback() {
		paused = true;
        pauseAllViews();
		if (ctrlLayer != null) {
			ctrlLayer.pauseAutoCountdown();
		}
		reset();
	}

    /**
     * When another controller is current, it shows replay controls on that controller and then
     * resets this controller's player and its controller state. Running it twice on the same
     * controller only reassigns the field.
     */
    private void switchCurrentController() {
        if (currentController != null && currentController != this) {
            currentController.showControls();
            currentController = null;
            player.reset();
            player.resetController(0, true);
        }
        currentController = this;
    }
    
    /**
     * A null video does nothing. With a URL already known, playback starts at once and a fresh URL
     * request runs in the background only to detect the 200000 index. Without a URL, the request
     * result decides whether to play, show offline, or handle an error.
     */
    private void playVideo(final VideoResInfo info, final int position) {

        if (info != null) {
            // Tagging the player with this id first lets the async callbacks tell whether the
            // player still belongs to this video.
            player.setVideoId(info.id);
            paused = false;
            showIdleControls();

            // Each play attempt reports the row index through onPlayEnd before the URL is checked.
            if (callback != null) {
                callback.onPlayEnd(listPosition);
            }

            if (!TextUtils.isEmpty(info.getUrl())) {
                playWithPrecheck(info, position);
                VideoUrlLoader.requestPlayUrlWithoutCache(getContext(), info, new Runnable() {
                    @Override
                    public void run() {
                        // Acts only when the player still carries this video's id, so a late
                        // result for a video that was replaced is ignored.
                        if (info.id != null && info.id.equals(player.getVideoId()) && info.index == 200000) {
                            showEndState();
                            showOfflineError(info);
                        }
                    }
                });
            } else {
                VideoUrlLoader.requestPlayUrl(getContext(), info, new Runnable() {
                    @Override
                    public void run() {
                        // The same staleness check as above. A result for a video the player no
                        // longer shows is dropped entirely.
                        if (info.id != null && info.id.equals(player.getVideoId())) {
                            if (info.index == 200000) {
                                showEndState();
                                showOfflineError(info);
                            } else if (!TextUtils.isEmpty(info.getUrl())) {
                                playWithPrecheck(info, position);
                            } else {
                                // The request gave no URL and no offline index, so the index is
                                // treated as an error code.
                                handlePlayError(info.index);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Stops the player and resets its controller, then shows replay on whichever layer matches
     * player.isPortrait().
     */
    private void showEndState() {
        player.reset();
        player.resetController(0, true);
        if (!player.isPortrait()) {
            fullCtrlLayer.showIdleWithReplay();
        } else {
            ctrlLayer.showIdleWithReplay();
        }
    }

    /**
     * Shows the offline toast and passes the video to callback.onPlayError when a callback exists.
     */
    private void showOfflineError(VideoResInfo info) {
        if (info != null) {
            ToastUtil.showLong(getContext(), R.string.text_error_offline_tips);
            if (callback != null) {
                callback.onPlayError(info);
            }
        }
    }

    public void showIdleControls() {
		if (player.isPortrait()) {
			ctrlLayer.showIdle();
		} else {
			fullCtrlLayer.showIdle();			
		}
	}

    public void showControls() {
		if (player.isPortrait()) {
			ctrlLayer.showIdleWithReplay();
		} else {
			fullCtrlLayer.showIdleWithReplay();			
		}
	}

    /**
     * Passes a null listener to fetchNextVideo, so only a next video returned synchronously is
     * shown.
     */
    public void refreshControls() {
		if (player.isPortrait()) {
			ctrlLayer.updateEndVideo(canShowAds(), callback.fetchNextVideo(null));
            ctrlLayer.showEnd(canShowAds(), (String) null);
		} else {
			fullCtrlLayer.updateEndVideo(canShowAds(), callback.fetchNextVideo(null));
            fullCtrlLayer.showEnd(canShowAds(), (String) null);
		}
	}

    private void setControlText(String text) {
		if (player.isPortrait()) {
			ctrlLayer.showError(text);
		} else {
			fullCtrlLayer.showError(text);
		}
	}

	/**
	 * Reports whether the layer for the current orientation is in its error state.
	 */
	public boolean isControlVisible() {
		if (player.isPortrait()) {
			return ctrlLayer.isError();
		} else {
			return fullCtrlLayer.isError();
		}
	}

    /**
     * There are three cases. uiStyle 0 always gets replay controls and a network toast, whatever
     * the code. Code 200000 shows the offline message on an end screen with the next video. Any
     * other code shows the network-failed text when offline and the timeout text when online. For
     * example, uiStyle 2 with code 5 while connected shows the loading-timeout text.
     */
    private void handlePlayError(int code) {
        if (uiStyle == 0) {
            showControls();
            ToastUtil.showShort(getContext(), R.string.network_failed);
        } else if (code == 200000) {
            final String message = getContext().getString(R.string.text_error_offline);
            if (!player.isPortrait()) {
                if (callback != null) {
                    // A non-null return is shown at once. The listener covers a next video that
                    // fetchNextVideo delivers later.
                    VideoResInfo next = callback.fetchNextVideo(new VideoReadyListener() {
                        @Override
                        public void onVideoReady(VideoResInfo info) {
                            fullCtrlLayer.updateEndVideo(canShowAds(), info);
                            fullCtrlLayer.showEnd(canShowAds(), message);
                        }
                    });
                    if (next != null) {
                        fullCtrlLayer.updateEndVideo(canShowAds(), next);
                        fullCtrlLayer.showEnd(canShowAds(), message);
                    }
                }
            } else if (callback != null) {
                VideoResInfo next = callback.fetchNextVideo(new VideoReadyListener() {
                    @Override
                    public void onVideoReady(VideoResInfo info) {
                        ctrlLayer.updateEndVideo(canShowAds(), info);
                        ctrlLayer.showEnd(canShowAds(), message);
                    }
                });
                if (next != null) {
                    ctrlLayer.updateEndVideo(canShowAds(), next);
                    ctrlLayer.showEnd(canShowAds(), message);
                }
            }
            // The event carries the id of the controller's current videoInfo.
            EventReporter.report(AppContextHolder.getAppContext(), "scream_error", videoInfo.id, "videolost");
        } else {
            setControlText(!NetworkUtils.isConnected(true)
                    ? getContext().getString(R.string.network_failed)
                    : getContext().getString(R.string.text_loading_timeout));
        }
    }

    /**
     * Finishes the hosting activity only when the player does not consume the back press and the
     * context is an Activity.
     */
    protected void closeIfNotPlaying() {
        if (!player.handleBackPress()) {
            if (getContext() instanceof Activity) {
                ((Activity)getContext()).finish();
            }
        }
    }

    /**
     * For example, uiStyle 1 gives false. The result is passed as the fullscreen flag to
     * showPremovieAd.
     */
    private boolean isFullScreenMode() {
        return uiStyle == 0
                || uiStyle == 2
                || uiStyle == 3
                || uiStyle == 4;
    }

	@Override
    protected void onDetachedFromWindow() {
		// Cancels countdowns and every pending handler post, including a delayed playImp, before
		// the view leaves the window.
		pauseAllViews();
        super.onDetachedFromWindow();
    }

	/**
	 * Last step of the play chain. It does nothing while paused or when the video has no URL.
	 */
	private void playImp(final VideoResInfo info, final int position) {
		if (paused) {
			return;
		}
		Logger2.debug(TAG, "playImp getVideoUrl = " + info.hashCode() + info.getUrl());
		if (!TextUtils.isEmpty(info.getUrl())) {
			
			if (callback != null) {
				callback.onPlayWithPosition(info, listPosition);
			}
			player.setCoverUrl(videoInfo == null ? "" :videoInfo.cover);
			player.setFullCtrlView(fullCtrlLayer);
			player.setPlayerContainer(playerContainer);
            // In landscape, the player goes into the FullEmbedView when one exists. Without one,
            // portrait is requested and the player goes into the inline container. Portrait also
            // uses the inline container.
            if (!player.isPortrait()) {
            	FullEmbedView embedView = player.getFullEmbedView();
            	if (embedView != null) {
            		embedView.setVisibility(View.VISIBLE);
            		player.attachTo(embedView);
            	} else {
                    ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    player.attachTo(playerContainer);
            	}
            } else {
            	player.attachTo(playerContainer);
            }
            // Uses the container's size at this moment; a container not yet laid out reports 0 by
            // 0.
            player.setCustomSize(playerContainer.getWidth(), playerContainer.getHeight());
            player.setTitle(info.title);
			player.setVideoListener(playerEventListener);
			// A quality of 3 gives "timeline_3", and any negative quality gives "".
			player.setReportInfo(info.coverUrlAlt, info.quality >= 0 ? "timeline_" + info.quality : "");
			bindPlayerListener();
			
			player.setCoverUrl(this.videoInfo.cover);
			player.setVideoUrlId(this.videoInfo.getResolvedUrl());
			player.setDefaultDurationStr(this.videoInfo.durationStr);
            // a different video starts at normal speed again
            if (!TextUtils.equals(info.id, lastVideoId)) {
                PlayerView.playRate = 1.0F;
            }
            lastVideoId = info.id;
            // -1 starts without a seek; any other value, including 0, goes through the seeking
            // play call.
            if (position != -1) {
                player.play(info.getUrl(), position, info.id);
            } else {
                player.playVideo(info.getUrl(), info.id);
            }
			
			Logger2.debug(TAG, "controller = " + ctrlLayer.hashCode());
			EventReporter.reportPlayEvent(getContext(), "EV_play", EventReporter.getCategory(), EventReporter.getLabel());
		}
	}


	/**
	 * The row bound to this controller is the one playing: the inline layer is kept out of the
	 * way of the video while it plays, and shown again over a video that is not playing.
	 */
	public void onReadyDone() {
		// A null player counts as not playing, so the inline layer is shown.
		setVisible(player == null || !player.isPlaying());
	}

	public void setVisible(boolean visible) {
		if (ctrlLayer != null) {
			ctrlLayer.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

    /**
     * Static, shared by every controller, and written only by playImp.
     */
    private static String lastVideoId;
    /**
     * Forwards player state changes to the SDK play listener, with the video's postfix or "" when
     * there is no video or the postfix is empty.
     */
    private PlayerView.OnVideoStateListener playerEventListener = new PlayerView.OnVideoStateListener() {
    	
		// Read once when the controller is created, so a listener registered with the SDK later is
		// not seen by this instance.
		private VideoPlayListener playListener = VideoSdk.getInstance().getPlayCtrlListener();
		
		// playback started
	    @Override
	    public void onPrepared(String videoId) {
			if (playListener != null) {
				String postfix = videoInfo == null 
						|| TextUtils.isEmpty(videoInfo.postfix) ? "" : videoInfo.postfix;
				playListener.OnStart(getContext(), videoId, postfix);
			}
	    }
	
	    // playback paused
	    @Override
	    public void onPaused(String videoId) {
	        if (playListener != null) {
	    		String postfix = videoInfo == null 
	    				|| TextUtils.isEmpty(videoInfo.postfix) ? "" : videoInfo.postfix;
	            playListener.OnPause(getContext(), videoId, postfix);
	        }
	    }
	
	    // playback resumed
	    @Override
	    public void onResumedPlay(String videoId) {
            if (playListener != null) {
        		String postfix = videoInfo == null 
        				|| TextUtils.isEmpty(videoInfo.postfix) ? "" : videoInfo.postfix;
                playListener.OnResume(getContext(), videoId, postfix);
            }
	    }
	
	    // playback finished
	    @Override
	    public void onFinishedPlay(String videoId) {
	        if (playListener != null) {
	    		String postfix = videoInfo == null 
	    				|| TextUtils.isEmpty(videoInfo.postfix) ? "" : videoInfo.postfix;
	            playListener.OnPlayFinish(getContext(), videoId, postfix);
	        }
	    }
	
	    // playback exited
	    @Override
	    public void onStopped(String videoId) {
	        if (playListener != null) {
	    		String postfix = videoInfo == null 
	    				|| TextUtils.isEmpty(videoInfo.postfix) ? "" : videoInfo.postfix;
	            playListener.OnPlayExit(getContext(), videoId, postfix);
	        }
	    }

		// full screen toggled
		@Override
		public void onOrientationChanged(String videoId, boolean portrait) {
			if (playListener != null) {				
				String postfix = videoInfo == null 
						|| TextUtils.isEmpty(videoInfo.postfix) ? "" : videoInfo.postfix;
				playListener.OnFullScreen(getContext(), videoId, portrait, postfix);
			}
		}
    };

    /**
     * Reports status 1 to the callback; notifyStopPlay reports -1.
     */
    public void notifyNextPlay(){
        if (callback != null) {
            callback.onStatusChange(1);
        }
    }

    public void notifyStopPlay(){
        if (callback != null) {
            callback.onStatusChange(-1);
        }
    }

	/**
	 * Called on every playImp, replacing the player's previous play listener; setCallBack(null)
	 * removes it.
	 */
	private void bindPlayerListener() {
		player.setOnPlayListener(new PlayerView.OnPlayListener() {
			@Override
			public void onPlayStart() {
				// Counts the play only when no explicit start offset was given, as described for
				// initialSeek.
				if (initialSeek == -1) {
					PlayCountManager.getInstance().addRecord(videoInfo.id, videoInfo.videoFrom, 1);
				}
			}
	
			@Override
			public void onFinished(int errorCode) {
				// Code -1 skips the completion callback and the EV_complete event. Every code
				// still reaches onPlayFinish, and stats are flushed afterwards.
				if (errorCode != -1) {
					if (callback != null) {
						callback.onPlayStart();
					}
					EventReporter.reportPlayEvent(getContext(), "EV_complete", EventReporter.getCategory(), EventReporter.getLabel());
				}
				onPlayFinish(errorCode);
				VideoStatHelper.flushStats(AppContextHolder.getAppContext());
			}
	
			@Override
			public void onPlayError(int current, int max) {
				if (callback != null) {
					callback.onBufferUpdate(current, max);
				}
			}
	
			@Override
			public void onScaleChanged(int widthDp, int heightDp) {
			}
	
			@Override
			public void onPlayArgs(Object viewTag) {
				// when player is stopped.
				onPlayerStop(viewTag);
			}
	
			@Override
			public void reportEventExt(String eventId, String videoId, String refer, String status, String ext) {
        		EventReporter.report(getContext(), eventId, videoId, refer, status, ext);
			}
	
			@Override
			public void onPlayStat(String videoId, long loadMs, long bufferCount, long bufferMs, long flowSize) {
				reportPlayStats(videoId, loadMs, bufferCount, bufferMs, flowSize);
			}
	
	        @Override
	        public void reportEvent(String eventId, String videoId, String pageType,
	                String position) {
				// Reports load time in seconds since the URL request time taken from
				// VideoUrlLoader. For example, a request 2500 ms earlier gives "2.5". A missing
				// time, or one 30 minutes (1,800,000 ms) old or older, gives "0".
				if ("scream_loadtime".equals(eventId)) {
					long now = System.currentTimeMillis();
					long t0 = VideoUrlLoader.takeRequestTime(videoId);
					if (t0 > 0 && (now - t0) < 30 * 60 * 1000) {
						EventReporter.report(getContext(), eventId, videoId, pageType, String.valueOf((now - t0) / 1000.0f));
					} else {
						EventReporter.report(getContext(), eventId, videoId, pageType, String.valueOf(0));
					}
				} else {
					EventReporter.report(getContext(), eventId, videoId, pageType, position);
				}
	        }
	        
	        @Override
	        public void reportScreamEvent(int action, String eid, String videoId, String pageType, String position) {
	        	// buildReferAndExt must return exactly two entries, refer and ext, or the event is
	        	// dropped. Preview mode forces ext to "preview"; otherwise action 6 forces it to
	        	// "normal".
	        	if (videoInfo != null) {
		        	String[] params = VideoStatHelper.buildReferAndExt(videoInfo, action, true);
		        	if (params == null || params.length != 2) {
		        		return;
		        	}
		    		if (isPreview) {
		    			params[1] = "preview";
		    		}else if (action == 6) {
		    			params[1] = "normal";
		    		}
		            Logger2.debug(TAG, eid + " video:" + videoInfo.id + ",refer:" + params[0] + ",ext:" + params[1]);
					VideoStatHelper.onPlayAction(action, eid, videoId, pageType, position, videoInfo.quality, 
							params[0], params[1]);
	        	}
	        }
	
			@Override
			public void onSkip(int action) {
		        if (callback != null) {
		            callback.onStatusChange(action);
		        }
			}

	        @Override
	        public void notifyNav(int button) {
	        	// Button 1 opens share, 2 opens the more menu, 3 asks the host to open detail, and
	        	// any other value is ignored.
	        	handleMenuAction(button);
	        }
	
			@Override
			public void onPlayComplete() {
		        if (callback != null) {
		            callback.onPlayCompleted();
		        }
			}
	
			@Override
			public long getPlayedTime() {
				return videoInfo == null ? 0 : videoInfo.getWifiSize();
			}
	
	        @Override
	        public void onBufferStat(String videoId, long duration) {
	            // uiStyle 2 labels the buffering stat "detail"; every other style uses "detail2".
	            VideoStatHelper.statBuffering(getContext(), videoId, duration, uiStyle == 2 ? "detail" : "detail2");
	        }
	
	        @Override
	        public boolean isWatchLaterAdded(String vid) {
	            return true;
	        }

	        @Override
	        public void onWatchLater() {
	        }
	
	        // Besides forwarding progress, the second value feeds accumulateProgress, which drives
	        // ad preloading.
	        @Override
	        public void onPlayProgress(int playSeconds, int durationSeconds) {
	            if (callback != null) {
	            	callback.onProgressUpdate(playSeconds, durationSeconds);
	            }
	            accumulateProgress(durationSeconds);
	        }
	
	        @Override
	        public boolean isMobileAllowed() {
	        	return CloudConfig.getBoolean("cloud_config_file", "danmu_switcher", true);
	        }
	
	        @Override
	        public String getShareUrl() {
	        	return buildWapUrl(videoInfo);
	        }
	
	        @Override
	        public String getShareTitle() {
	        	return videoInfo == null ? "" : videoInfo.title;
	        }
	        
	        @Override
	        public void onStartPlay() {
	            if (callback != null) {
	            	callback.onFullScreenEnter();
	            }
	        }
	        
	        @Override
	        public void onStop() {
	            if (callback != null) {
	            	callback.onFullScreenExit();
	            }
	        }
	        
	        @Override
	        public void onResumed() {
	            if (callback != null) {
	            	callback.onPlayerBack();
	            }
	        }

	        @Override
	        public void onPause() {
	            if (callback != null) {
	            	callback.onPlayerMenu();
	            }
	        }

	        @Override
	        public void onFullscreenChange(boolean isfull) {
	        }

	        // playback speed changed
	        @Override
	        public void onSpeedChanged(float speed) {
	        	if (videoInfo != null) {
	        		// Exact float comparison: 1.8f reports "2", 3.8f reports "4", and every other
	        		// speed, 1.0 included, reports "1".
	        		String spx = speed == 1.8f ? "2" : speed == 3.8f ? "4" : "1";
					EventReporter.report(AppContextHolder.getAppContext(), 
							"scream_play", 
							videoInfo.id, 
							"fastplay", 
							spx);
	        	}
	        }
	
		});
	}
	
	private void handleMenuAction(int menuId) {
		switch(menuId) {
		case 1:
			showShareDialog();
			break;
		case 2:
			showMoreMenu();
			break;
		case 3:
			notifyBookmark();
			break;
		default:
			break;
		}
	}

	/**
	 * Returns without a video. The panel gets the three share actions, and the player is paused
	 * after the dialog is shown. On dismiss, a portrait player tries to auto-rotate. resumeTask is
	 * passed to the helper and resumes only if saveResumeState recorded playing.
	 */
	public void showShareDialog() {
		if (videoInfo == null) {
            return;
        }
		if (player != null) {
		}

		DialogInterface.OnDismissListener dismiss = new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (player != null && player.isPortrait()) {
					player.tryAutoRotate();
				}
			}
		};

		SharePanel panel = ShareDialogHelper.createPlainShareView(
                getContext(),
                videoInfo,
				"detail",
                ShareHelper.ShareType.SHARE_VIDEO,
                "clickshare",
                buildShareListeners()
		);

		ShareDialogHelper.showShareDialog(
                getContext(),
                resumeTask,
                "detail",
                dismiss,
                "clickshare",
                panel,
                new ShareActionListener() {
					@Override
					public void onCancel() {
						 EventReporter.report(AppContextHolder.getAppContext(), "scream_share2", videoInfo.id,
					                "clickshare_cancel", "detail");
					}

					@Override
					public void onError() {
					}

					@Override
					public void onComplete() {
					}
		});

		// The click event is sent after the dialog has been handed to the helper, whatever the
		// user picks next.
		EventReporter.report(AppContextHolder.getAppContext(), "scream_share2", videoInfo.id, "clickshare", "detail");
		
	    if (player != null) {
	    	player.pauseOperation();
	    }
	}

    /**
     * Written by saveResumeState and cleared by resumeTask, so one save leads to at most one
     * resume.
     */
    private boolean wasPlaying = false;

    /**
     * Run both by the share dialog helper and by onPlayerResume; without a saved playing state it
     * does nothing.
     */
    private Runnable resumeTask = new Runnable() {
        @Override
        public void run() {
            if (player != null && wasPlaying) {
                wasPlaying = false;
                player.resumePlayer();
            }
        }
    };

    public void saveResumeState() {
        if (player != null) {
            // The resume flag comes from player.isPlaying() at save time. A later run of resumeTask uses
            // this value.
            wasPlaying = player.isPlaying();
        }
    }
	
	/**
	 * Builds three actions in the order poster, copy link, system share, each tagged "clickshare"
	 * on the "detail" page.
	 */
	private List<OnClickListener> buildShareListeners() {
		List<OnClickListener> items = new ArrayList<OnClickListener>();
	
		// 分享至海报
		items.add(new MenuItemClickListener() {

			@Override
			public void onClick(View v) {
				reportPosterShare("clickshare", "detail");
				super.onClick(v);
			}

		});

		// 复制链接
		items.add(new MenuItemClickListener() {

			@Override
			public void onClick(View v) {
				copyShareLink("clickshare", "detail");
				super.onClick(v);
			}

		});

		// 系统分享
		items.add(new MenuItemClickListener() {

			@Override
			public void onClick(View v) {
                systemShare("clickshare", "detail");
				super.onClick(v);
			}

		});

	   return items;
	}
	
	/**
	 * The click is reported before navigation, and any exception from opening the poster screen is
	 * swallowed.
	 */
	private void reportPosterShare(String action, String pageType) {
		EventReporter.report(AppContextHolder.getAppContext(), "scream_share2", videoInfo.id, "clickposter", pageType, action);

        try {
        	VideoNavigator.openPosterShare(getContext(), videoInfo, action, pageType);
        } catch (Exception ignored) {
        }
	}
	
	/**
	 * Reports the attempt first, then success or failure. Any exception while copying or showing
	 * the toast, including a null clipboard service, is reported as share_fail.
	 */
	private void copyShareLink(String action, String pageType) {

		EventReporter.trackEvent(AppContextHolder.getAppContext(), "scream_share2", "share", 
				pageType, action, videoInfo.id, "copyurl");

        try {
            ClipboardManager manager =
                    (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            manager.setText(buildCopyUrl(videoInfo));
            ToastUtil.showShort(getContext(),
            		AppContextHolder.getAppContext()
                            .getResources().getString(R.string.share_item_copy_success));

			EventReporter.trackEvent(AppContextHolder.getAppContext(), "scream_share2", "share_suc", pageType , action, 
					videoInfo.id, "copyurl");
            
        } catch (Exception e) {
        	EventReporter.trackEvent(AppContextHolder.getAppContext(), "scream_share2", "share_fail", pageType , action, 
					videoInfo.id,"copyurl");
        }
	}
	
	/**
	 * Sends the share URL as plain text through a chooser. Failure to start it is reported as
	 * share_fail instead of being thrown.
	 */
	private void systemShare(String action, String pageType) {
        EventReporter.trackEvent(AppContextHolder.getAppContext(), "scream_share2", "share", 
        		pageType, action, videoInfo.id, "other");

        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, buildShareUrl(videoInfo));
            getContext().startActivity(Intent.createChooser(intent,
                    AppContextHolder.getAppContext().getResources().getString(R.string.share)));
            
            EventReporter.trackEvent(AppContextHolder.getAppContext(), "scream_share2", "share_suc", pageType , action, 
					videoInfo.id, "other");
        } catch (Exception e) {
        	EventReporter.trackEvent(AppContextHolder.getAppContext(), "scream_share2", "share_fail", pageType , action, 
					videoInfo.id,"other");
        }
	}
	
	/**
	 * Adds sign, clickfrom=copyurl, to=copyurl and the device id as wid to the video's shareUrl.
	 * buildShareUrl differs only in using clickfrom=more and to=other.
	 */
	private String buildCopyUrl(VideoResInfo res) {
		String url = UrlUtils.addQueryParam(res.shareUrl, "sign", "jrsj");
        url = UrlUtils.addQueryParam(url, "clickfrom", "copyurl");
        url = UrlUtils.addQueryParam(url, "to", "copyurl");
        url = UrlUtils.addQueryParam(url, "wid",
                DeviceUtils.getDeviceId(AppContextHolder.getAppContext()));
		return url;
	}
	
	private String buildShareUrl(VideoResInfo res) {
		String url = UrlUtils.addQueryParam(res.shareUrl, "sign", "jrsj");
        url = UrlUtils.addQueryParam(url, "clickfrom", "more");
        url = UrlUtils.addQueryParam(url, "to", "other");
        url = UrlUtils.addQueryParam(url, "wid",
                DeviceUtils.getDeviceId(AppContextHolder.getAppContext()));
		return url;
	}
	
	private void notifyBookmark() {
        if (callback != null) {
            callback.onOpenDetail();
        }
	}
	
	/**
	 * Calls callback.onPlayCompleted, then reports "playing" or "fullplaying" according to
	 * player.isPortrait(), so the player must be set.
	 */
	private void reportWatchLater() {
        if (callback != null) {
            callback.onPlayCompleted();
        }

		EventReporter.report(AppContextHolder.getAppContext(), "scream_watchlater", 
				videoInfo.id,
                "clicklater",
			player.isPortrait() ? "playing" : "fullplaying"
				);
	}
	
	/**
	 * A portrait or missing player gets the detail chooser panel. In landscape, tablets get the
	 * chooser and other devices the plain variant, and any exception, such as a non-Activity
	 * context, falls back to the plain one. Afterwards, auto-play is switched off and the player
	 * is paused until the panel is dismissed.
	 */
	public void showMoreMenu() {
		SharePanel panel = null;

        if (player == null || player.isPortrait()) {
            panel = ShareDialogHelper.createShareViewChoice(
                    getContext(),
                    videoInfo,
                    "detail",
                    ShareHelper.ShareType.SHARE_VIDEO,
                    "clickmore",
                    buildMoreListeners("detail", false),
                    false
            );

            showSharePanel(panel, "detail", "clickmore");
        } else {
            try {
	            if(DeviceUtils.isTablet((Activity) getContext())) {
	                panel = ShareDialogHelper.createShareViewChoice(
	                        getContext(),
	                        videoInfo,
	                        "full",
	                        ShareHelper.ShareType.SHARE_VIDEO,
	                        "clickmore",
	                        buildMoreListeners("full", false),
	                        false
	                );
	                showSharePanel(panel, "full", "clickmore");
	            }else {
	                panel = ShareDialogHelper.createPlainShareViewChoice(
	                        getContext(),
	                        videoInfo,
	                        "full",
	                        ShareHelper.ShareType.SHARE_VIDEO,
	                        "clickmore",
	                        buildMoreListeners("full", false),
	                        false
	                );
	                showSharePanel(panel, "full", "clickmore");
	            	
	            }
            } catch (Exception e) {
                panel = ShareDialogHelper.createPlainShareViewChoice(
                        getContext(),
                        videoInfo,
                        "full",
                        ShareHelper.ShareType.SHARE_VIDEO,
                        "clickmore",
                        buildMoreListeners("full", false),
                        false
                );
            showSharePanel(panel, "full", "clickmore");
            }
        }

        // remember the setting so it can be restored when the panel is dismissed
        resumeOnDismiss = AutoPlaySettings.isAutoPlayEnabled();
        // Turns off both the countdown and the global auto-play setting. The dismiss listener in
        // showSharePanel turns them back on only when resumeOnDismiss recorded them as on.
        setControlsShown(false);
        if (player != null) {
            player.pauseOperation();
        }
	}

	/**
	 * Shows the panel with resumeTask and a dismiss listener that restores auto-play and retries
	 * rotation, then reports the "clickmore" event.
	 */
	private void showSharePanel(SharePanel panel, final String pageType, final String action) {
        ShareDialogHelper.showShareDialog(
                getContext(),
                resumeTask,
                pageType,
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (resumeOnDismiss) {
                            setControlsShown(true);
                        }
                        if (player != null && player.isPortrait()) {
                            player.tryAutoRotate();
                        }
                    }
                },
                action,
                panel,
                new ShareActionListener() {
                    @Override
                    public void onCancel() {
                        EventReporter.report(AppContextHolder.getAppContext(), "scream_more", videoInfo.id,
                                "clickmore_cancel", pageType);
                    }

                    @Override
                    public void onError() {
                    }

                    @Override
                    public void onComplete() {
                    }
                }
        );

        EventReporter.report(AppContextHolder.getAppContext(), "scream_more", videoInfo.id,
                "clickmore", pageType);
    }
	
	/**
	 * Items are poster, copy link, system share, watch later, then dislike when isUgc is false,
	 * then one last item that only runs the base click. Every call shown passes false, so those
	 * menus hold six items.
	 */
	private List<OnClickListener> buildMoreListeners(final String pageType, boolean isUgc) {
		List<OnClickListener> items = new ArrayList<OnClickListener>();

		items.add(new MenuItemClickListener() {

			@Override
			public void onClick(View v) {
				reportPosterShare("clickmore", pageType);
				super.onClick(v);
			}

		});

		// 复制链接
		items.add(new MenuItemClickListener() {

			@Override
			public void onClick(View v) {
				copyShareLink("clickmore", pageType);
				super.onClick(v);
			}

		});

		// 系统客户端
		items.add(new MenuItemClickListener() {

			@Override
			public void onClick(View v) {
				systemShare("clickmore", pageType);
				super.onClick(v);
			}

		});

		// 稍后看
		items.add(new MenuItemClickListener() {
			
			public void onClick(View v) {
				reportWatchLater();
				super.onClick(v);
			}
			
		});
		
		if (!isUgc) {
			// 不喜欢
	        items.add(new MenuItemClickListener() {
	
	            @Override
	            public void onClick(View v) {
	                showDislikeDialog(videoInfo);
	                super.onClick(v);
	            }
	
	        });
		}
    	
    	items.add(new MenuItemClickListener(){

			@Override
			public void onClick(View v) {
				super.onClick(v);
			}

    	});
    	
		return items;
	}
	
	/**
	 * Works only with an Activity context. A video without dislike reasons is submitted at once
	 * with no dialog.
	 */
	private void showDislikeDialog(final VideoResInfo from) {
		EventReporter.report(AppContextHolder.getAppContext(), "scream_dislike", from.id, 
                "click", "menu", "timeline");
		if (from == null || getContext() == null || !(getContext() instanceof Activity))
			return;

		if (from.dislikeReasons == null || from.dislikeReasons.size() <= 0) {
			submitDislike(null, from);
			return;
		}

		DislikeDialog.Builder builder = new DislikeDialog.Builder((Activity) getContext());
		builder.setChoices(from.dislikeReasons).setListener(new DislikeDialog.DislikeListener() {

			@Override
			public void onCancel() {
			    EventReporter.report(AppContextHolder.getAppContext(), "scream_dislike", from.id, 
                        "click_backbtn_closedislike");
			}

			@Override
			public void onOutsideTouch() {
			    EventReporter.report(AppContextHolder.getAppContext(), "scream_dislike", from.id, 
                        "click_blank_closedislike");
			}

			@Override
			public void onSubmit(List<DislikeReason> reasons) {
			    EventReporter.report(AppContextHolder.getAppContext(), "scream_dislike", from.id, 
                        "click_dislike_conform");
			    // The detail event uses the controller's videoInfo and the current status label
			    // from getStatStatusLabel.
			    EventReporter.report(AppContextHolder.getAppContext(),
                        "scream_detail",
                        videoInfo.id,
                        "unlike",
                        getStatStatusLabel()
                );
			    
				String actKey = joinDislikeReasons(reasons);
				
				if (!TextUtils.isEmpty(actKey)) {
				    EventReporter.report(AppContextHolder.getAppContext(), "scream_dislike", from.id, 
	                        "click_dislikereason", null, null, actKey);
				}
				
				submitDislike(reasons, from);

			}

		});

		builder.build().show();
	}
	
	/**
	 * For reason types 2 and 5, the builder holds ",2,5", becomes "2,5" and then "ReasonType_2,5".
	 * A null or empty list returns null, which suppresses the reason event.
	 */
	private String joinDislikeReasons(List<DislikeReason> reasons) {
		String actKey = null;
		if (reasons != null && reasons.size() > 0) {
			StringBuilder builder = new StringBuilder();
			for (int i = 0, size = reasons.size(); i < size; i++) {
				builder.append("," + reasons.get(i).type);
			}

			if (builder.length() > 0) {
				builder.deleteCharAt(0);
			}
			builder.insert(0, "ReasonType_");
			actKey = builder.toString();
		}
		return actKey;
	}
	
	/**
	 * Needs a video with a non-empty id. The toast appears before the request is sent, and the
	 * response or error is only logged.
	 */
	private void submitDislike(List<DislikeReason> reasons, final VideoResInfo info) {
		if(info == null || TextUtils.isEmpty(info.id)) {
			return;
		}

		ToastUtil.showShort(getContext(),
                AppContextHolder.getAppContext().getResources().getString(R.string.detail_dislike_toast)
        );

		String reasonStr = buildReasonJson(reasons);
    
		StringBuilder builder = new StringBuilder(UrlUtils.buildDislikeUrl());

		StringRequest request = new StringRequest(1, builder.toString(), builder.toString(), new ResponseCallback<String>() {

			@Override
			public void onSuccess(String response) {
				Logger2.debug(TAG, "dislikeVideo response:" + response);
			}

			@Override
			public void onFailure(HttpException error) {
				Logger2.debug(TAG, "dislikeVideo error:" + error.toString());
			}
		});

		request.addFormParam("reasons", reasonStr);
        HttpClient.enqueue(request);
	}
	
	/**
	 * Collects each non-null reason's value in list order. A null or empty list gives "[]", and
	 * reasons with values a and b give a two-element array.
	 */
	private String buildReasonJson(List<DislikeReason> info) {
		JSONArray array = new JSONArray();

		if (info == null || info.size() <= 0) {
			return array.toString();
		}

		for (int i = 0, size = info.size(); i < size; i++) {
			DislikeReason in = info.get(i);
			if (in == null)
				continue;

			array.put(in.value);
		}

		return array.toString();
	}

	public void onPlayerResume() {
        // Replay controls are shown only when resuming after a pause with the inline layer in
        // state 1 and player.isStarted() false. The countdown and pending resume run in every case.
        if (paused && ctrlLayer != null
                && ctrlLayer.state == 1
                && player != null
                && !player.isStarted()) {
            showControls();
        }

		// The countdown resumes whether or not replay controls were shown just before.
		if (ctrlLayer != null) {
			ctrlLayer.resumeAutoCountdown();
		}
		resumeTask.run();
	}

	/**
	 * Captured in showMoreMenu and read by the dismiss listener in showSharePanel.
	 */
	private boolean resumeOnDismiss;

	public void releaseCache() {
		PlayerListenerRegistry.clearListeners();
	}

	/**
	 * Cancels both countdowns and drops every pending handler post, which includes the delayed
	 * playImp from playWithPrecheck.
	 */
	public void pauseAllViews() {
		if (ctrlLayer != null) {
            ctrlLayer.cancelAutoCountdown();
        }
		if (fullCtrlLayer != null) {
            fullCtrlLayer.cancelAutoCountdown();
        }
        handler.removeCallbacksAndMessages(null);
	}

	/**
	 * The load time is passed on as the total play value, along with the style name for uiStyle.
	 */
	private void reportPlayStats(String videoId, final long totalPlay, final long bufferCount,
            final long bufferMs, final long totalFlow) {
    	VideoStatHelper.onStat(getContext(), videoId, totalPlay,
                PlayerView.styleName(uiStyle), bufferCount, bufferMs, totalFlow);
    }
	
	/**
	 * Pauses the player, empties and hides the FullEmbedView, and shows the inline idle or end
	 * state over its parent. It then hides the full control view the player holds.
	 */
	private void onPlayerStop(Object viewTag) {
        player.pauseOperation();
        FullEmbedView full = player.getFullEmbedView();
        if (full != null) {
            try {
                full.removeAllViews();
            } catch (Exception ignored) {
            }

            full.setVisibility(View.GONE);
            showIdleState((View)full.getParent(), viewTag);
        }

        VideoCtrlLayer ctrl = (VideoCtrlLayer) player.getFullCtrlView();
        if (ctrl != null) {            
            ctrl.cancelAutoCountdown();
            ctrl.setVisibility(View.GONE);
        }
    }

	/**
	 * Code 3 ends here. Code 1 with a next video reports auto-next and stops. Otherwise the player
	 * is paused when the code is 0 or the player is portrait, and it is removed from its parent.
	 * The end UI then goes over the grandparent. For example, code 2 in landscape shows
	 * full-screen end controls, and code 0 in portrait tries a mid-roll ad.
	 */
	private void onPlayFinish(int errorCode) {
		
        if (errorCode == 3) {
            return;
        }

        if (errorCode == 1) {
            if (callback != null && callback.fetchNextVideo(null) != null) {
                notifyNextPlay();
                
				if (null != videoInfo) {
					VideoStatHelper.onPlayAction(getUiStyle(), "autoplayvideo", videoInfo.getUrl(),
							videoInfo.id, videoInfo.coverUrlAlt, videoInfo.quality,
							"", videoInfo.reserved);

					EventReporter.report(AppContextHolder.getAppContext(), "scream_laterdetail",
							videoInfo.id, "autonext", "laterdetail");
				}
                return;
            }
        }

        if (errorCode == 0 || player.isPortrait()) {
            player.pauseOperation();
        }

        ViewGroup internal = (ViewGroup) player.getParent();
        // With no parent, or an empty one, there is no host to put end controls over, so nothing
        // more is shown.
        if (internal == null || internal.getChildCount() <= 0) {
            return;
        }

        try {
            internal.removeAllViews();
        } catch (Exception ignored) {
        }

        // Grandparent of the player; each show method returns early when it is null.
        View goneView = (View) internal.getParent();
        // A non-zero code while player.isPortrait() is false goes to the full-screen end controls. Every
        // other case tries the mid-roll ad first.
        if (errorCode != 0 && !player.isPortrait()) {
            showEndControls(goneView);
        } else {
        	IncomeData data = fetchAdItem();
        	if (data != null) {
                showMidRollAd(goneView, data);
        	}else {
                showNormalControls(goneView);
        	}
        }
    }

	/**
	 * Shows the full-screen layer's end screen, with the next video when a callback supplies one.
	 */
	private void showEndControls(View goneView) {
		if(goneView == null) {
			return;
		}
        // A return of 0 from PlayerUtils.getScreenOrientation is the case that requests portrait, and only when no callback
        // supplies a next video.
        boolean isLandscape = PlayerUtils.getScreenOrientation((Activity) getContext()) == 0;
        VideoCtrlLayer ctrl = fullCtrlLayer;
        if (ctrl != null) {
            ctrl.setVisibility(View.VISIBLE);
            if (callback != null) {
                ctrl.updateEndVideo(canShowAds(), callback.fetchNextVideo(null));
                ctrl.showEnd(canShowAds(), (String) null);
            }else {
                ctrl.showEnd(canShowAds(), (String) null);
                if (isLandscape) {
                    ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        }
    }
	
	/**
	 * Shows the inline end screen, filling in the next video only when a callback exists.
	 */
	private void showNormalControls(View goneView) {
		if (goneView == null) {
			return;
		}
        VideoCtrlLayer ctrl = ctrlLayer;
        if (ctrl != null) {
            ctrl.setVisibility(View.VISIBLE);
            if (callback != null) {
            	ctrl.updateEndVideo(canShowAds(), callback.fetchNextVideo(null));
            }
			ctrl.showEnd(canShowAds(), (String) null);
        }
    }

    /**
     * Without a callback this is true. Because preloading and mid-roll selection both need it
     * false, no post-play ad is used without an inactive callback.
     */
    private boolean canShowAds() {
        return callback != null ? callback.isCallbackActive() : true;
    }

    /**
     * The idle view tag shows the idle state; any other tag shows the end screen with ads off.
     */
    private void showIdleState(View goneView, Object viewTag) {
    	if (goneView == null) {
    		return;
    	}
        VideoCtrlLayer ctrl = ctrlLayer;
        if (ctrl != null) {
            ctrl.setVisibility(View.VISIBLE);
            if (callback != null) {
            	ctrl.updateEndVideo(canShowAds(), callback.fetchNextVideo(null));
            }
            if ("player_control_idle_view_tag".equals(viewTag)) {
                ctrl.showIdle();
            }else {
                ctrl.showEnd(false, (String) null);
            }
        }
    }

    /**
     * For uiStyle 0 with a screen orientation of 0, portrait is requested and playImp is posted
     * 500 ms later on handler. pauseAllViews can cancel that post. Other styles and orientations
     * play immediately. The uiStyle 0 path casts the context to Activity.
     */
    private void playWithPrecheck(final VideoResInfo info, final int position) {
        Logger2.debug(TAG, "onPlayerClick getVideoUrl = " + info.hashCode() + info.getUrl());
        if (uiStyle == 0) {
            if (PlayerUtils.getScreenOrientation((Activity) getContext()) == 0) {
                ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playImp(info, position);
                    }
                }, 500);
            } else {
                playImp(info, position);
            }
        } else {
            playImp(info, position);
        }
    }

    /**
     * Adds only forward steps. From 0, reports of 3 then 7 add 3 and 4 for a playedMs of 7. A
     * later report of 2 adds nothing, and lastProgress stays at 7 until it is passed.
     */
    private void accumulateProgress(int duration) {
        if (adEnabled && duration > lastProgress) {
            playedMs += (duration - lastProgress);
            lastProgress = duration;
            tryPreloadAd();
        }
    }

    /**
     * Loads one after-play ad per cycle once playedMs reaches preloadThresholdMs and the callback
     * is inactive. With no loader, adLoading stays false so a later tick can try again.
     */
    private void tryPreloadAd() {
        if (!adLoading.get() && playedMs >= preloadThresholdMs && !canShowAds()) {
        	IncomeLoader loader = IncomeLoaderManager.getAfterPlayLoader();
            if (loader != null) {
            	adLoading.set(true);
            	loader.loadAds(1);
            }
        }
    }

    /**
     * All four conditions are needed. For example, playedMs of 12000 with a portrait player and an
     * inactive callback asks the after-play loader for an item; 9000 returns null.
     */
    private IncomeData fetchAdItem() {
        boolean shouldShow = adEnabled
                && playedMs >= adShowThresholdMs
                && player.isPortrait()
                && !canShowAds();

        if (!shouldShow) {
            return null;
        }

    	IncomeLoader loader = IncomeLoaderManager.getAfterPlayLoader();
        return loader != null ? loader.getAdItem(false) : null;
    }

    /**
     * A finished ad resets the counters and replays from 0. A skipped ad resets and closes the
     * activity unless the player takes the back press. A failed or closed ad resets and shows the
     * inline end controls over the container.
     */
    private void showMidRollAd(final View container, IncomeData info) {
        VideoCtrlLayer controller = ctrlLayer;
        if (controller == null) {
            return;
        }

        controller.setVisibility(View.VISIBLE);
        boolean fullscreen = isFullScreenMode();

        PreMovieAdListener listener = new PreMovieAdListener() {
            @Override
            public void onAdFinish() {
                resetAdState();
                playFromStart();
            }

            @Override
            public void onAdSkip() {
                resetAdState();
                closeIfNotPlaying();
            }

            @Override
            public void onAdFail() {
                resetAdState();
                showNormalControls(container);
            }

            @Override
            public void onAdClose() {
                resetAdState();
                showNormalControls(container);
            }
        };

        controller.showPremovieAd(info, listener, fullscreen, true);
    }

    /**
     * Unlike the mid-roll ad, this does not reset counters. A finished ad does nothing, a skip
     * closes the screen, a failure plays at seekPosition, and a close marks the video so the
     * pre-roll is skipped next time before playing.
     */
    private void showPreAd(IncomeData info) {
        VideoCtrlLayer controller = ctrlLayer; 
        if (controller == null) {
            return;
        }

        controller.setVisibility(View.VISIBLE);
        boolean fullscreen = isFullScreenMode();

        PreMovieAdListener listener = new PreMovieAdListener() {
            @Override
            public void onAdFinish() {
            }

            @Override
            public void onAdSkip() {
            	closeIfNotPlaying();
            }

            @Override
            public void onAdFail() {
            	playCurrent();
            }

            @Override
            public void onAdClose() {
            	videoInfo.hasReserved = true;
            	playCurrent();
            }
        };

        controller.showPremovieAd(info, listener, fullscreen, false);
    }

    /**
     * Clears the preload flag and both progress counters, so the next cycle starts from zero.
     */
    private void resetAdState() {
        adLoading.set(false);
        playedMs = 0;
        lastProgress = 0;
    }

    /**
     * Any non-zero scroll state cancels the inline countdown; state 0 does not restart it.
     */
    public void onScrollStateChanged(int state) {
        if (state != 0 && ctrlLayer != null) {
            ctrlLayer.cancelAutoCountdown();
        }
    }

    /**
     * Also writes the global AutoPlaySettings flag. Without an inline layer, neither the countdown
     * nor the setting is touched.
     */
    public void setControlsShown(boolean shown) {
        if (ctrlLayer != null) {
            if (shown) {
                ctrlLayer.startAutoCountdown();
            } else {
                ctrlLayer.cancelAutoCountdown();
            }
            AutoPlaySettings.setEnabled(shown);
        }
    }

    /**
     * Player status 4 gives "end" or "fullend"; any other status gives "playing" or "fullplaying",
     * split by orientation. A null player gives "playing".
     */
    public String getStatStatusLabel() {
        return player != null
                ? player.getStatus() == 4
                        ? player.isPortrait() ? "end" : "fullend"
                        : player.isPortrait() ? "playing" : "fullplaying"
                : "playing";
    }

    public void release() {
    }

    public void refreshLayer() {
        if (player.isPortrait()) {
            ctrlLayer.refresh();
        } else {
            fullCtrlLayer.refresh();
        }
    }


    /**
     * Created with the constructing thread's Looper. It carries the delayed playImp, and
     * pauseAllViews clears it.
     */
    private final Handler handler = new Handler();

    /**
     * Receives a next video that fetchNextVideo finds after it has already returned.
     */
    public interface VideoReadyListener {
		public void onVideoReady(VideoResInfo info);
	} 
	
	/**
	 * Host-side hooks, most reached through the player listener or the play flow. fetchNextVideo
	 * may return the next video directly, or return null and report it later through a non-null
	 * listener.
	 */
	public interface ControllerCallback {
        public void onPlayEnd(int position);
        public void onPlayStart();
        public void onPlayError(VideoResInfo info);
        public void onPlayWithPosition(VideoResInfo info, int position);
        public void onStatusChange(int action);
        public void onBufferUpdate(int current, int max);
		public VideoResInfo fetchNextVideo(VideoReadyListener cb);
		public void onProgressUpdate(int current, int duration);
		public boolean isCallbackActive();
		public void onPlayDismiss();
        public void onPlayCompleted();
        public void onOpenDetail();
        public void onFullScreenEnter();
        public void onFullScreenExit();
        public void onPlayerBack();
        public void onPlayerMenu();
	}
}
