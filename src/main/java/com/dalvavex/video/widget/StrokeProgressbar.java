/*
 * Draws a faint full-circle track with a round-capped arc over it whose sweep is proportional to a
 * progress value from 0 to 100. setProgress clamps and redraws, and onDraw recomputes the oval
 * from the current size and padding on each pass, so resizing needs no extra handling.
 */
package com.dalvavex.video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.dalvavex.video.R;

/**
 * A ring that fills clockwise from the top as its progress goes from 0 to 100 (the countdown
 * before the next video plays). The "progress" property can be animated.
 */
public class StrokeProgressbar extends View {

    /**
     * The track is a partly transparent white circle behind the coloured progress arc.
     */
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float progress = 0f;

    public StrokeProgressbar(Context context) {
        this(context, null);
    }

    public StrokeProgressbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StrokeProgressbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float stroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                getResources().getDisplayMetrics());
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(0x66FFFFFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(getResources().getColor(R.color.themeColorRed));
    }

    /**
     * 0 to 100; values outside are clamped.
     */
    public void setProgress(float progress) {
        // Clamping keeps the sweep between 0 and 360 degrees, even when an animator overshoots.
        this.progress = Math.max(0f, Math.min(100f, progress));
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The oval is inset by half the stroke width so the stroke is not clipped at the view's
        // edges.
        float half = progressPaint.getStrokeWidth() / 2f;
        bounds.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        canvas.drawOval(bounds, trackPaint);
        // The arc starts at -90 degrees (the top) and sweeps clockwise: a progress of 25 gives 90
        // degrees, a quarter ring ending at the right.
        canvas.drawArc(bounds, -90f, 360f * progress / 100f, false, progressPaint);
    }
}
