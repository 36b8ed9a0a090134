/*
 * Stand-in for the 360 video cloud ("QHVC") SDK view com.qihoo.videocloud.view.QHVCTextureView: the
 * TextureView the player draws into, inflated from the app's layouts. The vendor view drives a
 * native renderer (render_proc); here the player (QHVCPlayer, on MediaPlayer) draws into this view's
 * Surface directly, so the view hands its Surface to the player, keeps the video's aspect ratio and
 * holds the picture while rendering is paused.
 */
package com.qihoo.videocloud.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.qihoo.videocloud.IQHVCPlayerAdvanced;
import com.qihoo.videocloud.QHVCPlayer;

public class QHVCTextureView extends TextureView implements TextureView.SurfaceTextureListener {

    private IQHVCPlayerAdvanced player;
    private Surface surface;
    private float videoRatio;
    private boolean surfacePaused;

    public QHVCTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    /** A new play starts on this view: shown, and drawing again. */
    public void onPlay() {
        surfacePaused = false;
        setVisibility(VISIBLE);
    }

    public void setPlayer(IQHVCPlayerAdvanced player) {
        this.player = player;
    }

    /** The surface the player draws into, or null until the view is laid out on screen. */
    public Surface getSurface() {
        return surface;
    }

    /**
     * One frame was handed over by the player (info 2010); with the platform player frames reach the
     * surface by themselves, so this only redraws the view while the surface is not paused.
     */
    public void render_proc(long frames, long flags) {
        if (!surfacePaused) {
            invalidate();
        }
    }

    /** The last picture stays on the view while paused or in the background. */
    public void pauseSurface() {
        surfacePaused = true;
    }

    public void resumeSurface() {
        surfacePaused = false;
        invalidate();
    }

    /** The play ended: the view lets go of the player. */
    public void stopRender() {
        surfacePaused = true;
        player = null;
    }

    /** width / height of the video; the view keeps it when measured. 0 or less fills the parent. */
    public void setVideoRatio(float ratio) {
        if (ratio != videoRatio) {
            videoRatio = ratio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        if (videoRatio > 0f && !Float.isInfinite(videoRatio) && width > 0 && height > 0) {
            if (width > height * videoRatio) {
                width = (int) (height * videoRatio);
            } else {
                height = (int) (width / videoRatio);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (player instanceof QHVCPlayer) {
            ((QHVCPlayer) player).setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        invalidate();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (player instanceof QHVCPlayer) {
            ((QHVCPlayer) player).setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
