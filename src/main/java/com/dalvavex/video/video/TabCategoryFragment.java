/*
 * A category screen that shows one pager page per video category with a sliding tab strip above
 * it. initView wires the tab click and scroll listeners and creates a VideoTypesLoader, which also
 * serves as this fragment's data loader. Once the loader has data, refreshViewpager builds the
 * pager adapter a single time from the loader's categories, filtered by the SDK's category id
 * list, then sets the strip's visibility and selects the first page. A finished category query
 * triggers refresh(true). Tab clicks update corner icons, tell the adapter whether the current
 * video stays visible, scroll the tab fully into view and report events.
 */
package com.dalvavex.video.video;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.dalvavex.stats.EventReporter;
import com.dalvavex.utils.Logger2;
import com.dalvavex.video.R;
import com.dalvavex.video.VideoSdk;
import com.dalvavex.video.base.MultiTabDataLoadFragment;
import com.dalvavex.video.base.data.DataLoader;
import com.dalvavex.video.category.CategoryPagerAdapter;
import com.dalvavex.video.datamanager.category.CategoryInfo;
import com.dalvavex.video.datamanager.category.CategoryManager;
import com.dalvavex.video.datamanager.category.CategoryQueryNotify;
import com.dalvavex.video.sdk.CategoryInfoBase;
import com.dalvavex.video.sdk.VideoTypesLoader;
import com.dalvavex.video.video.tabcorner.TabCornerManager;
import com.dalvavex.video.widget.PagerSlidingTab;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Fragment for category list.
 *
 */
