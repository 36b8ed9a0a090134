/*
 * Replacement for youth Banner (com.youth.banner.Banner), a widget library no registry serves.
 * A ViewPager that pages the images given to setImages, each shown through the ImageLoader, in an
 * endless loop (a copy of the last page before the first and of the first after the last), with a
 * row of dots for the current page. After start() it moves on every delay time; a touch pauses
 * that until the finger lifts. A click on a page reports its position to the OnBannerListener.
 */
package com.youth.banner;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {

    /** Indicator gravities (BannerConfig.LEFT / CENTER / RIGHT). */
    private static final int INDICATOR_LEFT = 5;
    private static final int INDICATOR_CENTER = 6;
    private static final int INDICATOR_RIGHT = 7;

    private static final int DOT_SELECTED_COLOR = 0xFFFFFFFF;
    private static final int DOT_UNSELECTED_COLOR = 0x88FFFFFF;

    private final ViewPager viewPager;
    private final LinearLayout indicator;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<ImageView> pageViews = new ArrayList<>();
    private final List<Object> images = new ArrayList<>();

    private ImageLoader imageLoader;
    private OnBannerListener listener;
    private int delayTime = 2000;
    private int count;
    private int currentItem;
    private boolean started;

    private final Runnable autoPlayTask = new Runnable() {
        @Override
        public void run() {
            if (count > 1) {
                currentItem = currentItem % (count + 1) + 1;
                if (currentItem == 1) {
                    viewPager.setCurrentItem(currentItem, false);
                    handler.post(autoPlayTask);
                } else {
                    viewPager.setCurrentItem(currentItem);
                    handler.postDelayed(autoPlayTask, delayTime);
                }
            }
        }
    };

    /**
     * The attrs go only to FrameLayout; the library's Banner also reads its own XML attributes,
     * such as the delay time, the indicator size and drawables and the image scale type, while
     * this stub reads none of them and takes its settings only from the setters and its fixed
     * defaults.
     */
    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        indicator.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams indicatorParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        indicatorParams.bottomMargin = dp(10);
        addView(indicator, indicatorParams);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentItem = position;
                updateIndicator(toRealPosition(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (count <= 1) {
                    return;
                }
                // Leaving a copy page jumps to the page it copies, so the loop has no end.
                if (state == ViewPager.SCROLL_STATE_IDLE || state == ViewPager.SCROLL_STATE_DRAGGING) {
                    if (currentItem == 0) {
                        viewPager.setCurrentItem(count, false);
                    } else if (currentItem == count + 1) {
                        viewPager.setCurrentItem(1, false);
                    }
                }
            }
        });
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    /** Milliseconds each page stays before the next one. */
    public Banner setDelayTime(int delayTime) {
        this.delayTime = delayTime;
        return this;
    }

    /** What each page shows, handed to the ImageLoader as its path. */
    public Banner setImages(List<?> imageUrls) {
        images.clear();
        if (imageUrls != null) {
            images.addAll(imageUrls);
        }
        count = images.size();
        return this;
    }

    /** Where the dots sit along the bottom edge: 5 left, 6 centre, 7 right. */
    public Banner setIndicatorGravity(int type) {
        LayoutParams params = (LayoutParams) indicator.getLayoutParams();
        int horizontal;
        switch (type) {
            case INDICATOR_LEFT:
                horizontal = Gravity.LEFT;
                break;
            case INDICATOR_RIGHT:
                horizontal = Gravity.RIGHT;
                break;
            case INDICATOR_CENTER:
            default:
                horizontal = Gravity.CENTER_HORIZONTAL;
                break;
        }
        params.gravity = Gravity.BOTTOM | horizontal;
        params.leftMargin = horizontal == Gravity.LEFT ? dp(10) : 0;
        params.rightMargin = horizontal == Gravity.RIGHT ? dp(10) : 0;
        indicator.setLayoutParams(params);
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        this.listener = listener;
        return this;
    }

    /** Builds the pages from the images and starts paging. */
    public Banner start() {
        handler.removeCallbacks(autoPlayTask);
        buildPages();
        buildIndicator();
        viewPager.setAdapter(new BannerPagerAdapter());
        currentItem = count > 1 ? 1 : 0;
        viewPager.setCurrentItem(currentItem, false);
        updateIndicator(0);
        started = true;
        startAutoPlay();
        return this;
    }

    private void startAutoPlay() {
        handler.removeCallbacks(autoPlayTask);
        if (count > 1) {
            handler.postDelayed(autoPlayTask, delayTime);
        }
    }

    public void stopAutoPlay() {
        handler.removeCallbacks(autoPlayTask);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (started) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                stopAutoPlay();
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
                    || action == MotionEvent.ACTION_OUTSIDE) {
                startAutoPlay();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(autoPlayTask);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (started) {
            startAutoPlay();
        }
    }

    private void buildPages() {
        pageViews.clear();
        if (count == 0) {
            return;
        }
        if (count == 1) {
            pageViews.add(makePage(0));
            return;
        }
        // count + 2 pages: copy of the last, the images, copy of the first.
        for (int i = 0; i <= count + 1; i++) {
            pageViews.add(makePage(toRealPosition(i)));
        }
    }

    private ImageView makePage(final int realPosition) {
        Context context = getContext();
        ImageView view = imageLoader != null ? imageLoader.createImageView(context) : new ImageView(context);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (imageLoader != null) {
            imageLoader.displayImage(context, images.get(realPosition), view);
        }
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.OnBannerListener(realPosition);
                }
            }
        });
        return view;
    }

    private void buildIndicator() {
        indicator.removeAllViews();
        if (count <= 1) {
            return;
        }
        int size = dp(8);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.leftMargin = dp(4);
            params.rightMargin = dp(4);
            indicator.addView(dot, params);
        }
    }

    private void updateIndicator(int realPosition) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == realPosition ? DOT_SELECTED_COLOR : DOT_UNSELECTED_COLOR);
            indicator.getChildAt(i).setBackground(dot);
        }
    }

    /** Image index shown by pager position; with a loop, position 0 and count + 1 are copies. */
    private int toRealPosition(int position) {
        if (count <= 1) {
            return 0;
        }
        int real = (position - 1) % count;
        if (real < 0) {
            real += count;
        }
        return real;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    private class BannerPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pageViews.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
