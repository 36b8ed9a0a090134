/*
 * Hosts a ViewPager with a PagerSlidingTab strip above it. onCreate inflates the shared layout,
 * looks up both views, styles the strip, then calls setupTabs. By default setupTabs asks the
 * subclass for a PagerAdapter through createAdapter and binds it to both the pager and the strip;
 * subclasses may override setupTabs to bind their pages another way.
 */
package com.dalvavex.video.base;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;

import com.dalvavex.video.R;
import com.dalvavex.video.widget.PagerSlidingTab;

/**
 * 标签页
 */
public abstract class MultiTabActivity extends BaseActivity {

    protected ViewPager viewPager;
    protected PagerSlidingTab tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_multi_tab_wrapper);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabs = (PagerSlidingTab) findViewById(R.id.tabs);
        // Styling dereferences tabs, so it must follow findViewById; setupTabs runs last so an
        // override sees both fields already set.
        initTabStyle();
        setupTabs();
    }

    private void initTabStyle() {
        // set tab attributes
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 0,
                getResources().getDisplayMetrics()));
        // Dip values become pixels and the cast truncates: 3dp on a screen of density 1.5 gives
        // 4.5, stored as 4px, while the 0dp underline above stays 0.
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 3,
                getResources().getDisplayMetrics()));
        tabs.setSelectedTextColor(Color.BLACK);
        tabs.setTextColor(Color.parseColor("#999999"));
    }

    private void bindAdapter(PagerAdapter adapter) {
        // The adapter goes on the pager before the pager is handed to the strip, so the strip
        // receives a pager that already has its pages.
        viewPager.setAdapter(adapter);
        tabs.setViewPager(viewPager);
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * setup all the tabs in this activity, to be overridden for extending
     */
    protected void setupTabs() {
        bindAdapter(createAdapter());
    }

    protected abstract PagerAdapter createAdapter();

}
