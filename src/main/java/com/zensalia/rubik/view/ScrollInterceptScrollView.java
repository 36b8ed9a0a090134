/*
 * A ScrollView that decides for each gesture whether to take touches from its children, and that
 * reports scroll changes to one listener. onInterceptTouchEvent records where the finger went down
 * and claims the gesture once it has moved vertically past the touch slop and more than sideways.
 * onScrollChanged reports each new offset and flags reaching the top and the bottom. The listener
 * is set through setScanScrollChangedListener and may stay null.
 */
package com.zensalia.rubik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

/**
 * A ScrollView that takes over vertical drags from the lists inside it (so the page scrolls as a
 * whole) and reports its scroll position: every change, reaching the top, and reaching the bottom.
 */
public class ScrollInterceptScrollView extends ScrollView {

    public interface ScrollChangedListener {
        void onScrollToBottom();

        void onScrollToTop();

        void onScrollChanged(int scrollY);
    }

    private ScrollChangedListener listener;
    /**
     * The system's drag threshold in pixels; movement within it is still treated as a tap.
     */
    private final int touchSlop;
    private float downX;
    private float downY;

    public ScrollInterceptScrollView(Context context) {
        this(context, null);
    }

    public ScrollInterceptScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.scrollViewStyle);
    }

    public ScrollInterceptScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setScanScrollChangedListener(ScrollChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // The super call lets ScrollView record the down position for its own drag
                // handling, but false is returned so the child receives the start of the gesture.
                super.onInterceptTouchEvent(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                float dy = Math.abs(ev.getY() - downY);
                // A mainly vertical drag belongs to this view, a sideways one to the child.
                if (dy > touchSlop && dy > dx) {
                    // E.g. with a slop of 24, a move of dx 10, dy 30 is claimed here, while dx 40,
                    // dy 30 is left to the child.
                    return true;
                }
                return super.onInterceptTouchEvent(ev);
            default:
                return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener == null) {
            return;
        }
        listener.onScrollChanged(t);
        // Top and bottom can both fire on the same change when the content is no taller than the
        // view.
        if (t == 0) {
            listener.onScrollToTop();
        }
        View content = getChildAt(0);
        // Bottom is when the visible bottom edge reaches the content's measured height; it fires
        // on each change while there, not once.
        if (content != null && t + getHeight() >= content.getMeasuredHeight()) {
            listener.onScrollToBottom();
        }
    }
}
