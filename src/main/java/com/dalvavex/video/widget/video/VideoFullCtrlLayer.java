/*
 * Full-screen overlay that keeps two end panels, one inflated from the embed end layout and one
 * from the regular end layout, and shows only one at a time inside a frame container. Each show
 * method points the inherited endLayout field at the chosen panel, then runs the base logic
 * against it. Video data, next-video data and player binding go to both panels, so whichever one
 * is picked later is already up to date. Setting the current video also sizes the cover image to
 * the video's dimensions.
 */
package com.dalvavex.video.widget.video;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.DeviceUtils;
import com.dalvavex.video.R;

import tv.danmaku.ijk.media.PlayerView;

import com.dalvavex.video.datamanager.VideoResInfo;

/**
 * Full-screen overlay with two end layouts. Before each state change it puts the one matching
 * PlayerUtils.getScreenOrientation into endContainer.
 */
public class VideoFullCtrlLayer extends VideoCtrlLayer {

    private static final String TAG = "VideoFullCtrlLayer";
    private FrameLayout endContainer;
    private VideoEndLayout embedEndLayout;
    private VideoEndLayout endLayout2;

    public VideoFullCtrlLayer(Context context) {
        this(context, null);
    }

    public VideoFullCtrlLayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoFullCtrlLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews() {
        // The base initViews is not called, so endLayout stays null until selectEndView runs, and
        // premovieView is never looked up.
        idleLayout = (VideoIdleLayout) findViewById(R.id.video_idle);
        endContainer = (FrameLayout) findViewById(R.id.video_end_container);
        // Both panels are inflated with no parent, so they are not attached until selectEndView
        // adds one to endContainer. Each panel's onFinishInflate still runs its own initViews.
        embedEndLayout = (VideoEndLayout) LayoutInflater.from(getContext()).inflate(R.layout.video_full_embed_end_layout, null);
        endLayout2 = (VideoEndLayout) LayoutInflater.from(getContext()).inflate(R.layout.video_end_layout, null);
        embedEndLayout.registerAutoListener();
        endLayout2.registerAutoListener();
        coverImage = (SimpleDraweeView)findViewById(R.id.adapter_video_iv_cover);
        setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
    }

    @Override
    public void bindPlayer(VideoController controller, PlayerView playerView) {
        // The base binds only endLayout, which is null before the first show call, so both panels
        // are bound directly below.
        super.bindPlayer(controller, playerView);
        if (embedEndLayout != null) {
            embedEndLayout.bindController(controller, playerView);
        }
        if (endLayout2 != null) {
            endLayout2.bindController(controller, playerView);
        }
    }

    @Override
    public void setCurrentVideo(VideoResInfo video) {
        super.setCurrentVideo(video);
        if (embedEndLayout != null) {
            embedEndLayout.setCurrentVideo(video);
        }
        if (endLayout2 != null) {
            endLayout2.setCurrentVideo(video);
        }

        int height = 0;
        try {
            // Height and width arrive as strings. A value that does not parse, including null,
            // leaves 0, and adjustVideoSize then changes nothing. video itself must be non-null.
            height = Integer.parseInt(video.getHeight());
        } catch (NumberFormatException ignore) {

        }

        int width = 0;
        try {
            width = Integer.parseInt(video.getWidth());
        } catch (NumberFormatException ignore) {

        }

        adjustVideoSize(height, width);
    }

    /**
     * Scales the cover while keeping its aspect ratio. When PlayerUtils.getScreenOrientation returns 1, width is at least the
     * screen width: a 640x360 video on a 1080 screen gives 1080x607. Otherwise only
     * taller-than-wide videos are scaled by height: 720x1280 on a 1920 screen gives 1080x1920.
     */
    private void adjustVideoSize(int vHeight, int vWidth) {
        if (vHeight > 0 && vWidth > 0) {
            int height = -1;
            int width = -1;

            int screenWidth = DeviceUtils.getScreenWidth(AppContextHolder.getContext());
            int screenHeight = DeviceUtils.getScreenHeight(AppContextHolder.getContext());

            // The cast requires the view's context to be an Activity.
            if (tv.danmaku.ijk.media.support.PlayerUtils.getScreenOrientation((Activity) getContext()) == 1) {
                width = Math.max(screenWidth, vWidth);
                // Float division before the int cast keeps the ratio, and the result is truncated
                // toward zero.
                height = (int) (1.f * width / vWidth * vHeight);
            } else {
                // In the other orientation a wide video, for example 1280x720, leaves both sizes
                // at -1, which is LayoutParams.MATCH_PARENT, so the cover fills the layer.
                if (vHeight > vWidth) {
                    height = Math.max(screenHeight, vHeight);
                    width = (int) (1.f * height / vHeight * vWidth);
                }
            }

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) coverImage.getLayoutParams();
            layoutParams.height = height;
            layoutParams.width = width;
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            coverImage.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void updateEndVideo(boolean openAutoNext, VideoResInfo info) {
        // The base method is not called because it would update only the panel currently selected.
        if (embedEndLayout != null) {
            embedEndLayout.showNextVideo(openAutoNext, info);
        }
        if (endLayout2 != null) {
            endLayout2.showNextVideo(openAutoNext, info);
        }
    }

    @Override
    public void showEnd(boolean isComplete, String tip) {
        // selectEndView must run first: it sets endLayout, which is null before the first call and
        // may still hold the other orientation's panel.
        selectEndView();
        // Runs before the base shows the panel, and turns btn_finish on for UI styles 5, 6 and 7.
        endLayout.showFinishButton();
        super.showEnd(isComplete, tip);
    }

    @Override
    public void showError(String reason) {
        selectEndView();
        super.showError(reason);
    }

    @Override
    public void showIdle() {
        selectEndView();
        super.showIdle();
    }

    @Override
    public void showIdleWithReplay() {
        selectEndView();
        super.showIdleWithReplay();
    }

    /**
     * PlayerUtils.getScreenOrientation returning 0 selects the embedded layout; any other value selects the second one.
     */
    private void selectEndView() {
        if (tv.danmaku.ijk.media.support.PlayerUtils.getScreenOrientation((Activity) getContext()) == 0) {
            endLayout = embedEndLayout;
        } else {
            endLayout = endLayout2;
        }

        // The panel is swapped only when the container is empty or holds the other panel, so
        // repeated calls in the same orientation do not add it again. removeAllViews detaches the
        // old panel, and if it was attached to a window, its onDetachedFromWindow cancels its
        // countdown.
        if (endContainer.getChildCount() <= 0 || !endContainer.getChildAt(0).equals(endLayout)) {
            endContainer.removeAllViews();
            endLayout.setTag("player_control_end_view_tag");
            endContainer.addView(endLayout);
        }
    }
}