public class TabCategoryFragment extends MultiTabDataLoadFragment
        implements CategoryQueryNotify,
        PagerSlidingTab.OnTabItemClickListener,
        PagerSlidingTab.OnTabScrollListener {

    private static final String TAG = "TabCategoryFragment";

    /**
     * Null until getAdapter builds it; refreshViewpager treats null as "not built yet", so the
     * adapter is built only once per fragment.
     */
    public CategoryPagerAdapter mPagerAdapter;
    /**
     * Created in initLoader and returned by onCreateDataLoader, which returns null if initLoader
     * has not run yet.
     */
    public VideoTypesLoader mloader;

    @Override
    protected boolean isViewPagerChild() {
        return false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (mPagerAdapter != null) {
            // Forwards this fragment's visibility to the pager adapter so its pages follow it.
            mPagerAdapter.setCurrentUserVisibleHint(isVisibleToUser);
        }
    }

    @Override
    protected void initView() {
        super.initView();
        mPagerSlidingTab.setOnTabItemClickListener(this);
        mPagerSlidingTab.setOnTabScrollListener(this);
        initLoader();
    }

    protected void initLoader() {
        if (mloader == null) {
            mloader = new VideoTypesLoader();
            if (mloader != null) {
                mloader.Init(this);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Removes this fragment as a CategoryManager listener before the base teardown, so no
        // query callback reaches it afterwards.
        CategoryManager.getInstance().unregisterListener(this);
        super.onDestroy();
    }

    @Override
    protected DataLoader onCreateDataLoader() {
        return mloader;
    }

    @Override
    protected void refreshViewpager() {
        // Runs only while no adapter exists and the loader has data; a pager with one page or none
        // hides the tab strip, otherwise the strip is shown through showTabAnim.
        if (mPagerAdapter == null && mloader.HasData()) {
            loadAdapter();
            notifyDataSetChanged();
            if (mPagerAdapter.getCount() <= 1) {
                mPagerSlidingTab.setVisibility(View.GONE);
            } else {
                showTabAnim();
            }
            setCurrentItem();
        }
    }

    private void setCurrentItem() {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(0);
        }
    }

    /**
     * Returns null here, in which case showTabAnim returns early and leaves the strip's visibility
     * as it is.
     */
    protected Animation getTabAnimation() {
        return null;
    }

    private void showTabAnim() {
        final Animation anim = getTabAnimation();
        if (anim == null) {
            return;
        }

        // Posted to the strip's message queue, so the strip becomes visible and animates on a
        // later pass of the UI thread.
        mPagerSlidingTab.post(new Runnable() {
            @Override
            public void run() {
                mPagerSlidingTab.setVisibility(View.VISIBLE);
                mPagerSlidingTab.startAnimation(anim);
            }
        });

    }

    @Override
    protected PagerAdapter getAdapter() {
        if (mViewPager != null) {
            // Keeps two pages on each side of the current one alive.
            mViewPager.setOffscreenPageLimit(2);
        }
        List<CategoryInfo> categorys = new ArrayList<CategoryInfo>();
        List<Integer> ids = VideoSdk.getInstance().getCategoryIds();
        List<CategoryInfo> all = (List) mloader.getCategoryInfos();
        // Categories keep the loader's order: with ids [7, 3] and loader categories 1, 3, 5, 7 the
        // pages are 3 then 7. A null id list keeps all categories.
        if (ids != null) {
            for (CategoryInfo info : all) {
                if (ids.contains(info.mId)) {
                    categorys.add(info);
                }
            }
        } else {
            categorys = all;
        }
        mPagerAdapter = new CategoryPagerAdapter(getChildFragmentManager(),
                categorys, this);
        return mPagerAdapter;
    }

    @Override
    public void onTabItemClickListener(View tab, int lastPosition,
                                       int newPosition) {
        if (tab != null) {
            CategoryInfo info = (CategoryInfo)tab.getTag();
            ImageView iconView = (ImageView) tab.findViewById(R.id.tab_item_icon);
            if (iconView != null) {
                // TabCornerManager decides whether the icon stays after a click; INVISIBLE hides
                // it but keeps its space.
                if (TabCornerManager.getInstance().isShowCornerAfterClick(info)) {
                    if (iconView.getVisibility() != View.VISIBLE) {
                        iconView.setVisibility(View.VISIBLE);
                    }
                } else if (iconView.getVisibility() == View.VISIBLE) {
                    iconView.setVisibility(View.INVISIBLE);
                }
            }
            if (mPagerAdapter != null && mViewPager != null) {
                Logger2.log(TAG, "lastPosition" + lastPosition + ",newPosition:" + newPosition);
                // Clicking the tab that is already selected keeps the current video visible; a
                // different tab marks it not visible.
                if (lastPosition == newPosition) {
                    mPagerAdapter.setCurrentVideoVisible(true);
                } else {
                    mPagerAdapter.setCurrentVideoVisible(false);
                }
                scrollToShowWholeTab(tab, newPosition);
            }
            TabCornerManager.getInstance().saveCornerMark(info);
            EventReporter.report(getActivity(), "scream_channel",
                    "click");
        }
    }

    @Override
    public void onTabScroll(boolean scroll) {
        Logger2.log(TAG, "onTabScroll scroll:" + scroll);
        if (scroll) {
            EventReporter.report(getActivity(), "scream_channel",
                    "slip");
        }
    }

    private void notifyDataSetChanged() {
        Logger2.log(TAG, "notifyDataSetChanged");
        if (mPagerAdapter != null) {
            mPagerAdapter.notifyDataSetChanged();
        }
        if (mPagerSlidingTab != null) {
            mPagerSlidingTab.notifyDataSetChanged();
        }
    }

    @Override
    public void onCategoryQueryFinish(boolean success, List<CategoryInfoBase> infos) {
        refresh(true);
    }

    private void scrollToShowWholeTab(View tab, int newPosition) {
        int toolBarWidth = mPagerSlidingTab.getWidth();
        int tabWidth = tab.getWidth();
        int[] toolbarLoc = new int[2];
        mPagerSlidingTab.getLocationOnScreen(toolbarLoc);
        int[] tabLoc = new int[2];
        tab.getLocationOnScreen(tabLoc);
        // Part of the tab past the strip's right edge: strip width 720, tab at x 650 and 120 wide
        // give 50, so the strip scrolls 50 px right.
        int widthRightSpace = tabWidth + tabLoc[0] - toolBarWidth;
        if(widthRightSpace > 0){
            mPagerSlidingTab.smoothScrollBy(widthRightSpace, 0);
        }
        float tabLeft = tab.getX() + toolbarLoc[0];
        // Difference between the tab's screen x and its layout x plus the strip's screen x; e.g.
        // screen x 20 with getX 100 and the strip at 0 gives -80, so the strip scrolls 80 px left.
        float offset = tabLoc[0] - tabLeft;
        if (offset < 0.0F) {
            mPagerSlidingTab.smoothScrollBy((int) offset, 0);
        }
    }
}
