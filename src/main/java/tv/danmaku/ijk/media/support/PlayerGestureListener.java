/*
 * Turns taps and drags on the player into player commands. A confirmed single tap toggles the
 * controller unless recording is on, or the controller is locked in landscape and the tap lies in
 * an edge band. The first scroll of each drag fixes whether it is horizontal and which half of the
 * screen it began on. Horizontal drags seek by a ratio of the drag distance; vertical drags in
 * landscape set volume on the right and brightness on the left. A touch that starts within the
 * status bar height turns gestures off until setGestureEnabled turns them back on.
 */
package tv.danmaku.ijk.media.support;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.DeviceUtils;
import com.dalvavex.utils.DisplayUtils;
import com.dalvavex.utils.Logger2;

import tv.danmaku.ijk.media.PlayerView;

/**
 * 点击事件处理
 *
 */
public class PlayerGestureListener extends GestureDetector.SimpleOnGestureListener {

    private PlayerView playerView;
    /**
     * A drag whose first point lies beyond this x counts as starting on the right half.
     */
    private float halfWidth;

    /**
     * Read once in the constructor from the default Display; the ratio and edge checks below
     * divide by or compare against them.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;

    /**
     * A 60dp band converted to pixels; the locked-tap and seek checks skip touches within it of
     * either end of the range.
     */
    private int edgeMargin = 0;

    /**
     * Reset on every down so the first onScroll of a gesture classifies it; that classification
     * then holds until the next down.
     */
    private boolean firstScroll;
    private boolean startedOnRight;
    private boolean horizontalScroll;

    /**
     * Last kind of scroll applied, one of the SCROLL_ constants; this class never sets it back to
     * SCROLL_NONE.
     */
    public int scrollType = PlayerGestureListener.SCROLL_NONE;

    public static final int SCROLL_SEEK = 0;
    public static final int SCROLL_LEFT = 1;
    public static final int SCROLL_RIGHT = 2;
    public static final int SCROLL_NONE = -1;

    private boolean gestureEnabled = true;

    /**
     * halfWidth comes from the resource display metrics, while the screen size comes from the
     * default Display.
     */
    public PlayerGestureListener(Context context, PlayerView videoView) {
        this.playerView = videoView;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        halfWidth = dm.widthPixels * 0.5f;

        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        edgeMargin = DisplayUtils.dpToPx(this.playerView.getContext(), 60.0f);

    }

    public void setGestureEnabled(boolean gestureEnabled) {
        this.gestureEnabled = gestureEnabled;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        Logger2.debug("GestureListener", "onDoubleTap");
        return super.onDoubleTap(e);
    }

    @Override public boolean onSingleTapConfirmed(MotionEvent e) {
        boolean consume = false;
        if (playerView.isStarted()) {
            // While recording, the tap is consumed without toggling.
            if (playerView.isRecording()) {
                consume = true;
                return consume;
            }
            boolean isControllerLocked = playerView.isControllerLocked();
            // Locked in landscape, only taps clear of both edge bands toggle. For example, with
            // edgeMargin 180 and screenWidth 1080, a coordinate of 100 (below 180) or 950 (not
            // below 900) is only logged and left unconsumed.
            if (isControllerLocked && !playerView.isPortrait()) {
                float x = e.getY();
                if (x < (screenWidth - edgeMargin) && x > edgeMargin) {
                    playerView.toggleController();
                    consume = true;
                } else {
                    Logger2.debug("touch_test", "GestureListener onSingleTapUp");
                }
            } else {
                playerView.toggleController();
                consume = true;
            }
        }
        return consume;
    }

    @Override public boolean onDown(MotionEvent e) {
        firstScroll = true;

        // touches starting in the top area disable scroll gestures
        if (e.getY() < DeviceUtils.getStatusBarHeight(AppContextHolder.getContext())) {
            // Stays false until setGestureEnabled(true); later downs below the status bar do not
            // re-enable it.
            gestureEnabled = false;
        }

        return super.onDown(e);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        Logger2.debug("touch_test", "GestureListener onScroll");
        if (!gestureEnabled) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        // Drags act in landscape, or in portrait when the player supports gestures, and only while
        // playback is started and not recording.
        if ((!playerView.isPortrait() || playerView.isSupportGesture()) &&
                playerView.isStarted() && !playerView.isRecording()) {
            float mOldX = e1.getX();
            float mOldY = e1.getY();
            // Total displacement from the gesture start, positive when the finger has moved up (y)
            // or left (x).
            float y = (mOldY - e2.getY());
            float x = mOldX - e2.getX();
            Logger2.debug("GestureListener", "mOldY = " + mOldY + " mOldX = " + mOldX);
            if (firstScroll) {
                // The direction comes from the first scroll step's deltas alone; a tie counts as
                // horizontal.
                horizontalScroll = Math.abs(distanceX) >= Math.abs(distanceY);
                startedOnRight = mOldX > halfWidth;// 刚开始滑动时候，手指是在屏幕哪一侧
                firstScroll = false;
            }

            if (horizontalScroll) {
                float p = e2.getY();
                if (p < (screenWidth - edgeMargin) && p > edgeMargin) {
                    // Negated so a rightward drag gives a positive ratio; for example, 540px right
                    // with screenHeight 1920 gives 0.28125.
                    float ratio = -x / screenHeight;
                    playerView.onSeekGesture(ratio);
                    scrollType = PlayerGestureListener.SCROLL_SEEK;
                }
            } else if (!playerView.isPortrait()) {
                // An upward drag gives a positive ratio; for example, 270px up with screenWidth
                // 1080 gives 0.25.
                float scrollRatio = y / screenWidth;
                if (startedOnRight) {
                    playerView.adjustVolume(scrollRatio);
                    scrollType = PlayerGestureListener.SCROLL_RIGHT;
                } else {
                    playerView.adjustBrightness(scrollRatio);
                    scrollType = PlayerGestureListener.SCROLL_LEFT;
                }
            }
        }
        // Returns the superclass result in every case, so the scroll is never reported as
        // consumed.
        return super.onScroll(e1, e2, distanceX, distanceY);
    }
}
