package com.dalvavex.video.category;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvavex.video.R;
import com.dalvavex.video.datamanager.category.CategoryInfo;
import com.dalvavex.video.video.OverlayCallback;
import com.dalvavex.video.video.TabCategoryFragment;
import com.dalvavex.video.video.VideoListFragment;
import com.dalvavex.video.video.tabcorner.TabCornerManager;
import com.dalvavex.video.widget.PagerSlidingTab;

import java.util.ArrayList;
import java.util.List;

/**
 * The category pages of the home tabs: one VideoListFragment per category, and each category's
 * tab (its name and, when due, its corner mark; the tab's tag is its CategoryInfo). It keeps the
 * page on screen to pass visibility changes and results on to it.
 */
public class CategoryPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTab.CustomTabProvider {

    private final List<CategoryInfo> categories;
    private final TabCategoryFragment host;
    private Fragment currentFragment;

    public CategoryPagerAdapter(FragmentManager fm, List<CategoryInfo> categories, TabCategoryFragment host) {
        super(fm);
        this.categories = categories == null ? new ArrayList<CategoryInfo>() : categories;
        this.host = host;
    }

    @Override
    public Fragment getItem(int position) {
        CategoryInfo info = categories.get(position);
        return VideoListFragment.newInstance(info.mId, info.name, 1, position, info.topics);
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public long getItemId(int position) {
        // The category id names the page, so a page keeps its fragment when the list is rebuilt.
        return categories.get(position).mId;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categories.get(position).name;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        currentFragment = (Fragment) object;
    }

    /**
     * The page on screen; null before the pager has shown one.
     */
    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    /**
     * The whole tab page was shown or hidden: the page on screen follows.
     */
    public void setCurrentUserVisibleHint(boolean visible) {
        if (currentFragment != null) {
            currentFragment.setUserVisibleHint(visible);
        }
    }

    /**
     * The tab of the page on screen was tapped again (true) or another tab was tapped (false).
     */
    public void setCurrentVideoVisible(boolean visible) {
        if (currentFragment instanceof OverlayCallback) {
            ((OverlayCallback) currentFragment).onVisibilityChanged(visible);
        }
    }

    @Override
    public View getTabView(int position) {
        CategoryInfo info = categories.get(position);
        View tab = LayoutInflater.from(host.getActivity()).inflate(R.layout.tab_item_view, null, false);
        ((TextView) tab.findViewById(R.id.tab_item_text)).setText(info.name);
        ImageView icon = (ImageView) tab.findViewById(R.id.tab_item_icon);
        TabCornerManager corners = TabCornerManager.getInstance();
        int resId = info.cornerMark == CategoryInfo.NO_SHOW_CORNER ? 0 : corners.getCornerResId(info.cornerMark);
        if (resId != 0) {
            // The mark is set even when hidden now, since a tab click may show it later.
            icon.setImageResource(resId);
            icon.setVisibility(corners.isShowCornerInit(info) ? View.VISIBLE : View.INVISIBLE);
        }
        tab.setTag(info);
        return tab;
    }
}
