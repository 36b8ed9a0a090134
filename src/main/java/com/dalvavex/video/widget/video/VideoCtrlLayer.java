/*
 * Control overlay that sits over a player and switches between three child panels: an idle panel,
 * an end-of-playback panel and a pre-movie ad view. Callers bind it with bindPlayer, pass the
 * video with setCurrentVideo, then call a show method. Each show method hides the other panels;
 * the idle ones also record a state number that refresh and isError read back. Countdown calls are
 * forwarded to the end panel, which does the actual timing.
 */
package com.dalvavex.video.widget.video;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvavex.stats.EventReporter;
import com.dalvavex.video.R;
import com.dalvavex.video.ad.ImageCycler;
import com.dalvavex.video.image.ImageLoader;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.income.strategy.IncomeStrategy;
import com.dalvavex.video.income.strategy.NormalIncomeStrategy;
import com.dalvavex.video.income.strategy.PreviewIncomeStrategy;
import com.dalvavex.video.income.view.premovie.PreMovieAdListener;
import com.dalvavex.video.income.view.premovie.PreMovieIncomeView;
import com.dalvavex.video.sdk.IncomeData;

import tv.danmaku.ijk.media.PlayerView;

public class VideoCtrlLayer extends RelativeLayout{

    private static final String TAG = "VideoCtrlLayer";
    protected VideoIdleLayout idleLayout;
    protected VideoEndLayout endLayout;
    protected SimpleDraweeView coverImage;
    private VideoResInfo currentVideo;
    protected PreMovieIncomeView premovieView;
    // idle layout state: 1 idle, 2 idle with replay, 3 error
    int state ;

    public VideoCtrlLayer(Context context) {
        this(context, null);
    }

