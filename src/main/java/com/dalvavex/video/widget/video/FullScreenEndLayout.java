/*
 * Full-screen variant of the end-of-playback panel built on VideoEndLayout. It adds a video title,
 * a previous button and more share targets, and it changes which views showError and showRetry
 * hide. setCurrentVideo fills the title after the base has stored the video. bindController
 * adjusts buttons for some UI styles after the base has hidden them. Its event id and report
 * labels are fixed strings, so reports from this panel do not change with UI style or orientation.
 */
package com.dalvavex.video.widget.video;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvavex.video.R;
import com.dalvavex.video.VideoSdk;
import com.dalvavex.video.datamanager.VideoResInfo;

import tv.danmaku.ijk.media.PlayerView;

public class FullScreenEndLayout extends VideoEndLayout implements View.OnClickListener{

    private TextView titleView;
    private View titleShare;
    private View shareContainer;

    public FullScreenEndLayout(Context context) {
        super(context);
    }

    public FullScreenEndLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullScreenEndLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setCurrentVideo(VideoResInfo video) {
        super.setCurrentVideo(video);
        showTitle(video);
    }

    private void showTitle(VideoResInfo video) {
        // The views are found in initViews, which runs from onFinishInflate. The null checks cover
        // a call made before that, or a null video.
        if (titleView != null && video != null) {
            titleView.setText(video.title);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        findViewById(R.id.share_sina).setOnClickListener(this);
        findViewById(R.id.share_qq).setOnClickListener(this);
        findViewById(R.id.share_qzone).setOnClickListener(this);
        // centerPreButton is a protected field of the base that the base never looks up, so it is
        // assigned here; bindController reads it later.
        centerPreButton = findViewById(R.id.video_center_pre);
        titleView = (TextView) findViewById(R.id.video_title);
        titleShare = findViewById(R.id.title_share);
        shareContainer = findViewById(R.id.share_container);
        centerPreButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every click stops the countdown first. Clicks handed on to super.onClick cancel it again
        // at the end, which only repeats the same flag, cancel and hide steps.
        cancelAutoPlay();
        int id = v.getId();
        if (id == R.id.share_sina) {

        } else if (id == R.id.share_qq) {

        } else if (id == R.id.share_qzone) {

        } else if (id == R.id.video_center_pre) {
            // playLast asks the controller to stop playback and reports a "last" event.
            playLast();
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected String getEventId() {
        return "scream_fullscreen";
    }

    @Override
    protected String getEndLabel() {
        return "fullend";
    }

    @Override
    protected String getShareEndLabel() {
        return "full";
    }

    @Override
    public void showError(String tip) {
        errorTip.setVisibility(VISIBLE);
        if (!TextUtils.isEmpty(tip)) {
            errorTip.setText(tip);
        }
        // This uses GONE rather than the base's INVISIBLE. The title share row and its container
        // are hidden along with the replay button.
        centerReplayButton.setVisibility(GONE);
        titleShare.setVisibility(INVISIBLE);
        shareContainer.setVisibility(INVISIBLE);
    }

    @Override
    public void showRetry() {
        errorTip.setVisibility(GONE);
        centerReplayButton.setVisibility(VISIBLE);

        boolean isShown = VideoSdk.getInstance().getSetting().UseShareLayout;

        titleShare.setVisibility(isShown ?  VISIBLE : GONE);
        shareContainer.setVisibility(isShown ?  VISIBLE : GONE);

        // Without the share row, the replay button's LinearLayout parent is stretched to fill this
        // RelativeLayout and centered instead of pinned to the bottom. Its params are this class's
        // RelativeLayout LayoutParams, and -1 is RelativeLayout.TRUE.
        if (!isShown) {
            LinearLayout container = (LinearLayout)centerReplayButton.getParent();
            LayoutParams layoutParams = (LayoutParams)container.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            container.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void bindController(VideoController controller, PlayerView playerView) {
        // The base hides btn_finish for styles 0, 1, 5, 6 and 7, so the lines below turn it back
        // on for 5, 6 and 7. Styles 0 and 1 keep it hidden.
        super.bindController(controller, playerView);
        // UI styles 5, 6 and 7 hide the "previous" button and show the finish button
        if (this.controller.getUiStyle() == 5
                || this.controller.getUiStyle() == 6
                || this.controller.getUiStyle() == 7) {
            centerPreButton.setVisibility(View.GONE);
            findViewById(R.id.btn_finish).setVisibility(View.VISIBLE);
        }
    }
}
