/*
 * Replacement for AigeStudio's WheelPicker (com.aigestudio.wheelpicker.WheelPicker), a widget
 * library no registry serves. A vertical wheel of the data items (shown by String.valueOf):
 * dragging or flinging turns it, it settles with an item in the middle between two lines, and
 * when it comes to rest that item becomes current and OnItemSelectedListener is told.
 * setSelectedItemPosition moves the wheel without telling the listener.
 */
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends View {

    private static final int VISIBLE_ITEM_COUNT = 7;
    private static final int ITEM_TEXT_COLOR = 0xFF888888;
    private static final int SELECTED_ITEM_TEXT_COLOR = 0xFF222222;
    private static final int LINE_COLOR = 0xFFDDDDDD;
    private static final float TEXT_SIZE_SP = 16f;
    private static final float ITEM_SPACE_DP = 14f;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final Scroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private VelocityTracker velocityTracker;

    private List data = new ArrayList();
    private OnItemSelectedListener listener;
    private int itemHeight;
    private int currentItemPosition;
    /** How far the wheel is turned, in pixels; item i is in the middle at i * itemHeight. */
    private int scrollOffset;
    private float lastTouchY;
    private float downTouchY;
    private boolean dragging;
    private boolean settling;

    /**
     * The attrs reach only View: unlike the library, which reads its own XML attributes (visible
     * item count, text sizes and colours, item space and more), this stub never reads them, so the
     * fixed values above always apply.
     */
    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
                getResources().getDisplayMetrics()));
        linePaint.setColor(LINE_COLOR);
        linePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        itemHeight = (int) Math.ceil(metrics.descent - metrics.ascent)
                + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ITEM_SPACE_DP,
                getResources().getDisplayMetrics());
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /** The items of the wheel. The current position is kept when it still fits, else the last item. */
    public void setData(List data) {
        // A null list becomes an empty one here, whereas the library's setData throws
        // NullPointerException for null data.
        this.data = data == null ? new ArrayList() : data;
        if (currentItemPosition > this.data.size() - 1) {
            currentItemPosition = Math.max(0, this.data.size() - 1);
        }
        scroller.forceFinished(true);
        settling = false;
        scrollOffset = currentItemPosition * itemHeight;
        requestLayout();
        invalidate();
    }

    public List getData() {
        return data;
    }

    /** The item in the middle of the wheel. */
    public int getCurrentItemPosition() {
        return currentItemPosition;
    }

    /** Turns the wheel to position at once; the listener is not told. */
    public void setSelectedItemPosition(int position) {
        position = Math.min(position, data.size() - 1);
        position = Math.max(position, 0);
        scroller.forceFinished(true);
        settling = false;
        currentItemPosition = position;
        scrollOffset = position * itemHeight;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float maxTextWidth = 0;
        for (Object item : data) {
            maxTextWidth = Math.max(maxTextWidth, textPaint.measureText(String.valueOf(item)));
        }
        int wantedWidth = (int) Math.ceil(maxTextWidth) + getPaddingLeft() + getPaddingRight();
        int wantedHeight = itemHeight * VISIBLE_ITEM_COUNT + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec),
                resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int contentTop = getPaddingTop();
        int contentBottom = getHeight() - getPaddingBottom();
        float centerY = (contentTop + contentBottom) / 2f;
        float centerX = (getPaddingLeft() + getWidth() - getPaddingRight()) / 2f;
        float halfItem = itemHeight / 2f;

        canvas.drawLine(getPaddingLeft(), centerY - halfItem, getWidth() - getPaddingRight(),
                centerY - halfItem, linePaint);
        canvas.drawLine(getPaddingLeft(), centerY + halfItem, getWidth() - getPaddingRight(),
                centerY + halfItem, linePaint);

        if (data.isEmpty() || itemHeight == 0) {
            return;
        }
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float baselineShift = -(metrics.ascent + metrics.descent) / 2f;
        int middle = Math.round(scrollOffset / (float) itemHeight);
        int half = VISIBLE_ITEM_COUNT / 2 + 1;
        for (int i = middle - half; i <= middle + half; i++) {
            if (i < 0 || i >= data.size()) {
                continue;
            }
            float itemCenterY = centerY + i * itemHeight - scrollOffset;
            if (itemCenterY + halfItem < contentTop || itemCenterY - halfItem > contentBottom) {
                continue;
            }
            float distance = Math.abs(itemCenterY - centerY);
            if (distance < halfItem) {
                textPaint.setColor(SELECTED_ITEM_TEXT_COLOR);
            } else {
                textPaint.setColor(ITEM_TEXT_COLOR);
                // Items fade towards the top and bottom edges.
                float fade = 1f - Math.min(1f, distance / (centerY - contentTop + halfItem));
                textPaint.setAlpha((int) (255 * Math.max(0.2f, fade)));
            }
            canvas.drawText(String.valueOf(data.get(i)), centerX, itemCenterY + baselineShift, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || data.isEmpty()) {
            return super.onTouchEvent(event);
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                scroller.forceFinished(true);
                settling = false;
                lastTouchY = event.getY();
                downTouchY = lastTouchY;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                if (!dragging && Math.abs(y - downTouchY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    scrollOffset = clampOffset(scrollOffset + (int) (lastTouchY - y));
                    invalidate();
                }
                lastTouchY = y;
                return true;
            case MotionEvent.ACTION_UP:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                if (!dragging) {
                    performClick();
                }
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocity = (int) velocityTracker.getYVelocity();
                recycleVelocityTracker();
                if (dragging && Math.abs(velocity) > minFlingVelocity) {
                    scroller.fling(0, scrollOffset, 0, -velocity, 0, 0, 0, maxOffset());
                    scroller.setFinalY(snap(scroller.getFinalY()));
                } else {
                    scroller.startScroll(0, scrollOffset, 0, snap(scrollOffset) - scrollOffset);
                }
                settling = true;
                dragging = false;
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                recycleVelocityTracker();
                scroller.startScroll(0, scrollOffset, 0, snap(scrollOffset) - scrollOffset);
                settling = true;
                dragging = false;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public void computeScroll() {
        if (!settling) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            scrollOffset = clampOffset(scroller.getCurrY());
            postInvalidate();
        }
        if (scroller.isFinished()) {
            settling = false;
            scrollOffset = snap(scrollOffset);
            currentItemPosition = scrollOffset / itemHeight;
            invalidate();
            if (listener != null && currentItemPosition < data.size()) {
                listener.onItemSelected(this, data.get(currentItemPosition), currentItemPosition);
            }
        }
    }

    private int maxOffset() {
        return Math.max(0, (data.size() - 1) * itemHeight);
    }

    private int clampOffset(int offset) {
        return Math.max(0, Math.min(maxOffset(), offset));
    }

    private int snap(int offset) {
        return clampOffset(Math.round(offset / (float) itemHeight) * itemHeight);
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }
}
