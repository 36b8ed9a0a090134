/*
 * Draws the overlay shown over a video while it is not playing: title, tag, description and
 * duration, a play button, a delayed loading indicator, an error panel with a continue button, and
 * a finish button. Views are looked up once after inflation, so the layout must contain every id
 * used in initViews. setController must come before setCurrentVideo, because the controller's UI
 * style decides which text is shown and whether the finish button appears. showState switches
 * between loading, idle and error, and onClick routes taps to playback, click reporting, retry or
 * leaving the Activity.
 */
package com.dalvavex.video.widget.video;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.Logger2;
import com.dalvavex.stats.EventReporter;
import com.dalvavex.video.R;
import com.dalvavex.video.VideoSdk;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.video.model.VideoUrlLoader;
import com.dalvavex.video.video.tag.TagInfo;
import com.dalvavex.video.video.tag.TagManager;

import tv.danmaku.ijk.media.PlayerView;

public class VideoIdleLayout extends RelativeLayout implements View.OnClickListener {

    /**
     * State codes for showState; any other value changes only the finish button.
     */
    public static final int STATE_LOADING = 1;
    public static final int STATE_IDLE = 1 << 1;
    public static final int STATE_ERROR = 3;

    private static final String TAG = "VideoIdleLayout";
    /**
     * Delay before the loading indicator appears; a load that ends within this time never shows
     * it.
     */
    private static final long LOADING_DELAY_MS = 800;

    protected VideoController controller;
    protected PlayerView playerView;

    private TextView titleView;
    private FrameLayout tagLayout;
    private TextView tagView;
    private TextView descView;
    private TextView durationView;
    private View loadingView;
    private View playButton;
    private View finishButton;
    private View errorContainer;
    private View continueButton;
    private TextView errorText;
    /**
     * Bound to the main looper, so the delayed runnable touches views on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    protected VideoResInfo currentVideo;

    public VideoIdleLayout(Context context) {
        super(context);
    }

    public VideoIdleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoIdleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    public void setController(VideoController controller, PlayerView view) {
        this.controller = controller;
        this.playerView = view;
    }

    public void setCurrentVideo(VideoResInfo info) {
        this.currentVideo = info;
        updateVideoInfo(info);
    }

    /**
     * Each state sets the play button and error panel explicitly, and the finish button is
     * re-evaluated on every call, even for unknown states.
     */
    public void showState(int state) {
        if (STATE_LOADING == state) {
            // Only schedules the indicator; it stays hidden until the delay passes, and the IDLE
            // or ERROR branch cancels it.
            showLoadingDelayed();
            playButton.setVisibility(GONE);
            errorContainer.setVisibility(GONE);
        } else if (STATE_IDLE == state) {
            hideLoading();
            errorContainer.setVisibility(GONE);
            playButton.setVisibility(VISIBLE);
        } else if (STATE_ERROR == state) {
            hideLoading();
            playButton.setVisibility(GONE);
            errorContainer.setVisibility(VISIBLE);
        }
        if (isFinishButtonVisible()) {
            finishButton.setVisibility(View.VISIBLE);
        } else {
            finishButton.setVisibility(View.GONE);
        }
    }

    private void showLoadingDelayed() {
        mainHandler.postDelayed(showLoadingRunnable, LOADING_DELAY_MS);
    }

    private void hideLoading() {
        // Removes every pending show before hiding. Otherwise a runnable queued by an earlier
        // LOADING call would make the indicator reappear after the overlay went idle or showed an
        // error.
        mainHandler.removeCallbacks(showLoadingRunnable);
        loadingView.setVisibility(View.GONE);
    }

