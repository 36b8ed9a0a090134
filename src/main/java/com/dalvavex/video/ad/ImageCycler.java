/*
 * Drives image loading for SimpleDraweeView views with a timeout and retries that alternate
 * between a video's cover and coverBak URLs. showImage starts a load through loadUrl, which
 * installs a Fresco controller with a CycleListener and posts a CycleTask to fire after DELAY_MS.
 * A per-view CycleState in the shared states map links the two paths: success or release drops the
 * state, while failure or timeout calls retry until MAX_RETRY is reached. The timeouts run on the
 * Handler's Looper.
 */
package com.dalvavex.video.ad;

import android.graphics.drawable.Animatable;
import android.os.Handler;
import android.support.annotation.Nullable;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.dalvavex.video.datamanager.VideoResInfo;

import java.util.HashMap;

public class ImageCycler {

    /**
     * Counts retries after the first load, so with 3 a view gets four attempts: cover, coverBak,
     * cover, coverBak.
     */
    private static final int MAX_RETRY = 3;
    /**
     * Time a load may take before CycleTask treats it like a failure and moves to the next
     * attempt.
     */
    private static final long DELAY_MS = 2000L;

    private static final ImageCycler INSTANCE = new ImageCycler();

    /**
     * Keyed by view; an entry exists only while that view's load is in progress and is removed on
     * success, on release or when retries run out.
     */
    private HashMap<SimpleDraweeView, CycleState> states = new HashMap<>(6);
    /**
     * Created with no Looper argument, so it binds to the thread that first initialises this
     * class, and that thread must have a Looper.
     */
    private Handler handler = new Handler();

    private ImageCycler() {
    }

    public static ImageCycler getInstance() {
        return INSTANCE;
    }

    public void showImage(SimpleDraweeView view, VideoResInfo videoItem) {
        // A new request for the same view cancels the old timeout; loadUrl then overwrites the old
        // state in the map, which resets retryCount to 0.
        if (states.containsKey(view)) {
            CycleState state = states.get(view);
            handler.removeCallbacks(state.pendingTask);
        }

        CycleState state = new CycleState(videoItem);
        loadUrl(view, state, videoItem.cover);
    }

    private void retry(SimpleDraweeView view) {
        if (states.containsKey(view)) {
            CycleState state = states.get(view);
            state.retryCount++;
            // Odd counts use coverBak and even counts use cover: 1 gives coverBak, 2 gives cover,
            // 3 gives coverBak.
            String uri = state.retryCount % 2 == 0 ? state.videoItem.cover : state.videoItem.coverBak;
            loadUrl(view, state, uri);
        }
    }

    /**
     * setOldController lets Fresco reuse the view's current controller. The state is stored and a
     * new timeout posted on every call, so each attempt gets its own DELAY_MS window.
     */
    private void loadUrl(SimpleDraweeView view, CycleState state, String uri) {
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setOldController(view.getController())
                .setControllerListener(new CycleListener(view))
                .build();
        view.setController(controller);
        state.pendingTask = new CycleTask(view);
        states.put(view, state);
        handler.postDelayed(state.pendingTask, DELAY_MS);
    }

    class CycleTask implements Runnable {

        private SimpleDraweeView view;

        public CycleTask(SimpleDraweeView view) {
            this.view = view;
        }

        @Override
        public void run() {
            if (states.containsKey(view)) {
                CycleState state = states.get(view);
                // Clears the view's queued timeout before deciding; once retryCount has reached
                // MAX_RETRY the view is given up, otherwise the next URL is tried.
                handler.removeCallbacks(state.pendingTask);
                if (state.retryCount >= MAX_RETRY) {
                    // Remove the state of this view!
                    states.remove(view);
                } else {
                    // Retry to fetch the image.
                    retry(view);
                }
            }
        }
    }

    class CycleListener extends BaseControllerListener<ImageInfo> {

        private SimpleDraweeView view;

        CycleListener(SimpleDraweeView view) {
            this.view = view;
        }

        @Override
        public void onFinalImageSet(
                String id,
                @Nullable final ImageInfo imageInfo,
                @Nullable Animatable animatable) {
            onImageReady(id, imageInfo, animatable);
        }

        /**
         * A final image ends the cycle: the timeout is cancelled and the state dropped, so no
         * further retries happen for this view.
         */
        public void onImageReady(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
            if (states.containsKey(view)) {
                CycleState state = states.get(view);
                handler.removeCallbacks(state.pendingTask);
                // Remove the state of this view!
                states.remove(view);
            }
        }

        @Override
        public void onFailure(String id, Throwable throwable) {
            // Handled like a timeout, so a failed load moves to the next URL at once instead of
            // waiting for DELAY_MS.
            if (states.containsKey(view)) {
                CycleState state = states.get(view);
                handler.removeCallbacks(state.pendingTask);
                if (state.retryCount >= MAX_RETRY) {
                    // Remove the state of this view!
                    states.remove(view);
                } else {
                    // Retry to fetch the image.
                    retry(view);
                }
            }
        }

        @Override
        public void onRelease(String id) {
            // Releasing the controller ends the cycle for this view in the same way as a
            // successful load.
            if (states.containsKey(view)) {
                CycleState state = states.get(view);
                handler.removeCallbacks(state.pendingTask);
                // Remove the state of this view!
                states.remove(view);
            }
        }
    }
}
