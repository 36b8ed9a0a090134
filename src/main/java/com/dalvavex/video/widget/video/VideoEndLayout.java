/*
 * End-of-playback panel offering replay, the next related video with an eight-second auto-play
 * countdown, share buttons, and back and menu buttons; each action is reported through
 * EventReporter. showNextVideo stores the next video and fills its info, startAutoPlay runs an
 * animator on the progress bar, and when the animation ends playNextAuto asks the controller to
 * play the next video. Detaching, hiding, any click and a user cancel all set the shared
 * autoCancelled flag, so a later animation end does nothing. PlayerListenerRegistry play-state
 * notices hide or show the next-video info.
 */
package com.dalvavex.video.widget.video;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvavex.network.NetworkUtils;
import com.dalvavex.stats.EventReporter;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.CallStateUtil;
import com.dalvavex.utils.Logger2;
import com.dalvavex.video.R;
import com.dalvavex.video.VideoSdk;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.image.ImageLoader;
import com.dalvavex.video.relate.AutoPlaySettings;
import com.dalvavex.video.widget.StrokeProgressbar;

import tv.danmaku.ijk.media.PlayerView;

public class VideoEndLayout extends RelativeLayout implements View.OnClickListener, PlayerListenerRegistry.PlayStateListener {

    private static final String TAG = "VideoEndLayout";
    /**
     * Length of the countdown animation. playNextAuto runs when it ends, so this is the wait
     * before the next video plays.
     */
    private static final long AUTO_DURATION_MS = 8_000;

    protected PlayerView playerView;
    protected VideoController controller;
    protected VideoResInfo video;
    protected TextView errorTip;
    protected View shareWeixinButton;
    protected View shareWeixinCircleButton;
    protected View centerReplayButton;
    protected View centerPreButton;
    private View nextPlayInfo;
    private TextView nextPlayTitle;
    private TextView nextPlayText;
    private SimpleDraweeView nextVideoThumb;
    private View autoProgressBar;
    private View closeAutoMask;
    /**
     * Set by showNextVideo and checked with hasNextVideo before anything about the next video is
     * shown or started.
     */
    private VideoResInfo nextVideo;
    private Animator autoAnimator;
    /**
     * True after any cancel and false again once startAutoPlay runs. resumeAutoPlay and
     * playNextAuto both read it.
     */
    private boolean autoCancelled;
    /**
     * Holds the last isPlaying value from onPlayStateChanged. While it is true, showNextVideo
     * leaves the next-video info as it is.
     */
    private boolean hideNextInfo;

    public VideoEndLayout(Context context) {
        this(context, null);
    }

