/*
 * Wraps the player and handles touches itself without taking events from its children. Touches the
 * children leave unhandled go first to an optional GestureDetector. If the detector does not
 * consume a touch, an up or cancel runs the optional touch-up action, and the event then goes to
 * the default RelativeLayout handling.
 */
package tv.danmaku.ijk.media.support;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.dalvavex.utils.Logger2;

/** 
 * 将播放器的触摸事件捕捉起来
 * */
public class PlayerController extends RelativeLayout {

    private Runnable touchUpAction;

    private GestureDetector gestureDetector;

    public PlayerController(Context context) {
        super(context);
    }

    public PlayerController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PlayerController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchUpAction(Runnable touchUpAction) {
        this.touchUpAction = touchUpAction;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The superclass result is only logged; returning false always lets children receive the
        // whole gesture.
        boolean intercept = super.onInterceptTouchEvent(ev);
        Logger2.debug("touch_test", "videoBox interceptTouchEvent = " + intercept);
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean dispatched = super.dispatchTouchEvent(ev);
        return dispatched;
    }


    /**
     * Returns the detector's result when it consumed the event, otherwise the superclass result.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean touchHandled = false;
        Logger2.debug("touch_test", "videoBox onTouch");

        if (gestureDetector != null) {
            touchHandled = gestureDetector.onTouchEvent(ev);
        }
        if (!touchHandled) {
            // Masking strips the pointer index bits so the switch compares only the action code.
            final int action = ev.getAction() & MotionEvent.ACTION_MASK;
            switch (action) {
                case MotionEvent.ACTION_UP:
                // Cancel is treated like up, so the touch-up action also runs when the gesture is
                // aborted.
                case MotionEvent.ACTION_CANCEL:
                    if (touchUpAction != null) {
                        touchUpAction.run();
                    }
                    break;
            }

            touchHandled = super.onTouchEvent(ev);
        }


        return touchHandled;
    }

    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }
}
