/*
 * Supplies the pages of the home pager and records which page the pager last made primary, so
 * callers such as HomeFragment can route activity results to it. With getCount fixed at 1, only
 * position 0 is requested, which yields a new HomeFragment.
 */
package com.dalvavex.video.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

public class HomePagerAdapter extends FragmentPagerAdapter {

    public static final int TAB_HOME = 0;
    public static final int TAB_OTHER = 1;

    private Fragment currentFragment;


    public HomePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }


    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Updated each time the pager sets its primary item; null until the first such call.
        currentFragment = (Fragment) object;
    }

    @Override
    public Fragment getItem(int i) {

        Fragment fragment = null;
        switch (i) {
            case TAB_HOME:
                fragment = new HomeFragment();
                break;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
