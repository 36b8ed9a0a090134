/*
 * Keeps a horizontally scrolling strip of tabs in step with a ViewPager. setViewPager needs a
 * pager that already has an adapter; it registers an inner page listener and builds the tabs
 * through notifyDataSetChanged. As the pager scrolls, that listener updates the current position
 * and fraction, which drive both the strip's scroll and the indicator drawn in onDraw. On page
 * selection it updates the selected position, which drives the text colours, and it forwards every
 * callback to the delegate listener. Touch and scroll overrides report drags of the strip and
 * changes in which edge it rests at.
 */
package com.dalvavex.video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvavex.video.R;

/**
 * A scrollable row of tabs over a ViewPager, one per page, with an indicator line under the
 * current tab that follows the pager while it scrolls. Tabs are text views with the pages' titles,
 * or the adapter's own views when it is a {@link CustomTabProvider}. The current tab is kept in
 * view; clicks on tabs switch pages and are reported with the previous and new position.
 */
public class PagerSlidingTab extends HorizontalScrollView {

    /**
     * Supplies a page's tab view. A TextView with id R.id.tab_item_text in it gets the tab colours.
     */
    public interface CustomTabProvider {
        View getTabView(int position);
    }

    public interface OnTabItemClickListener {
        void onTabItemClickListener(View tab, int lastPosition, int newPosition);
    }

    /**
     * Told when the user lets go of the strip; true when the drag actually scrolled it.
     */
    public interface OnTabScrollListener {
        void onTabScroll(boolean scroll);
    }

    public interface OnTabScrollToEdgeListener {
        void onScrollToEdge(TabEdge edge);
    }

    public enum TabEdge {
        LeftEdge, Middle, RightEdge
    }

    private final LinearLayout tabsContainer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegatePageListener;
    private OnTabItemClickListener tabItemClickListener;
    private OnTabScrollListener tabScrollListener;
    private OnTabScrollToEdgeListener scrollToEdgeListener;

    /**
     * The adapter's count at the last rebuild; styling and drawing use it as the number of tabs.
     */
    private int tabCount;
    /**
     * The page the pager reports scrolling from. It changes during a swipe and can differ from
     * selectedPosition until the swipe settles.
     */
    private int currentPosition = 0;
    /**
     * Fraction from 0 to 1 of the way from currentPosition to the next page, used to slide the
     * indicator.
     */
    private float currentPositionOffset = 0f;
    private int selectedPosition = 0;

    private int indicatorColor;
    private int underlineColor = 0x1A000000;
    private int indicatorHeight;
    private int underlineHeight;
    private int tabPadding;
    private int textSize;
    private int textColor = 0xFF999999;
    private int selectedTextColor = Color.BLACK;

    /**
     * The strip's scroll position at finger down, compared on release to tell a drag from a tap.
     */
    private int scrollXAtDown;
    /**
     * Null until the first scroll change, so the first computed edge is always reported.
     */
    private TabEdge lastEdge;

    public PagerSlidingTab(Context context) {
        this(context, null);
    }

    public PagerSlidingTab(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTab(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Fill viewport stretches the container to the strip's width when the tabs are narrower.
        // Enabling drawing makes sure onDraw runs for the underline and indicator.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);

        indicatorHeight = dp(3);
        underlineHeight = dp(1);
        tabPadding = dp(12);
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
                getResources().getDisplayMetrics());
        indicatorColor = getResources().getColor(R.color.themeColorRed);
    }

    /**
     * Converts dp to pixels for this display, truncating toward zero.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        pager.addOnPageChangeListener(new PageListener());
        notifyDataSetChanged();
    }

    /**
     * Receives the pager's page changes through the strip.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    public void setOnTabItemClickListener(OnTabItemClickListener listener) {
        this.tabItemClickListener = listener;
    }

    public void setOnTabScrollListener(OnTabScrollListener listener) {
        this.tabScrollListener = listener;
    }

    public void setTabScrollToEdgeListener(OnTabScrollToEdgeListener listener) {
        this.scrollToEdgeListener = listener;
    }

    /**
     * Builds the tabs again from the pager's adapter.
     */
    public void notifyDataSetChanged() {
        // Tabs are removed before the null checks, so without a pager or adapter the strip ends up
        // empty.
        tabsContainer.removeAllViews();
        if (pager == null || pager.getAdapter() == null) {
            return;
        }
        PagerAdapter adapter = pager.getAdapter();
        tabCount = adapter.getCount();
        for (int i = 0; i < tabCount; i++) {
            View tab;
            if (adapter instanceof CustomTabProvider) {
                tab = ((CustomTabProvider) adapter).getTabView(i);
            } else {
                TextView text = new TextView(getContext());
                text.setText(adapter.getPageTitle(i));
                text.setGravity(Gravity.CENTER);
                text.setSingleLine();
                tab = text;
            }
            addTab(i, tab);
        }
        // Both positions reset to the pager's current item, so the indicator and the highlighted
        // text start on the same tab.
        currentPosition = pager.getCurrentItem();
        selectedPosition = currentPosition;
        updateTabStyles();
        // Scrolling is posted because tab positions and the strip width are known only after
        // layout; scrolling now would use zero positions.
        post(new Runnable() {
            @Override
            public void run() {
                scrollToChild(currentPosition, 0);
            }
        });
    }