    public VideoCtrlLayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoCtrlLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // initViews runs here because the child views exist only after inflation finishes.
        // Subclasses override initViews to find a different set of children.
        initViews();
    }

    protected void initViews() {
        idleLayout = (VideoIdleLayout) findViewById(R.id.video_idle);
        endLayout = (VideoEndLayout) findViewById(R.id.video_end);
        premovieView = (PreMovieIncomeView) findViewById(R.id.premovie_item);
        endLayout.registerAutoListener();
        coverImage = (SimpleDraweeView)findViewById(R.id.adapter_video_iv_cover);
        // An empty click listener makes the overlay clickable, so taps on blank areas are consumed
        // and do not reach views beneath it.
        setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
    }

    public void bindPlayer(VideoController controller, PlayerView playerView) {
        if (idleLayout != null) {
            idleLayout.setController(controller, playerView);
        }
        if (endLayout != null) {
            endLayout.bindController(controller, playerView);
        }
    }

    public void setCurrentVideo(VideoResInfo video) {
        setVideo(video, false);
    }

    public void setVideo(VideoResInfo video, boolean fromCycle) {
        // The cover is updated only for a non-null video, but currentVideo and both panels are set
        // even when video is null. fromCycle selects ImageCycler instead of loading video.cover
        // directly.
        if (coverImage != null && video != null) {
            if (!fromCycle) {
                ImageLoader.display(coverImage, video.cover);
            } else {
                ImageCycler.getInstance().showImage(coverImage, video);
            }
        }
        currentVideo = video;
        if (this.idleLayout != null) {
            idleLayout.setCurrentVideo(video);
        }
        if (this.endLayout != null) {
            endLayout.setCurrentVideo(video);
        }
    }

    public void updateEndVideo(boolean openAutoNext, VideoResInfo info) {
        if (endLayout != null) {
            endLayout.showNextVideo(openAutoNext, info);
        }
    }

    public void cancelAutoCountdown() {
        if (endLayout != null) {
            endLayout.cancelAutoPlay();
        }
    }

    public void startAutoCountdown() {
        if (endLayout != null) {
            endLayout.startAutoPlay();
        }
    }

    public void resumeAutoCountdown() {
        // Only a visible end panel resumes, so a countdown is never restarted behind the idle or
        // ad views.
        if (endLayout != null && endLayout.getVisibility() == View.VISIBLE) {
            endLayout.resumeAutoPlay();
        }
    }

    public void pauseAutoCountdown() {
        if (endLayout != null) {
            // This only removes the end panel from PlayerListenerRegistry. A countdown animation
            // that is already running keeps going.
            endLayout.unregisterAutoListener();
        }
    }

    public void showIdleWithReplay() {
        // idleLayout is not null-checked here or in showEnd, showIdle and showError, so the
        // inflated layout must contain R.id.video_idle.
        idleLayout.setVisibility(VISIBLE);
        if (endLayout != null) {
            endLayout.setVisibility(GONE);
        }
        if(premovieView != null){
        	premovieView.setVisibility(GONE);
        }
        idleLayout.showState(2);
        state = 2;
    }

    public void showEnd(boolean isComplete, String tip) {
        idleLayout.setVisibility(GONE);
        if(premovieView != null){
        	premovieView.setVisibility(GONE);
        }
        if (endLayout != null) {
            // A non-empty tip shows the end panel in its error form. An empty or null tip shows
            // replay and sharing instead.
            if (!TextUtils.isEmpty(tip)) {
                endLayout.showError(tip);
            } else {
                endLayout.showRetry();
            }
            endLayout.setVisibility(VISIBLE);

            // Only a completed playback starts the auto-next countdown; an end caused by an error
            // just shows the panel.
            if (isComplete) {
                endLayout.startAutoPlay();
            }
            // Fullscreen panels report an end-cover event here. currentVideo must already be set,
            // because its id is read.
            if (endLayout instanceof FullScreenEndLayout) {
                EventReporter.report(getContext(), "scream_fullscreen", currentVideo.id, "endcoveron", "fullend");
            }
        }
    }

    public void showIdle() {
        idleLayout.setVisibility(VISIBLE);
        if (endLayout != null) {
            endLayout.setVisibility(GONE);
        }
        if(premovieView != null){
        	premovieView.setVisibility(GONE);
        }
        idleLayout.showState(1);
        state = 1;
    }

    public void showError(String tip) {
        idleLayout.setVisibility(VISIBLE);
        if (endLayout != null) {
            endLayout.setVisibility(GONE);
        }
        if(premovieView != null){
        	premovieView.setVisibility(GONE);
        }
        idleLayout.showState(3);
        // The idle panel keeps the text set here, which lets refresh show state 3 again without
        // passing the tip a second time.
        idleLayout.setErrorText(tip);
        state = 3;
    }

    /**
     * Shows again the idle state last shown: plain idle, idle with replay, or the error with the
     * error text it already has.
     */
    public void refresh() {
        if (state == 2) {
            showIdleWithReplay();
        } else if (state == 3) {
            idleLayout.setVisibility(VISIBLE);
            if (endLayout != null) {
                endLayout.setVisibility(GONE);
            }
            if (premovieView != null) {
                premovieView.setVisibility(GONE);
            }
            idleLayout.showState(3);
        } else {
            showIdle();
        }
    }

    public boolean isError() {
        return state == 3;
    }

    public void cancelAutoPlay() {
        if (endLayout != null) {
            // This goes through cancelAutoPlayByUser, which, unlike cancelAutoCountdown, also
            // hides the next-video info and sends a play-state notice.
            endLayout.cancelAutoPlayByUser();
        }
    }
    
    public void showPremovieAd(IncomeData data, PreMovieAdListener listener, boolean isAutoPlay, boolean isPreview){
    	if (idleLayout != null) {
			idleLayout.setVisibility(View.GONE);
    	}
    	if (endLayout != null) {
			endLayout.setVisibility(View.GONE);
    	}
    	// The ad view's replay control is hidden for previews. Previews also use
    	// PreviewIncomeStrategy instead of NormalIncomeStrategy.
    	View view = findViewById(R.id.premovie_ad_replay);
    	if(view != null ){
    		view.setVisibility(isPreview ? View.GONE : View.VISIBLE);
    	}
    	if (premovieView != null) {
    		IncomeStrategy strategy = isPreview ? new PreviewIncomeStrategy() : new NormalIncomeStrategy() ;
    		premovieView.showIncome(data, isAutoPlay, strategy);
    		premovieView.setAdViewListener(listener);
		}
    }
}