    private Runnable showLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            if (null != loadingView) {
                loadingView.setVisibility(View.VISIBLE);
            }
        }
    };

    public void setErrorText(String text) {
        errorText.setText(text);
    }

    /**
     * Visible when no controller is attached or the UI style is anything other than 0, 1, 5, 6 or
     * 7. For example, style 2 or 3 shows the button and style 6 hides it.
     */
    private boolean isFinishButtonVisible() {
        return controller == null ||
                !(controller.getUiStyle() == 0
                        || controller.getUiStyle() == 1
                        || controller.getUiStyle() == 5
                        || controller.getUiStyle() == 6
                        || controller.getUiStyle() == 7);
    }

    /**
     * Styles 0, 5, 6 and 7 fill and show the text views. Any other style, such as 1, hides them
     * with INVISIBLE, so they keep their space, while the tag frame goes GONE.
     */
    private void updateVideoInfo(VideoResInfo info) {
        // controller is read without a null check, so setController must have been called first.
        if (controller.getUiStyle() == 0
                || controller.getUiStyle() == 5
                || controller.getUiStyle() == 6
                || controller.getUiStyle() == 7) {
            titleView.setText(info.title);
            updateTag(info);

            descView.setText(VideoUrlLoader.buildVideoInfo(getContext(), info));
            durationView.setText(info.durationStr);
            titleView.setVisibility(VISIBLE);
            descView.setVisibility(VISIBLE);
            durationView.setVisibility(VISIBLE);
        } else {
            titleView.setVisibility(View.INVISIBLE);
            tagLayout.setVisibility(View.GONE);
            descView.setVisibility(View.INVISIBLE);
            durationView.setVisibility(View.INVISIBLE);
        }
    }

    private void updateTag(VideoResInfo info) {
        if (info == null) {
            tagLayout.setVisibility(View.GONE);
            return;
        }
        // A tag appears only when TagManager returns an enabled tag for the video's tagType;
        // otherwise the tag frame is hidden.
        TagInfo tag = TagManager.getInstance().getEnabledTag(info.tagType);
        if (tag == null) {
            tagLayout.setVisibility(View.GONE);
            return;
        }
        tagView.setText(tag.description);
        // The tag frame's background must be a GradientDrawable for this cast. tag.color must be a
        // string Color.parseColor accepts, or it throws IllegalArgumentException.
        GradientDrawable drawable = (GradientDrawable) tagLayout.getBackground();
        drawable.setColor(Color.parseColor(tag.color));

        tagLayout.setVisibility(View.VISIBLE);
    }

    protected void initViews() {
        titleView = (TextView) findViewById(R.id.video_title);
        tagLayout = (FrameLayout) findViewById(R.id.video_tag_layout);
        tagView = (TextView) findViewById(R.id.video_tag);
        descView = (TextView) findViewById(R.id.video_desc);
        durationView = (TextView) findViewById(R.id.video_duration);
        loadingView = findViewById(R.id.img_ic_loding);
        playButton = findViewById(R.id.img_ic_play);
        playButton.setOnClickListener(this);
        finishButton = findViewById(R.id.btn_finish);
        finishButton.setOnClickListener(this);
        errorContainer = findViewById(R.id.error_tip_container);
        continueButton = findViewById(R.id.error_btn_continue);
        continueButton.setOnClickListener(this);
        errorText = (TextView) findViewById(R.id.error_tip_text);
        // The whole layout listens too, so taps outside the child buttons reach onClick with the
        // layout's own id.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_finish) {
            exitActivity();
        } else if (id == R.id.img_ic_play || id == R.id.video_idle) {
            // With list play enabled, a tap asks the controller to play. When a current video
            // exists, it also reports a scream_click event with the referrer and extra from
            // buildReferAndExt. Otherwise the controller is told its callback is done.
            if (VideoSdk.getInstance().getSetting().isListplay()) {
                pauseController();
                if (currentVideo != null) {
                    String[] refers = VideoStatHelper.buildReferAndExt(currentVideo, controller.getUiStyle(), false);
                    if (refers != null && refers.length == 2) {
                        Logger2.debug(TAG, "click_video:" + currentVideo.id
                                + ",refer:" + refers[0]
                                + ",ext:" + refers[1]
                        );
                        EventReporter.onEvent(AppContextHolder.getContext(),
                                "scream_click",
                                currentVideo.id, "click_video",
                                "timeline_" + currentVideo.quality,
                                refers[0],
                                refers[1]
                        );
                    }
                }
            } else {
                if (controller != null) {
                    controller.notifyCallbackDone();
                }
            }
        } else if (id == R.id.error_btn_continue) {
            // Reads controller and currentVideo directly, so both must be set before the error
            // panel can be tapped. It then reports a retryvideo action with the video's URL, id,
            // coverUrlAlt, quality and reserved fields.
            pauseController();
            VideoStatHelper.onPlayAction(controller.getUiStyle(), "retryvideo",
                    currentVideo.getUrl(), currentVideo.id,
                    currentVideo.coverUrlAlt,
                    currentVideo.quality, "", currentVideo.reserved);
        }

    }

    private void pauseController() {
        if (controller != null) {
            // Calls startPlayback on the attached controller; nothing happens without one.
            controller.startPlayback();
        }
    }

    protected void exitActivity() {
        // The player view gets the first chance to handle back. Only when there is no player view,
        // or it declines, is the hosting Activity finished, which requires the context to be an
        // Activity.
        if ((playerView == null || !playerView.handleBackPress())) {
            ((Activity) getContext()).finish();
        }
    }
}