    private void addTab(final int position, View tab) {
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The previous page is read before switching, so the listener gets both indexes;
                // tapping the current tab reports the same value twice.
                int last = pager.getCurrentItem();
                pager.setCurrentItem(position);
                if (tabItemClickListener != null) {
                    tabItemClickListener.onTabItemClickListener(v, last, position);
                }
            }
        });
        // Padding set here overwrites any padding a custom tab view brings. The indicator is later
        // inset by the same amount.
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        tabsContainer.addView(tab, position, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Returns null when a custom tab has no TextView under R.id.tab_item_text; updateTabStyles
     * then leaves that tab unstyled.
     */
    private TextView findTabText(View tab) {
        if (tab instanceof TextView) {
            return (TextView) tab;
        }
        View text = tab.findViewById(R.id.tab_item_text);
        return text instanceof TextView ? (TextView) text : null;
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabCount; i++) {
            TextView text = findTabText(tabsContainer.getChildAt(i));
            if (text != null) {
                // textSize holds pixels, so the size is applied in pixel units.
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                text.setTextColor(i == selectedPosition ? selectedTextColor : textColor);
            }
        }
    }

    /**
     * offset shifts the target in pixels, so the strip can track a swipe part way to the next tab.
     */
    private void scrollToChild(int position, int offset) {
        if (tabCount == 0 || position >= tabsContainer.getChildCount()) {
            return;
        }
        View child = tabsContainer.getChildAt(position);
        // The tab is brought to the middle of the strip when there is room to scroll.
        int newScrollX = child.getLeft() + offset - (getWidth() - child.getWidth()) / 2;
        // Negative targets are clamped to 0, so the first tabs never leave a gap on the left.
        scrollTo(Math.max(0, newScrollX), 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode() || tabCount == 0) {
            return;
        }
        final int height = getHeight();
        paint.setColor(underlineColor);
        if (underlineHeight > 0) {
            // The underline spans the whole tab container in content coordinates, so it scrolls
            // with the tabs.
            canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);
        }
        View currentTab = tabsContainer.getChildAt(currentPosition);
        if (currentTab == null || indicatorHeight <= 0) {
            return;
        }
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        // Between two pages the line slides and stretches from one tab to the next.
        if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            // Linear blend of the two tabs' edges: at offset 0.25, with the current tab's left at
            // 0 and the next tab's left at 200, lineLeft is 50.
            lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
            lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
        }
        paint.setColor(indicatorColor);
        // The indicator is inset by tabPadding on both sides, so it spans the tab's content rather
        // than its padding.
        canvas.drawRect(lineLeft + tabPadding, height - indicatorHeight, lineRight - tabPadding, height, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scrollXAtDown = getScrollX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (tabScrollListener != null) {
                    tabScrollListener.onTabScroll(getScrollX() != scrollXAtDown);
                }
                break;
            default:
                break;
        }
        // Returns the base result, so the strip's own scrolling and flinging are unchanged; this
        // override only observes.
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        TabEdge edge;
        // The right edge is tested first, so when all tabs fit and neither direction can scroll,
        // RightEdge is reported.
        if (!canScrollHorizontally(1)) {
            edge = TabEdge.RightEdge;
        } else if (!canScrollHorizontally(-1)) {
            edge = TabEdge.LeftEdge;
        } else {
            edge = TabEdge.Middle;
        }
        // Only changes are reported; scrolling within the middle fires Middle once.
        if (edge != lastEdge) {
            lastEdge = edge;
            if (scrollToEdgeListener != null) {
                scrollToEdgeListener.onScrollToEdge(edge);
            }
        }
    }

    /**
     * Takes pixels, not sp, and restyles the existing tabs at once.
     */
    public void setTextSize(int textSizePx) {
        this.textSize = textSizePx;
        updateTabStyles();
    }

    public void setTextColor(int color) {
        this.textColor = color;
        updateTabStyles();
    }

    public void setSelectedTextColor(int color) {
        this.selectedTextColor = color;
        updateTabStyles();
    }

    /**
     * A height of zero or less hides the indicator in onDraw.
     */
    public void setIndicatorHeight(int heightPx) {
        this.indicatorHeight = heightPx;
        invalidate();
    }

    /**
     * A height of zero or less hides the underline in onDraw.
     */
    public void setUnderlineHeight(int heightPx) {
        this.underlineHeight = heightPx;
        invalidate();
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentPositionOffset = positionOffset;
            // The index guard skips strip scrolling when the pager reports a page the strip has no
            // tab for, such as after the adapter changed without a rebuild.
            if (position < tabsContainer.getChildCount()) {
                // Converting the page fraction into a part of the tab's width makes the strip
                // scroll smoothly along with the swipe.
                scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
            }
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // When scrolling settles, the strip snaps to centre the current page's tab with no
                // leftover offset.
                scrollToChild(pager.getCurrentItem(), 0);
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Only the text colours follow the selection; the indicator follows currentPosition
            // from onPageScrolled.
            selectedPosition = position;
            updateTabStyles();
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }
    }
}
