package com.dalvavex.video.widget.pulltorefresh;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvavex.video.R;

/**
 * Pull-to-refresh around one scrolling view (a list or a RecyclerView). Pulled down from its top,
 * the view moves with the finger over a header; let go past the header's height it stays there,
 * the header spins and the listener is asked to refresh. setRefreshing(false) ends it; a tip set
 * for the refresh (such as "12 new videos") is shown in the header for a moment first.
 */
public class PullRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final int TIP_DURATION_MS = 1200;
    private static final int ANIMATION_MS = 250;

    private final LinearLayout header;
    private final ProgressBar progressBar;
    private final TextView tipView;
    private final int headerHeight;
    private final int touchSlop;

    private View target;
    private OnRefreshListener listener;
    private boolean refreshing = false;
    private String pendingTip;
    private boolean tipShowing = false;

    private float downY;
    private float lastY;
    private boolean dragging = false;
    private float offset = 0f;

    public PullRefreshLayout(Context context) {
        this(context, null);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                getResources().getDisplayMetrics());

        header = new LinearLayout(context);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        tipView = new TextView(context);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tipView.setPadding(headerHeight / 4, 0, 0, 0);
        header.addView(progressBar);
        header.addView(tipView);
        addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight, Gravity.TOP));
        header.setTranslationY(-headerHeight);
    }

    /**
     * The view that is pulled. It is added to this layout, below the header.
     */
    public void setTargetView(View view) {
        if (target != null) {
            removeView(target);
        }
        target = view;
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        addView(view, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * The first colour is the header's background, the last the spinner's and tip's colour.
     */
    public void setColorSchemeColors(int... colors) {
        if (colors == null || colors.length == 0) {
            return;
        }
        header.setBackgroundColor(colors[0]);
        int accent = colors[colors.length - 1];
        tipView.setTextColor(accent);
        if (progressBar.getIndeterminateDrawable() != null) {
            progressBar.getIndeterminateDrawable().setColorFilter(accent, PorterDuff.Mode.SRC_IN);
        }
    }

    public void setPaddingHorizontal(int padding) {
        setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
    }

    public void setPaddingVertical(int padding) {
        setPadding(getPaddingLeft(), padding, getPaddingRight(), padding);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Starts a refresh as if the user had pulled: the header spins and the listener is asked.
     */
    public void refresh() {
        autoRefresh(true, true);
    }

    /**
     * Starts a refresh from code. With animate the header slides in, otherwise it shows at once;
     * with notify the listener is asked to refresh. Does nothing while a refresh runs.
     */
    public void autoRefresh(boolean animate, boolean notify) {
        if (refreshing) {
            return;
        }
        startRefreshing(animate);
        if (notify && listener != null) {
            listener.onRefresh();
        }
    }

    /**
     * Ends (finished true) or shows (finished false, without asking the listener) the refresh.
     */
    public void setRefreshState(boolean finished, boolean animate) {
        if (finished) {
            stopRefreshing(animate);
        } else if (!refreshing) {
            startRefreshing(animate);
        }
    }

    /**
     * Ends the refresh (false) or shows it without asking the listener (true).
     */
    public void setRefreshing(boolean refresh) {
        setRefreshState(!refresh, true);
    }

    /**
     * The text shown in the header when the running refresh ends. With keep it stays until the
     * next refresh instead of a moment.
     */
    public void setRefreshTip(String tip, boolean keep) {
        pendingTip = tip;
        if (!refreshing && tip != null) {
            showTip(tip, keep);
        } else if (keep) {
            tipShowing = true;
        }
    }

    /**
     * Moves the pulled view to the given offset from its rest position without any refresh.
     */
    public void setToCorrectPosition(int position) {
        if (!refreshing) {
            moveTo(Math.max(0, position), false);
        }
    }

    private void startRefreshing(boolean animate) {
        refreshing = true;
        tipShowing = false;
        progressBar.setVisibility(VISIBLE);
        tipView.setText(R.string.pull_refresh_loading);
        moveTo(headerHeight, animate);
    }

    private void stopRefreshing(boolean animate) {
        if (!refreshing) {
            return;
        }
        refreshing = false;
        if (pendingTip != null) {
            showTip(pendingTip, tipShowing);
        } else {
            moveTo(0, animate);
        }
    }

    private void showTip(String tip, boolean keep) {
        pendingTip = null;
        progressBar.setVisibility(GONE);
        tipView.setText(tip);
        moveTo(headerHeight, true);
        if (!keep) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!refreshing) {
                        moveTo(0, true);
                    }
                }
            }, TIP_DURATION_MS);
        }
    }

    private void moveTo(float newOffset, boolean animate) {
        offset = newOffset;
        if (target == null) {
            return;
        }
        if (animate) {
            target.animate().translationY(newOffset).setDuration(ANIMATION_MS).start();
            header.animate().translationY(newOffset - headerHeight).setDuration(ANIMATION_MS).start();
        } else {
            target.animate().cancel();
            header.animate().cancel();
            target.setTranslationY(newOffset);
            header.setTranslationY(newOffset - headerHeight);
        }
    }

    private boolean canTargetScrollUp() {
        return target != null && target.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing || target == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                lastY = downY;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!canTargetScrollUp() && ev.getY() - downY > touchSlop) {
                    dragging = true;
                    lastY = ev.getY();
                    progressBar.setVisibility(GONE);
                    tipView.setText(R.string.pull_refresh_pull);
                }
                break;
            default:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                lastY = ev.getY();
                // The view follows half of the finger's move, so the pull feels heavy.
                float next = Math.max(0, offset + dy / 2f);
                moveTo(next, false);
                tipView.setText(next >= headerHeight ? R.string.pull_refresh_release : R.string.pull_refresh_pull);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (offset >= headerHeight && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    startRefreshing(true);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else {
                    moveTo(0, true);
                }
                return true;
            default:
                return true;
        }
    }
}