    public VideoEndLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoEndLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelAutoPlay();
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Only a change to this view's own visibility cancels. Hiding an ancestor passes a
        // different changedView and leaves the countdown running.
        if (changedView.equals(this) && visibility != VISIBLE) {
            cancelAutoPlay();
        }
    }

    public void resumeAutoPlay() {
        if (!autoCancelled) {
            // Animator.start begins again from the start value, so a resumed countdown runs the
            // full eight seconds, not the time that was left.
            startAutoPlay();
        }
    }

    public void unregisterAutoListener(){
    	PlayerListenerRegistry.removeListener(this);
    }

    public void bindController(VideoController controller, PlayerView playerView) {
        this.controller = controller;
        this.playerView = playerView;
        // controller must be non-null here. Styles 0, 1, 5, 6 and 7 hide both the finish and menu
        // buttons. Other styles keep the finish button, while the menu is already hidden by
        // initViews.
        if (this.controller.getUiStyle() == 1
                || this.controller.getUiStyle() == 0
                || this.controller.getUiStyle() == 5
                || this.controller.getUiStyle() == 6
                || this.controller.getUiStyle() == 7
                ) {
            findViewById(R.id.btn_finish).setVisibility(View.GONE);
            findViewById(R.id.btn_menu).setVisibility(View.GONE);
        }
    }

    public void showFinishButton() {
        // bindController must have run first, since controller is read without a null check.
        int uiStyle = this.controller.getUiStyle();
        if (uiStyle == 5
                || uiStyle == 6
                || uiStyle == 7) {
            findViewById(R.id.btn_finish).setVisibility(View.VISIBLE);
        }
    }

    public void setCurrentVideo(VideoResInfo video) {
        this.video = video;
    }

    public void showNextVideo(boolean isAutoNext, VideoResInfo next) {
        this.nextVideo = next;
        if (isAutoNext) {
            nextPlayText.setText(getContext().getString(R.string.text_next_play_auto_play_on));
        } else {
            nextPlayText.setText(getContext().getString(R.string.text_next_play_auto_play_off));
        }
        if (hasNextVideo(nextVideo)) {
            nextPlayTitle.setText(nextVideo.title);
            ImageLoader.display(nextVideoThumb, next.cover);

            // When there is a next video, its info is hidden if auto-play is off in
            // AutoPlaySettings. If auto-play is on and no play-state notice reported playing, the
            // info is shown. Otherwise its visibility is left unchanged.
            if (!AutoPlaySettings.isAutoPlayEnabled()) {
                nextPlayInfo.setVisibility(INVISIBLE);
            } else if (!hideNextInfo) {
                nextPlayInfo.setVisibility(VISIBLE);
            }
        } else {
            // Without a valid next video the progress bar is hidden too, so no countdown appears
            // for a missing target.
            nextPlayInfo.setVisibility(INVISIBLE);
            if (autoProgressBar != null) {
                autoProgressBar.setVisibility(INVISIBLE);
            }
        }
    }

    public void startAutoPlay() {
        // Clearing the flag first means a later animation end will play the next video, unless
        // another cancel sets the flag again.
        autoCancelled = false;
        if (hasNextVideo(nextVideo)) {
            Logger2.debug(TAG, "auto start...");
            // The animator starts only when NetworkUtils reports a connection and isWifi(true) is
            // true. Otherwise the bar and next info still appear, but nothing counts down, so no
            // automatic playback follows.
            if (NetworkUtils.isConnected() && NetworkUtils.isWifi(true)) {
                if (autoAnimator != null) {
                    autoAnimator.start();
                }
            }
            if (autoProgressBar != null) {
                autoProgressBar.setVisibility(VISIBLE);
            }

            if (nextPlayInfo != null) {
                nextPlayInfo.setVisibility(View.VISIBLE);
            }
            // Sends a not-playing notice through PlayerListenerRegistry; onPlayStateChanged uses
            // this notice to show the next-video info.
            PlayerListenerRegistry.notifyPlayState(false);
        }
    }

    public void cancelAutoPlay() {
        Logger2.debug(TAG, "auto cancel...");
        // The flag is set before the cancel because Animator.cancel also calls onAnimationEnd, and
        // playNextAuto must see the flag to skip playing the next video.
        autoCancelled = true;
        if (autoAnimator != null) {
            autoAnimator.cancel();
        }
        if (autoProgressBar != null) {
            autoProgressBar.setVisibility(INVISIBLE);
        }
    }

    private boolean hasNextVideo(VideoResInfo nextVideo) {
        // For example, a next video with a title but an empty id counts as no next video.
        return nextVideo != null && !TextUtils.isEmpty(nextVideo.title) && !TextUtils.isEmpty(nextVideo.id);
    }

    protected void initViews() {
        findViewById(R.id.btn_finish).setOnClickListener(this);
        findViewById(R.id.btn_menu).setOnClickListener(this);
        // The menu starts hidden, and no method in this class shows it again.
        findViewById(R.id.btn_menu).setVisibility(View.GONE);
        centerReplayButton = findViewById(R.id.video_center_replay);
        errorTip = (TextView) findViewById(R.id.video_error_tip);
        centerReplayButton.setOnClickListener(this);

        nextPlayInfo = findViewById(R.id.next_play_info_container);
        nextPlayInfo.setOnClickListener(this);
        nextPlayTitle = (TextView) findViewById(R.id.text_next_play_title);
        nextPlayText = (TextView) findViewById(R.id.text_next_play);
        nextVideoThumb = (SimpleDraweeView) findViewById(R.id.next_video_thumb);
        closeAutoMask = findViewById(R.id.close_auto_mask);
        if (closeAutoMask != null) {
            closeAutoMask.setOnClickListener(this);
        }
        autoProgressBar = findViewById(R.id.middle_progress_bar);
        shareWeixinButton = findViewById(R.id.share_weixin);
        shareWeixinButton.setOnClickListener(this);
        shareWeixinCircleButton = findViewById(R.id.share_weixin_circle);
        shareWeixinCircleButton.setOnClickListener(this);
        // A StrokeProgressbar is animated through its progress property from 0 to 100. Any other
        // view is shrunk horizontally from full width to nothing through scaleX. ObjectAnimator
        // sets these properties by name, so the view must have matching setters.
        if (autoProgressBar instanceof StrokeProgressbar) {
            autoAnimator = ObjectAnimator.ofFloat(autoProgressBar, "progress", 0, 100);
        } else {
            autoAnimator = ObjectAnimator.ofFloat(autoProgressBar, "scaleX", 1, 0);
        }
        autoAnimator.setInterpolator(new LinearInterpolator());
        autoAnimator.setDuration(AUTO_DURATION_MS);
        autoAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                playNextAuto();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // Registers for play-state notices as soon as the views are found; unregisterAutoListener
        // removes this registration.
        PlayerListenerRegistry.addListener(this);

    }

    private void playNextAuto() {

        // Stops here after any cancel, including the onAnimationEnd call that Animator.cancel
        // produces.
        if (autoCancelled) {
            return;
        }

        // Nothing plays while a phone call is in progress, or before bindController has set
        // controller.
        if (controller == null || CallStateUtil.isInCall(getContext())) {
            return;
        }

        controller.notifyNextPlay();

        // video must have been set by setCurrentVideo before the countdown ends, because its
        // fields are read for the play statistic.
        VideoStatHelper.onPlayAction(controller.getUiStyle(), "autoplayvideo", video.getUrl(), video.id, video.coverUrlAlt, video.quality, "", video.reserved);
    }

    public void showError(String tip) {
        errorTip.setVisibility(VISIBLE);
        if (!TextUtils.isEmpty(tip)) {
            errorTip.setText(tip);
        }
        // The replay button and both share buttons are hidden but keep their space.
        centerReplayButton.setVisibility(INVISIBLE);
        shareWeixinButton.setVisibility(INVISIBLE);
        shareWeixinCircleButton.setVisibility(INVISIBLE);
    }

    public void showRetry() {
        errorTip.setVisibility(GONE);
        centerReplayButton.setVisibility(VISIBLE);

        boolean isShown = VideoSdk.getInstance().getSetting().UseShareLayout;

        shareWeixinButton.setVisibility(isShown ?  VISIBLE : GONE);
        shareWeixinCircleButton.setVisibility(isShown ?  VISIBLE : GONE);

        // When sharing is off, the weight of the share buttons' RelativeLayout parent is set to 0,
        // so it takes no spare room in its LinearLayout. The casts require exactly that parent
        // layout.
        if (!isShown) {
            RelativeLayout container = (RelativeLayout)shareWeixinCircleButton.getParent();
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)container.getLayoutParams();
            layoutParams.weight = 0;
            container.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.video_center_replay) {
            onReplay();
        } else if (id == R.id.next_play_info_container) {
            onPlayRelated();
        } else if (id == R.id.btn_finish) {
            onBack();
        } else if (id == R.id.btn_menu) {
            onReport();
        } else if (id == R.id.share_weixin) {
            // A share click is tagged with the UI style's share label when the video has no
            // videoFrom, and with "end" otherwise.
            String source = TextUtils.isEmpty(video.videoFrom) ?
                    getShareEndLabel() : getShareEndRefer();
            EventReporter.report(AppContextHolder.getContext(), "scream_detail",
                    video.id, "clickwxhy", source);
        } else if (id == R.id.share_weixin_circle) {
            String source = TextUtils.isEmpty(video.videoFrom) ?
                    getShareEndLabel() : getShareEndRefer();
            EventReporter.report(AppContextHolder.getContext(), "scream_detail",
                    video.id, "clickwxpyq", source);
        } else if (id == R.id.close_auto_mask) {
            cancelAutoPlayByUser();
            EventReporter.report(AppContextHolder.getContext(), "scream_detail",
                    video.id, "cancelautoplay", getShareEndLabel());
        }

        // Every click, handled or not, stops the countdown afterwards, so replay or back never
        // leaves a pending auto-next.
        cancelAutoPlay();
    }

    public void cancelAutoPlayByUser() {
        // Unlike cancelAutoPlay, this also sends a playing notice and hides the next-video info.
        PlayerListenerRegistry.notifyPlayState(true);
        cancelAutoPlay();
        nextPlayInfo.setVisibility(INVISIBLE);
    }

    protected void onPlayRelated() {
        if (controller != null) {
            controller.notifyNextPlay();
        }
        EventReporter.report(getContext(), getEventId(),
                video.id, "playrelate", getEndLabel());
    }

    protected void onReport() {
        controller.showMoreMenu();
        EventReporter.report(getContext(), getEventId(),
                video.id, "report", getEndLabel());
    }

    /**
     * Finishes the host unless playerView.handleBackPress() is true. The context must be an Activity.
     */
    protected void onBack() {
        if (!playerView.handleBackPress()) {
            ((Activity)getContext()).finish();
        }
        EventReporter.report(getContext(), getEventId(),
                video.id, "back", getEndLabel());
    }

    protected void onReplay() {
        String reserved = video.reserved;
        // The reserved value reported with the replay is "preview" for preview controllers,
        // "normal" for UI style 6, and the video's own value otherwise.
        if (controller.isPreview) {
            reserved = "preview";
        } else if (controller.getUiStyle() == 6) {
            reserved = "normal";
        }
        controller.playFromStart();
        VideoStatHelper.onPlayAction(controller.getUiStyle(), "replayvideo", video.getUrl(), video.id, video.coverUrlAlt, video.quality, "", reserved);
        EventReporter.report(getContext(), getEventId(),
                video.id, "replayvideo", getEndLabel());
    }

    public void playNext() {
        if (controller != null) {
            controller.notifyNextPlay();
        }
        EventReporter.report(getContext(), getEventId(),
                video.id, "next", getEndLabel());
    }

    protected void playLast() {
        if (controller != null) {
            // This stops playback through the controller; it does not load another video itself.
            controller.notifyStopPlay();
        }
        EventReporter.report(getContext(), getEventId(),
                video.id, "last", getEndLabel());
    }

    protected String getEventId() {
        if (controller != null) {
            return controller.getUiStyle() == 1 ?
                    "scream_laterdetail" : "scream_detail";
        }
        return "scream_detail";
    }

    protected String getEndLabel() {
        if (controller != null) {
            // Style 1 gives "laterend", style 6 "timeend" and style 7 "themeend". Other styles,
            // and a missing controller, fall back to the orientation-based default.
            if (controller.getUiStyle() == 1) {
                return "laterend";
            } else if (controller.getUiStyle() == 6) {
                return "timeend";
            } else if(controller.getUiStyle() == 7){
                return "themeend";
            }
        }
        return getDefaultEndLabel();
    }

    private String getDefaultEndLabel() {
        // A missing player view counts as portrait, so the label is "end"; a landscape player
        // gives "fullend2".
        if (playerView == null || playerView.isPortrait()) {
            return "end";
        } else {
            return "fullend2";
        }
    }

    protected String getShareEndLabel() {
        // Style 5 has its own share label here, even though getEndLabel gives it the default.
        if (controller != null) {
            if (controller.getUiStyle() == 1) {
                return "later";
            } else if (controller.getUiStyle() == 6) {
                return "timeline";
            } else if (controller.getUiStyle() == 5) {
                return "subject";
            } else if(controller.getUiStyle() == 7){
                return "theme";
            }
        }
        return "detail";
    }

    protected String getShareEndRefer() {
        return "end";
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {
        hideNextInfo = isPlaying;
        // A playing notice always hides the next-video info. A not-playing notice shows it only
        // when hasNextVideo passes.
        if (hideNextInfo) {
            nextPlayInfo.setVisibility(INVISIBLE);
        } else if (hasNextVideo(nextVideo)) {
            nextPlayInfo.setVisibility(View.VISIBLE);
        } else {
            nextPlayInfo.setVisibility(INVISIBLE);
        }
    }

    public void registerAutoListener() {
        PlayerListenerRegistry.addListener(this);
    }
}
